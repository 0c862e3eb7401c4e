// Stand-in for the MRP calculation engine: gives the environment of an ordinary MRP run.
package kd.mmc.mrp.integrate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPIntegrateFactory {
    public static IMRPEnvProvider createMRPEnv(DynamicObject caculateLog) {
        return () -> caculateLog;
    }
}
