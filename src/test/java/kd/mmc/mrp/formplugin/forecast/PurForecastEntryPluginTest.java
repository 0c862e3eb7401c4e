/*
 * Loads examples/forecast.sql, queries the purchase forecast and prints it whole, then prints it
 * again on page 2 at three rows per page.
 */
package kd.mmc.mrp.formplugin.forecast;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class PurForecastEntryPluginTest {

    @Test
    public void showsRowsWithDateColumnsPageByPage() {
        String out = ScriptRun.run("data examples/forecast.sql", "open mrp_pur_forecast", "op query", "print",
                "set pagerow 3", "set page 2", "print");
        assertTrue(out, out.contains("entryentity[0]: id=0 materialname=Bolt lastmodifier= totalqty=8 issplited=N"
                + " plangram=PP-01 wasteqty=null operator=Li entryid=2001 unit=pcs"));
        // Quantities sit in columns keyed by date text, one day or a start-end range.
        assertTrue(out, out.contains("material_id=31 remarks= plantag=null 2024/01/01=3 2024/01/02-2024/01/07=5\n"));
        // Runner prints disabled controls first and then the page cache, each on its own two-space
        // line; here the grid is locked and four rows are counted.
        assertTrue(out, out.contains("disabled: [entryentity]\n  page cache: {rowcount=4}"));
        // With four rows and three per page, page 2 holds only the fourth row, so it shows at
        // index 0.
        assertTrue(out, out.contains("page=2 pagerow=3\n    entryentity[0]: id=0 materialname=Nut"));
        assertTrue(out, out.contains("entryid=2004 unit=pcs"));
        // A row at index 1 would mean that page 2 held more than the one remaining row.
        assertTrue(out, !out.contains("entryentity[1]: id=0 materialname=Nut lastmodifier= totalqty=2 issplited=N"
                + " plangram=PP-01 wasteqty=null operator=Wang entryid=2004"));
    }
}
