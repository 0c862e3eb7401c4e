// Stand-in for the host platform: a main entity type (a bill, base data or form).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String table, boolean stringPk) {
        super(name, table, stringPk);
    }

    public String getDBRouteKey() {
        return "mrp";
    }
}
