/*
 * Backs an MRP planning form that is run from demand rows chosen in a separate selection form.
 * Adding rows goes through three steps in order: beforeDoOperation checks that the organisation
 * and plan program are filled in, afterDoOperation opens the selection form with the current state
 * and locks the panel, and closedCallBack rebuilds the entry grid from the returned JSON and
 * unlocks the panel. Changing the organisation or plan program clears the rows and the page-cache
 * keys. runMRP4Global groups the rows by bill type and runs MRPRunner4SPlan. It then stores the
 * organisation and plan program in the session cache, which afterCreateNewData reads back on the
 * next new form of the same type.
 */
package kd.mmc.mrp.formplugin.planexecute;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.mmc.mrp.common.cache.SelectPlanSessionCache;
import kd.mmc.mrp.common.util.ControlUtil;
import kd.mmc.mrp.common.util.DynamicObjDataUtil;
import kd.mmc.mrp.controlnode.framework.runner.MRPRunner4SPlan;
import kd.mmc.mrp.framework.IMRPEnvProvider;
import kd.mmc.mrp.integrate.KDCloudCPSEnv;
import kd.mmc.mrp.integrate.MRPIntegrateFactory;

/**
 * @description 选单计划
 */
public class SelectBillPlanPlugin extends GlobalPlanPlugin{
    // 公共常量
    private static final String PLAN_TYPE = "plantype";
    /**
     * Serves as the key of the entry grid and also as the map key under which the serialized rows
     * travel to and from the selection form.
     */
    private static final String ENTRY_ENTITY = "entryentity";
    
    // 页面关键字
    private static final String ADD_NEW = "addnew";
    
    // 主页面常量
    private static final String DEMANDBILL = "demandbill";
    /**
     * These three names serve as page-cache keys and as map keys for the selection form, so each
     * value makes the round trip under the same name.
     */
    private static final String FILTERGRIDAP = "filtergridap";
    private static final String RESOURCE_REGISTER = "resourceregister";

    
    @Override
    public void initialize() {
        super.initialize();
    }
    
    /**
     * The organisation is first set from the user's permissions and then overridden by cached
     * values, so choices stored by a previous runMRP4Global are restored.
     */
    @Override
    public void afterCreateNewData(EventObject e){
        this.setOrgByPermission();
        // The cache is keyed by entity type name, so form types sharing this plugin, such as
        // mrp_selectbillplan and mrp_cps_runner, keep separate values.
        String orgId = SelectPlanSessionCache.getCache(this.getModel().getDataEntityType().getName(), "org");
        String planGramId = SelectPlanSessionCache.getCache(this.getModel().getDataEntityType().getName(), "plangram");
        this.setOrgAndPlanGramByCache(orgId, planGramId);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        FormOperate op = (FormOperate) e.getSource();
        // A null operation gives an empty key, which matches neither branch and goes straight to
        // super.
        String key = op != null ? op.getOperateKey() : "";
        if (StringUtils.equalsIgnoreCase(ADD_NEW, key)) {
            // 新增前校验计划组织和计划方案
            this.beforeDoAddNew(e);
        } else if (StringUtils.equalsIgnoreCase("startcaculate", key)){
            // Only the mrp_selectbillplan form is blocked when it has zero rows; other form types
            // reach super with an empty grid.
            int size = this.getModel().getEntryRowCount(ENTRY_ENTITY);
            if("mrp_selectbillplan".equals(this.getModel().getDataEntityType().getName()) && size <= 0 ){
                this.getView().showTipNotification(ResManager.loadKDString("请填写需求范围。", "SelectBillPlanPlugin_3", "mmc-mrp-formplugin", new Object[0]));
                // Returning here skips super.beforeDoOperation for the cancelled run.
                e.setCancel(true);
                return;
            }
        }
        super.beforeDoOperation(e);
    }
    
