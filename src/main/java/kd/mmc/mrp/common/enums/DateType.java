package kd.mmc.mrp.common.enums;

/**
 * 时段单位：日、周、月
 */
public enum DateType {
    DAY("A"), WEEK("B"), MONTH("C");

    private final String value;

    DateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The unit stored under this value, or null for an empty or unknown value. */
    public static DateType fromValue(String value) {
        for (DateType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
