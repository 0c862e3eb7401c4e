/*
 * Runs examples/res-conf-coor.txt on the resource coordination form. Adding a coordinated row is
 * refused while the header tool resource or the business org is empty. After that, the tool-need
 * plan lookup is filtered and the chosen entries fill the becoorentry grid.
 */
package kd.mmc.mrp.formplugin.resourceplan;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class ResConfCoorEditPluginTest {

    @Test
    public void checksHeaderOpensFilteredPlansAndAddsChosenEntries() throws Exception {
        String out = ScriptRun.runFile("examples/res-conf-coor.txt");
        assertTrue(out, out.contains("tip: 单据头的\"工具资源\"为空，无法新增【被协调数据】数据行。\n  operation newcoorentry cancelled"));
        assertTrue(out, out.contains("tip: 请先选择业务组织。\n  operation newcoorentry cancelled"));
        assertTrue(out, out.contains("show msplan_toolneedplan filters=[org = 100, entryentity.resource.id = 31,"
                + " entryentity.result in [B, C, D], entryentity.id not in [5002]] matches=[500]"));
        // The second added row, seq 2, comes from plan entry 5001.
        assertTrue(out, out.contains("becoorentry[1]: id=0 seq=2 toolnumber=TNP-001 coorproject=41 cardno=51"
                + " planstarttime=2027-03-01 planendtime=2027-03-10 planqty=2 result=B suppystype=A tnpentrybeid=5001"));
    }
}
