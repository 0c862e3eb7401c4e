// Stand-in for the host platform: one field of an entity type, as the schema file declares it.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    /** text, long, int, decimal, date, bool, ref, mulref or entry */
    private final String kind;
    /** referenced entity of a ref or mulref field */
    private final String refEntity;
    /** table column, or null when the field isn't stored */
    private final String column;

    public DynamicProperty(String name, String kind, String refEntity, String column) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.column = column;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public String getColumn() {
        return column;
    }

    public boolean isRef() {
        return "ref".equals(kind);
    }
}
