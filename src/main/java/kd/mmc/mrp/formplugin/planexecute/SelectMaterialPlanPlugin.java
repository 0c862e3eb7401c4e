/*
 * Drives a form that runs material planning for a chosen set of materials. A new form restores the
 * org and plan scheme that the last run saved in the session cache. Each material-range row holds
 * a material or a material group, and setting one clears and locks the other. Start-calculation is
 * blocked until every row has one of them. F7 lookups on both fields hide ids already used in
 * other rows. The run hook turns the rows into material ids (chosen materials plus all materials
 * of the chosen groups and their descendant groups), runs the MRP runner on them, caches org and
 * scheme again and shows the log.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mrp.common.cache.SelectMaterialPlanSessionCache;
import kd.mmc.mrp.common.util.ControlUtil;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;
import kd.mmc.mrp.controlnode.framework.runner.MRPRunner4SMaterPlan;
import kd.mmc.mrp.framework.IMRPEnvProvider;
import kd.mmc.mrp.integrate.MRPIntegrateFactory;

/**
 * 计算物料运算-选择物料范围
 */
public class SelectMaterialPlanPlugin extends GlobalPlanPlugin implements BeforeF7SelectListener {

    private static final String MPDM_MATERIAL_PLAN = "mpdm_materialplan";
    private static final String BD_MATERIALGROUPDETAIL = "bd_materialgroupdetail";
    private static final String BD_MATERIALGROUP = "bd_materialgroup";

    /**
     * 物料子表数据标识
     */
    private static final String ENTRY_MATERIAL = "entrymaterial";
    private static final String ENTRY_MATERIAL_TYPE = "entrymaterialtype";
    private static final String ENTRY_ENTITY = "entryentity";


