package kd.mmc.mrp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 预测数据类型：系统输出、发布数量
 */
public enum DataType {
    SYSOUTPUT("A", "系统输出", "DataType_0"), PUBLISHQTY("B", "发布数量", "DataType_1");

    private final String value;
    private final String name;
    private final String resourceId;

    DataType(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "mmc-mrp-common");
    }

    /** The type whose shown name is the given text, as an import file writes it; else null. */
    public static DataType fromName(String name) {
        for (DataType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
