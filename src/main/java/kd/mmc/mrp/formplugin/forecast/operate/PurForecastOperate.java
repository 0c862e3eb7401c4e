/*
 * Publishes or withdraws purchase-forecast entries chosen by entry id. It loads the bills that
 * hold them, switches each entry's published flag, stamps it with the publisher and modifier
 * values from pram, and collects one error per refused entry. The changed bills come back inside
 * the result, and this method saves nothing.
 */
package kd.mmc.mrp.formplugin.forecast.operate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mrp.common.result.PurForecastOperationPram;
import kd.mmc.mrp.common.result.PurForecastOperationResult;

/**
 * 采购预测发布、取消发布
 */
public class PurForecastOperate {

    /**
     * Marks the given entries published (release) or unpublished (any other key); an entry already
     * in that state is refused with an error naming its material number.
     */
    public static PurForecastOperationResult execute(String opKey, Map<Object, String> billnoMap, List<Object> ids,
                                                     PurForecastOperationPram pram) {
        // Any other key, such as "cancel", means withdraw.
        boolean isRelease = "release".equals(opKey);
        OperationResult result = new OperationResult();
        // Each loaded bill may hold entries that are not in ids; the loop below skips them.
        DynamicObject[] bills = BusinessDataServiceHelper.load("mrp_pur_fctdata", "entryentity",
                new QFilter("entryentity.id", "in", ids).toArray());
        for (DynamicObject bill : bills) {
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                Object id = entry.getPkValue();
                if (!ids.contains(id)) {
                    continue;
                }
                // True when the entry is already in the target state. Release refuses an entry
                // holding "1"; cancel refuses an entry holding any other value, null included.
                if ("1".equals(entry.getString("ispublished")) == isRelease) {
                    // The number shown comes from billnoMap by entry id, so an id missing there
                    // prints as "null".
                    result.getAllErrorInfo().add(String.format(isRelease
                            ? ResManager.loadKDString("物料[%s]已发布。", "PurForecastOperate_0", "mmc-mrp-formplugin")
                            : ResManager.loadKDString("物料[%s]未发布。", "PurForecastOperate_1", "mmc-mrp-formplugin"),
                            billnoMap.get(id)));
                    continue;
                }
                // Cancel stamps the same publisher and publish time as release does.
                entry.set("ispublished", isRelease ? "1" : "0");
                entry.set("publisher", pram.getPublisher());
                entry.set("publish_time", pram.getPublishDateTime());
                entry.set("lastmodifier", pram.getModifier());
                entry.set("lastdatetime", pram.getModifyDateTime());
                result.getSuccessPkIds().add(id);
            }
        }
        // One refused entry marks the whole call failed, but the other entries stay changed and
        // listed. For example, ids 2001, 2002 and 2003, with 2003 already released, give success
        // false with two success ids.
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        return new PurForecastOperationResult(result, Arrays.asList(bills));
    }
}
