/*
 * Opens the base configuration form, prints its grid and clicks the name link on row 9, checking
 * for exactly ten rows and that the form closes returning mrp_demandpriority.
 */
package kd.mmc.mrp.formplugin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class HomeBaseConfigurePluginTest {

    @Test
    public void showsTenRowsAndReturnsTheLinkedForm() {
        String out = ScriptRun.run("open mrp_basecofigure", "print", "link entryentity name 9");
        assertTrue(out, out.contains("entryentity[0]: ") && out.contains("sign=mrp_plancalendar"));
        assertTrue(out, out.contains("entryentity[9]: ") && !out.contains("entryentity[10]"));
        assertTrue(out, out.contains("closed mrp_basecofigure returning mrp_demandpriority"));
    }
}
