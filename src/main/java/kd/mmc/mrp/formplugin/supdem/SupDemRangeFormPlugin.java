/*
 * Manages the single supply and demand range bill, which has a demand entry and a supply entry,
 * each with a config column and a derived src column. Every config change, and every bill load,
 * fills src with the srcbill of the field-mapping record that the config points to. The config
 * pickers hide configs already used in the same entry. After a successful save, every other record
 * of the entity is deleted. In view mode, the add and delete buttons of both entries are disabled.
 */
package kd.mmc.mrp.formplugin.supdem;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class SupDemRangeFormPlugin extends AbstractBillPlugIn{
    private static final String DEMAND_CONF = "demandconfig";
    private static final String SUPPLY_CONF = "supplyconfig";
    private static final String ENTRY_DEM = "demandentry";
    private static final String ENTRY_SUP = "supplyentry";
    private static final String ENTRY = "entry";
    private static final String SRC = "src";
    private static final String CONFIG = "config";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if("save".equals(operateKey)){
            OperationResult result = args.getOperationResult();
            List<Object> successPkIds = result.getSuccessPkIds();
            // Everything except the first successful id is removed, so a save of several bills at
            // once also deletes all but the first of them.
            if(!successPkIds.isEmpty()) {
                //保存成功后，删除其他记录，只保留一条
                DeleteServiceHelper.delete("mrp_supdem_range", new QFilter[]{new QFilter("id", "!=", successPkIds.get(0))});
            }
        }
    }

    /**
     * Both pickers are wired here, so a control key is derived from each prefix.
     */
    public void registerListener(EventObject event){
        this.addFilter("demand");
        this.addFilter("supply");
    }

    private void addFilter(String prefix){
        // For the prefix demand, these give demandconfig and demandentry.
        String configKey = prefix + CONFIG;
        String entryKey = prefix + ENTRY;
        BasedataEdit configEdit = getControl(configKey);
        // Each time the picker opens, the ids of configs already in the entry are rebuilt,
        // including the value in the row being edited, and excluded with not in, so a config
        // cannot appear twice in one entry.
        configEdit.addBeforeF7SelectListener((event)->{
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryKey);
            List<Long> configIds = new ArrayList<>(4);
            for(DynamicObject dyn : entryEntity){
                configIds.add(dyn.getLong(configKey + "_id"));
            }
            event.getCustomQFilters().add(new QFilter("id", "not in", configIds));
        });
    }

    /**
     * 实体字段值改变事件
     */
    public void propertyChanged(PropertyChangedArgs event){
        String name = event.getProperty().getName();
        if(DEMAND_CONF.equals(name) || SUPPLY_CONF.equals(name)){
            // The target column comes from the changed field, so demandconfig maps to demandsrc
            // and supplyconfig maps to supplysrc.
            String srcName = name.replace(CONFIG, SRC);
            for (ChangeData changeSet : event.getChangeSet()) {
                int rowIndex = changeSet.getRowIndex();
                DynamicObject newValue = (DynamicObject)changeSet.getNewValue();
                setSrc(srcName, rowIndex, newValue);
            }
        }
    }

    /**
     * A cleared config clears src. Otherwise srcbill is read from the mrp_billfieldtransfer record
     * that the config references. If that record is missing, a business exception is thrown and
     * src is left unchanged.
     */
    private void setSrc(String srcName, int rowIndex, DynamicObject newValue){
        if(null == newValue){
            this.getModel().setValue(srcName, null, rowIndex);
        }else{
            long transferId = newValue.getLong("billfieldtransfer_id");
            QFilter filter = new QFilter("id", "=", transferId);
            DynamicObject transDyn = QueryServiceHelper.queryOne("mrp_billfieldtransfer", "srcbill,srcbill.name", new QFilter[]{filter});
            if(null == transDyn){
                throw new KDBizException(ResManager.loadKDString("实体字段映射关联的目标实体为空。", "SupDemRangeFormPlugin_0", "mmc-mrp-formplugin", new Object[0]));
            }else{
                this.getModel().setValue(srcName, transDyn.get("srcbill"), rowIndex);
            }
        }
    }

    public void afterLoadData(EventObject event){
        String[] entries = new String[]{ENTRY_DEM, ENTRY_SUP};
        for(String entry : entries){
            // The entry key gives the other names: demandentry gives demandsrc and demandconfig.
            String srcName = entry.replace(ENTRY, SRC);
            String configName = entry.replace(ENTRY, CONFIG);
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entry);
            for(DynamicObject dyn : entryEntity){
                // seq is taken as 1-based and gap-free, so the row with seq 3 is written at row
                // index 2.
                int seq = dyn.getInt("seq");
                DynamicObject configDyn = dyn.getDynamicObject(configName);
                setSrc(srcName, seq - 1, configDyn);
            }
        }
        // The setValue calls above mark the model as changed; resetting the flag stops a freshly
        // loaded bill from counting as edited.
        getModel().setDataChanged(false);
        BillView source = (BillView) event.getSource();
        OperationStatus status = source.getFormShowParameter().getStatus();
        //查看时不可改动
        if(status == OperationStatus.VIEW) {
            getView().setEnable(Boolean.FALSE, new String[]{"demadd", "demdel", "supadd", "supdel"});
        }
    }
}
