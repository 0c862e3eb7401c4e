/*
 * Imports examples/forecast-import.xlsx into the forecast and checks the per-row errors, the row
 * counts and the B rows saved for bill 1002. It then imports examples/forecast-nocol.xlsx, which
 * lacks a required column.
 */
package kd.mmc.mrp.formplugin.forecast;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class PurForecastImportPluginTest {

    @Test
    public void importsPublishQuantitiesAndReportsBadRowsAndColumns() {
        // ORDER BY fseq fixes the order of the printed rows that the assertions below match.
        String out = ScriptRun.run("data examples/forecast.sql", "open mrp_pur_forecast", "op import",
                "set filepath examples/forecast-import.xlsx", "click upload", "print", "close",
                "query SELECT fmaterialid, fdatatype, ftotalqty, fremarks, foperator, fplantag, fwasteqty"
                        + " FROM t_mrp_pur_fctentry WHERE fid = 1002 AND fdatatype = 'B' ORDER BY fseq",
                "op import", "set filepath examples/forecast-nocol.xlsx", "click upload", "print");
        assertTrue(out, out.contains("第3行，物料编码[M002]，时间列[2024/01/01]值类型不为数值。 | "
                + "第6行，物料编码[M009]不存在，忽略该行。"));
        // Of five data rows, the two refused above leave three that succeed.
        assertTrue(out, out.contains("completed=true, allrow=5, successrow=3}"));
        assertTrue(out, out.contains("fmaterialid=31 fdatatype=B ftotalqty=30 fremarks=加单"));
        // "fremarks= " shows empty remarks followed by the next column, since each column is
        // printed as a space and then key=value.
        assertTrue(out, out.contains("fmaterialid=32 fdatatype=B ftotalqty=2 fremarks= "));
        assertTrue(out, out.contains("fmaterialid=34 fdatatype=B ftotalqty=1 fremarks= foperator=11 fplantag=71 fwasteqty=0"));
        assertTrue(out, out.contains("fmaterialid=33 fdatatype=B ftotalqty=11 fremarks=新增 foperator=12 fplantag=71 fwasteqty=4"));
        // A missing column fails the whole file, so no row count is checked; allerror=true is set
        // in the page cache instead.
        assertTrue(out, out.contains("message: 引入数据有误。: [调整原因]列不存在。"));
        assertTrue(out, out.contains("page cache: {allerror=true}"));
    }
}
