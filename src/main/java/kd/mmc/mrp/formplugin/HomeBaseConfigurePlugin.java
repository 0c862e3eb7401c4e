/*
 * Fills a configuration page's entry grid with ten fixed rows, one per planning setup form, and
 * lets the user pick one of them by hyperlink. afterCreateNewData asks creatMapValue for a list of
 * field-to-value maps and writes each map into the matching grid row. Each map carries a sign
 * value that holds a form identifier. registerListener attaches this plugin to the grid, so a
 * hyperlink click reads the selected row's sign, hands it back to the parent view and closes the
 * page.
 */
package kd.mmc.mrp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HomeBaseConfigurePlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    /**
     * Key of the grid both as a model entry and as a view control; afterCreateNewData,
     * registerListener and hyperLinkClick all use it.
     */
    private static final String ENTRY_ENTITY = "entryentity";
    /**
     * Row field that stores the target form identifier; it is written like any other field and is
     * the only value read back on a link click.
     */
    private static final String SIGN = "sign";

    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化填充基础配置页面
        List<Map<String, String>> maps = creatMapValue();
        // Creates one empty row per map, ten here, in a single batch before any value is set, so
        // setValue below always addresses an existing row.
        int[] ints = this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, maps.size());
        // Row i receives map i, so the grid shows rows in list order: plan calendar first, demand
        // priority last.
        for (int i = 0; i < ints.length; i++) {
            Map<String, String> entryValue = maps.get(i);
            // Each map key is used directly as a row field name, so every key in creatMapValue
            // must exist as a grid field; HashMap key order does not matter because each value is
            // set on its own.
            Iterator<Map.Entry<String, String>> iterator = entryValue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> mapEntry = iterator.next();
                this.getModel().setValue(mapEntry.getKey(), mapEntry.getValue(), i);
            }
        }
    }

    /**
     * Builds the ten row descriptions in display order: name, type and describe are localized
     * through ResManager by resource key with the Chinese text as fallback, while sign is a plain
     * form identifier.
     */
    private List<Map<String, String>> creatMapValue() {
        // Capacity 8 holds the four entries without resizing, since a HashMap grows only beyond
        // 0.75 of its capacity, six entries here.
        Map<String, String> map = new HashMap<>(8);
        map.put("name", ResManager.loadKDString("计划日历", "HomeBaseConfigurePlugin_0", "mmc-mrp-formplugin"));
        map.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin"));
        map.put("describe", ResManager.loadKDString("维护计划日历，用于物料需求计划中日期的计算", "HomeBaseConfigurePlugin_2", "mmc-mrp-formplugin"));
        map.put(SIGN, "mrp_plancalendar");

        Map<String, String> map1 = new HashMap<>(8);
        map1.put("name", ResManager.loadKDString("计划业务组", "HomeBaseConfigurePlugin_3", "mmc-mrp-formplugin"));
        // Rows in the same group reuse one resource key, HomeBaseConfigurePlugin_1 for the first
        // three, so their type label stays identical in every language.
        map1.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin"));
        map1.put("describe", ResManager.loadKDString("设置计划业务组的编码、名称、业务组类型、控制策略及计划员等信息", "HomeBaseConfigurePlugin_4", "mmc-mrp-formplugin"));
        map1.put(SIGN, "mpdm_demandgroup");

        Map<String, String> map2 = new HashMap<>(8);
        map2.put("name", ResManager.loadKDString("例外信息定义", "HomeBaseConfigurePlugin_5", "mmc-mrp-formplugin"));
        map2.put("type", ResManager.loadKDString("基础设置", "HomeBaseConfigurePlugin_1", "mmc-mrp-formplugin"));
        map2.put("describe", ResManager.loadKDString("对MRP运算过程中的异常信息进行归类", "HomeBaseConfigurePlugin_6", "mmc-mrp-formplugin"));
        map2.put(SIGN, "mrp_exceptionshow");

        Map<String, String> map3 = new HashMap<>(8);
        map3.put("name", ResManager.loadKDString("合并维度", "HomeBaseConfigurePlugin_7", "mmc-mrp-formplugin"));
        map3.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin"));
        map3.put("describe", ResManager.loadKDString("设置MRP运算中需求合并的维度，支持自定义维度", "HomeBaseConfigurePlugin_9", "mmc-mrp-formplugin"));
        map3.put(SIGN, "mpdm_mergedimension");

        Map<String, String> map4 = new HashMap<>(8);
        map4.put("name", ResManager.loadKDString("合并周期", "HomeBaseConfigurePlugin_10", "mmc-mrp-formplugin"));
        map4.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin"));
        map4.put("describe", ResManager.loadKDString("设置MRP运算中需求合并的周期，支持按自定义周期", "HomeBaseConfigurePlugin_11", "mmc-mrp-formplugin"));
        map4.put(SIGN, "mpdm_mergecycle");

        Map<String, String> map5 = new HashMap<>(8);
        map5.put("name", ResManager.loadKDString("合并规则", "HomeBaseConfigurePlugin_12", "mmc-mrp-formplugin"));
        map5.put("type", ResManager.loadKDString("合并设置", "HomeBaseConfigurePlugin_8", "mmc-mrp-formplugin"));
        map5.put("describe", ResManager.loadKDString("将合并维度、合并周期组成合并规则，用于物料需求计划的需求合并", "HomeBaseConfigurePlugin_13", "mmc-mrp-formplugin"));
        map5.put(SIGN, "mpdm_mergerule");

        Map<String, String> map6 = new HashMap<>(8);
        map6.put("name", ResManager.loadKDString("物料计划信息", "HomeBaseConfigurePlugin_14", "mmc-mrp-formplugin"));
        map6.put("type", ResManager.loadKDString("物料设置", "HomeBaseConfigurePlugin_15", "mmc-mrp-formplugin"));
        map6.put("describe", ResManager.loadKDString("维护和处理物料基于计划业务的相关信息", "HomeBaseConfigurePlugin_16", "mmc-mrp-formplugin"));
        map6.put(SIGN, "mpdm_materialplan");

        Map<String, String> map7 = new HashMap<>(8);
        map7.put("name", ResManager.loadKDString("三品转化率设置", "HomeBaseConfigurePlugin_17", "mmc-mrp-formplugin"));
        map7.put("type", ResManager.loadKDString("物料设置", "HomeBaseConfigurePlugin_15", "mmc-mrp-formplugin"));
        map7.put("describe", ResManager.loadKDString("定义不良产品、故障产品、待处理产品等产品库存参与MRP计算时的转换时间和转换率，以支持三品库存在MRP运算中供应时间和供应数量", "HomeBaseConfigurePlugin_18", "mmc-mrp-formplugin"));
        map7.put(SIGN, "mrp_wasteratio");

        Map<String, String> map8 = new HashMap<>(8);
        map8.put("name", ResManager.loadKDString("优先级类型定义", "HomeBaseConfigurePlugin_19", "mmc-mrp-formplugin"));
        map8.put("type", ResManager.loadKDString("优先级设置", "HomeBaseConfigurePlugin_20", "mmc-mrp-formplugin"));
        map8.put("describe", ResManager.loadKDString("对需求优先级进行分类定义", "HomeBaseConfigurePlugin_21", "mmc-mrp-formplugin"));
        map8.put(SIGN, "mrp_priority_type");

        Map<String, String> map9 = new HashMap<>(8);
        map9.put("name", ResManager.loadKDString("需求优先级", "HomeBaseConfigurePlugin_22", "mmc-mrp-formplugin"));
        map9.put("type", ResManager.loadKDString("优先级设置", "HomeBaseConfigurePlugin_20", "mmc-mrp-formplugin"));
        map9.put("describe", ResManager.loadKDString("按优先级类型分类定义需求的优先级权重，以支持MRP运算时按需求优先级进行供应资源匹配", "HomeBaseConfigurePlugin_23", "mmc-mrp-formplugin"));
        map9.put(SIGN, "mrp_demandpriority");

        // Capacity 16 exceeds the ten maps, so the list never grows; a new row needs its own map
        // plus an add call at the position where it should appear.
        List<Map<String, String>> list = new ArrayList<>(16);
        list.add(map);
        list.add(map1);
        list.add(map2);
        list.add(map3);
        list.add(map4);
        list.add(map5);
        list.add(map6);
        list.add(map7);
        list.add(map8);
        list.add(map9);
        return list;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener hyperLinkClick is never called.
        EntryGrid entryGrid = this.getControl(ENTRY_ENTITY);
        // 增加超链接单击事件
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        // The clicked row comes from the grid selection rather than from the event, so a selected
        // row is expected; with an empty selection, indexing selectRows at 0 throws.
        EntryGrid control = this.getControl(ENTRY_ENTITY);
        int[] selectRows = control.getSelectRows();
        DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(ENTRY_ENTITY, selectRows[0]);
        String name = entryRowEntity.getString(SIGN);
        // The parent receives only the identifier string, such as mrp_plancalendar for the first
        // row, and the page closes right after so the parent's close callback can read it.
        this.getView().returnDataToParent(name);
        this.getView().close();
    }
}
