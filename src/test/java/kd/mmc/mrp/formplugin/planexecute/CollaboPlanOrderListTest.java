/*
 * Opens the collaborative order list with CollaboPlanOrderList as its plug-in. Both the org filter
 * choices and the org lookup must offer orgs 100 and 200 only.
 */
package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class CollaboPlanOrderListTest {

    @Test
    public void orgFilterAndLookupOfferPlanViewOrgsOnly() {
        String out = ScriptRun.run("data examples/collabo-plan-order.sql",
                "list mrp_collaborativeorder plugin=kd.mmc.mrp.formplugin.planexecute.CollaboPlanOrderList",
                "print", "filterf7 org");
        assertTrue(out, out.contains("filter org: [100:工厂A, 200:工厂B]"));
        assertTrue(out, out.contains("show bos_org filters=[id in [100, 200]] matches=[100, 200]"));
    }
}
