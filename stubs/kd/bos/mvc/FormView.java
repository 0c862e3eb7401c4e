// Stand-in for the host platform: an open form. It runs its plug-ins' events in the host's order,
// stores a bill on save, opens child forms, hands their data back on close and records every
// message and form it shows in SHOWN.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Audit;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Unlike the host, which answers client requests, everything here runs synchronously in the
 * caller's thread, and all pages share the static SHOWN, PAGES and pageCount.
 */
public class FormView implements IFormView {
    /** What the forms showed: messages, notifications, forms opened and closed, in order. */
    public static final List<String> SHOWN = new ArrayList<>();
    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static int pageCount;

    private FormShowParameter parameter;
    private FormView parent;
    private AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, List<ItemClickListener>> itemListeners = new HashMap<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private Object returnData;

    /** Opens a form the way the host does and fires its plug-ins' events in the host's order. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        List<String> names = new ArrayList<>(parameter.getCustPlugins());
        String configured = EntityMetadataCache.getFormPlugin(parameter.getFormId());
        if (configured != null && !names.contains(configured)) {
            names.add(0, configured);
        }
        for (String name : names) {
            try {
                plugins.add((AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create plug-in " + name, e);
            }
        }
        boolean bill = plugins.stream().anyMatch(p -> p instanceof AbstractBillPlugIn);
        FormView view = bill ? new kd.bos.mvc.bill.BillView() : new FormView();
        view.parameter = parameter;
        view.parent = parent;
        // Page ids are page1, page2 and so on, counted for the whole JVM run, whereas the host
        // gives each page a generated unique id.
        parameter.setPageId("page" + (++pageCount));
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        PAGES.put(parameter.getPageId(), view);
        view.plugins.addAll(plugins);
        plugins.forEach(p -> p.setView(view));
        MainEntityType type = EntityMetadataCache.getTypes().get(parameter.getFormId());
        if (type != null) {
            view.model = new AbstractFormDataModel(type, args -> view.plugins.forEach(p -> p.propertyChanged(args)));
        }
        EventObject event = new EventObject(view);
        // A list form stops after filterContainerInit in this stub, so its plug-ins get no
        // initialize, registerListener or data and bind events, which the host does fire for list
        // forms.
        if (parameter instanceof ListShowParameter) {
            if (type != null) {
                type.getProperties().values().stream().filter(p -> !(p instanceof EntryProp))
                        .forEach(p -> view.filterColumns.add(new CommonFilterColumn(p.getName())));
            }
            FilterContainerInitArgs args = new FilterContainerInitArgs(view.filterColumns);
            plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                    .forEach(p -> ((AbstractListPlugin) p).filterContainerInit(args));
            return view;
        }
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
        if (view.model != null && parameter.getPkId() != null) {
            view.model.load(parameter.getPkId());
            plugins.forEach(p -> p.afterLoadData(event));
        } else {
            plugins.forEach(p -> p.afterCreateNewData(event));
        }
        plugins.forEach(p -> p.afterBindData(event));
        return view;
    }

    public static int pageCount() {
        return pageCount;
    }

    /** The form opened last that is still open. */
    public static FormView latest() {
        FormView last = null;
        for (FormView view : PAGES.values()) {
            last = view;
        }
        return last;
    }

