/*
 * A single run of examples/cps-select.txt, made before both tests, supplies the text that both
 * tests search.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

/** CPS demand-bill selection and the CPS runner through examples/cps-select.txt. */
public class CpsSelectDemandBillPluginTest {
    /**
     * Filled once by runExample; the tests only read it.
     */
    private static String out;

    @BeforeClass
    public static void runExample() throws Exception {
        out = ScriptRun.runFile("examples/cps-select.txt");
    }

    @Test
    public void filtersDemandNumbersAndRefusesMixedSourceEntities() {
        assertTrue(out, out.contains("show mrp_resourceregister filters=[id in [61, 62]] matches=[61, 62]"));
        assertTrue(out, out.contains("tip: 不能同时选择两种需求单据实体。") && out.contains("operation addentry cancelled"));
    }

    @Test
    public void cpsRunnerOpensTheCpsSelectionAndRunsRowsGroupedByBillType() {
        // The collaborative plan program mrp_cps_planpro leads to the mrp_cps_selectbill form, as
        // getSelectBillId chooses.
        assertTrue(out, out.contains("show mrp_cps_selectbill params=") && out.contains("issimulation=true, plantype=mrp_cps_planpro}"));
        // frunrange groups the chosen rows under keys 41 and 42: the two sm_salorder rows under 41
        // and the pom_mftorder row under 42.
        assertTrue(out, out.contains("frunner=MRPRunner4SPlan/KDCloudCPSEnv frunrange={\"41\":[[11,111,\"sm_salorder\",0],"
                + "[12,121,\"sm_salorder\",0]],\"42\":[[13,131,\"pom_mftorder\",0]]}"));
    }
}
