package kd.mmc.mrp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import kd.bos.Runner;
import kd.bos.db.DB;

/** Runs a runner script on an empty database and gives back what it printed. */
public final class ScriptRun {
    private ScriptRun() {
    }

    public static String run(String... lines) {
        DB.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Runner(new PrintStream(out, true)).run(Arrays.asList(lines));
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs a script file, such as one of the examples. */
    public static String runFile(String path) throws IOException {
        return run(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8).toArray(new String[0]));
    }
}
