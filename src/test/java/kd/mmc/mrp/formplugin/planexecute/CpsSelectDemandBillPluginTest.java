package kd.mmc.mrp.formplugin.planexecute;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import kd.mmc.mrp.ScriptRun;

public class CpsSelectDemandBillPluginTest {

    @Test
    public void filtersDemandNumbersAndRefusesMixedSourceEntities() throws Exception {
        String out = ScriptRun.run(Files.readAllLines(Paths.get("examples/cps-select.txt"), StandardCharsets.UTF_8).toArray(new String[0]));
        assertTrue(out, out.contains("show mrp_resourceregister filters=[id in [61, 62]] matches=[61, 62]"));
        assertTrue(out, out.contains("tip: 不能同时选择两种需求单据实体。") && out.contains("operation addentry cancelled"));
    }
}
