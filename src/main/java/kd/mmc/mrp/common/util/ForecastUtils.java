package kd.mmc.mrp.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import purchase.PurForecastService;

/**
 * 预测计划的公共方法
 */
public class ForecastUtils {
    private static final String ALGO_KEY = ForecastUtils.class.getSimpleName();

    /** Every field of the entity's entry under its own name, with the entry id and the material id. */
    public static String getSelectFields(String entityName) {
        EntryProp entry = (EntryProp) EntityMetadataCache.getDataEntityType(entityName).getProperty("entryentity");
        StringBuilder sb = new StringBuilder("entryentity.id entryid, entryentity.material material_id");
        for (String name : entry.getDynamicCollectionItemPropertyType().getProperties().keySet()) {
            sb.append(", entryentity.").append(name).append(' ').append(name);
        }
        return sb.toString();
    }

    /** Whether the number is the latest run's. */
    public static boolean isLastRunLog(String number) {
        return StringUtils.isNotBlank(number) && number.equals(getLastRunNumber()[0]);
    }

    /** Number and id of the latest finished calculation run, both null when there is none. */
    public static Object[] getLastRunNumber() {
        QFilter[] filters = {new QFilter("runtype", "=", "A"), new QFilter("calculatestatus", "=", "A")};
        try (DataSet dataSet = ORM.create().queryDataSet(ALGO_KEY, "mrp_caculate_log", "number, id", filters,
                "startdate desc", 1)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                return new Object[]{row.getString(0), row.get(1)};
            }
        }
        return new Object[2];
    }

    /** The id of the period settings, or null before they are first saved. */
    public static Object getDateSetId() {
        try (DataSet dataSet = ORM.create().queryDataSet(ALGO_KEY, "mrp_dateset", "id", null, null, 1)) {
            return dataSet.hasNext() ? dataSet.next().get(0) : null;
        }
    }

    /** Hands the released entries to the purchase side. */
    public static Map<Long, Boolean> forecastInit(List<Object> ids) {
        return PurForecastService.accept(ids);
    }

    /** Takes the entries back from the purchase side. */
    public static Map<Long, Boolean> cancelPublish(List<Object> ids) {
        return PurForecastService.accept(ids);
    }

    public static Long getPlanOrgByRunLog(String number) {
        try (DataSet dataSet = ORM.create().queryDataSet(ALGO_KEY, "mrp_caculate_log", "org",
                new QFilter("number", "=", number).toArray(), null, 1)) {
            return dataSet.hasNext() ? dataSet.next().getLong(0) : null;
        }
    }
}
