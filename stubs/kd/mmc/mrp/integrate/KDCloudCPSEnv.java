// Stand-in for the MRP calculation engine: the environment of a collaborative plan (CPS) run.
package kd.mmc.mrp.integrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mrp.framework.IMRPEnvProvider;

public class KDCloudCPSEnv implements IMRPEnvProvider {
    private final DynamicObject caculateLog;

    public KDCloudCPSEnv(DynamicObject caculateLog) {
        this.caculateLog = caculateLog;
    }

    @Override
    public DynamicObject getCaculateLog() {
        return caculateLog;
    }
}
