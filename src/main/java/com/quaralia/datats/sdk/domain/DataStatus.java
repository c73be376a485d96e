/*
 * Enum of data levels, each constant carrying a fixed integer code read through getValue;
 * SERIOUS_ERROR has 3.
 */
package com.quaralia.datats.sdk.domain;

/**
 * 数据级别
 */
public enum DataStatus {

    /**
     * 严重错误
     */
    SERIOUS_ERROR(3);

    private final int value;

    DataStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
