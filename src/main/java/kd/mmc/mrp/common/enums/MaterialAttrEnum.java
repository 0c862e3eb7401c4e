/*
 * Maps each material attribute constant to its stored code, read through getValue.
 */
package kd.mmc.mrp.common.enums;

/**
 * 物料属性
 */
public enum MaterialAttrEnum {
    /** 内协件 */
    COLLABORATIVEPART("10040");

    private final String value;

    MaterialAttrEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
