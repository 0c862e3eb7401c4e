/*
 * This scheduled job clears old MRP run results. It takes the reservedays job parameter and finds
 * calculation logs whose start date falls on or before the cutoff day, that have not been marked
 * as cleared and that have run type A. Result rows tied to those logs are deleted from ten
 * entities, and then the logs are marked B and saved.
 */
package kd.mmc.mrp.task;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.common.util.LocalDateUtil;
import kd.mmc.mrp.utils.MRPUtil;

/**
 * MRP运算数据保留时间控制
 */

public class MRPClearDataTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(MRPClearDataTask.class);

    private static final String RESERVEDAYS = "reservedays";

    public void execute(RequestContext requestContext, Map<String, Object> params)
            throws KDException {
        //清除MRP运算单据数据
        if (params.get(RESERVEDAYS) == null) {
            // A missing parameter stops the job before anything is loaded or deleted.
            throw new KDException(
                    new ErrorCode("RESERVEDAYS_IS_EMPTY",
                            String.format(ResManager.loadKDString(
                                    "请填写调度作业->执行参数->自定义参数[%s](MRP运算数据保留天数)。", "MRPRunningTask_9",
                                    "mmc-mrp-formplugin"), "reservedays")),
                    new Object[]{});
        }

        int reservedays = MRPUtil.convert(params.get(RESERVEDAYS), 0);
        Calendar calendar = Calendar.getInstance();
        // With reservedays 7, the cutoff is seven days before the run time; with 0, it is the run
        // time itself.
        calendar.add(Calendar.DAY_OF_MONTH, -reservedays);
        Date maxDate = calendar.getTime();
        // LocalDate holds no time of day, so this step reduces the cutoff to a calendar day before
        // it is turned back into a Date for the filter.
        LocalDate maxLocalDate = LocalDateUtil.date2LocalDate(maxDate);
        QFilter dateFilter = new QFilter("startdate", "<=", LocalDateUtil.localDate2Date(maxLocalDate));
        // Logs already marked B are skipped, so a later run does not clear the same logs again.
        QFilter clearstatusFilter = new QFilter("clearstatus", "!=", 'B');
        QFilter runTypeFilter = new QFilter("runtype", "=", 'A');
        Set<Long> calogIDSet = new HashSet<>(16);
        Set<String> calogNumberSet = new HashSet<>(16);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("mrp_caculate_log", "id, number, clearstatus", new QFilter[]{dateFilter, clearstatusFilter, runTypeFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            calogIDSet.add(dynamicObject.getLong("id"));
            calogNumberSet.add(dynamicObject.getString("number"));
            // The mark is only set in memory here; it is stored after the deletions.
            dynamicObject.set("clearstatus", 'B');
        }
        clearDatas(calogIDSet, calogNumberSet);
        // The update runs after clearDatas, so if a delete throws, the logs stay unmarked and the
        // next run selects them again.
        SaveServiceHelper.update(dynamicObjects);
    }

    /**
     * Each entity is matched on its own field: some against log numbers, others against log ids,
     * as each call shows.
     */
    public void clearDatas(Set<Long> calogIDSet, Set<String> calogNumberSet) {
        //1、地点结构明细报告mrp_calcdetail
        clearMrpDatas("mrp_calcdetail", "caculatelog", calogNumberSet);
        //2、需求结构明细报告mrp_peginfodata
        clearMrpDatas("mrp_peginfodata", "billno", calogNumberSet);
        //3、需求供给过程来源mrp_gdd_source_base
        clearMrpDatas("mrp_gdd_source_base", "caculatelog", calogIDSet);
        //4、预留合并关联记录mrp_pur_fctdata
        clearMrpDatas("mrp_pur_fctdata", "caculatelog", calogNumberSet);
        //5、计划单运算日志mrp_rpt_decuments_datas
        clearMrpDatas("mrp_rpt_decuments_datas", "planid", calogNumberSet);
        //6、生产计划单mrp_rpt_production_datas
        clearMrpDatas("mrp_rpt_production_datas", "planid", calogNumberSet);
        //7、《物料计划接口表》mrp_adjustsuggest
        clearMrpDatas("mrp_adjustsuggest", "plannum", calogIDSet);
        //8、替代优化日志主表mrp_replace_log
        clearMrpDatas("mrp_replace_log", "runlog", calogIDSet);
        //9、计算资源ERP计划-数据明细mrp_cps_detail
        clearMrpDatas("mrp_cps_detail", "caculatelog", calogNumberSet);
        //10、计算资源ERP计划-缺料MRP计划数据mrp_cps_shortage
        clearMrpDatas("mrp_cps_shortage", "caculatelog", calogNumberSet);
    }


    /**
     * The set holds numbers or ids, whichever the caller passes. Every row whose field is in the
     * set is deleted, and the count returned by the delete is logged.
     */
    public void clearMrpDatas(String entityName, String calogFieldName, Set calogValues) {
        QFilter calogFilter = new QFilter(calogFieldName, "in", calogValues);
        int counts = DeleteServiceHelper.delete(entityName, new QFilter[]{calogFilter});
        log.info(String.format(ResManager.loadKDString("实体[%1$s]清除掉[%2$s]条数据。", "BaseCalcRunningTask_21", "mmc-mrp-formplugin"), entityName, counts));
    }
}
