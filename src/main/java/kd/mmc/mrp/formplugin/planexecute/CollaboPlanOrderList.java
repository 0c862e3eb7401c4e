/*
 * List plugin for collaborative plan orders that limits organisation filtering to the orgs visible
 * through the plan view. When the filter panel is built, the first common filter column whose
 * field starts with "org" is configured by PlanViewOrgHelper for entity mrp_collaborativeorder in
 * app mrp. When such a field's lookup opens, its choices are restricted to the ids from
 * PlanViewOrgHelper.getOrgIdsByPlanView.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.List;
import java.util.Set;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.mmc.mrp.business.helper.PlanViewOrgHelper;

/**
 * 协同计划订单列表插件
 *
 */
public class CollaboPlanOrderList extends AbstractListPlugin {

    /**
     * 列表界面初始化公共过滤器
     *
     * @param args 插件参数
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn columnFilter = (CommonFilterColumn) filterColumn;
            // The loop stops at the first match, so any later org column is left unchanged.
            if(columnFilter.getFieldName().startsWith("org")) {
                PlanViewOrgHelper.setPlanViewOrgFilter(columnFilter, "mrp_collaborativeorder", "mrp");
                break;
            }
        }
    }

    /**
     * 列表界面选择基础资料事件
     *
     * @param evt 事件对象
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent evt) {
        super.filterContainerBeforeF7Select(evt);
        String field = evt.getFieldName();
        // The prefix test covers every filter field whose name starts with "org", not only the
        // exact name.
        if (field != null && field.startsWith("org")) {
            Set<Long> orgIds = PlanViewOrgHelper.getOrgIdsByPlanView();
            QFilter orgFilter = new QFilter("id", "in", orgIds);
            evt.addCustomQFilter(orgFilter);
        }
    }

}
