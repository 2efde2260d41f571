/*
 * Downloads a comma-separated doctor list, keeps a copy in app storage, and indexes it by doctor
 * name, by department and by department order. startToGetTeamList asks the ApplicationShare to
 * read the stored memo file, then runs GetTeamListTable. On an OK response the task saves the raw
 * text through saveIt, rebuilds docList, docListByDept, deptList and deptOrder, and sets
 * isGetInternetData. The caller is sent code 10194 only when the load was started with isBack
 * true. Failures are only logged.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.ApplicationShare;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GetMemoList
{
    private ArrayList<String> deptList;
    /**
     * Keyed by getDeptAndName(). Unlike the other collections it is never cleared, so entries from
     * earlier loads stay and a matching key is overwritten.
     */
    private final HashMap<String, TeamItem> docWithDept;
    /**
     * Maps a department name to its doctors in file order. Its keys are the same names that
     * deptList holds in first-seen order.
     */
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    /**
     * Maps a doctor name to its item; a repeated name keeps the later line.
     */
    private HashMap<String, TeamItem> docList;
    /**
     * Holds one entry per department, sorted after each load by group id * 1000 + dept id.
     */
    private ArrayList<DeptItem> deptOrder;
    /**
     * Set to false while a load's rows are being rebuilt and to true once parsing finishes. A
     * non-OK load leaves it unchanged, and an exception during parsing leaves it false.
     */
    private boolean isGetInternetData;
    /**
     * Set on each startToGetTeamList call. Only when it is true does a finished load send code
     * 10194.
     */
    private boolean isBack;
    private final ApplicationShare share;
    private Context context;
    GetInternetDataCallBack parentFunction;

    public GetMemoList(final Context context)
    {
        super();
        this.setContext(context);
        // The context's application object must be an ApplicationShare, and the context itself
        // must implement GetInternetDataCallBack, or these casts throw.
        this.share = (ApplicationShare) context.getApplicationContext();
        this.parentFunction = (GetInternetDataCallBack) context;

        this.deptList = new ArrayList<>();
        this.docListByDept = new HashMap<>();
        this.docList = new HashMap<>();
        this.docWithDept = new HashMap<>();
        this.deptOrder = new ArrayList<>();

        this.setGetInternetData(false);
    }

    public void startToGetTeamList(final boolean isBack)
    {
        this.isBack = isBack;

        // The stored copy is read before the download starts, so it is read even if the download
        // later fails.
        this.share.readMemoFile();
        new GetTeamListTable().execute();
    }

    /**
     * Overwrites the memo file with content, then has the ApplicationShare read it again. The path
     * is getFilesDir() joined directly to getMemoString(). An IOException is printed, and the
     * reread is then skipped.
     */
    public void saveIt(final String content)
    {
        try
        {
            final String savePath = this.context.getFilesDir() + ApplicationShare.getCommonList().getMemoString();
            final File file = new File(savePath);
            try (FileWriter fileWriter = new FileWriter(file))
            {
                fileWriter.append(content);
                fileWriter.flush();
            }
            this.nslog("Save it");
            this.share.readMemoFile();
        } catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    public void nslog(final String message)
    {
        if (message != null)
            Log.d(getClass().getSimpleName(), message);
    }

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

    public ArrayList<String> getDeptList()
    {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList)
    {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<TeamItem>> getDocListByDept()
    {
        return docListByDept;
    }

    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept)
    {
        this.docListByDept = docListByDept;
    }

    public HashMap<String, TeamItem> getDocList()
    {
        return docList;
    }

    public void setDocList(HashMap<String, TeamItem> docList)
    {
        this.docList = docList;
    }

    public ArrayList<DeptItem> getDeptOrder()
    {
        return deptOrder;
    }

    public void setDeptOrder(ArrayList<DeptItem> deptOrder)
    {
        this.deptOrder = deptOrder;
    }

    private class GetTeamListTable extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().getMemoUrl());
            taskParams.setTag(101);

            try
            {
                final TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // An exception in the parsing below leaves this false, with the collections
                    // only partly filled.
                    isGetInternetData = false;

                    // region get docList
                    boolean isGetStart = false;

                    final String data = taskReturn.getResponseMessage();
                    // The raw text is saved before parsing, so even a response that later fails to
                    // parse replaces the stored file.
                    saveIt(data);
                    // Cleared here, not when the load starts, so a reload started while an
                    // earlier load is still running does not list its rows twice.
                    deptList.clear();
                    docListByDept.clear();
                    docList.clear();
                    deptOrder.clear();
                    String[] detailList = data.split("\n");
                    for (final String aDetailList : detailList)
                    {
                        // The marker line itself is skipped, and every later line is treated as a
                        // record.
                        if (aDetailList.indexOf("teamlist") > -1)
                        {
                            isGetStart = true;
                            continue;
                        }

                        if (isGetStart)
                        {
                            nslog(aDetailList);
                            // Field layout: 0 doctor id, 1 picture id, 2 group id, 3 name, 4
                            // title, 6 dept id, 7 dept, 8 experience, 9 education, 10 speciality.
                            // Trailing empty fields are dropped by split, so a line with fewer
                            // than eight fields (a blank one, say) is skipped.
                            String[] splitList = aDetailList.split(",");
                            if (splitList.length < 8)
                                continue;
                            TeamItem item = new TeamItem();
                            item.setDocID(splitList[0]);
                            item.setPictureID(splitList[1]);
                            item.setDocName(splitList[3]);
                            item.setTitle(splitList[4]);
                            item.setDeptName(splitList[7]);
                            // The optional trailing fields default to empty strings when the line
                            // is too short to hold them.
                            if (splitList.length > 9)
                                item.setEducation(splitList[9]);
                            else
                                item.setEducation("");
                            if (splitList.length > 8)
                                item.setExperience(splitList[8]);
                            else
                                item.setExperience("");
                            if (splitList.length > 10)
                                item.setSpeciality(splitList[10]);
                            else
                                item.setSpeciality("");

                            docList.put(item.getDocName(), item);
                            docWithDept.put(item.getDeptAndName(), item);
                            ArrayList<TeamItem> teamItems = docListByDept.get(item.getDeptName());
                            // The first doctor of a department creates its list, its deptList
                            // entry and its DeptItem. Later doctors only join the list, so a
                            // department's dept and group ids come from its first line.
                            if (teamItems == null)
                            {
                                ArrayList<TeamItem> newTeamItems = new ArrayList<>();
                                newTeamItems.add(item);
                                docListByDept.put(item.getDeptName(), newTeamItems);
                                deptList.add(item.getDeptName());

                                DeptItem deptItem = new DeptItem();
                                // A non-numeric id field throws here and abandons the load with no
                                // callback.
                                deptItem.setDeptID(Integer.parseInt(splitList[6]));
                                deptItem.setGroupID(Integer.parseInt(splitList[2]));
                                // Example: group 2 and dept 15 give index 2015. Group therefore
                                // decides the order first, as long as dept ids stay below 1000.
                                deptItem.setIndex(deptItem.getGroupID() * 1000 + deptItem.getDeptID());
                                deptItem.setName(item.getDeptName());
                                deptOrder.add(deptItem);
                            } else
                                teamItems.add(item);
                        }
                    }
                    Collections.sort(deptOrder, new Comparator<DeptItem>()
                    {
                        @Override
                        public int compare(final DeptItem o1, final DeptItem o2)
                        {
                            // Sorts ascending by index. Collections.sort is stable, so equal
                            // indexes keep first-seen order.
                            return o1.getIndex() - o2.getIndex();
                        }
                    });

                    // endregion

                    isGetInternetData = true;
                    if (isBack)
                        parentFunction.getMessageFromSubClass(10194);
                }
            } catch (Exception e)
            {
                // Exceptions are only logged; no failure code goes to parentFunction.
                nslog(e.getLocalizedMessage());
            }
            return null;
        }
    }
}
