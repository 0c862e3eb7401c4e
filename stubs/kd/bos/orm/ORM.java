// Stand-in for the host platform's ORM on the embedded database: queries by entity, field paths
// (through references and entries) and QFilters; loads, saves and deletes whole objects.
package kd.bos.orm;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, DynamicObjectType> MUL_REF_TYPES = new HashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top) {
        Sql sql = new Sql(EntityMetadataCache.getDataEntityType(entityName));
        List<String> names = new ArrayList<>();
        StringBuilder select = new StringBuilder();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            names.add(parts[parts.length - 1]);
            select.append(select.length() == 0 ? "" : ", ").append(sql.column(parts[0]));
        }
        String where = sql.where(filters);
        StringBuilder order = new StringBuilder();
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            for (String item : orderBys.split(",")) {
                String[] parts = item.trim().split("\\s+");
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(sql.column(parts[0]))
                        .append(parts.length > 1 ? " " + parts[1] : "");
            }
        }
        String text = "SELECT " + select + sql.from() + where + order + (top > 0 ? " LIMIT " + top : "");
        RowMeta meta = new RowMeta(names);
        // Every row is read into a list at once here, whereas the host's DataSet streams its rows
        // and has to be closed.
        return DB.query(null, text, sql.params.toArray(), rs -> {
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[names.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(meta, values));
            }
            return new DataSet(meta, rows);
        });
    }

    /**
     * The type is ignored: every entity and entry takes its ids from the one kd_ids sequence,
     * which starts at 1000000, so ids come out small and sequential, unlike the host's generated
     * 64-bit ids.
     */
    public long[] genLongIds(DynamicObjectType type, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DB.query(null, "SELECT NEXT VALUE FOR kd_ids", null, rs -> rs.next() ? rs.getLong(1) : 0L);
        }
        return ids;
    }

    /** The distinct primary keys of the objects that match the filters. */
    public static List<Object> selectIds(String entityName, QFilter[] filters) {
        Sql sql = new Sql(EntityMetadataCache.getDataEntityType(entityName));
        String where = sql.where(filters);
        return DB.query(null, "SELECT DISTINCT t0.fid" + sql.from() + where, sql.params.toArray(), rs -> {
            List<Object> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return ids;
        });
    }

    /** Loads the object with its entries, or null when there is none. */
    public static DynamicObject load(String entityName, Object pk) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> found = read(type, "fid", pk);
        if (found.isEmpty()) {
            return null;
        }
        DynamicObject object = found.get(0);
        for (DynamicProperty p : type.getProperties().values()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(p.getName());
                rows.addAll(read(((EntryProp) p).getDynamicCollectionItemPropertyType(), "fid", object.getPkValue()));
            }
        }
        return object;
    }

    public static DynamicObject loadReference(String entityName, Object pk) {
        return isEmptyPk(pk) ? null : load(entityName, pk);
    }

    private static List<DynamicObject> read(DynamicObjectType type, String keyColumn, Object key) {
        String order = type.getParent() == null ? "" : " ORDER BY fseq";
        return DB.query(null, "SELECT * FROM " + type.getAlias() + " WHERE " + keyColumn + " = ?" + order,
                new Object[]{key}, rs -> {
                    List<DynamicObject> list = new ArrayList<>();
                    while (rs.next()) {
                        DynamicObject object = new DynamicObject(type);
                        object.set("id", rs.getObject(type.getPkColumn()));
                        if (type.getParent() != null) {
                            object.set("seq", rs.getInt("fseq"));
                        }
                        for (DynamicProperty p : type.getProperties().values()) {
                            if (p.getColumn() != null) {
                                object.set(p.getName(), rs.getObject(p.getColumn()));
                            }
                        }
                        list.add(object);
                    }
                    return list;
                });
    }

    /** Inserts or updates the objects and rewrites their entries; new objects and rows get ids. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDynamicObjectType();
            if (isEmptyPk(object.getPkValue())) {
                object.set("id", create().genLongIds(type, 1)[0]);
            }
            write(type, object, null, 0, "MERGE INTO ");
            for (DynamicProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp) {
                    DynamicObjectType entryType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                    DB.execute(null, "DELETE FROM " + entryType.getAlias() + " WHERE fid = ?", new Object[]{object.getPkValue()});
                    DynamicObjectCollection rows = object.getDynamicObjectCollection(p.getName());
                    for (int i = 0; i < rows.size(); i++) {
                        if (isEmptyPk(rows.get(i).getPkValue())) {
                            rows.get(i).set("id", create().genLongIds(entryType, 1)[0]);
                        }
                        rows.get(i).set("seq", i + 1);
                        write(entryType, rows.get(i), object.getPkValue(), i + 1, "INSERT INTO ");
                    }
                }
            }
        }
    }

    private static void write(DynamicObjectType type, DynamicObject object, Object parentPk, int seq, String verb) {
        List<String> columns = new ArrayList<>(Collections.singletonList(type.getPkColumn()));
        List<Object> values = new ArrayList<>(Collections.singletonList(object.getPkValue()));
        if (parentPk != null) {
            columns.addAll(Arrays.asList("fid", "fseq"));
            values.addAll(Arrays.asList(parentPk, seq));
        }
        for (DynamicProperty p : type.getProperties().values()) {
            if (p.getColumn() != null) {
                columns.add(p.getColumn());
                values.add(object.getRaw(p.getName()));
            }
        }
        String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
        DB.execute(null, verb + type.getAlias() + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")",
                values.toArray());
    }

    /** Deletes the matching objects with their entries and returns how many objects went. */
    public static int delete(String entityName, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> ids = selectIds(entityName, filters);
        for (Object id : ids) {
            for (DynamicProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp) {
                    DB.execute(null, "DELETE FROM " + ((EntryProp) p).getDynamicCollectionItemPropertyType().getAlias()
                            + " WHERE fid = ?", new Object[]{id});
                }
            }
            DB.execute(null, "DELETE FROM " + type.getAlias() + " WHERE fid = ?", new Object[]{id});
        }
        return ids.size();
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    /** The item type of a multi-reference field: each item holds the reference in fbasedataid. */
    public static synchronized DynamicObjectType mulRefItemType(DynamicProperty property) {
        return MUL_REF_TYPES.computeIfAbsent(property.getRefEntity(), ref -> {
            DynamicObjectType type = new DynamicObjectType(ref + "_mul", null, false);
            type.addProperty(new DynamicProperty("fbasedataid", "ref", ref, null));
            return type;
        });
    }

    public static void createTables(Connection connection) throws SQLException {
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE SEQUENCE kd_ids START WITH 1000000");
            for (MainEntityType type : EntityMetadataCache.getTypes().values()) {
                String pk = type.isStringPk() ? "VARCHAR(200)" : "BIGINT";
                st.execute(createTable(type, "fid " + pk + " PRIMARY KEY"));
                for (DynamicProperty p : type.getProperties().values()) {
                    if (p instanceof EntryProp) {
                        st.execute(createTable(((EntryProp) p).getDynamicCollectionItemPropertyType(),
                                "fentryid BIGINT PRIMARY KEY, fid " + pk + ", fseq INT"));
                    }
                }
            }
        }
    }

    private static String createTable(DynamicObjectType type, String keys) {
        StringBuilder sb = new StringBuilder("CREATE TABLE " + type.getAlias() + " (" + keys);
        for (DynamicProperty p : type.getProperties().values()) {
            if (p.getColumn() != null) {
                sb.append(", ").append(p.getColumn()).append(' ').append(sqlType(p));
            }
        }
        return sb.append(')').toString();
    }

    private static String sqlType(DynamicProperty p) {
        switch (p.getKind()) {
            case "ref":
                return EntityMetadataCache.getDataEntityType(p.getRefEntity()).isStringPk() ? "VARCHAR(200)" : "BIGINT";
            case "long":
                return "BIGINT";
            case "int":
                return "INT";
            case "decimal":
                return "DECIMAL(30,10)";
            case "date":
                return "TIMESTAMP";
            case "bool":
                return "BOOLEAN";
            default:
                return "VARCHAR(4000)";
        }
    }

    /** Builds the FROM part with the joins that the field paths need, and the WHERE part. */
    private static final class Sql {
        private final MainEntityType type;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new HashMap<>();
        private final List<Object> params = new ArrayList<>();

        Sql(MainEntityType type) {
            this.type = type;
        }

        String from() {
            return " FROM " + type.getAlias() + " t0" + joins;
        }

        String column(String path) {
            DynamicObjectType current = type;
            String alias = "t0";
            String prefix = "";
            String[] segments = path.split("\\.");
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                boolean last = i == segments.length - 1;
                if ("id".equals(segment) && last) {
                    return alias + "." + current.getPkColumn();
                }
                if ("seq".equals(segment) && last && current.getParent() != null) {
                    return alias + ".fseq";
                }
                DynamicProperty p = current.getProperty(segment);
                if (p == null && segment.endsWith("_id") && last) {
                    p = current.getProperty(segment.substring(0, segment.length() - 3));
                }
                if (p == null) {
                    throw new IllegalArgumentException("no field " + segment + " in " + current.getName() + " (" + path + ")");
                }
                String key = prefix + segment;
                if (p instanceof EntryProp) {
                    current = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                    alias = join(key, current.getAlias(), "fid", alias + ".fid");
                    if (last) {
                        return alias + ".fentryid";
                    }
                } else if (p.isRef() && !last) {
                    current = EntityMetadataCache.getDataEntityType(p.getRefEntity());
                    alias = join(key, current.getAlias(), "fid", alias + "." + p.getColumn());
                } else {
                    return alias + "." + p.getColumn();
                }
                prefix = key + ".";
            }
            return alias + "." + current.getPkColumn();
        }

        private String join(String key, String table, String column, String on) {
            return aliases.computeIfAbsent(key, k -> {
                String alias = "j" + aliases.size();
                joins.append(" LEFT JOIN ").append(table).append(' ').append(alias).append(" ON ")
                        .append(alias).append('.').append(column).append(" = ").append(on);
                return alias;
            });
        }

        String where(QFilter[] filters) {
            StringBuilder sb = new StringBuilder();
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                if (filter != null) {
                    sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(condition(filter));
                }
            }
            return sb.toString();
        }

        private String condition(QFilter filter) {
            String column = column(filter.getProperty());
            String cp = filter.getCP().trim().toLowerCase();
            Object value = toDb(filter.getValue());
            String text;
            if ("in".equals(cp) || "not in".equals(cp)) {
                List<Object> values = new ArrayList<>();
                if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        values.add(toDb(item));
                    }
                } else if (value instanceof Object[]) {
                    for (Object item : (Object[]) value) {
                        values.add(toDb(item));
                    }
                } else {
                    values.add(value);
                }
                params.addAll(values);
                String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
                if ("in".equals(cp)) {
                    text = values.isEmpty() ? "1 = 0" : column + " IN (" + marks + ")";
                } else {
                    text = values.isEmpty() ? "1 = 1" : "(" + column + " NOT IN (" + marks + ") OR " + column + " IS NULL)";
                }
            } else if (value == null && ("=".equals(cp) || "is null".equals(cp))) {
                text = column + " IS NULL";
            } else if (value == null && ("!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp))) {
                text = column + " IS NOT NULL";
            } else if ("!=".equals(cp) || "<>".equals(cp)) {
                params.add(value);
                text = "(" + column + " <> ? OR " + column + " IS NULL)";
            } else {
                params.add(value);
                text = column + " " + cp + " ?";
            }
            for (Object[] nest : filter.getNests()) {
                text = "(" + text + " " + nest[0] + " " + condition((QFilter) nest[1]) + ")";
            }
            return text;
        }

        private static Object toDb(Object value) {
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getPkValue();
            }
            if (value instanceof Character) {
                return value.toString();
            }
            if (value instanceof Date) {
                return new java.sql.Timestamp(((Date) value).getTime());
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? "1" : "0";
            }
            return value;
        }
    }

}
