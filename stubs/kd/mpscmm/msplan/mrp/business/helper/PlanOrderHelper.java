// Stand-in for the sister application's plan order helper: material plans, plan-affecting
// auxiliary properties and the orgs' default plan calendars, read from the same database.
package kd.mpscmm.msplan.mrp.business.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PlanOrderHelper {

    /**
     * The material plan of the material created by the org with the given material attribute, or
     * null. A plan type, when given, and the flag narrow nothing in the stand-in.
     */
    public static DynamicObject getMaterialInfo(Long materialId, Long orgId, String entity, String selectFields,
                                                String planType, String materialAttr, boolean flag) {
        DynamicObject[] plans = BusinessDataServiceHelper.load(entity, selectFields, new QFilter[]{
                new QFilter("masterid", "=", materialId), new QFilter("createorg", "=", orgId),
                new QFilter("materialattr", "=", materialAttr)});
        return plans.length == 0 ? null : plans[0];
    }

    /** Whether one of the material's auxiliary properties takes part in planning. */
    public static boolean dealAuxptyEntry(DynamicObject material, Object auxpty) {
        for (DynamicObject row : material.getDynamicObjectCollection("auxptyentry")) {
            if (row.getBoolean("isaffectplan")) {
                return true;
            }
        }
        return false;
    }

    /** The org's default plan calendar, or null when it has none; all fields unless named. */
    public static DynamicObjectCollection getDefCalendar(String selectFields, Long orgId) {
        DynamicObjectCollection calendars = QueryServiceHelper.query("mrp_plancalendar",
                selectFields == null ? "id,number,startdate,enddate" : selectFields,
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("isdefault", "=", Boolean.TRUE)});
        return calendars.isEmpty() ? null : calendars;
    }

    /**
     * The first working day on or after the date's day in the org's default plan calendar; null
     * without a calendar or when the day lies outside its range.
     */
    public static Date getRecentWorkDate(Date date, Long orgId) {
        DynamicObjectCollection calendars = getDefCalendar(null, orgId);
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Date start = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        if (calendars == null || start.before(calendars.get(0).getDate("startdate"))
                || start.after(calendars.get(0).getDate("enddate"))) {
            return null;
        }
        DynamicObjectCollection days = QueryServiceHelper.query("mrp_plancalendar", "dateentry.date date",
                new QFilter[]{new QFilter("id", "=", calendars.get(0).getLong("id")),
                        new QFilter("dateentry.date", ">=", start), new QFilter("dateentry.workday", "=", Boolean.TRUE)},
                "dateentry.date");
        return days.isEmpty() ? null : days.get(0).getDate("date");
    }
}
