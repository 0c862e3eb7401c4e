// Stand-in for the host platform's business data service: loads whole objects through the ORM
// stand-in (all fields, whatever the select list names).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<Object> ids = ORM.selectIds(entityName, filters);
        DynamicObject[] objects = new DynamicObject[ids.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = ORM.load(entityName, ids.get(i));
        }
        return objects;
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return ORM.load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.load(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return ORM.load(entityName, pk);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
