/*
 * Subclasses supply the select fields, the unit field and the date columns. When it opens, the
 * form records its page id in the parent's page cache so the parent forecast plugin can find it.
 * After binding, and on each property change, it reruns the parent's cached filters, cuts out the
 * current page, has the parent turn those rows into grid values and writes them into the entry.
 * Each date column is filled from a per-row JSON map.
 */
package kd.mmc.mrp.formplugin.forecast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.ORM;

/**
 * 预测分录页面：按父页面的过滤条件分页显示预测数据，每个日期列一列
 */
public abstract class AbstractFctEntryPlugin extends AbstractFormPlugin {
    private static final String ENTRY = "entryentity";
    private static final int PAGE_ROW = 100;

    protected abstract String getSelectFields();

    /** The control id of the unit that the date columns' quantities follow. */
    protected abstract String getUnitFieldKey(String formId);

    /** The date columns, or null when the form was shown without data. */
    protected abstract List<String> getDateCols(FormShowParameter formShowParameter);

    /** The entry layout of the entity: a column per entry field, its id being the field's table column. */
    protected EntryAp getEntryApByMeta(String formId) {
        EntryAp entryAp = new EntryAp(ENTRY, ENTRY);
        EntryProp entry = (EntryProp) EntityMetadataCache.getDataEntityType(formId).getProperty(ENTRY);
        for (DynamicProperty p : entry.getDynamicCollectionItemPropertyType().getProperties().values()) {
            entryAp.getItems().add(new ControlAp<>(p.getColumn(), p.getName()));
        }
        return entryAp;
    }

    @Override
    public void initialize() {
        // The parent reads this key in getEntryView; without it, release and cancel tell the user
        // to query first.
        this.getView().getParentView().getPageCache().put(AbstractForecastPlugin.ENTRY_PAGE_ID, this.getView().getPageId());
    }

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();
        // Init mode keeps these defaults from firing propertyChanged, so the grid is bound only
        // once, by the call below.
        model.beginInit();
        model.setValue("page", 1);
        model.setValue("pagerow", PAGE_ROW);
        model.endInit();
        bindEntryData();
    }

    /** Page or rows per page changed: shows that page. */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        bindEntryData();
    }

    /** Fills the grid with the current page; the page cache keeps the row count of all pages. */
    private void bindEntryData() {
        IDataModel model = this.getModel();
        // Rows from the previous page are cleared first, so a form without data ends with an empty
        // grid.
        model.deleteEntryData(ENTRY);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        List<String> dateCols = getDateCols(parameter);
        if (dateCols == null) {
            // A count of 0 is still stored, so readers of the cache see no rows.
            this.getPageCache().put("rowcount", "0");
            return;
        }
        // The parent plugin is found in the static registry by the parent page's id.
        AbstractForecastPlugin parent = AbstractForecastPlugin.getPlugin(this.getView().getParentView().getPageId());
        String entityId = (String) parameter.getCustomParam("fctEntityId");
        List<Row> rows = new ArrayList<>();
        RowMeta rowMeta;
        // Every matching row is read into memory, ordered by entry seq; paging is then done on the
        // list.
        try (DataSet dataSet = ORM.create().queryDataSet(getClass().getSimpleName(), entityId, getSelectFields(),
                parent.getQFilterByCache(), "entryentity.seq")) {
            rowMeta = dataSet.getRowMeta();
            dataSet.forEach(rows::add);
        }
        this.getPageCache().put("rowcount", String.valueOf(rows.size()));
        int pageRow = (Integer) model.getValue("pagerow");
        // Example: page 3 with 100 rows per page starts at 200, and with 250 rows that page holds
        // rows 200 to 249; page 4 starts at min(250, 300) = 250 and gives an empty sublist.
        int start = Math.min(rows.size(), ((Integer) model.getValue("page") - 1) * pageRow);
        Tuple<List<String>, List<Map<String, Object>>> data = parent.getData(
                new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + pageRow))), rowMeta);

        EntryGrid entryGrid = this.getControl(ENTRY);
        String unitFieldKey = getUnitFieldKey(entityId);
        for (String dateCol : dateCols) {
            // Each date column's unitField property is pointed at the subclass's unit control.
            entryGrid.setColumnProperty(dateCol, "unitField", unitFieldKey);
        }
        Set<String> notNeedCols = parent.getNotNeedColName();
        for (Map<String, Object> value : data.item2) {
            DynamicObject row = model.getEntryEntity(ENTRY).addNew();
            // date_qty_tag is removed before the copy loop, so it is never set as a field; it
            // holds JSON of quantity by date column.
            Map<?, ?> dateQty = SerializationUtils.fromJsonString((String) value.remove("date_qty_tag"), Map.class);
            value.forEach((key, v) -> {
                if (!notNeedCols.contains(key)) {
                    row.set(key, v);
                }
            });
            // The parent's date columns drive this loop, not the list from getDateCols.
            for (String dateCol : data.item1) {
                // A date column missing from the row's map shows zero; for example, three date
                // columns with only one in the map leave the other two at 0.
                row.set(dateCol, dateQty.containsKey(dateCol) ? dateQty.get(dateCol) : BigDecimal.ZERO);
            }
        }
    }
}
