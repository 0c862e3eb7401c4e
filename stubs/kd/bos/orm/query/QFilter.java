// Stand-in for the host platform's query filter: property path, compare operator, value and
// nested and/or filters; the ORM stand-in turns it into SQL with parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** each item: "AND" or "OR", then the nested filter */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value instanceof Character ? value.toString() : value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<Object[]> getNests() {
        return nests;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return SerializationUtils.toJsonString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", value);
        List<Object> list = new ArrayList<>();
        for (Object[] nest : nests) {
            list.add(new Object[]{nest[0], ((QFilter) nest[1]).toMap()});
        }
        map.put("nests", list);
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(SerializationUtils.fromJsonString(text, Map.class));
    }

    @SuppressWarnings("unchecked")
    private static QFilter fromMap(Map<String, Object> map) {
        QFilter filter = new QFilter((String) map.get("p"), (String) map.get("cp"), map.get("v"));
        for (Object item : (List<Object>) map.get("nests")) {
            List<Object> nest = (List<Object>) item;
            filter.nests.add(new Object[]{nest.get(0), fromMap((Map<String, Object>) nest.get(1))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
