// Stand-in for the MRP calculation engine: a run over chosen materials. It calculates nothing; it
// records on the run's calculation log the material ids it was asked to run, and saves the log.
package kd.mmc.mrp.controlnode.framework.runner;

import java.util.Set;
import java.util.TreeSet;

import kd.mmc.mrp.framework.IMRPEnvProvider;

public class MRPRunner4SMaterPlan {
    private final Set<String> materialIds;

    public MRPRunner4SMaterPlan(Set<String> materialIds) {
        this.materialIds = materialIds;
    }

    public void run(IMRPEnvProvider env) {
        MRPRunner4SPlan.record(env, getClass().getSimpleName(), "materials=" + new TreeSet<>(materialIds));
    }
}
