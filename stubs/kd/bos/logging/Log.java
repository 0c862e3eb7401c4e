// Stand-in for the host platform's log: keeps the lines in LINES for the runner to print.
package kd.bos.logging;

import java.util.ArrayList;
import java.util.List;

public class Log {
    public static final List<String> LINES = new ArrayList<>();
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        LINES.add("log: " + message);
    }

    public void error(String message, Throwable e) {
        LINES.add("log error: " + message + " " + e);
    }

    public void error(Throwable e) {
        error("", e);
    }
}
