/*
 * Runs release and cancel on the purchase forecast loaded from examples/forecast.sql. The first
 * release publishes entries 2001 and 2002, a repeat release is refused per entry, and cancel
 * withdraws them while refusing unpublished rows. After switching to the older log LOG-1, cancel
 * is blocked before it runs.
 */
package kd.mmc.mrp.formplugin.forecast;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class PurForecastPluginTest {

    @Test
    public void releasesAndCancelsOnlyOnTheLatestRun() {
        String out = ScriptRun.run("data examples/forecast.sql", "open mrp_pur_forecast", "print", "op query",
                "select entryentity 0", "parent", "op release",
                "query SELECT fentryid FROM t_mrp_pur_fctentry WHERE fpublished = '1' AND fpublisher = 1",
                "op release", "op query", "parent", "op cancel",
                "query SELECT COUNT(*) n FROM t_mrp_pur_fctentry WHERE fpublished = '1'",
                "set caculatelog LOG-1", "op cancel");
        // The form opens on the newest calculation log, LOG-2.
        assertTrue(out, out.contains("caculatelog=LOG-2 caculatelogid=2"));
        assertTrue(out, out.contains("success: 发布成功。\n> query SELECT fentryid FROM t_mrp_pur_fctentry"
                + " WHERE fpublished = '1' AND fpublisher = 1\n  fentryid=2001\n  fentryid=2002\n>"));
        // Both entries are already published, so each gives an error and no id succeeds.
        assertTrue(out, out.contains("result of 发布: success=false ids=[] errors=[物料[M001]已发布。, 物料[M001]已发布。]"));
        // Cancel lists both published ids as done even though another row is refused, so success
        // is false.
        assertTrue(out, out.contains("result of 取消发布: success=false ids=[2001, 2002] errors=[物料[M002]未发布。"));
        // No entry is left published after the cancel.
        assertTrue(out, out.contains("  n=0\n"));
        assertTrue(out, out.contains("tip: 数据为最新版，才允许cancel。\n  operation cancel cancelled"));
    }
}
