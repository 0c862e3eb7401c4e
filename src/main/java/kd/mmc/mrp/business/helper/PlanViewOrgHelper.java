package kd.mmc.mrp.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 计划视图组织：the orgs that belong to the plan view of the org structure.
 */
public class PlanViewOrgHelper {

    /** Org view of the plan function in bos_org_structure. */
    private static final String PLAN_VIEW = "plan";

    /**
     * Offers the plan-view orgs as the choices of a list's org filter column, the first one chosen
     * by default. The entity and app name the list the filter belongs to; the host keeps no
     * org permissions per list here, so they narrow nothing.
     */
    public static void setPlanViewOrgFilter(CommonFilterColumn column, String entityId, String appId) {
        List<ComboItem> items = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org_structure", "org.id id, org.name name",
                new QFilter[]{new QFilter("view", "=", PLAN_VIEW)}, "org.number")) {
            items.add(new ComboItem(new LocaleString(org.getString("name")), org.getString("id")));
        }
        column.setComboItems(items);
        column.setDefaultValue(items.isEmpty() ? null : items.get(0).getValue());
    }

    /** The ids of the orgs in the plan view. */
    public static Set<Long> getOrgIdsByPlanView() {
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org_structure", "org.id id",
                new QFilter[]{new QFilter("view", "=", PLAN_VIEW)}, "org.number")) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
