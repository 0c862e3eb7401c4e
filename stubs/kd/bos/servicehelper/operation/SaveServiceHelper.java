// Stand-in for the host platform's save service: stores objects through the ORM stand-in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void update(DynamicObject[] objects) {
        ORM.save(objects);
    }

    public static Object[] save(DynamicObject[] objects) {
        ORM.save(objects);
        return objects;
    }
}
