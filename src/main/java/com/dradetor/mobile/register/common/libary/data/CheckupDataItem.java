package com.dradetor.mobile.register.common.libary.data;

/**
 * One column of a checkup report record. index is the column position, or 999 for the "報告值"
 * of an abnormal record. An item with nothing set separates records in a group list.
 */
public class CheckupDataItem {
    private int index;
    private String name;
    private String value;

    public CheckupDataItem() {

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
