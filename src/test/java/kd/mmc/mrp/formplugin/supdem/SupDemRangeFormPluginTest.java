/*
 * Opens saved range 1 read-only and checks that each source is filled from its config and that the
 * add and delete buttons are disabled. In edit mode it checks that the supply config lookup hides
 * configs in use and that a KDBizException is printed. It then saves, expecting t_mrp_supdem_range
 * to hold bill 1 only.
 */
package kd.mmc.mrp.formplugin.supdem;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class SupDemRangeFormPluginTest {
    @Test
    public void fillsSrcHidesUsedConfigsAndKeepsOnlyTheSavedBill() {
        String out = ScriptRun.run("data examples/supdem-range.sql", "open mrp_supdem_range pk=1 status=VIEW",
                "print", "close", "open mrp_supdem_range pk=1", "newrow supplyentry", "f7 supplyconfig 1",
                "close", "set supplyconfig 24 1", "set demandconfig 22 0", "print", "op save",
                "query SELECT fid FROM t_mrp_supdem_range");
        assertTrue(out, out.contains("demandconfig=21 demandsrc=pm_purapplybill\n    supplyentry[0]: id=201 seq=1"
                + " supplyconfig=23 supplysrc=im_inv_realbalance\n  disabled: [demadd, demdel, supadd, supdel]"));
        // Row 0 holds config 23 and the new row 1 has none, read as 0, so both ids are excluded.
        assertTrue(out, out.contains("filters=[id not in [23, 0]] matches=[21, 22, 24]"));
        assertTrue(out, out.contains("exception: KDBizException: BIZ: 实体字段映射关联的目标实体为空。"));
        assertTrue(out, out.contains("supplyconfig=24 supplysrc=pm_purorderbill"));
        // Uses endsWith so the query output must be the last thing printed.
        assertTrue(out, out.endsWith("t_mrp_supdem_range\n  fid=1\n"));
    }
}
