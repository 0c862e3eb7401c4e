// Stand-in for the purchase application's forecast service: takes released or withdrawn forecast entries.
package purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class PurForecastService {
    /** Each id is taken when its forecast entry exists; key -1 says whether all were. */
    public static Map<Long, Boolean> accept(List<Object> ids) {
        Map<Long, Boolean> result = new HashMap<>();
        boolean all = true;
        for (Object id : ids) {
            boolean found = DB.query(null, "SELECT 1 FROM t_mrp_pur_fctentry WHERE fentryid = ?",
                    new Object[]{id}, rs -> rs.next());
            result.put((Long) id, found);
            all &= found;
        }
        result.put(-1L, all);
        return result;
    }
}
