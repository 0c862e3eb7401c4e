// Stand-in for the host platform: an entry row about to be deleted.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforeDeleteRowEventArgs extends EventObject {
    public BeforeDeleteRowEventArgs(Object source) {
        super(source);
    }
}
