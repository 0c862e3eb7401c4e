package kd.mmc.mrp.common.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.controlnode.framework.runner.MRPRunner4SPlan;
import kd.mmc.mrp.integrate.MRPIntegrateFactory;

/**
 * 运算设置：立即运算
 */
public class CalSetingUtils {

    /** Runs the calculation for the plan dispatch bill at once, on a new calculation log. */
    public static void runImediatly(Object billId, IFormView view) {
        DynamicObject caculateLog = newCaculateLog(null, 0L, 0L);
        Map<Long, List<Object[]>> bills = new HashMap<>(1);
        List<Object[]> rows = new ArrayList<>(1);
        rows.add(new Object[]{billId, 0L, view.getModel().getDataEntityType().getName(), 0L});
        bills.put(0L, rows);
        new MRPRunner4SPlan(bills, Collections.emptySet()).run(MRPIntegrateFactory.createMRPEnv(caculateLog));
        view.showSuccessNotification(String.format(ResManager.loadKDString("运算已启动，运算日志：%s", "CalSetingUtils_0",
                "mmc-mrp-common"), caculateLog.getString("number")));
    }

    /**
     * A new calculation log (runtype A, started now) of the organisation and plan program, saved
     * under the number, or under a number made from the time.
     */
    public static DynamicObject newCaculateLog(String number, long orgId, long planGramId) {
        DynamicObject caculateLog = BusinessDataServiceHelper.newDynamicObject("mrp_caculate_log");
        Date now = new Date();
        caculateLog.set("number", number != null ? number : "MRP" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
        caculateLog.set("runtype", "A");
        caculateLog.set("clearstatus", "A");
        caculateLog.set("startdate", now);
        caculateLog.set("org", orgId);
        caculateLog.set("plangram", planGramId);
        SaveServiceHelper.save(new DynamicObject[]{caculateLog});
        return caculateLog;
    }
}
