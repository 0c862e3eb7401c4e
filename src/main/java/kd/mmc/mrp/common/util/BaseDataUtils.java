/*
 * Looks up base-data records by id and returns maps from id to a number, a name, or a
 * number-and-name pair; the single-field lookups share id2Field, which queries id plus one field
 * through an ORM DataSet and closes it after reading.
 */
package kd.mmc.mrp.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料 id 与编码、名称的对照
 */
public class BaseDataUtils {
    private static final String ALGO_KEY = BaseDataUtils.class.getSimpleName();

    /** The number of the plan program, or "" when there is none. */
    public static String getPlanId2Number(Long planId) {
        Map<Object, String> map = id2Field("mrp_planprogram", "number", new QFilter("id", "=", planId));
        // Without a matching row the map has no entry for planId, so the empty string is returned.
        return map.getOrDefault(planId, "");
    }

    /** Unit names by id; null ids mean every unit. */
    public static Map<Object, String> getUnitId2Name(Set<Object> ids) {
        return id2Field("bd_measureunits", "name", ids == null ? null : new QFilter("id", "in", ids));
    }

    public static Map<Object, Tuple<String, String>> getMaterialId2NumberAndName(Set<Object> ids) {
        // Sized from the id count, so ids must not be null here, unlike in getUnitId2Name.
        Map<Object, Tuple<String, String>> map = new HashMap<>(ids.size());
        try (DataSet dataSet = ORM.create().queryDataSet(ALGO_KEY, "bd_material", "id, number, name",
                new QFilter("id", "in", ids).toArray())) {
            for (Row row : dataSet) {
                // Column 0 is id, 1 is number and 2 is name, following the order of the select
                // list.
                map.put(row.get(0), Tuple.create(row.getString(1), row.getString(2)));
            }
        }
        return map;
    }

    public static Map<Object, String> getPersonId2Name(Set<Object> ids) {
        return id2Field("bos_user", "name", new QFilter("id", "in", ids));
    }

    private static Map<Object, String> id2Field(String entityName, String field, QFilter filter) {
        Map<Object, String> map = new HashMap<>();
        try (DataSet dataSet = ORM.create().queryDataSet(ALGO_KEY, entityName, "id, " + field,
                filter == null ? null : filter.toArray())) {
            for (Row row : dataSet) {
                // A later row with the same id replaces the value of an earlier one.
                map.put(row.get(0), row.getString(1));
            }
        }
        return map;
    }
}
