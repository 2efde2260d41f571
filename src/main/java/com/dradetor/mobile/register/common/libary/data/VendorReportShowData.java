/*
 * Plain holder that pairs an int type with either a report form item or a photo path string.
 * Nothing ties the type to which field is set.
 */
package com.dradetor.mobile.register.common.libary.data;

public class VendorReportShowData {
    /**
     * A new object has type 0, which equals the report form constant.
     */
    public final static int VendorReportShowDataTypeReportForm = 0;
    public final static int VendorReportShowDataTypePhoto = 1;

    private int type;
    private VendorReportFormItem reportFormItem;
    private String photoPath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VendorReportFormItem getReportFormItem() {
        return reportFormItem;
    }

    public void setReportFormItem(VendorReportFormItem reportFormItem) {
        this.reportFormItem = reportFormItem;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String filePath) {
        this.photoPath = filePath;
    }
}
