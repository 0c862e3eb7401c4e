// Stand-in for the host platform: the grid of an entry: selected rows, column properties, hyperlink listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final Map<String, Object> columnProperties = new LinkedHashMap<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /**
     * focusRow is ignored in this stub, whereas the platform also moves the grid's focus to that
     * row.
     */
    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows.clone();
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    public Map<String, Object> getColumnProperties() {
        return columnProperties;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperListeners() {
        return hyperListeners;
    }
}
