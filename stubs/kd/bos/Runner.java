// Stand-in for the host platform's start: runs a small text script of host steps (load data, open
// a form with its plug-in, set fields, click, run operations, open lookups, answer close
// callbacks, run a scheduled task) and prints the model and everything the forms showed.
package kd.bos;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;
import kd.bos.schedule.executor.AbstractTask;

public class Runner {
    private final PrintStream out;
    private FormView view;

    public Runner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new Runner(System.out).run(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8));
    }

    public void run(List<String> lines) {
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            out.println("> " + line.trim());
            try {
                step(line.trim().split("\\s+"), line.trim());
            } catch (Exception e) {
                Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                out.println("  exception: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            }
            Log.LINES.forEach(text -> out.println("  " + text));
            Log.LINES.clear();
            FormView.SHOWN.forEach(text -> out.println("  " + text));
            FormView.SHOWN.clear();
        }
    }

    private void step(String[] w, String line) throws Exception {
        String rest = line.substring(w[0].length()).trim();
        int pagesBefore = FormView.pageCount();
        switch (w[0]) {
            case "data":
                DB.execute(null, "RUNSCRIPT FROM '" + rest + "' CHARSET 'UTF-8'", null);
                break;
            case "sql":
                DB.execute(null, rest, null);
                break;
            case "query":
                DB.query(null, rest, null, rs -> {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder(" ");
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.append(' ').append(meta.getColumnLabel(i).toLowerCase()).append('=').append(text(rs.getObject(i)));
                        }
                        out.println(row);
                    }
                    return null;
                });
                break;
            case "open":
            case "list":
                FormShowParameter parameter = "list".equals(w[0]) ? new ListShowParameter() : new FormShowParameter();
                parameter.setFormId(w[1]);
                Map<String, String> options = options(w, 2);
                if (options.containsKey("plugin")) {
                    parameter.addCustPlugin(options.get("plugin"));
                }
                if (options.containsKey("pk")) {
                    parameter.setPkId(Long.valueOf(options.get("pk")));
                    parameter.setStatus(OperationStatus.EDIT);
                }
                if (options.containsKey("status")) {
                    parameter.setStatus(OperationStatus.valueOf(options.get("status")));
                }
                view = FormView.open(parameter, null);
                out.println("  opened " + view.getPageId() + " " + w[1]);
                break;
            case "set":
                AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
                model.setValue(w[1], convert(model.getProperty(w[1]), w.length > 2 ? w[2] : "null"),
                        w.length > 3 ? Integer.parseInt(w[3]) : 0);
                break;
            case "newrow":
                for (int i = 0; i < (w.length > 2 ? Integer.parseInt(w[2]) : 1); i++) {
                    view.getModel().createNewEntryRow(w[1]);
                }
                break;
            case "select":
                EntryGrid grid = view.getControl(w[1]);
                int[] rows = Arrays.stream(w, 2, w.length).mapToInt(Integer::parseInt).toArray();
                grid.selectRows(rows, rows.length > 0 ? rows[0] : -1);
                break;
            case "click":
                view.click(w[1]);
                break;
            case "item":
                view.itemClick(w[1], w[2]);
                break;
            case "link":
                view.hyperLinkClick(w[1], w[2], Integer.parseInt(w[3]));
                break;
            case "op":
                out.println("  " + w[1] + ": " + view.invokeOperation(w[1]));
                break;
            case "f7":
                view.openF7(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                break;
            case "filterf7":
                view.openFilterF7(w[1]);
                break;
            case "return":
                ListSelectedRowCollection selected = new ListSelectedRowCollection();
                for (int i = 1; i < w.length && !w[1].contains("="); i++) {
                    selected.add(selectedRow(view.getFormShowParameter().getFormId(), w[i]));
                }
                // key=value pairs give back a map, as a selection form does; otherwise picked list rows
                view.returnDataToParent(w.length > 1 && w[1].contains("=") ? options(w, 1) : selected);
                closeCurrent();
                return;
            case "close":
                closeCurrent();
                return;
            case "use":
                view = FormView.getPage(w[1]);
                return;
            case "parent":
                view = (FormView) view.getParentView();
                return;
            case "task":
                AbstractTask task = (AbstractTask) Class.forName(w[1]).getDeclaredConstructor().newInstance();
                task.execute(RequestContext.get(), new HashMap<>(options(w, 2)));
                out.println("  task done");
                break;
            case "print":
                print();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
        if (FormView.pageCount() > pagesBefore && FormView.latest() != null) {
            view = FormView.latest();
        }
    }

    private void closeCurrent() {
        FormView closing = view;
        view = (FormView) view.getParentView();
        closing.close();
    }

    private static Map<String, String> options(String[] w, int from) {
        Map<String, String> options = new HashMap<>();
        for (int i = from; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            options.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return options;
    }

    /** A row picked in a list: "pk" or "pk:entryPk"; number, name and billno come from the record. */
    private static ListSelectedRow selectedRow(String formId, String text) {
        String[] keys = text.split(":");
        boolean known = EntityMetadataCache.getTypes().containsKey(formId);
        boolean stringPk = known && EntityMetadataCache.getDataEntityType(formId).isStringPk();
        ListSelectedRow row = new ListSelectedRow(stringPk ? keys[0] : Long.valueOf(keys[0]));
        if (keys.length > 1) {
            row.setEntryPrimaryKeyValue(Long.valueOf(keys[1]));
        }
        DynamicObject record = known ? ORM.load(formId, row.getPrimaryKeyValue()) : null;
        if (record != null) {
            row.setNumber(record.getDynamicObjectType().getProperty("number") == null ? null : record.getString("number"));
            row.setName(record.getDynamicObjectType().getProperty("name") == null ? null : record.getString("name"));
            row.setBillNo(record.getDynamicObjectType().getProperty("billno") == null ? null : record.getString("billno"));
        }
        return row;
    }

    private static Object convert(DynamicProperty property, String text) throws Exception {
        if ("null".equals(text) || property == null) {
            return "null".equals(text) ? null : text;
        }
        switch (property.getKind()) {
            case "long":
                return Long.valueOf(text);
            case "int":
                return Integer.valueOf(text);
            case "decimal":
                return new BigDecimal(text);
            case "date":
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd").parse(text);
            case "bool":
                return Boolean.valueOf(text);
            case "ref":
                return EntityMetadataCache.getDataEntityType(property.getRefEntity()).isStringPk() ? text : Long.valueOf(text);
            case "mulref":
                return Arrays.stream(text.split(",")).map(Long::valueOf).collect(Collectors.toList());
            default:
                return text;
        }
    }

    private void print() {
        DynamicObject data = view.getModel() == null ? null : view.getModel().getDataEntity();
        if (data != null) {
            out.println("  " + view.getFormShowParameter().getFormId() + ": " + values(data));
            for (Map.Entry<String, Object> e : data.getValues().entrySet()) {
                if (e.getValue() instanceof DynamicObjectCollection
                        && !"mulref".equals(data.getDynamicObjectType().getProperty(e.getKey()).getKind())) {
                    DynamicObjectCollection rows = (DynamicObjectCollection) e.getValue();
                    for (int i = 0; i < rows.size(); i++) {
                        out.println("    " + e.getKey() + "[" + i + "]: " + values(rows.get(i)));
                    }
                }
            }
        }
        List<String> disabled = view.getEnabled().entrySet().stream().filter(e -> !e.getValue())
                .map(Map.Entry::getKey).collect(Collectors.toList());
        if (!disabled.isEmpty()) {
            out.println("  disabled: " + disabled);
        }
        if (!view.getPageCacheValues().isEmpty()) {
            out.println("  page cache: " + view.getPageCacheValues());
        }
        view.getFilterColumns().stream().filter(c -> !((kd.bos.filter.CommonFilterColumn) c).getComboItems().isEmpty())
                .forEach(c -> out.println("  filter " + c.getFieldName() + ": "
                        + ((kd.bos.filter.CommonFilterColumn) c).getComboItems()));
    }

    private static String values(DynamicObject object) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> e : object.getValues().entrySet()) {
            Object value = e.getValue();
            DynamicProperty p = object.getDynamicObjectType().getProperty(e.getKey());
            if (value instanceof DynamicObjectCollection) {
                if (p != null && "mulref".equals(p.getKind())) {
                    parts.add(e.getKey() + "=" + ((DynamicObjectCollection) value).stream()
                            .map(item -> item.getRaw("fbasedataid")).collect(Collectors.toList()));
                }
                continue;
            }
            parts.add(e.getKey() + "=" + text(object.getRaw(e.getKey())));
        }
        return String.join(" ", parts);
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value);
    }
}
