// Stand-in for the sister application's inventory level: one msplan_invlevel record and its rows.
package kd.mpscmm.msplan.business.inventory;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvLevel {
    private final DynamicObject level;

    /** The level as stored; the stand-in keeps no history, so the date changes nothing. */
    public InvLevel(Object id, Date date) {
        level = BusinessDataServiceHelper.loadSingle(id, "msplan_invlevel");
    }

    /** The row of the org and material, or null. */
    public InvLevelEntry getEntry(Long org, Long material) {
        for (DynamicObject row : level.getDynamicObjectCollection("entryentity")) {
            if (org != null && row.getLong("org") == org && row.getLong("material_id") == material) {
                return new InvLevelEntry(row);
            }
        }
        return null;
    }
}
