/*
 * Base of the forms that start an MRP run from a planning organisation and a plan program. It
 * fills the organisation, restores cached choices, asks for the organisation before the plan
 * program lookup, and joins the start-calculation operation to the subclass's runMRP4Global,
 * which runs the calculation on a new calculation log and shows that log.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.mmc.mrp.common.util.CalSetingUtils;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;

/**
 * @description 全局计划运算
 */
public abstract class GlobalPlanPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String START_CACULATE = "startcaculate";

    /** Runs the calculation under a new log with this number. */
    protected abstract void runMRP4Global(String number);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit plangram = this.getView().getControl("plangram");
        if (plangram != null) {
            plangram.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // 计划方案须先录入计划组织
        if ("plangram".equals(((Control) evt.getSource()).getKey()) && this.checkOrgIsNull() <= 0L) {
            evt.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if (StringUtils.equalsIgnoreCase(START_CACULATE, e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            this.runMRP4Global(null);
        }
    }

    /** The organisation of the current user, when the form has none. */
    protected void setOrgByPermission() {
        if (this.getModel().getValue("org") == null && RequestContext.get().getOrgId() > 0L) {
            this.getModel().setValue("org", RequestContext.get().getOrgId());
        }
    }

    /** Restores the organisation and plan program of the last run; empty values are skipped. */
    protected void setOrgAndPlanGramByCache(String orgId, String planGramId) {
        this.getModel().beginInit();
        if (StringUtils.isNotBlank(orgId)) {
            this.getModel().setValue("org", Long.valueOf(orgId));
        }
        if (StringUtils.isNotBlank(planGramId)) {
            this.getModel().setValue("plangram", Long.valueOf(planGramId));
        }
        this.getModel().endInit();
    }

    /** The organisation id, or 0 after asking for it when it is empty. */
    protected Long checkOrgIsNull() {
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择计划组织。", "GlobalPlanPlugin_0", "mmc-mrp-formplugin", new Object[0]));
            return 0L;
        }
        return org.getLong("id");
    }

    /** A new calculation log of this form's organisation and plan program. */
    protected DynamicObject createNewLog(String number) {
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        return CalSetingUtils.newCaculateLog(number, this.checkOrgIsNull(), plangram == null ? 0L : plangram.getLong("id"));
    }

    /** Opens the calculation log in a new tab. */
    protected void showLogForm(long logId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mrp_caculate_log");
        parameter.setPkId(logId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /** The demand-bill selection form: the collaborative one for a collaborative plan program. */
    protected String getSelectBillId() {
        return "mrp_cps_planpro".equals(this.getPlanProgram()) ? "mrp_cps_selectbill" : "mrp_selectdemandbill";
    }

    /** The entity of the chosen plan program, or an empty string. */
    protected String getPlanProgram() {
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        return plangram == null ? "" : plangram.getDynamicObjectType().getName();
    }
}
