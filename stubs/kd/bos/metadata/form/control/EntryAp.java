// Stand-in for the host platform: the layout of an entry grid: its columns.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<Object> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public EntryAp(String id, String key) {
        super(id, key);
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
