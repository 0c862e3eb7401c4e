package kd.mmc.mrp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Form helpers shared by the plan plug-ins.
 */
public class ControlUtil {

    /**
     * Marks a field as required or not. The entry key names the entry that holds the field, or is
     * empty for a header field; the control is found by its own key either way.
     */
    public static void setControlMustInput(IFormView view, String key, String entryKey, boolean mustInput) {
        Control control = view.getControl(key);
        control.setMustInput(mustInput);
    }

    /**
     * Writes a header value back without firing propertyChanged again, so a change handler can
     * correct or clear a field without running itself a second time.
     */
    public static void setOldValue(IFormView view, IDataModel model, DynamicObject entity, String key, Object value) {
        model.beginInit();
        entity.set(key, value);
        model.endInit();
        view.updateView(key);
    }

    /** The same for a field of an entry row. */
    public static void setOldValue(IFormView view, IDataModel model, DynamicObject entity, String key, Object value,
                                   int row) {
        model.beginInit();
        model.setValue(key, value, row);
        model.endInit();
        view.updateView(key);
    }

    /** Opens a form with the given parameters; its close calls the plug-in back with the action id. */
    public static void showForm(String formId, Map<String, Object> params, String actionId, IFormView view,
                                AbstractFormPlugin plugin, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.getOpenStyle().setShowType(showType);
        view.showForm(parameter);
    }
}
