package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One informationAPI record. Field names are the server's JSON keys: iType names the notice
 * ("Creg", "Cinfo", ...), iContent is its HTML, apiStatus "Y" means it is shown.
 */
public class InformationItem {
    private String iType;
    private String iContent;
    private String apiStatus;

    public String getiType() {
        return iType;
    }

    public String getiContent() {
        return iContent;
    }

    public void setiContent(String iContent) {
        this.iContent = iContent;
    }

    public String getApiStatus() {
        return apiStatus;
    }
}
