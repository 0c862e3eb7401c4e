/*
 * Drives a plan dispatch bill in which four text fields act as lookup buttons and a toolbar item
 * starts a calculation. Clicking one of those fields makes beforeClick open a list form with its
 * own close-callback id, and three of those lookups add status filters. closedCallBack then
 * matches that id and rejects more than ten selected rows. It writes the chosen records' numbers,
 * names and, for some lookups, ids into bill fields as comma-joined strings. The run item passes
 * the current bill's primary key and view to CalSetingUtils.runImediatly.
 */
package kd.mmc.mrp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mrp.common.util.CalSetingUtils;

public class PlanDispatchFormPlugin extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        // Click listeners route clicks on these text fields to beforeClick; a field left out of
        // this list never opens its lookup.
        TextEdit reqplannumber = this.getControl("reqplannumber");
        reqplannumber.addClickListener(this);
        TextEdit forecastno = this.getControl("forecastno");
        forecastno.addClickListener(this);
        TextEdit dspnumber = this.getControl("dspnumber");
        dspnumber.addClickListener(this);
        TextEdit forecastplanno = this.getControl("forecastplanno");
        forecastplanno.addClickListener(this);
        // Registers the tbmain toolbar so that its item clicks, including run, reach itemClick.
        addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        //点击后直接运算
        if ("run".equals(key)) {
            // The bill's primary key is passed exactly as the model holds it, together with this
            // view for the calculation to use.
            Object dataEntityID = this.getModel().getDataEntity().getPkValue();
            CalSetingUtils.runImediatly(dataEntityID, this.getView());
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        // The clicked control's key picks which list form to open; each branch sets a
        // close-callback action id that closedCallBack later matches.
        String fieldKey = source.getKey();
        // 物料需求计划
        if ("reqplannumber".equals(fieldKey)) {
            // The true argument requests multi-select, and the filters below list only records
            // whose billstatus is C and calstatus is B.
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_rplancalf7", true, 0);
            listShowParameter.setCloseCallBack(
                    new CloseCallBack(PlanDispatchFormPlugin.this, "reqplannumber"));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.add(new QFilter("billstatus", "=", "C"));
            filters.add(new QFilter("calstatus", "=", "B"));
            this.getView().showForm(listShowParameter);
        } else if ("forecastno".equals(fieldKey)) {
            // 版本（设置.工具.预测方案）
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_setofftool", true, 0);
            // The action id is setofftool rather than the field key forecastno, so closedCallBack
            // handles this lookup under setofftool; no filter is added here.
            listShowParameter.setCloseCallBack(new CloseCallBack(PlanDispatchFormPlugin.this, "setofftool"));
            this.getView().showForm(listShowParameter);
        } else if ("dspnumber".equals(fieldKey)) {
            // 站点品项方案定义
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_siteschemedef", false, 0);
            listShowParameter.setCloseCallBack(new CloseCallBack(PlanDispatchFormPlugin.this, "dspnumber"));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.add(new QFilter("status", "=", "C"));
            filters.add(new QFilter("enable", "=", "1"));
            this.getView().showForm(listShowParameter);
        } else if ("forecastplanno".equals(fieldKey)) {
            // 预测计划运行
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("mds_forecastcalplan", true, 0);
            listShowParameter.setCloseCallBack(
                    new CloseCallBack(PlanDispatchFormPlugin.this, "forecastplanno"));
            List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
            filters.add(new QFilter("billstatus", "=", "C"));
            filters.add(new QFilter("calstatus", "=", "1"));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("reqplannumber".equals(e.getActionId())) {
            // A lookup closed without a selection returns no data, and both checks then leave the
            // fields unchanged; in the dspnumber and forecastplanno branches the instanceof test
            // alone does this, because instanceof is false on null.
            if (null != e.getReturnData()) {
                if (e.getReturnData() instanceof ListSelectedRowCollection) {
                    ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
                    // More than ten rows shows a message and returns before any field is written,
                    // so the previous values stay; exactly ten is accepted.
                    if (col.size() > 10) {
                        this.getView().showMessage(ResManager.loadKDString("最多选中十条数据",
                                "PlanDispatchFormPlugin_0", "mmc-mrp-formplugin"));
                        return;
                    }
                    List<String> numberList = new ArrayList<>();
                    List<String> nameList = new ArrayList<>();
                    List<String> idList = new ArrayList<>();
                    for (ListSelectedRow row : col) {
                        // Each selected row is reloaded by primary key to read billno, name and
                        // id, one query per row.
                        DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                                row.getPrimaryKeyValue(), "mds_rplancalf7", "id,billno,name");
                        numberList.add(obj.getString("billno"));
                        nameList.add(obj.getString("name"));
                        idList.add(obj.getString("id"));
                    }
                    // The three lists are filled in the same loop, so position k in each string
                    // refers to the same plan; for plans P1 and P2 the number field becomes P1,P2
                    // and reqplanid lists their ids in that order. An empty collection sets all
                    // three fields to empty strings.
                    this.getModel().setValue("reqplannumber", String.join(",", numberList));
                    this.getModel().setValue("reqplanname", String.join(",", nameList));
                    this.getModel().setValue("reqplanid", String.join(",", idList));
                }
            }
        } else if ("setofftool".equals(e.getActionId())) {
            if (null != e.getReturnData()) {
                if (e.getReturnData() instanceof ListSelectedRowCollection) {
                    ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
                    if (col.size() > 10) {
                        this.getView().showMessage(ResManager.loadKDString("最多选中十条数据",
                                "PlanDispatchFormPlugin_0", "mmc-mrp-formplugin"));
                        return;
                    }
                    List<String> lstno = new ArrayList<>();
                    List<String> lstids = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    for (ListSelectedRow listSelectedRow : col) {
                        // Unlike the other branches, number, primary key and name come straight
                        // from the selected rows, without loading records.
                        lstno.add(listSelectedRow.getNumber());
                        lstids.add(listSelectedRow.getPrimaryKeyValue().toString());
                        names.add(listSelectedRow.getName());
                    }
                    this.getModel().setValue("forecastno", String.join(",", lstno));
                    this.getModel().setValue("forecastids", String.join(",", lstids));
                    this.getModel().setValue("forecastname", String.join(",", names));
                }
            }
        } else if ("dspnumber".equals(e.getActionId())) {
            if (e.getReturnData() instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
                if (col.size() > 10) {
                    this.getView().showMessage(ResManager.loadKDString("最多选中十条数据",
                            "PlanDispatchFormPlugin_0", "mmc-mrp-formplugin"));
                    return;
                }
                List<String> numberList = new ArrayList<>();
                List<String> nameList = new ArrayList<>();
                for (ListSelectedRow row : col) {
                    // Site schemes are read with number rather than billno; the joined names go to
                    // dpsname, and no id field is written for this lookup.
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                            row.getPrimaryKeyValue(), "mds_siteschemedef", "id,number,name");
                    numberList.add(obj.getString("number"));
                    nameList.add(obj.getString("name"));
                }
                this.getModel().setValue("dspnumber", String.join(",", numberList));
                this.getModel().setValue("dpsname", String.join(",", nameList));
            }
        } else if ("forecastplanno".equals(e.getActionId())) {
            if (e.getReturnData() instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection col = (ListSelectedRowCollection) e.getReturnData();
                if (col.size() > 10) {
                    this.getView().showMessage(ResManager.loadKDString("最多选中十条数据",
                            "PlanDispatchFormPlugin_0", "mmc-mrp-formplugin"));
                    return;
                }
                List<String> numberList = new ArrayList<>();
                List<String> nameList = new ArrayList<>();
                List<String> idList = new ArrayList<>();
                for (ListSelectedRow row : col) {
                    // Loads id, billno and name per row as the plan lookup does, and stores the
                    // joined ids in forecastplanrunid.
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(
                            row.getPrimaryKeyValue(), "mds_forecastcalplan", "id,billno,name");
                    numberList.add(obj.getString("billno"));
                    nameList.add(obj.getString("name"));
                    idList.add(obj.getString("id"));
                }
                this.getModel().setValue("forecastplanno", String.join(",", numberList));
                this.getModel().setValue("forecastplanname", String.join(",", nameList));
                this.getModel().setValue("forecastplanrunid", String.join(",", idList));
            }
        }
    }
}