    /**
     * The organisation is checked before the plan program, so when both are empty only the
     * organisation message is shown. Cancelling stops the add operation from proceeding.
     */
    private void beforeDoAddNew(BeforeDoOperationEventArgs e) {
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写 “计划组织”", "SelectBillPlanPlugin_0", "mmc-mrp-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        } else if (plangram == null){
            this.getView().showTipNotification(ResManager.loadKDString("请填写 “计划方案”", "SelectBillPlanPlugin_1", "mmc-mrp-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
    }
    
    /**
     * Builds the parameters for the selection form from the plan program, the three page-cache
     * values, which may be null after deletePageCache, and the serialized rows. The issimulation
     * flag is added only for the mrp_cps_runner form.
     */
    private void afterDoAddNew() {
        Map<String, Object> map = new HashMap<String, Object>();
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        // A missing plan program is sent as an empty string rather than null.
        map.put("plangram", plangram != null ? plangram.getPkValue() : "");
        // The plan type is the entity type name of the plan program object, not a field value.
        map.put(PLAN_TYPE, plangram != null ? plangram.getDynamicObjectType().getName() : "");
        
        // 基本信息缓存
        String filterString = this.getPageCache().get(FILTERGRIDAP);
        String billId = this.getPageCache().get(DEMANDBILL);
        String resId = this.getPageCache().get(RESOURCE_REGISTER);
        
        // 本地缓存存字段
        map.put(FILTERGRIDAP, filterString);
        map.put(DEMANDBILL, billId);
        map.put(ENTRY_ENTITY, this.getDataPageCache());
        map.put(RESOURCE_REGISTER, resId);
        if ("mrp_cps_runner".equals(this.getModel().getDataEntityType().getName())) {
            map.put("issimulation", Boolean.TRUE);
        }
        
        // The action id ADD_NEW is what closedCallBack matches to route the returned data to
        // closedCallBackByAddNew.
        ControlUtil.showForm(this.getSelectBillId(), map, ADD_NEW, this.getView(), this, ShowType.MainNewTabPage);
        // The panel stays disabled while the selection form is open. closedCallBackByAddNew
        // re-enables it whatever data comes back.
        this.getView().setEnable(Boolean.FALSE, new String[] { "flexpanelap" });

    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        OperationResult result = e.getOperationResult();
        if (StringUtils.equalsIgnoreCase(key, ADD_NEW)) {
            // A failed or missing result leaves the panel enabled and opens nothing.
            if (result != null && result.isSuccess()) {
                this.afterDoAddNew();
            }
        }
    }
    
    /**
     * Turns each grid row into a flat map in row order and returns a JSON array. Reference fields
     * become primary keys, with 0L for an empty reference. Plain fields are copied as they are.
     * For example, a row with no unit gives "entryunit": 0.
     */
    private String getDataPageCache() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity(ENTRY_ENTITY);
        List<Map<String, Object>> lists = new ArrayList<>();
        for (DynamicObject entry : entrys) {
            Map<String, Object> map = new HashMap<>();
            DynamicObject entryMaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrymaterial");
            DynamicObject entryUnit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entryunit");
            DynamicObject entryBillType = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrybilltype");
            DynamicObject billtype = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "billtype");
            DynamicObject requireOrg = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "requireorg");
            DynamicObject configuredCode = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "configuredcode");
            DynamicObject trackNumber = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "tracknumber");
            DynamicObject auxPty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "auxpty");
            map.put("entrybillno",entry.get("entrybillno"));
            map.put("entrymaterial",entryMaterial == null ? 0L : entryMaterial.getPkValue());
            map.put("entryunit",entryUnit == null ? 0L : entryUnit.getPkValue());
            map.put("entrybilltype",entryBillType == null ? 0L : entryBillType.getPkValue());
            map.put("demandqty",entry.get("demandqty"));
            // The demand date is sent as epoch milliseconds, and a missing date stays null.
            map.put("demanddate",entry.getDate("demanddate") == null ? null : Long.valueOf(entry.getDate("demanddate").getTime()));
            map.put("billentryid",entry.get("billentryid"));
            map.put("billid",entry.get("billid"));
            map.put("entryseq",entry.get("entryseq"));
            map.put("billentrykey",entry.get("billentrykey"));
            map.put("billtype",billtype == null ? 0L : billtype.getPkValue());
            map.put("requireorg",requireOrg == null ? 0L : requireOrg.getPkValue());
            map.put("configuredcode",configuredCode == null ? 0L : configuredCode.getPkValue());
            map.put("tracknumber",trackNumber == null ? 0L : trackNumber.getPkValue());
            map.put("auxpty",auxPty == null ? 0L : auxPty.getPkValue());
            lists.add(map);
        }
        return SerializationUtils.toJsonString(lists);
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        super.propertyChanged(event);
        String propertyName = event.getProperty().getName();
        ChangeData[] changeDatas = event.getChangeSet();
        // Each change in the set is handled, so a change covering several rows is processed once
        // per row.
        for (ChangeData changeData:changeDatas){
            this.propertyChanged(changeData, propertyName);
        }
    }
    
    private void propertyChanged(ChangeData changeData, String propertyName) {
        // 改变前的值
        Object oldObject = changeData.getOldValue();
        // 改变后的值
        Object newObject = changeData.getNewValue();
        // 改变后单据体对象
        DynamicObject dataEntity = changeData.getDataEntity();
        
        // A change whose old and new values match as case-insensitive strings is ignored, so
        // re-selecting the same organisation keeps the rows. A change to or from null always goes
        // through.
        if(oldObject!=null && newObject!=null && oldObject.toString().equalsIgnoreCase(newObject.toString())) return;
        int rowIndex = changeData.getRowIndex();
        if (StringUtils.equalsIgnoreCase("org", propertyName)) {
            this.planOrgChanged(oldObject, newObject, dataEntity);
        } else if (StringUtils.equalsIgnoreCase("plangram", propertyName)) {
            // Rows, filters and bill ids chosen under the old plan program are dropped so they are
            // not sent with the next add.
            getModel().deleteEntryData(ENTRY_ENTITY);
            this.deletePageCache();
        }
    }
    
    /** 
    * @Description: 计划组织改变时触发
    */
    private void planOrgChanged(Object oldObject,Object newObject,DynamicObject dataEntity){
        // Passes plangram with a null value to ControlUtil.setOldValue, then clears the rows and
        // page cache as a plan program change does.
        ControlUtil.setOldValue(getView(), getModel(), dataEntity, "plangram", null);
        getModel().deleteEntryData(ENTRY_ENTITY);
        this.deletePageCache();
    }

    
    /**
     * A return value that is not a map, such as when the form is closed without one, leaves the
     * cache and rows untouched. Each returned key overwrites its page-cache entry, even when that
     * value is null.
     */
    private void closedCallBackByAddNew(ClosedCallBackEvent event) {
        Object data = event.getReturnData();
        if (data instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) data;
            // 基本信息缓存
            this.getPageCache().put(FILTERGRIDAP, map.get(FILTERGRIDAP));
            this.getPageCache().put(DEMANDBILL, map.get(DEMANDBILL));
            this.getPageCache().put(RESOURCE_REGISTER, map.get(RESOURCE_REGISTER));
            String str = map.get(ENTRY_ENTITY);
            // A blank entry string keeps the current rows; only a non-blank one replaces them.
            if(StringUtils.isNotBlank(str)){
                List<Map<String,Object>> lists = SerializationUtils.fromJsonStringToList(str, Map.class);
                // 更新分录
                this.createEntry(lists);
            }
        }
        this.getView().setEnable(Boolean.TRUE, new String[] { "flexpanelap" });
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // The superclass callback runs first, then only the ADD_NEW action is handled here.
        super.closedCallBack(event);
        if (StringUtils.equalsIgnoreCase(event.getActionId(), ADD_NEW)) {
            this.closedCallBackByAddNew(event);
        }
    }
    
    /**
     * A null or empty list does nothing: the old rows stay and no success message is shown.
     * Otherwise all rows are replaced in one batch between beginInit and endInit, and updateView
     * refreshes the grid.
     */
    private void createEntry(List<Map<String,Object>> lists){
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        if(lists != null && !lists.isEmpty()){
            getModel().deleteEntryData(ENTRY_ENTITY);
            model.beginInit();
            TableValueSetter vs = new TableValueSetter();
            // This column order defines the order in which SelectDemandBillPlugin.initVs must
            // supply each row's values.
            vs.addField("seq");
            vs.addField("entrybillno");
            vs.addField("entrymaterial");
            vs.addField("entryunit");
            vs.addField("demandqty");
            vs.addField("demanddate");
            vs.addField("entrybilltype");
            vs.addField("billtype");
            vs.addField("billid");
            vs.addField("billentryid");
            vs.addField("entryseq");
            vs.addField("billentrykey");
            vs.addField("requireorg");
            vs.addField("configuredcode");
            vs.addField("tracknumber");
            vs.addField("auxpty");
            
            SelectDemandBillPlugin.initVs(lists, vs);
            model.batchCreateNewEntryRow(ENTRY_ENTITY, vs);
            model.endInit();
            this.getView().updateView(ENTRY_ENTITY);
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功","SelectBillPlanPlugin_2","mmc-mrp-formplugin", new Object[0]));
        }
    }
    
    /**
     * The keys are set to null rather than removed, so afterDoAddNew later sends nulls for them.
     */
    private void deletePageCache(){
        this.getPageCache().put(FILTERGRIDAP, null);
        this.getPageCache().put(DEMANDBILL, null);
        this.getPageCache().put(RESOURCE_REGISTER, null);
    }

    /**
     * Groups rows by bill type id, using 0 when a row has none, into arrays of bill id, bill entry
     * id, entry key and 0L, and collects the distinct material ids. For example, two rows of type
     * 5 and one untyped row give {5: two arrays, 0: one array}.
     */
    @Override
    protected void runMRP4Global(String number) {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity(ENTRY_ENTITY);
        Set<String> mIds = new HashSet<String>(16);
        Map<Long, List<Object[]>> map = new HashMap<>(8);
        for (DynamicObject entry : entrys) {
            DynamicObject entryBillType = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrybilltype");
            Long typeId = entryBillType == null ? 0L : entryBillType.getLong("id");
            List<Object[]> list = map.computeIfAbsent(typeId, k -> new ArrayList<>(16));
            Object[] values = new Object[] { entry.getLong("billid"), entry.getLong("billentryid"), DynamicObjDataUtil.getDynamicObjectStringData(entry, "billentrykey"), 0L };
            list.add(values);
            DynamicObject entryMaterial = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "entrymaterial");
            if (entryMaterial != null) {
                // Material ids are kept as strings in a set, so repeated materials collapse to a
                // single id.
                mIds.add(entryMaterial.getString("id"));
            }
        }
        // The log is created before the environment because both environment constructors take it.
        DynamicObject caculateLog = this.createNewLog(number);
        
        IMRPEnvProvider env;
        // The mrp_cps_planpro program uses KDCloudCPSEnv; any other program gets its environment
        // from MRPIntegrateFactory.
        if("mrp_cps_planpro".equals(this.getPlanProgram())){
            env = new KDCloudCPSEnv(caculateLog);
        } else {
            env = MRPIntegrateFactory.createMRPEnv(caculateLog);
        }

        new MRPRunner4SPlan(map, mIds).run(env);
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "org");
        DynamicObject plangram = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "plangram");
        // Stored after the run so afterCreateNewData can restore them, with an empty string when
        // the field is empty.
        SelectPlanSessionCache.putCache(this.getModel().getDataEntityType().getName(), "org", org == null ? "" : org.getString("id"));
        SelectPlanSessionCache.putCache(this.getModel().getDataEntityType().getName(), "plangram", plangram == null ? "" : plangram.getString("id"));
        // Opens the log view using the id of the log created for this run.
        showLogForm(caculateLog.getLong("id"));
    }
}
