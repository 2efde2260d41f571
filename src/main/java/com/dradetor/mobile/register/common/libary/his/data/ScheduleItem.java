package com.dradetor.mobile.register.common.libary.his.data;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Locale;

/**
 * One clinic session of schedulesAPI. Field names are the server's JSON keys: sDate is
 * "yyyy-MM-dd", sShift "1".."3", sQuota the places left (0 or less is full) and sDC "N" for a
 * session that is held.
 */
public class ScheduleItem {
    private String sHcode;
    private String sDate;
    private String sShift;
    private String sDcode;
    private String sDCname;
    private String sRoomCode;
    private String sRoomCname;
    private String sDocCode;
    private String sDocCname;
    private int sQuota;
    private String sDC;

    /**
     * Confirmation text for booking this session, e.g. "院區：本院\n日期：民國113年3月5日\n
     * 時段：上午\n..." followed by the latest number regNo and the question. A date or shift the
     * server sends in another form is shown as sent.
     */
    public String getBookingMsg(String hospitalCname, int regNo) {
        String dateString = sDate;
        String shiftString = sShift;
        try {
            String[] components = sDate.split("-");
            dateString = String.format(Locale.TAIWAN, "民國%d年%d月%d日",
                    Integer.parseInt(components[0]) - 1911,
                    Integer.parseInt(components[1]),
                    Integer.parseInt(components[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            shiftString = CommandPool.timeList[Integer.parseInt(sShift) - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("院區：").append(hospitalCname).append("\n");
        sb.append("日期：").append(dateString).append("\n");
        sb.append("時段：").append(shiftString).append("\n");
        sb.append("科別：").append(sDCname).append("\n");
        sb.append("診間：").append(sRoomCname).append("\n");
        sb.append("醫師：").append(sDocCname).append("\n");
        sb.append("目前最新診號：").append(regNo).append("\n");
        sb.append("請問是否確定掛號？");
        return sb.toString();
    }

    public String getsHcode() {
        return sHcode;
    }

    public String getsDate() {
        return sDate;
    }

    public String getsShift() {
        return sShift;
    }

    public String getsDcode() {
        return sDcode;
    }

    public String getsDCname() {
        return sDCname;
    }

    public String getsRoomCode() {
        return sRoomCode;
    }

    public String getsRoomCname() {
        return sRoomCname;
    }

    public String getsDocCode() {
        return sDocCode;
    }

    public String getsDocCname() {
        return sDocCname;
    }

    public int getsQuota() {
        return sQuota;
    }

    public String getsDC() {
        return sDC;
    }
}
