// Stand-in for the sister application's inventory level row (operator, plantag).
package kd.mpscmm.msplan.business.inventory;

import kd.bos.dataentity.entity.DynamicObject;

public class InvLevelEntry {
    private final DynamicObject entry;

    public InvLevelEntry(DynamicObject entry) {
        this.entry = entry;
    }

    public DynamicObject getEntry() {
        return entry;
    }
}
