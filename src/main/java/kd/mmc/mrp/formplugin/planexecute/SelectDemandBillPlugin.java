/*
 * Backs the demand-bill selection form that an MRP planning form opens to choose demand rows.
 * It listens to the demand number lookup, and initVs turns rows sent as maps (the planning form's
 * JSON) into entry rows in the column order that the caller's TableValueSetter gives.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description 选择需求单据
 */
public class SelectDemandBillPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /** Reference columns: an id of 0 means the row has no value. */
    private static final String[] REF_FIELDS = {"entrymaterial", "entryunit", "entrybilltype", "billtype", "requireorg",
            "configuredcode", "tracknumber", "auxpty"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit resourceRegister = this.getView().getControl("resourceregister");
        if (resourceRegister != null) {
            resourceRegister.addBeforeF7SelectListener(this);
        }
    }

    /** The demand number lookup offers every demand number here; subclasses narrow it. */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }

    /**
     * Adds one row a map, numbered from 1 in "seq". The demand date comes as epoch milliseconds,
     * and reference ids of 0 become empty values.
     */
    public static void initVs(List<Map<String, Object>> lists, TableValueSetter vs) {
        List<String> fields = vs.getFields();
        for (int i = 0; i < lists.size(); i++) {
            Map<String, Object> map = lists.get(i);
            Object[] values = new Object[fields.size()];
            for (int j = 0; j < values.length; j++) {
                String field = fields.get(j);
                Object value = "seq".equals(field) ? i + 1 : map.get(field);
                if (value != null && "demanddate".equals(field)) {
                    value = new Date(((Number) value).longValue());
                } else if (value instanceof Number && Arrays.asList(REF_FIELDS).contains(field)) {
                    value = ((Number) value).longValue() == 0L ? null : ((Number) value).longValue();
                }
                values[j] = value;
            }
            vs.addRow(values);
        }
    }
}
