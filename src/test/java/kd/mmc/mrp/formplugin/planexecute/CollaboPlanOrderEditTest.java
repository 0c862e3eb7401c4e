/*
 * Runs examples/collabo-plan-order.txt on the collaborative plan order form. The material and
 * configured-code lookups are refused until the demand org and material are set. The test also
 * checks the material fill-in and the configured-code filter, a demand date moved off a
 * non-working day, a save refused for equal demand and supply orgs, and a later successful save.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class CollaboPlanOrderEditTest {

    @Test
    public void checksLookupsFillsMaterialMovesDateAndRefusesSameOrgs() throws Exception {
        String out = ScriptRun.runFile("examples/collabo-plan-order.txt");
        assertTrue(out, out.contains("tip: 请先录入需求组织\n  lookup materiel cancelled"));
        assertTrue(out, out.contains("tip: 请先录入物料编码\n  lookup configuredcode cancelled"));
        assertTrue(out, out.contains("> set materiel 502\n  tip: 不存在物料属性为内协件的物料计划信息。"));
        assertTrue(out, out.contains("org=100 materiel=501 baseunit=10 materialplanid=701 plantags=60\n"));
        assertTrue(out, out.contains("show bd_configuredcode filters=[material.id = 501] matches=[801]"));
        // The form moves 2027-01-02, a non-working day, forward to the next working day,
        // 2027-01-04, which the print below confirms.
        assertTrue(out, out.contains("> set demanddate 2027-01-02\n  tip: 需求日期为非工作日，自动向后切换至工作日。"));
        assertTrue(out, out.contains("超出需求组织[工厂A]设置的默认计划日历的日期范围\n> print\n"
                + "  mrp_collaborativeorder: id=0 org=100 materiel=501 baseunit=10 materialplanid=701 plantags=60"
                + " demanddate=2027-01-04\n"));
        assertTrue(out, out.contains("error: 需求组织不允许和供应组织相同\n  operation save cancelled"));
        assertTrue(out, out.contains("save: success=true"));
        assertTrue(out, out.contains("需求组织[工厂B]未设置默认计划日历"));
    }
}
