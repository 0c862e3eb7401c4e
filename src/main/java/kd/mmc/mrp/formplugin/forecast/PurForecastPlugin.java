/*
 * Drives the purchase forecast plan screen: header fields (calculation run number, materials,
 * operators, published and split flags) become query filters on mrp_pur_fctdata, and these
 * filters, serialized, are passed with the date layout to an entry form that rebuilds them later.
 * getData turns each grid row's material, unit and person ids into numbers and names and sets one
 * plan number on every row. Release and cancel-publish act on the selected rows or on every entry
 * matching the cached filters. Each one then calls the purchase side, patches the grid rows, saves
 * the entities and pushes the entry view. Release, cancel and import are blocked unless
 * ForecastUtils.isLastRunLog accepts the current run number.
 */
package kd.mmc.mrp.formplugin.forecast;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.common.result.PurForecastOperationPram;
import kd.mmc.mrp.common.result.PurForecastOperationResult;
import kd.mmc.mrp.common.util.BaseDataUtils;
import kd.mmc.mrp.common.util.ForecastUtils;
import kd.mmc.mrp.formplugin.forecast.operate.PurForecastOperate;

/**
 * @Description 采购预测计划
 */
public class PurForecastPlugin extends AbstractForecastPlugin implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(PurForecastPlugin.class);

    /**
     * Form id given to the entry form through setFormId.
     */
    private static final String FORM_ENTRY = "mrp_pur_fctentry";
    /**
     * Simple class name used as the algo key for every DataSet query in this plugin.
     */
    private final String algoKey = this.getClass().getSimpleName();

    @Override
    protected void setFormId(FormShowParameter formShowParameter) {
        formShowParameter.setFormId(FORM_ENTRY);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only these three operation keys are checked here; any other key passes once the
        // superclass check is done.
        if ("release".equals(operateKey) || "cancel".equals(operateKey) || "import".equals(operateKey)) {
            String operateName = formOperate.getOperateName().getLocaleValue();
            String caculatelog = (String) this.getModel().getValue("caculatelog");
            // The tip puts the operation's localized name into the message and then cancels the
            // operation.
            if (!ForecastUtils.isLastRunLog(caculatelog)) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("数据为最新版，才允许%s。", "PurForecastPlugin_0", "mmc-mrp-formplugin", new Object[0]), operateName));
                args.setCancel(true);
            }
        }
    }

    /**
     * 查询检验:增加校验规则
     **/
    public boolean verifyQuery(final ReportQueryParam queryParam) {
        // The only rule is a non-blank run number; a blank one shows a tip and returns false.
        final FilterInfo filter = queryParam.getFilter();
        // 校验计划运算号
        if (StringUtils.isBlank(filter.getString("caculatelog"))) {
            this.getView().showTipNotification(ResManager.loadKDString("计划运算号不能为空。", "PurForecastPlugin_1", "mmc-mrp-formplugin", new Object[0]));
            return false;
        }

        return true;
    }

    @Override
    protected void query() {
        QFilter[] filters = getQFilter();
        // The query is limited to one record, so only the first matching record's date info is
        // passed on.
        try (DataSet dataSet = ORM.create().queryDataSet(algoKey, "mrp_pur_fctdata", "dateinfo_tag", filters, null, 1)) {
            // 将日期信息和过滤条件传给分录页签
            if (dataSet.hasNext()) {
                Row next = dataSet.next();
                Map<String, Object> params = Maps.newHashMapWithExpectedSize(4);

                // Filters are sent as serialized strings in the entry form's custom params;
                // getQFilterByCache turns them back into QFilter objects.
                List<String> filterStrList = Lists.newArrayListWithExpectedSize(filters.length);
                for (QFilter filter : filters) {
                    filterStrList.add(filter.toSerializedString());
                }

                params.put("dateInfo", next.getString("dateinfo_tag"));
                params.put("filterData", filterStrList);
                params.put("fctEntityId", "mrp_pur_fctdata");

                showEntryForm(params);
            } else {
                // If no forecast data matches the filters, the empty entry form is set up instead.
                initEntryForm();
            }
        }

        IDataModel model = this.getModel();
        IFormView fv = this.getView();

        String caculatelog = (String) model.getValue("caculatelog");
        String preFix = "btn_";
        // Button state follows the same latest-run rule that beforeDoOperation enforces.
        if (!ForecastUtils.isLastRunLog(caculatelog)) {
            fv.setEnable(Boolean.FALSE, new String[]{preFix + "import", preFix + "cancel", preFix + "release"});
        } else {
            fv.setEnable(Boolean.TRUE, new String[]{preFix + "import", preFix + "cancel", preFix + "release"});
        }
    }

    @Override
    protected QFilter[] getQFilterByCache() {
        final IFormView entryView = this.getEntryView();

        // filterData holds the filters fixed when query() last opened the entry form; without it
        // the filters are rebuilt from the current header values.
        @SuppressWarnings("unchecked") List<String> filterStrList = (List<String>) entryView.getFormShowParameter().getCustomParam("filterData");
        if (filterStrList == null) {
            return getQFilter();
        }

        return filterStrList.stream().map(QFilter::fromSerializedString).toArray(QFilter[]::new);
    }

    @Override
    protected QFilter[] getQFilter() {
        List<QFilter> filters = new ArrayList<>();
        IDataModel model = this.getModel();
        String caculatelog = (String) model.getValue("caculatelog");
        // The run-number filter is added even when the header value is null.
        filters.add(new QFilter("caculatelog", "=", caculatelog));

        // Multi-select base data fields; getPkValues reads each element's fbasedataid_id as the
        // referenced id.
        DynamicObjectCollection material = (DynamicObjectCollection) model.getValue("material");
        if (material != null && !material.isEmpty()) {
            filters.add(new QFilter("entryentity.material", "in", getPkValues(material)));
        }

        DynamicObjectCollection operator = (DynamicObjectCollection) model.getValue("operator");
        if (operator != null && !operator.isEmpty()) {
            filters.add(new QFilter("entryentity.operator", "in", getPkValues(operator)));
        }

        // A blank flag adds no filter, so both published and unpublished entries match.
        String isPublished = (String) model.getValue("ispublished");
        if (StringUtils.isNotBlank(isPublished)) {
            filters.add(new QFilter("entryentity.ispublished", "=", isPublished));
        }

        String isSplited = (String) model.getValue("issplited");
        if (StringUtils.isNotBlank(isSplited)) {
            filters.add(new QFilter("entryentity.issplited", "=", isSplited));
        }

        return filters.toArray(new QFilter[0]);
    }

    /**
     * Ids are put in a set, so duplicate references become one entry in the in filter.
     */
    private Set<Object> getPkValues(DynamicObjectCollection collection) {
        Set<Object> ids = new HashSet<>(collection.size());
        for (DynamicObject object : collection) {
            ids.add(object.get("fbasedataid_id"));
        }
        return ids;
    }

    /**
     * 读取日期列，并把行数据中的基础资料 id 转换为编码和名称
     */
    @Override
    protected Tuple<List<String>, List<Map<String, Object>>> getData(final List<Row> rows, final RowMeta rowMeta) {
        ORM orm = ORM.create();
        List<String> dateCols;
        Long plangramId;
        // Reads the first matching record's JSON list of date columns and its plan id; with no
        // match the date columns are empty and the plan id is 0.
        try (DataSet dataSet = orm.queryDataSet(algoKey, "mrp_pur_fctdata", "dateinfo_tag, plangram",
                getQFilterByCache(), null, 1)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                dateCols = SerializationUtils.fromJsonString(row.getString(0), List.class);
                plangramId = row.getLong(1);
            } else {
                dateCols = Collections.emptyList();
                plangramId = 0L;
            }
        }

        // A single plan number is looked up once and written into every row.
        String planNumber = BaseDataUtils.getPlanId2Number(plangramId);
        // Unit ids missing from this map are shown as an empty string.
        Map<Object, String> unitId2Name = BaseDataUtils.getUnitId2Name(null);
        List<Map<String, Object>> values = Lists.newArrayListWithExpectedSize(rows.size());
        int mapSize = rowMeta.getFieldCount();
        // 收集关联的 id
        Set<Object> materialIds = Sets.newHashSetWithExpectedSize(rows.size() >> 1);
        // Publisher, operator and last modifier ids from all rows are collected together, so each
        // person is looked up only once.
        Set<Object> personIds = new HashSet<>(3);
        for (Row row : rows) {
            Map<String, Object> value = Maps.newHashMapWithExpectedSize(mapSize);
            rowMeta.toMap(row, value);

            value.put("plangram", planNumber);

            materialIds.add(value.get("material"));
            value.put("unit", unitId2Name.getOrDefault(value.get("unit"), ""));

            personIds.add(value.get("publisher"));
            personIds.add(value.get("operator"));
            personIds.add(value.get("lastmodifier"));

            values.add(value);
        }
        // 释放 rows 内存
        rows.clear();

        Map<Object, Tuple<String, String>> materialId2NumberAndName = BaseDataUtils.getMaterialId2NumberAndName(materialIds);
        Map<Object, String> personId2Name = BaseDataUtils.getPersonId2Name(personIds);
        for (Map<String, Object> value : values) {
            Object materialId = value.get("material");
            // Every material id must be in the lookup, because the tuple is used without a check;
            // item1 becomes the material number and item2 becomes materialname.
            Tuple<String, String> tuple = materialId2NumberAndName.get(materialId);
            value.put("material", tuple.item1);
            value.put("materialname", tuple.item2);

            value.put("publisher", personId2Name.getOrDefault(value.get("publisher"), ""));
            value.put("operator", personId2Name.getOrDefault(value.get("operator"), ""));
            value.put("lastmodifier", personId2Name.getOrDefault(value.get("lastmodifier"), ""));
        }

        return Tuple.create(dateCols, values);
    }

    @Override
    protected void operate(String opKey, IFormView entryView) {
        IDataModel entryModel = entryView.getModel();
        EntryGrid entryGrid = entryView.getControl("entryentity");
        // getSelectedEntryData maps forecast entry ids to material numbers; the id list passed on
        // is that map's key set.
        int[] selectRows = entryGrid.getSelectRows();
        Map<Object, String> billMap = getSelectedEntryData(entryModel, selectRows);
        executeOperate(opKey, billMap, new ArrayList<>(billMap.keySet()), entryView);
    }

    /**
     * Patches the already loaded grid rows in place instead of querying again; only rows whose
     * entryid is in successIds change.
     */
    private void updateEntryViewData(List<Object> successIds, IFormView entryView, PurForecastOperationPram pram,
                                     boolean isRelease) {
        EntryGrid entryGrid = entryView.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();

        IDataModel entryModel = entryView.getModel();
        int size = entryModel.getEntryRowCount("entryentity");

        // The bulk setValue calls are made between beginInit and endInit, and updateView then
        // refreshes the grid in one pass.
        entryModel.beginInit();
        for (int index = 0; index < size; index++) {
            Object entryId = entryModel.getValue("entryid", index);
            // contains on a List is a linear scan, so the cost grows with grid rows times success
            // ids.
            if (successIds.contains(entryId)) {
                entryModel.setValue("lastmodifier_id", pram.getModifier(), index);
                entryModel.setValue("lastdatetime", pram.getModifyDateTime(), index);
                entryModel.setValue("publisher_id", pram.getPublisher(), index);
                entryModel.setValue("publish_time", pram.getPublishDateTime(), index);
                // Modifier, publisher and their times come from pram for both release and cancel;
                // only the published flag depends on isRelease.
                entryModel.setValue("ispublished", isRelease ? "1" : "0", index);
            }
        }
        entryModel.endInit();

        entryView.updateView("entryentity");
        // The earlier selection is restored after the refresh, with focus on the first row that
        // was selected.
        if (selectRows != null && selectRows.length > 0) {
            entryGrid.selectRows(selectRows, selectRows[0]);
        }
    }

    @Override
    protected void batchOperate(String opKey, IFormView entryView) {
        IPageCache pageCache = entryView.getPageCache();
        // The page cache must hold rowcount as an integer string, or parseInt throws; the value
        // only sets initial capacities.
        String rowCountStr = pageCache.get("rowcount");
        int size = Integer.parseInt(rowCountStr);
        List<Object> ids = Lists.newArrayListWithExpectedSize(size);
        Map<Object, String> billnoMap = Maps.newHashMapWithExpectedSize(size);
        // Unlike operate, this covers every entry that matches the cached filters, not just the
        // selected grid rows.
        try (DataSet dataSet = ORM.create().queryDataSet(algoKey, "mrp_pur_fctdata", "entryentity.id, entryentity.material.number", getQFilterByCache())) {
            for (Row row : dataSet) {
                Object id = row.get(0);
                ids.add(id);
                billnoMap.put(id, row.getString(1));
            }
        }
        executeOperate(opKey, billnoMap, ids, entryView);
    }

    private void executeOperate(String opKey, Map<Object, String> billnoMap, List<Object> ids, IFormView entryView) {
        // Any key other than release is treated as cancel-publish, both for the message text and
        // for the purchase-side call.
        boolean isRelease = "release".equals(opKey);
        PurForecastOperationPram pram = PurForecastOperationPram.initPram(opKey);
        String operateName = StringUtils.equals(opKey, "release") ? ResManager.loadKDString("发布",
                "PurForecastPlugin_2", "mmc-mrp-formplugin", new Object[0]) : ResManager.loadKDString("取消发布",
                "PurForecastPlugin_3", "mmc-mrp-formplugin", new Object[0]);
        // The forecast operation runs first, and only the ids it reports as successful are sent to
        // the purchase side.
        PurForecastOperationResult result = PurForecastOperate.execute(opKey, billnoMap, ids, pram);
        OperationResult operationResult = result.getOperationResult();

        Map<Long, Boolean> res;
        try {
            // If the purchase call throws, the method shows the error and returns before the grid
            // is patched or anything is saved.
            res = transferPurService(opKey, operationResult.getSuccessPkIds());
        } catch (Exception e) {
            this.getView().showMessage(ResManager.loadKDString("采购端服务异常",
                    "PurForecastPlugin_4", "mmc-mrp-formplugin", new Object[0]), e.getMessage(), MessageTypes.Default);
            return;
        }

        // Key -1 in the purchase-side result is the overall flag; a missing key counts as success,
        // while {-1: false} shows a tip and stops.
        if (!res.getOrDefault(-1L, Boolean.TRUE)) {
            this.getView().showTipNotification(ResManager.loadKDString("采购端接收数据失败，取消本次操作。",
                    "PurForecastPlugin_5", "mmc-mrp-formplugin", new Object[0]));
            return;
        }

        // With no errors a success toast is shown; otherwise the full operation result is shown
        // under the operation name.
        if (operationResult.getAllErrorInfo().isEmpty()) {
            this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s成功。",
                    "PurForecastPlugin_6", "mmc-mrp-formplugin", new Object[0]), operateName));
        } else {
            this.getView().showOperationResult(operationResult, operateName);
        }

        IPageCache pageCache = entryView.getPageCache();
        // The entry view's page cache is flagged dirty before its data changes.
        pageCache.put("isDirty", "1");

        // 更新界面中的数据实体
        updateEntryViewData(operationResult.getSuccessPkIds(), entryView, pram, isRelease);

        // 保存数据
        SaveServiceHelper.update(result.getData().toArray(new DynamicObject[0]));
        // The entities are saved after the grid is patched, and sendFormAction then pushes the
        // entry view changes to the client.
        this.getView().sendFormAction(entryView);
    }

    private Map<Long, Boolean> transferPurService(String opKey, List<Object> successIds) {
        // Release calls ForecastUtils.forecastInit; any other key calls
        // ForecastUtils.cancelPublish with the same success ids.
        boolean isRelease = "release".equals(opKey);
        if (isRelease) {
            return ForecastUtils.forecastInit(successIds);
        } else {
            return ForecastUtils.cancelPublish(successIds);
        }
    }

    @Override
    protected Set<String> getNotNeedColName() {
        // These column names are returned to the base class as columns it does not need.
        Set<String> noCols = new HashSet<>(2);
        noCols.add("count");
        noCols.add("auxpty");
        return noCols;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The run-number field and the operator field both send their F7 lookups to beforeF7Select
        // in this plugin.
        BasedataEdit basedataEdit = this.getControl("caculatelogid");
        basedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit operator = this.getControl("operator");
        operator.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认带出最近一次的运算号
        Object[] result = ForecastUtils.getLastRunNumber();
        // Index 0 holds the run number text that the query filters use, and index 1 holds the id
        // for the caculatelogid base data field.
        this.getModel().setValue("caculatelog", result[0]);
        this.getModel().setValue("caculatelogid", result[1]);
    }

    @Override
    protected void showDateSetupForm() {
        // 设置日期
        this.showForm(ForecastUtils.getDateSetId(), "mrp_dateset", null, null);
    }

    @Override
    protected String getImportPluginName() {
        return PurForecastImportPlugin.class.getName();
    }

    private Map<Object, String> getSelectedEntryData(IDataModel entryModel, int[] selectRows) {
        // Selected rows are reduced to their material ids, so several selected rows with the same
        // material give one id.
        Set<Long> materialIds = Sets.newHashSetWithExpectedSize(selectRows.length);
        for (int selectRow : selectRows) {
            materialIds.add((Long) entryModel.getValue("material_id", selectRow));
        }

        Map<Object, String> billnoMap = Maps.newHashMapWithExpectedSize(selectRows.length);
        // The filter uses only the run number and the materials, so every entry of those materials
        // in the run is included, even rows hidden by the operator or flag filters.
        QFilter[] filters = {
                new QFilter("caculatelog", "=", this.getModel().getValue("caculatelog")),
                new QFilter("entryentity.material", "in", materialIds)
        };

        try (DataSet dataSet = ORM.create().queryDataSet(algoKey, "mrp_pur_fctdata", "entryentity.id, entryentity.material.number", filters)) {
            for (Row row : dataSet) {
                Object id = row.get(0);
                billnoMap.put(id, row.getString(1));
            }
        }
        return billnoMap;
    }

    /**
     * 过滤可选的运算号及计划员
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit base = (BasedataEdit) beforeF7SelectEvent.getSource();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter filterParameter = formShowParameter.getListFilterParameter();
        if ("caculatelogid".equalsIgnoreCase(base.getKey())) {
            List<QFilter> filters = new ArrayList<>(2);
            // The run-number list is limited to runtype A, calculatestatus A, clearstatus not B
            // and non-simulation operation modes.
            filters.add(new QFilter("runtype", "=", "A"));
            filters.add(new QFilter("calculatestatus", "=", "A"));
            filters.add(new QFilter("clearstatus", "!=", 'B'));
            filters.add(new QFilter("operatmodekey","!=","mrp_simulation"));
            filterParameter.setQFilters(filters);

            formShowParameter.setShowUsed(false);
            formShowParameter.setShowApproved(false);
        } else if ("operator".equalsIgnoreCase(base.getKey())){
            // Operators are limited to those listed in the entries of enabled demand groups.
            QFilter qFilter = new QFilter("enable","=","1");
            String selectFields="entryentity.operator operator";
            Set<Long> ids = new HashSet<>(16);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "mpdm_demandgroup", selectFields, new QFilter[]{qFilter}, null)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    ids.add(row.getLong(0));
                }
            }

            // The collected operator ids become the list's only filter; an empty set lets the id
            // in filter match nothing.
            qFilter = new QFilter("id", "in", ids);
            filterParameter.setFilter(qFilter);
        }
    }
}
