// Stand-in for the MRP calculation engine: a run over chosen demand bill rows. It calculates
// nothing; it records on the run's calculation log what it was asked to run, and saves the log.
package kd.mmc.mrp.controlnode.framework.runner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPRunner4SPlan {
    private final Map<Long, List<Object[]>> billRows;
    private final Set<String> materialIds;

    public MRPRunner4SPlan(Map<Long, List<Object[]>> billRows, Set<String> materialIds) {
        this.billRows = billRows;
        this.materialIds = materialIds;
    }

    public void run(IMRPEnvProvider env) {
        record(env, getClass().getSimpleName(), SerializationUtils.toJsonString(billRows) + " materials=" + new TreeSet<>(materialIds));
    }

    static void record(IMRPEnvProvider env, String runner, String range) {
        DynamicObject log = env.getCaculateLog();
        log.set("runner", runner + "/" + env.getClass().getSimpleName().replaceAll("\\$.*", ""));
        log.set("runrange", range);
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
