/*
 * Fetches a doctor-progress HTML page for the selected zone, turns each open clinic block into a
 * RegisterItem, and groups the items by department for the caller. GetRegisterTableTask chooses
 * the page from ApplicationShare's selectZone and passes an OK response to tcFlow. tcFlow parses
 * the blocks, looks each doctor up in doctorDeptList and then in doctorList, sorts the items by
 * room number, and rebuilds deptList and registerByDept. When done it sets isGetInternetData and
 * sends code 10033 to the context, which must implement GetInternetDataCallBack. Each constructor
 * starts a load at once.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class GetRegisterTable
{
    private Context context;
    private boolean isGetInternetData;

    private ArrayList<RegisterItem> registerList;
    /**
     * Holds labels in display order. A fixed first label groups every item. Departments follow in
     * the order their first item appears after the room sort. A fixed last label comes at the end
     * and has no list in registerByDept.
     */
    private ArrayList<String> deptList;
    /**
     * Maps a department label to its items; deptList's first label maps to every item.
     */
    private HashMap<String, ArrayList<RegisterItem>> registerByDept;
    /**
     * Maps a doctor name to its TeamItem. It is used when the department-plus-doctor key finds
     * nothing.
     */
    private HashMap<String, TeamItem> doctorList;
    /**
     * Keyed by department name joined directly to doctor name, the form that tcFlow looks up.
     */
    private HashMap<String, TeamItem> doctorDeptList;
    /**
     * Holds the handle of the most recent load; each start call replaces it.
     */
    public AsyncTask<Void, Void, Void> getRegisterTable;

    GetInternetDataCallBack parentFunction;

    /**
     * tcFlow reads both doctor maps for every open block. With this constructor they have to be
     * supplied through the two-argument startToGetRegisterData before a load that contains blocks
     * can complete.
     */
    public GetRegisterTable(final Context context)
    {
        super();
        this.setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.registerList = new ArrayList<>();
        this.deptList = new ArrayList<>();
        this.registerByDept = new HashMap<>();
        startToGetRegisterData();
    }

    public GetRegisterTable(final Context context, final HashMap<String, TeamItem> doctorList, final HashMap<String, TeamItem> doctorDeptList)
    {
        super();
        this.setContext(context);
        this.setGetInternetData(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.doctorList = doctorList;
        this.doctorDeptList = doctorDeptList;
        this.registerList = new ArrayList<>();
        this.deptList = new ArrayList<>();
        this.registerByDept = new HashMap<>();
        startToGetRegisterData();
    }

    public void startToGetRegisterData()
    {
        this.getRegisterTable = new GetRegisterTableTask().execute();
    }

    public void startToGetRegisterData(final HashMap<String, TeamItem> doctorList, final HashMap<String, TeamItem> doctorDeptList)
    {
        this.doctorList = doctorList;
        this.doctorDeptList = doctorDeptList;
        this.getRegisterTable = new GetRegisterTableTask().execute();
    }

    /**
     * Maps the current Asia/Taipei clock time to a period: 0 from 06:00 to 13:29, 1 from 13:30 to
     * 17:59, and 2 otherwise. The time is packed as hour * 100 + minute, so 14:05 becomes 1405,
     * which falls in the second range and returns 1.
     */
    public static int getNowHour()
    {
        Calendar nowCal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));
        int hour = 2;
        int[] timeStamp = {600, 1330, 1800};

        int nowTime = nowCal.get(GregorianCalendar.HOUR_OF_DAY);
        nowTime = nowTime * 100 + nowCal.get(GregorianCalendar.MINUTE);

        if (nowTime >= timeStamp[0] && nowTime < timeStamp[1])
        {
            hour = 0;
        }

        if (nowTime >= timeStamp[1] && nowTime < timeStamp[2])
        {
            hour = 1;
        }

        return hour;
    }

    /**
     * Each piece after a base1 div opening is one clinic block, and blocks containing tclose are
     * skipped. A block missing area1, area2, area3 or area4 throws. That ends the whole load in
     * the task's catch, before deptList is rebuilt or the callback is sent.
     */
    private void tcFlow(final String response)
    {
        String[] div4Areas = response.split("<div class=\\\"base1\\\">");
        ArrayList<RegisterItem> lists = new ArrayList<>();
        int nowTime = getNowHour();

        for (int i = 1; i < div4Areas.length; i++)
        {
            if (div4Areas[i].contains("tclose"))
                continue;

            String splitLine = div4Areas[i];

            /* 將 area4 的變體 class 統一為 area4 */
            splitLine = splitLine.replaceAll("area4a","area4");
            splitLine = splitLine.replaceAll("area4 boss","area4");

            RegisterItem item = new RegisterItem();
            String aliveLine = splitLine.split("<div class=\\\"area2\\\">")[1];
            item.setDeptName(aliveLine.split("<")[0]);
            aliveLine = splitLine.split("<div class=\\\"area1\\\">")[1];
            item.setRoom(aliveLine.split("<")[0]);
            aliveLine = splitLine.split("<div class=\\\"area3\\\">")[1];
            item.setDoctor(aliveLine.split("<")[0]);
            Log.d("TAG", "tcFlow: " + item.getDoctor());

            // When areaSts is present, the number is the text after the first closing div that
            // follows area4, with a fixed label put in front. Otherwise it is the text directly
            // inside area4.
            if (splitLine.contains("areaSts"))
            {
                aliveLine = splitLine.split("<div class=\\\"area4\\\">")[1];
                aliveLine = aliveLine.split("\\</div\\>")[1];
                aliveLine = aliveLine.split("\\<")[0];
                item.setNo("過號：" + aliveLine);
            } else
            {
                aliveLine = splitLine.split("<div class=\\\"area4\\\">")[1];
                aliveLine = aliveLine.split("<")[0];
                item.setNo(aliveLine);
            }

            // The replacements above leave area4b unchanged, so its text is read separately as the
            // over-pass value.
            if (splitLine.contains("area4b"))
            {
                aliveLine = splitLine.split("<div class=\\\"area4b\\\">")[1];
                aliveLine = aliveLine.split("<")[0];
                item.setOverPass(aliveLine);
            }

            // Every item gets the same period, from one getNowHour() call per parse.
            item.setTime(nowTime);
            if (splitLine.contains("<div class=\"period\">"))
            {
                aliveLine = splitLine.split("<div class=\\\"period\\\">")[1];
                String timeString = aliveLine.split("<")[0];
                item.setTimeName(timeString);
            } else
            {
                item.setTimeName(" ");
            }
            item.setStatus(2);
            // The lookup falls back from department-plus-doctor to the doctor name alone. With no
            // match in either map, the item gets id '9999' and a fixed default title.
            TeamItem teamItem = doctorDeptList.get(item.getDeptName() + item.getDoctor());
            if (teamItem == null)
            {
                TeamItem teamItemByName = doctorList.get(item.getDoctor());
                if (teamItemByName == null)
                {
                    item.setDoctorIDString("9999");
                    item.setTitle("主治醫師");
                } else
                {
                    item.setDoctorIDString(teamItemByName.getDocID());
                    item.setTitle(teamItemByName.getTitle());
                }
            } else
            {
                item.setDoctorIDString(teamItem.getDocID());
                item.setTitle(teamItem.getTitle());
            }

            /* 過濾特殊的數字 */
            String roomIDString = item.getRoom();
            // The room id text is whatever follows the special-clinic word, if the room text holds
            // it. Otherwise it is whatever follows the department name, if that appears. Otherwise
            // it is the whole room text.
            int pos = item.getRoom().indexOf(item.getDeptName());
            if (item.getRoom().indexOf("特診") > -1)
            {
                // The limit -1 keeps a trailing empty piece, so nothing after the special-clinic
                // word gives "" (room id 999) rather than a missing piece.
                String[] tcArray = item.getRoom().split("特診", -1);
                roomIDString = tcArray[1];
            } else
            {
                if (pos > -1)
                {
                    roomIDString = item.getRoom().substring(pos + item.getDeptName().length());
                }
            }
            // CJK ideographs in U+4E00 to U+9FA5 are removed, and then only the leading digits are
            // kept. Example: '05A' keeps '05', which gives room id 5 and a room label rebuilt from
            // the number 5.
            String roomNo = roomIDString.replaceAll("[\u4E00-\u9FA5]", "");
            int digitCount = roomNo.length();
            char[] charString = roomNo.toCharArray();
            for (int index = 0; index < roomNo.length(); index++)
            {
                if (!Character.isDigit(charString[index]))
                {
                    digitCount = index;
                    break;
                }
            }
            roomNo = roomNo.substring(0, digitCount);
            // Fewer than two leading digits leave the room text as it was and set room id 999.
            // This includes single-digit rooms. Such rooms therefore sort after numbered rooms
            // below 999.
            if (roomNo.length() > 1)
            {
                item.setRoomID(Integer.parseInt(roomNo));
                item.setRoom(String.format("%d診", Integer.parseInt(roomNo)));
            } else
                item.setRoomID(999);

            nslog(roomNo);

            lists.add(item);
        }

        // Sorts by ascending room id. Collections.sort is stable, so equal ids keep their page
        // order.
        Collections.sort(lists, new Comparator<RegisterItem>()
        {
            @Override
            public int compare(RegisterItem o1, RegisterItem o2)
            {
                return o1.getRoomID() - o2.getRoomID();
            }
        });
        // deptList is cleared but registerByDept is not. Each listed department and the first
        // label get a fresh list through put, so items from an earlier load do not carry into
        // them.
        deptList.clear();

        deptList.add("所有科別");
        registerByDept.put("所有科別", new ArrayList<RegisterItem>());
        for (int indexList = 0; indexList < lists.size(); indexList++)
        {
            RegisterItem item = lists.get(indexList);

            registerByDept.get("所有科別").add(item);

            if (item.getDeptName() == null)
                continue;
            Boolean isNewDept = true;
            // A department counts as new the first time it appears in the sorted items, and that
            // sets its place in deptList.
            for (int index = 0; index < deptList.size(); index++)
            {
                if (deptList.get(index).equals(item.getDeptName()))
                    isNewDept = false;
            }
            if (isNewDept)
            {
                deptList.add(item.getDeptName());
                registerByDept.put(item.getDeptName(), new ArrayList<RegisterItem>());
            }
            registerByDept.get(item.getDeptName()).add(item);
        }
        // The fixed last label is added after all departments and has no entry in registerByDept.
        deptList.add("回功能頁");
        setGetInternetData(true);
        // Code 10033 is sent only from here, after a complete parse.
        parentFunction.getMessageFromSubClass(10033);
    }

    //region Setter/Getter

    public void setGetInternetData(boolean getInternetData)
    {
        isGetInternetData = getInternetData;
    }

    public boolean isGetInternetData()
    {
        return isGetInternetData;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public AsyncTask<Void, Void, Void> getGetRegisterTable()
    {
        return getRegisterTable;
    }

    public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable)
    {
        this.getRegisterTable = getRegisterTable;
    }

    public ArrayList<RegisterItem> getRegisterList()
    {
        return registerList;
    }

    public void setRegisterList(ArrayList<RegisterItem> registerList)
    {
        this.registerList = registerList;
    }

    public ArrayList<String> getDeptList()
    {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList)
    {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept()
    {
        return registerByDept;
    }

    public void setRegisterByDept(HashMap<String, ArrayList<RegisterItem>> registerByDept)
    {
        this.registerByDept = registerByDept;
    }

    public GetInternetDataCallBack getParentFunction()
    {
        return parentFunction;
    }

    public void setParentFunction(GetInternetDataCallBack parentFunction)
    {
        this.parentFunction = parentFunction;
    }

    //endregion

    public static String getChinese(final String data)
    {

        String text = data.replaceAll(" ", "");
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < text.length(); index++)
        {
            String matchString = text.substring(index, index + 1);
            boolean isChinese = matchString.matches("[\\u4E00-\\u9FA5]+");
            if (!isChinese)
                break;
            buffer.append(matchString);
        }
        return buffer.toString();
    }

    public void nslog(final String message)
    {
        if (message != null) Log.d(getClass().getSimpleName(), message);
    }

    private class GetRegisterTableTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Zone 0 and zone 1 each fetch their own progress page. Any other zone, a non-OK
                // response or an exception ends the task with no callback and leaves
                // isGetInternetData as it was.
                if (ApplicationShare.getCommonList().getSelectZone() == 0)
                {
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString("https://reg-server.example/main/webreg/doctor_progress_main");
                    taskParams.setTag(101);
                    final TaskReturn taskReturn = NetworkHelper.get(taskParams);

                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // region TG flow
                        final String response = taskReturn.getResponseMessage();
                        tcFlow(response);

                    }
                    // endregion
                } else if (ApplicationShare.getCommonList().getSelectZone() == 1)
                {
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString("https://reg-server.example/branch/webreg/doctor_progress_branch");
                    HashMap<String, String> map = new HashMap<>();
                    taskParams.setTag(101);

                    final TaskReturn taskReturn = NetworkHelper.get(taskParams);

                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // region tg flow
                        final String response = taskReturn.getResponseMessage();
                        tcFlow(response);

                    }
                    // endregion
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }
}
