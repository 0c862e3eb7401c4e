package kd.mmc.mrp.formplugin.forecast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 预测计划：查询、发布、取消发布、引入、时段设置，数据显示在分录页面
 */
public abstract class AbstractForecastPlugin extends AbstractFormPlugin {
    /** Page cache key of the entry form's page id; the entry form puts it there when it opens. */
    static final String ENTRY_PAGE_ID = "entrypageid";
    private static final String IMPORT_FORM = "mrp_pur_fctimport";
    /** Open forecast plug-ins by page id, so that their entry forms reach them. */
    private static final Map<String, AbstractForecastPlugin> PLUGINS = new ConcurrentHashMap<>();

    protected abstract void setFormId(FormShowParameter formShowParameter);

    protected abstract void query();

    protected abstract QFilter[] getQFilter();

    /** The filters the entry form was opened with. */
    protected abstract QFilter[] getQFilterByCache();

    /** Date columns and grid values of the rows. */
    protected abstract Tuple<List<String>, List<Map<String, Object>>> getData(List<Row> rows, RowMeta rowMeta);

    /** Acts on the entry grid's selected rows. */
    protected abstract void operate(String opKey, IFormView entryView);

    /** Acts on every row that matches the entry form's filters. */
    protected abstract void batchOperate(String opKey, IFormView entryView);

    /** Columns of the query that the entry grid leaves out. */
    protected abstract Set<String> getNotNeedColName();

    protected abstract void showDateSetupForm();

    protected abstract String getImportPluginName();

    static AbstractForecastPlugin getPlugin(String pageId) {
        return PLUGINS.get(pageId);
    }

    @Override
    public void initialize() {
        PLUGINS.put(this.getView().getPageId(), this);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        PLUGINS.remove(this.getView().getPageId());
    }

    /** Query checks verifyQuery first; release and cancel act on the selected rows, or all when none is. */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        switch (e.getOperateKey()) {
            case "query":
                ReportQueryParam queryParam = new ReportQueryParam();
                for (DynamicProperty p : this.getModel().getDataEntityType().getProperties().values()) {
                    queryParam.getFilter().addFilterItem(p.getName(), this.getModel().getValue(p.getName()));
                }
                if (verifyQuery(queryParam)) {
                    query();
                }
                break;
            case "release":
            case "cancel":
                IFormView entryView = getEntryView();
                if (entryView == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先查询。",
                            "AbstractForecastPlugin_0", "mmc-mrp-formplugin"));
                } else if (((EntryGrid) entryView.getControl("entryentity")).getSelectRows().length > 0) {
                    operate(e.getOperateKey(), entryView);
                } else {
                    batchOperate(e.getOperateKey(), entryView);
                }
                break;
            case "import":
                showForm(null, IMPORT_FORM, null, getImportPluginName());
                break;
            case "dateset":
                showDateSetupForm();
                break;
            default:
        }
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** Shows the entry form with the params, in place of the one shown before. */
    protected void showEntryForm(Map<String, Object> params) {
        IFormView entryView = getEntryView();
        if (entryView != null) {
            entryView.close();
        }
        FormShowParameter parameter = new FormShowParameter();
        setFormId(parameter);
        parameter.setCustomParams(params);
        this.getView().showForm(parameter);
    }

    /** Shows the entry form without data. */
    protected void initEntryForm() {
        showEntryForm(new HashMap<>());
    }

    protected IFormView getEntryView() {
        String pageId = this.getPageCache().get(ENTRY_PAGE_ID);
        return pageId == null ? null : this.getView().getView(pageId);
    }

    protected void showForm(Object pkId, String formId, Map<String, Object> params, String pluginName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        if (pluginName != null) {
            parameter.addCustPlugin(pluginName);
        }
        this.getView().showForm(parameter);
    }
}
