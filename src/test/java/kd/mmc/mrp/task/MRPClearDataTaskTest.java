/*
 * Runs MRPClearDataTask on examples/clear-task.sql. With reservedays=7, only the old run log is
 * cleared and marked B, while the newer and simulation logs stay A. Without reservedays, the task
 * throws and log 1 stays A.
 */
package kd.mmc.mrp.task;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class MRPClearDataTaskTest {

    @Test
    public void clearsResultsOfOldRunLogsAndMarksThemB() {
        String out = ScriptRun.run("data examples/clear-task.sql",
                "task kd.mmc.mrp.task.MRPClearDataTask reservedays=7",
                "query SELECT fnumber, fclearstatus FROM t_mrp_caculate_log ORDER BY fid",
                "query SELECT fid FROM t_mrp_gdd_source_base ORDER BY fid");
        assertTrue(out, out.contains("fnumber=LOG-OLD fclearstatus=B\n  fnumber=LOG-NEW fclearstatus=A\n  fnumber=LOG-SIM fclearstatus=A"));
        assertTrue(out, out.contains("实体[mrp_cps_shortage]清除掉[1]条数据"));
        assertTrue(out, out.contains("fid=21\n  fid=22\n"));
    }

    @Test
    public void refusesToRunWithoutReservedays() {
        String out = ScriptRun.run("data examples/clear-task.sql", "task kd.mmc.mrp.task.MRPClearDataTask",
                "query SELECT fclearstatus FROM t_mrp_caculate_log WHERE fid = 1");
        // Runner catches and prints the exception, so the query after it still runs and shows the
        // log unchanged.
        assertTrue(out, out.contains("exception: KDException: RESERVEDAYS_IS_EMPTY"));
        assertTrue(out, out.contains("fclearstatus=A"));
    }
}
