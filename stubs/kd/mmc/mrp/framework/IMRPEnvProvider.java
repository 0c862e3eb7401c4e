// Stand-in for the MRP calculation engine: the environment a run works in, here only its calculation log.
package kd.mmc.mrp.framework;

import kd.bos.dataentity.entity.DynamicObject;

public interface IMRPEnvProvider {
    DynamicObject getCaculateLog();
}
