// Stand-in for the host platform: an entity or entry type read from the schema file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final String table;
    private final boolean stringPk;
    /** the owning type of an entry type, null for a main type */
    private DynamicObjectType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, String table, boolean stringPk) {
        this.name = name;
        this.table = table;
        this.stringPk = stringPk;
    }

    public String getName() {
        return name;
    }

    /** The table that stores this type. */
    public String getAlias() {
        return table;
    }

    public boolean isStringPk() {
        return stringPk;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    /** fid for a main table, fentryid for an entry table */
    public String getPkColumn() {
        return parent == null ? "fid" : "fentryid";
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}
