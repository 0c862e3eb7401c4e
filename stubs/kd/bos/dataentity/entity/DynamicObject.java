// Stand-in for the host platform's data object: values by property name, with reference fields
// loaded from the database on first read, "x_id" giving a reference's id and dotted names
// walking through references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", type.isStringPk() ? null : 0L);
        for (DynamicProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getDynamicCollectionItemPropertyType(), this));
            } else if ("mulref".equals(p.getKind())) {
                values.put(p.getName(), new DynamicObjectCollection(ORM.mulRefItemType(p), this));
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    /**
     * A name that is not in the type gives null in this stub, unlike the host platform's
     * DynamicObject, which throws when the property is not defined in its type.
     */
    public Object get(String name) {
        if (!values.containsKey(name)) {
            int dot = name.indexOf('.');
            if (dot > 0) {
                Object head = get(name.substring(0, dot));
                return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
            }
            if (name.endsWith("_id") && isRef(name.substring(0, name.length() - 3))) {
                Object ref = values.get(name.substring(0, name.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        Object value = values.get(name);
        if (value != null && !(value instanceof DynamicObject) && isRef(name)) {
            value = ORM.loadReference(type.getProperty(name).getRefEntity(), value);
            values.put(name, value);
        }
        return value;
    }

    private boolean isRef(String name) {
        DynamicProperty p = type.getProperty(name);
        return p != null && p.isRef();
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && isRef(name.substring(0, name.length() - 3))) {
            name = name.substring(0, name.length() - 3);
        }
        values.put(name, value);
    }

    /** The raw value, without loading a reference: an id stays an id. */
    public Object getRaw(String name) {
        Object value = values.get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return value == null ? BigDecimal.ZERO : (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + "[" + values.get("id") + "]";
    }
}
