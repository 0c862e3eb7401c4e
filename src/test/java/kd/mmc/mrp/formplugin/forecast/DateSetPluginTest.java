/*
 * Runs examples/date-set.txt. The first save must fail, listing the row pairs with equal units and
 * the too-many-columns message; a later save must succeed and close the form.
 */
package kd.mmc.mrp.formplugin.forecast;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class DateSetPluginTest {

    @Test
    public void opensFromTheForecastRefusesRepeatedUnitsAndTooManyColumnsThenSavesAndCloses() throws Exception {
        String out = ScriptRun.runFile("examples/date-set.txt");
        assertTrue(out, out.contains("message: 操作失败: 第1，3行，单位相同，请至少修改一项。\r\n第2，4行，单位相同，请至少修改一项。"
                + "\r\n时段设置总列数大于180列，请修改设置。\n  operation save cancelled"));
        assertTrue(out, out.contains("save: success=true ids=[1000000] errors=[]\n  closed mrp_dateset"));
    }
}
