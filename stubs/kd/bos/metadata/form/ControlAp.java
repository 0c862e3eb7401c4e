// Stand-in for the host platform: the layout of one control: its id and key.
package kd.bos.metadata.form;

public class ControlAp<T> {
    private final String id;
    private final String key;

    public ControlAp(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
