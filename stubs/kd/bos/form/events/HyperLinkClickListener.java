// Stand-in for the host platform: called when a hyperlink cell of a grid is clicked.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
