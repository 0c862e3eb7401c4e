/*
 * runExample runs examples/plan-run.txt once, and the four tests search its output for three
 * planning forms: the select-bill plan, the material range plan and the plan dispatch. Each form
 * must refuse bad input before a run and then record its frunner and frunrange.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

/** Select-bill plan, material range plan and plan dispatch run through examples/plan-run.txt. */
public class GlobalPlanPluginTest {
    /**
     * Shared by all four tests, which only read it.
     */
    private static String out;

    @BeforeClass
    public static void runExample() throws Exception {
        out = ScriptRun.runFile("examples/plan-run.txt");
    }

    @Test
    public void selectBillPlanChecksRebuildsRunsAndCaches() {
        // Running without a planning org or plan program is refused with a tip for each.
        assertTrue(out, out.contains("tip: 请填写 “计划组织”") && out.contains("tip: 请填写 “计划方案”"));
        // A plan program other than mrp_cps_planpro opens mrp_selectdemandbill, as getSelectBillId
        // picks.
        assertTrue(out, out.contains("show mrp_selectdemandbill params="));
        // initVs numbers rows from 1 in seq; entryunit=null means the unit was missing or id 0,
        // since initVs gives null for both.
        assertTrue(out, out.contains("entryentity[0]: id=0 seq=1 entrybillno=SO-1 entrymaterial=501 entryunit=null"));
        assertTrue(out, out.contains("forg=100 fplangram=7 frunner=MRPRunner4SPlan/MRPIntegrateFactory frunrange={\"0\":[[11,111,\"sm_salorder\",0]]} materials=[501]"));
        assertTrue(out, out.contains("show mrp_caculate_log") && out.contains("mrp_selectbillplan: id=0 org=100 plangram=7\n> open mrp_selectmaterialplan"));
    }

    @Test
    public void materialPlanChecksRowsHidesUsedAndExpandsGroups() {
        assertTrue(out, out.contains("tip: 请填写物料范围。") && out.contains("第【1，2】行"));
        // The material lookup hides 501, which is already in the grid.
        assertTrue(out, out.contains("show bd_material filters=[id not in [501]] matches=[502, 503]"));
        // Group rows expand into their members, so the range lists 501, 502 and 503.
        assertTrue(out, out.contains("frunner=MRPRunner4SMaterPlan/MRPIntegrateFactory frunrange=materials=[501, 502, 503]"));
    }

    @Test
    public void planDispatchLooksUpRefusesMoreThanTenAndRunsTheBill() {
        assertTrue(out, out.contains("show mds_rplancalf7 filters=[billstatus = C, calstatus = B]"));
        assertTrue(out, out.contains("reqplannumber=RP-1,RP-2 reqplanname=一月,二月 reqplanid=1,2"));
        // Picking more than ten plans is refused with a message.
        assertTrue(out, out.contains("message: 最多选中十条数据"));
        // The run range holds a single mrp_plandispatch row and no materials.
        assertTrue(out, out.contains("frunrange={\"0\":[[9,0,\"mrp_plandispatch\",0]]} materials=[]"));
    }

    @Test
    public void planDispatchOtherLookupsFilterAndWriteInPickedOrder() {
        assertTrue(out, out.contains("show mds_siteschemedef filters=[status = C, enable = 1] matches=[31, 32]"));
        assertTrue(out, out.contains("show mds_forecastcalplan filters=[billstatus = C, calstatus = 1] matches=[41, 42]"));
        // Values are written in the order picked, 42 before 41, not in id order.
        assertTrue(out, out.contains("forecastno=FT-2,FT-1 forecastids=22,21 forecastname=月预测,周预测 dspnumber=SS-2,SS-1 dpsname=华南,华东 "
                + "forecastplanno=FP-2,FP-1 forecastplanname=二季度,一季度 forecastplanrunid=42,41"));
    }
}
