// Stand-in for the host platform: the field names of a DataSet's rows.
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public class RowMeta {
    private final List<String> fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public int getFieldCount() {
        return fieldNames.size();
    }

    public String getFieldName(int index) {
        return fieldNames.get(index);
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fieldNames.size(); i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + fieldNames);
    }

    /** Puts every field of the row into the map under its name. */
    public void toMap(Row row, Map<String, Object> map) {
        for (int i = 0; i < fieldNames.size(); i++) {
            map.put(fieldNames.get(i), row.get(i));
        }
    }
}
