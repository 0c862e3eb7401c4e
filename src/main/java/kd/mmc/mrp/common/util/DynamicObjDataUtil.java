package kd.mmc.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Null-safe reads of model and object values.
 */
public class DynamicObjDataUtil {

    /** The reference object held by a header field of the model, or null. */
    public static DynamicObject getDataModelDynamicObjectData(IDataModel model, String key) {
        Object value = model.getValue(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The reference object held by a field of the object, or null; a null object gives null. */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject object, String key) {
        Object value = object == null ? null : object.get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public static boolean getDynamicObjectBooleanData(DynamicObject object, String key) {
        return object != null && object.getBoolean(key);
    }

    public static String getDynamicObjectStringData(DynamicObject object, String key) {
        return object == null ? null : object.getString(key);
    }

    /** The numeric primary key of the object; a null object or a key that is no number gives 0. */
    public static Long getDynamicObjectPK(DynamicObject object) {
        Object pk = object == null ? null : object.getPkValue();
        return pk instanceof Number ? ((Number) pk).longValue() : 0L;
    }
}
