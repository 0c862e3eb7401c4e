// Stand-in for the host platform: the data model of an open form. Setting a value outside beginInit/endInit tells the view's
// plug-ins through propertyChanged; reference fields take an id or an object.
package kd.bos.entity.datamodel;

import java.util.Collection;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;

    /** The listener gets each change made outside beginInit/endInit. */
    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
        this.data = new DynamicObject(type);
    }

    public void createNewData() {
        data = new DynamicObject(type);
        dataChanged = false;
    }

    public void load(Object pk) {
        data = ORM.load(type.getName(), pk);
        if (data == null) {
            throw new IllegalArgumentException(type.getName() + " has no record " + pk);
        }
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /** The key of the entry that holds the field, or null for a header field. */
    public String entryOf(String name) {
        String field = name.endsWith("_id") ? name.substring(0, name.length() - 3) : name;
        if (type.getProperty(field) != null) {
            return null;
        }
        for (DynamicProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                return p.getName();
            }
        }
        return null;
    }

    public DynamicProperty getProperty(String name) {
        String entry = entryOf(name);
        return entry == null ? type.getProperty(name)
                : ((EntryProp) type.getProperty(entry)).getDynamicCollectionItemPropertyType().getProperty(name);
    }

    @Override
    public Object getValue(String name) {
        // Entry fields read row 0 in this stub, whereas the platform reads the entry's current
        // focused row.
        return getValue(name, 0);
    }

    @Override
    public Object getValue(String name, int row) {
        String entry = entryOf(name);
        return entry == null ? data.get(name) : getEntryRowEntity(entry, row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        // Entry fields are written to row 0 in this stub, whereas the platform writes to the
        // entry's current focused row.
        setValue(name, value, 0);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        String entry = entryOf(name);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        Object old = target.get(name);
        DynamicProperty property = getProperty(name);
        if (property != null && "mulref".equals(property.getKind()) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection items = target.getDynamicObjectCollection(name);
            items.clear();
            for (Object id : value == null ? java.util.Collections.emptyList() : (Collection<?>) value) {
                items.addNew().set("fbasedataid", id);
            }
        } else {
            target.set(name, value);
        }
        dataChanged = true;
        if (initDepth == 0 && property != null) {
            ChangeData change = new ChangeData(target, entry == null ? 0 : row, old, target.get(name));
            listener.accept(new PropertyChangedArgs(property, new ChangeData[]{change}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        // Only seq is set on the new row in this stub; the platform also fills the field defaults
        // and tells the plug-ins that a row was added.
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew().set("seq", rows.size());
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        int[] rows = batchCreateNewEntryRow(entryKey, valueSetter.getRows().size());
        for (int i = 0; i < rows.length; i++) {
            Object[] values = valueSetter.getRows().get(i);
            DynamicObject row = getEntryRowEntity(entryKey, rows[i]);
            for (int j = 0; j < valueSetter.getFields().size() && j < values.length; j++) {
                row.set(valueSetter.getFields().get(j), values[j]);
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
