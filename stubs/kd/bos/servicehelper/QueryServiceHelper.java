// Stand-in for the host platform's query service: flat rows through the ORM stand-in, each
// field under its alias.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBys) {
        DynamicObjectType type = new DynamicObjectType(entityName, null, false);
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        try (DataSet dataSet = queryDataSet(QueryServiceHelper.class.getSimpleName(), entityName, selectFields,
                filters, orderBys)) {
            for (Row row : dataSet) {
                DynamicObject object = new DynamicObject(type);
                for (int i = 0; i < dataSet.getRowMeta().getFieldCount(); i++) {
                    object.set(dataSet.getRowMeta().getFieldName(i), row.get(i));
                }
                rows.add(object);
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !ORM.selectIds(entityName, filters).isEmpty();
    }
}
