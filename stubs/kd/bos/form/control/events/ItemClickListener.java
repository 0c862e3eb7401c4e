// Stand-in for the host platform: receives the item clicks of a toolbar.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