    public static FormView getPage(String pageId) {
        return PAGES.get(pageId);
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    public Map<String, String> getPageCacheValues() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            if (model != null && model.getDataEntityType().getProperty(k) instanceof EntryProp) {
                return new EntryGrid(k, this);
            }
            DynamicProperty p = model == null ? null : model.getProperty(k);
            if (p != null && (p.isRef() || "mulref".equals(p.getKind()))) {
                return new BasedataEdit(k, this);
            }
            return p != null && "text".equals(p.getKind()) ? new TextEdit(k, this) : new Control(k, this);
        });
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form; the parent plug-in named in the close callback gets the returned data. */
    @Override
    public void close() {
        plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        PAGES.remove(getPageId());
        SHOWN.add("closed " + parameter.getFormId() + (returnData == null ? "" : " returning " + returnData));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    /**
     * Does nothing in this stub, whereas the host pushes the given page's pending actions to the
     * client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * Both setEnable forms only record the state in enabled, under the field key, or key#row for
     * the row form (for example amount#2), whereas the host sends the state to the client.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    /** Shows a form: records it with its filters and parameters, and opens it as a child. */
    @Override
    public void showForm(FormShowParameter shown) {
        // The child form opens at once, inside the caller's event, so its events run before the
        // caller goes on; the host opens it only after the current request has returned to the
        // client.
        StringBuilder text = new StringBuilder("show ").append(shown.getFormId());
        if (shown instanceof ListShowParameter) {
            List<QFilter> filters = new ArrayList<>(((ListShowParameter) shown).getListFilterParameter().getQFilters());
            if (((ListShowParameter) shown).getListFilterParameter().getFilter() != null) {
                filters.add(((ListShowParameter) shown).getListFilterParameter().getFilter());
            }
            text.append(" filters=").append(filters);
            if (EntityMetadataCache.getTypes().containsKey(shown.getFormId())) {
                text.append(" matches=").append(ORM.selectIds(shown.getFormId(), filters.toArray(new QFilter[0])));
            }
        }
        if (!shown.getCustomParams().isEmpty()) {
            text.append(" params=").append(shown.getCustomParams());
        }
        SHOWN.add(text.toString());
        open(shown, this);
    }

    @Override
    public void showMessage(String message) {
        SHOWN.add("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        // The message type is ignored in this stub, whereas the host uses it to style the message.
        SHOWN.add("message: " + message + ": " + detail);
    }

    @Override
    public void showOperationResult(OperationResult result, String operateName) {
        SHOWN.add("result of " + operateName + ": " + result);
    }

    @Override
    public void showSuccessNotification(String message) {
        SHOWN.add("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        SHOWN.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        SHOWN.add("error: " + message);
    }

    /**
     * Both updateView forms do nothing here because there is no client to refresh; the host pushes
     * the model's values to the page, for one field or for the whole form.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView() {
    }

    /** Runs an operation: save, submit and audit store the bill, other keys only fire the events. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        // Save, submit and audit all write the bill in the same way in this stub; the host's
        // submit and audit also validate the bill and move its status, and nothing here does
        // either.
        FormOperate operate = "save".equals(operateKey) ? new Save(this) : "submit".equals(operateKey)
                ? new Submit(this) : "audit".equals(operateKey) ? new Audit(this) : new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            SHOWN.add("operation " + operateKey + " cancelled");
            return result;
        }
        if (operate instanceof Save || operate instanceof Submit || operate instanceof Audit) {
            ORM.save(new DynamicObject[]{model.getDataEntity()});
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
            model.setDataChanged(false);
        }
        plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    public void addItemClickListener(String toolbarKey, ItemClickListener listener) {
        itemListeners.computeIfAbsent(toolbarKey, k -> new ArrayList<>()).add(listener);
    }

    /** A click on a toolbar item reaches the listeners registered for that toolbar only. */
    public void itemClick(String toolbarKey, String itemKey) {
        // Only itemClick fires in this stub; the host first fires beforeItemClick, which can
        // cancel the click.
        for (ItemClickListener listener : itemListeners.getOrDefault(toolbarKey, new ArrayList<>())) {
            listener.itemClick(new ItemClickEvent(getControl(toolbarKey), itemKey));
        }
    }

    public void click(String key) {
        Control control = getControl(key);
        for (ClickListener listener : control.getClickListeners()) {
            BeforeClickEvent before = new BeforeClickEvent(control);
            listener.beforeClick(before);
            if (!before.isCancel()) {
                listener.click(new EventObject(control));
            }
        }
    }

    /** Clicks the hyperlink of a grid cell, with that row selected. */
    public void hyperLinkClick(String entryKey, String field, int row) {
        EntryGrid grid = getControl(entryKey);
        grid.selectRows(new int[]{row}, row);
        for (HyperLinkClickListener listener : grid.getHyperListeners()) {
            listener.hyperLinkClick(new HyperLinkClickEvent(grid, field, row));
        }
    }

    /** Opens the lookup list of a reference field, after its listeners may filter or cancel it. */
    public void openF7(String key, int row) {
        DynamicProperty property = model.getProperty(key);
        ListShowParameter list = ShowFormHelper.createShowListForm(property.getRefEntity(), "mulref".equals(property.getKind()));
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, list, row);
        for (BeforeF7SelectListener listener : edit.getF7Listeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            SHOWN.add("lookup " + key + " cancelled");
            return;
        }
        list.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        showForm(list);
    }

    /** Opens the lookup of a list's filter field, after the list plug-ins may filter it. */
    public void openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, fieldName);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                .forEach(p -> ((AbstractListPlugin) p).filterContainerBeforeF7Select(event));
        ListShowParameter list = ShowFormHelper.createShowListForm(model.getProperty(fieldName).getRefEntity(), true);
        list.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        showForm(list);
    }
}