    @Override
    public void afterCreateNewData(EventObject e) {
        this.setOrgByPermission();
        // These keys are written at the end of runMRP4Global, so a form opened after a run starts
        // with that run's org and plan scheme.
        String orgId = SelectMaterialPlanSessionCache.getCache("org");
        String planGramId = SelectMaterialPlanSessionCache.getCache("plangram");
        setOrgAndPlanGramByCache(orgId, planGramId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        FormOperate op = (FormOperate) e.getSource();
        // A null source gives an empty key, so the check below is skipped and the operation goes
        // straight to the superclass.
        String key = op != null ? op.getOperateKey() : "";
        if (StringUtils.equalsIgnoreCase("startcaculate", key)) {
            int size = getModel().getEntryRowCount(ENTRY_ENTITY);
            if (size > 0) {
                StringBuilder error = new StringBuilder();
                // Collects the 1-based numbers of rows where both the group and the material are
                // empty, joined by a full-width comma. For example, empty rows at indexes 0 and 2
                // give "1，3" in the tip.
                for (int i = 0; i < size; i++) {
                    DynamicObject entry = getModel().getEntryRowEntity(ENTRY_ENTITY, i);
                    DynamicObject type = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, ENTRY_MATERIAL_TYPE);
                    DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, ENTRY_MATERIAL);
                    if (type == null && material == null) {
                        if (error.length() > 0) {
                            error.append('，');
                        }
                        error.append(i + 1);
                    }
                }
                if (error.length() > 0) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("物料范围第【%s】行，物料分类和物料为空，请至少填写一项。", "SelectMaterialPlanPlugin_1", "mmc-mrp-formplugin", new Object[0]), error.toString()));
                    e.setCancel(true);
                    return;
                }
            } else {
                // A range with no rows at all is rejected as well.
                this.getView().showTipNotification(ResManager.loadKDString("请填写物料范围。", "SelectMaterialPlanPlugin_0", "mmc-mrp-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }
        // Only reached by other operations or by a start-calculation whose rows all passed the
        // check.
        super.beforeDoOperation(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        String  propertyName = event.getProperty().getName();
        ChangeData[ ] changeDatas = event.getChangeSet();
        for (ChangeData changeData : changeDatas) {
            this.propertyChanged(changeData, propertyName);
        }
    }

    private void propertyChanged(ChangeData changeData, String propertyName) {
        Object oldObject = changeData.getOldValue();
        Object newObject = changeData.getNewValue();
        DynamicObject dataEntity = changeData.getDataEntity();

        // Skips a change whose old and new values print the same text, ignoring case, so setting
        // the same value again does not wipe rows or lock fields.
        if (oldObject != null && newObject != null && oldObject.toString().equalsIgnoreCase(newObject.toString())) {
            return;
        }
        int rowIndex = changeData.getRowIndex();
        if (StringUtils.equalsIgnoreCase("org", propertyName)) {
            // A new org clears the plan scheme and deletes every range row, so no scheme or row
            // picked under the previous org is kept.
            ControlUtil.setOldValue(this.getView(), this.getModel(), dataEntity, "plangram", null);
            this.getModel().deleteEntryData(ENTRY_ENTITY);
        } else if (StringUtils.equalsIgnoreCase("plangram", propertyName)) {
            this.getModel().deleteEntryData(ENTRY_ENTITY);
        } else if (StringUtils.equalsIgnoreCase(ENTRY_MATERIAL, propertyName) || StringUtils.equalsIgnoreCase(ENTRY_MATERIAL_TYPE, propertyName)) {
            // Clearing either field unlocks both fields in that row, so the user can pick either
            // kind again.
            if (newObject == null) {
                String[] fieldKeys = {ENTRY_MATERIAL, ENTRY_MATERIAL_TYPE};
                this.getView().setEnable(Boolean.TRUE, rowIndex, fieldKeys);
            } else {
                // Setting one field clears the other in the same row and locks it. For example,
                // picking a material empties and disables that row's group.
                String otherField = StringUtils.equalsIgnoreCase(ENTRY_MATERIAL, propertyName) ? ENTRY_MATERIAL_TYPE : ENTRY_MATERIAL;
                ControlUtil.setOldValue(this.getView(), this.getModel(), dataEntity, otherField, null, rowIndex);
                String[] fieldKeys = {otherField};
                this.getView().setEnable(Boolean.FALSE, rowIndex, fieldKeys);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Either control may be missing from the form, so each listener is added only when its
        // control exists.
        BasedataEdit material = this.getView().getControl(ENTRY_MATERIAL);
        if (material != null) {
            material.addBeforeF7SelectListener(this);
        }
        BasedataEdit type = this.getView().getControl(ENTRY_MATERIAL_TYPE);
        if (type != null) {
            type.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        Control con = (Control) evt.getSource();
        String key = con.getKey();
        List<QFilter> qfilters = new ArrayList<>();
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        if (StringUtils.equalsIgnoreCase(key, ENTRY_MATERIAL) || StringUtils.equalsIgnoreCase(key, ENTRY_MATERIAL_TYPE)) {
            // The lookup is cancelled unless the superclass check returns an org id above zero.
            Long orgId = this.checkOrgIsNull();
            if (orgId != null && orgId > 0L) {
                Set<Long> exist = this.getExistData(key);
                if (!exist.isEmpty()) {
                    // Hides every id already chosen in this field on any row, including the
                    // current row, so the same material or group cannot be picked twice.
                    qfilters.add(new QFilter("id", "not in", exist));
                }
            } else {
                evt.setCancel(true);
            }
        }
        if (!qfilters.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().addAll(qfilters);
        }
    }

    /**
     * Only ids above zero are kept, so rows whose field gives a zero key add nothing to the
     * exclusion set.
     */
    private Set<Long> getExistData(String entryField) {
        DynamicObjectCollection cols = this.getModel().getEntryEntity(ENTRY_ENTITY);
        Set<Long> ids = new HashSet<>(cols.size());
        for (DynamicObject entry : cols) {
            DynamicObject data = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, entryField);
            Long id = DynamicObjDataUtil.getDynamicObjectPK(data);
            if (id > 0L) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 运行
     */
    @Override
    protected void runMRP4Global(String number) {
        // Material ids are kept as strings because the group-detail query below returns them as
        // strings, and both sources go into this one set.
        Set<String> mids = new HashSet<>(16);
        Set<Long> mTypeIds = new HashSet<>(16);
        for (DynamicObject entry : this.getModel().getEntryEntity(ENTRY_ENTITY)) {
            DynamicObject type = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, ENTRY_MATERIAL_TYPE);
            DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, ENTRY_MATERIAL);
            // A row with a material uses only the material, even if it also holds a group.
            if (material != null) {
                mids.add(material.getString("id"));
            } else if (type != null) {
                mTypeIds.add(type.getLong("id"));
            }
        }
        // Adds the descendant groups at every depth, so a parent group also covers materials filed
        // under its sub-groups.
        mTypeIds.addAll(this.getAllLowerLevelType(mTypeIds));
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), BD_MATERIALGROUPDETAIL, "material", new QFilter[]{new QFilter("group", "in", mTypeIds)}, null)) {
            for (Row row : dataSet) {
                String mid = row.getString("material");
                // Skips detail rows whose material is null or "0".
                if (mid != null && !mid.equals("0")) {
                    mids.add(mid);
                }
            }
        }
        // The log record is created first because both the environment and the log form shown at
        // the end are built from it.
        DynamicObject caculateLog = this.createNewLog(number);
        IMRPEnvProvider env = MRPIntegrateFactory.createMRPEnv(caculateLog);
        MRPRunner4SMaterPlan runner = new MRPRunner4SMaterPlan(mids);
        runner.run(env);
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        // An empty field is stored as an empty string. afterCreateNewData reads these values back
        // the next time the form opens.
        SelectMaterialPlanSessionCache.putCache("org", org == null ? "" : org.getString("id"));
        SelectMaterialPlanSessionCache.putCache("plangram", plangram == null ? "" : plangram.getString("id"));
        this.showLogForm(caculateLog.getLong("id"));
    }

    /**
     * Each call queries the direct children of the given groups, then calls itself on those
     * children until a level returns none. The input ids are not in the result. For example, {A},
     * with child B and grandchild C, gives {B}, then the recursion adds {C}, so the result is {B,
     * C}.
     */
    private Set<Long> getAllLowerLevelType(Set<Long> mTypePIds) {
        Set<Long> mTypeIds = new HashSet<>(16);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(), BD_MATERIALGROUP, "id", new QFilter[]{new QFilter("parent", "in", mTypePIds)}, null)) {
            for (Row row : dataSet) {
                mTypeIds.add(row.getLong("id"));
            }
        }
        if (!mTypeIds.isEmpty()) {
            mTypeIds.addAll(this.getAllLowerLevelType(mTypeIds));
        }
        return mTypeIds;
    }

}
