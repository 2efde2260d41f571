/*
 * Scrapes a bus information page, read as Big5, into a MapList and hands it to the owning context
 * through GetInternetDataCallBack bundles. Creating the object starts the list load at once.
 * StartGetMapListData fills the title, the times, the timetable rows and the bus entries of the
 * shared mapList in place. startGetMapBusList then takes one bus entry's URL from that list,
 * fetches that bus page and passes back a raw HTML fragment. Both tasks report a non-OK response
 * with an empty body as code 102121, and any exception as 102122.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.MapBusItem;
import com.dradetor.mobile.register.common.libary.data.MapDetailItem;
import com.dradetor.mobile.register.common.libary.data.MapList;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GetMapList
{
    private final Context context;

    private boolean isGetMapList;
    /**
     * Created once in the constructor with empty lists. The list task clears and refills those
     * lists in place rather than replacing them.
     */
    private MapList mapList;
    /**
     * A zero-based position in mapList's bus items. startGetMapBusList stores it, and the bus task
     * reads it when it runs.
     */
    private int index;

    private String detalUrlString;

    GetInternetDataCallBack parentFunction;

    public GetMapList(final Context context)
    {
        super();
        this.context = context;
        this.isGetMapList = false;
        // The context must implement GetInternetDataCallBack, or this cast throws
        // ClassCastException before any load starts.
        this.parentFunction = (GetInternetDataCallBack) context;
        this.mapList = new MapList();
        this.mapList.setBusItems(new ArrayList<MapBusItem>());
        this.mapList.setLineItems(new ArrayList<MapDetailItem>());
        // The first list load starts from the constructor, so no separate start call is needed.
        startGetMapList();
    }

    public void startGetMapList()
    {
        new StartGetMapListData().execute();
    }

    /**
     * Needs a finished list load first, since index picks a URL from getBusItems(), which stays
     * empty until the list task fills it.
     */
    public void startGetMapBusList(final int index)
    {
        this.index = index;
        new StartGetMapBusListData().execute();
    }

    /**
     * Returns the text between the first '>' and the next '<', with newlines, tabs and edge spaces
     * removed. Example: ' align="c">\n\t12\t</' gives '\n\t12\t', then '12'. A cell whose text
     * holds a nested tag keeps only the part before that tag. Input without '>' throws, and the
     * calling task reports that as 102122.
     */
    public String parseBus(String str)
    {
        str = str.split("\\>")[1];
        str = str.split("\\<")[0];
        str = str.replaceAll("\n", "");
        str = str.replaceAll("\t", "");
        str = str.trim();
        return str;
    }

    public void nslog(final String message)
    {
        if (message != null)
            Log.d(getClass().getSimpleName(), message);
    }

    //region set/get

    public GetInternetDataCallBack getParentFunction()
    {
        return parentFunction;
    }

    public void setParentFunction(GetInternetDataCallBack parentFunction)
    {
        this.parentFunction = parentFunction;
    }

    public MapList getMapList()
    {
        return mapList;
    }

    public void setMapList(MapList mapList)
    {
        this.mapList = mapList;
    }

    public String getDetalUrlString()
    {
        return detalUrlString;
    }

    public void setDetalUrlString(String detalUrlString)
    {
        this.detalUrlString = detalUrlString;
    }

    public boolean isGetMapList()
    {
        return isGetMapList;
    }

    public void setGetMapList(boolean getMapList)
    {
        isGetMapList = getMapList;
    }
    //endregion

    private class StartGetMapListData extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://bus-site.example/bus/index.php?ac=BusXml");
            taskParams.setCharsetString("big5");
            taskParams.setTag(101);

            try
            {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                // Only a non-OK code together with an empty body is reported as 102121. Any other
                // response, including a non-OK one with a body, goes to the parser, where a
                // missing marker throws and ends in the catch.
                if (taskReturn.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        taskReturn.getResponseMessage().equals(""))
                    parentFunction.getMessageFromSubClass(102121);
                else
                {
                    String response = taskReturn.getResponseMessage();
                    // The title is the text after the time-area marker up to the first closing p
                    // tag. Newlines, tabs and every tag are removed; the regex matches '<', one or
                    // more non-'>' characters, then '>'.
                    String title = response.split("at-main-bus-time-area\"\\>")[1];
                    title = title.split("\\</p\\>")[0];
                    title = title.replaceAll("\n", "");
                    title = title.replaceAll("\t", "");
                    title = title.replaceAll("<{1}[^>]{1,}>{1}", "");
                    title = title.trim();

                    mapList.setTitle(title);

                    // The times text is the content of the first span inside the time block, cut
                    // at that block's first closing div.
                    String times = response.split("at-main-bus-time\"\\>")[1];
                    times = times.split("\\</div\\>")[0];
                    times = times.split("\\<span\\>")[1];
                    times = times.split("\\</span\\>")[0];
                    times = times.replaceAll("\n", "");
                    times = times.replaceAll("\t", "");
                    times = times.replaceAll("<{1}[^>]{1,}>{1}", "");
                    times = times.trim();

                    mapList.setTimes(times);

                    /* 讀取巴士表 */
                    mapList.getLineItems().clear();
                    // Only the text from the timetable marker to its first closing div is read.
                    // Each piece after a tbody opening yields its first row only, split into cells
                    // on '<td'.
                    String busList = response.split("at-bus-timtable")[1];
                    busList = busList.split("\\</div\\>")[0];
                    String[] busSave = busList.split("\\<tbody\\>");
                    for (int i = 1; i < busSave.length; i++)
                    {
                        String[] busDetail = busSave[i].split("\\</tr\\>")[0].split("<td");
                        // Four cells make five pieces, because the first piece is the text before
                        // the first cell. So rows with fewer cells are dropped, and pieces 1 to 4
                        // are car number, name, line and time.
                        if (busDetail.length > 4)
                        {
                            MapDetailItem mapDetailItem = new MapDetailItem();
                            String no = parseBus(busDetail[1]);
                            String name = parseBus(busDetail[2]);
                            String line = parseBus(busDetail[3]);
                            String time = parseBus(busDetail[4]);

                            mapDetailItem.setCarNo(no);
                            mapDetailItem.setName(name);
                            mapDetailItem.setLine(line);
                            mapDetailItem.setTime(time);

                            mapList.getLineItems().add(mapDetailItem);
                        }
                    }
                    mapList.getBusItems().clear();
                    // Every occurrence of the bus link prefix starts one bus entry. The piece
                    // after it, cut at the next closing td, holds the path up to the first quote
                    // and the name in its alt attribute.
                    String[] queryBusPath = response.split("http://bus-site.example/bus");
                    for (int i = 1; i < queryBusPath.length; i++)
                    {
                        String temp = queryBusPath[i].split("\\</td\\>")[0];
                        MapBusItem busItem = new MapBusItem();
                        // The index here is one-based (the first entry gets 1), while
                        // startGetMapBusList expects a zero-based list position.
                        busItem.setIndex(i);
                        String busName = temp.split("alt=\"")[1];
                        busName = busName.split("\"")[0];
                        busItem.setName(busName);
                        String busButtonUrl = temp.split("\"")[0];
                        // The path is joined back onto the https form of the same prefix.
                        busButtonUrl = String.format("https://bus-site.example/bus%s", busButtonUrl);
                        busItem.setUrl(busButtonUrl);
                        mapList.getBusItems().add(busItem);
                    }

                    Bundle bundle = new Bundle();
                    // Flag 10213 marks a bundle that carries the MapList under 'new Map list'. The
                    // bus task uses the same key for a String, with flag 10223.
                    bundle.putInt("Intent.Flag", 10213);
                    bundle.putParcelable("new Map list", mapList);

                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }
            } catch (Exception e)
            {
                // Any exception is logged and reported as 102122 with no bundle. This includes a
                // split that finds no marker and then indexes past the array.
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(102122);
            }
            return null;
        }
    }

    private class StartGetMapBusListData extends AsyncTask<Void, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(mapList.getBusItems().get(index).getUrl());
            taskParams.setCharsetString("big5");
            taskParams.setTag(101);

            try
            {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() != HttpURLConnection.HTTP_OK &&
                        taskReturn.getResponseMessage().equals(""))
                    parentFunction.getMessageFromSubClass(102121);
                else
                {
                    String response, detail;
                    response = taskReturn.getResponseMessage();
                    // The detail is the raw HTML after the first col-lg-9 div up to its first
                    // closing span, passed on unparsed.
                    response = response.split("\\<div class=\"col-lg-9\"\\>")[1];
                    detail = response.split("\\</span\\>")[0];
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag", 10223);
                    bundle.putString("new Map list", detail);

                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }
            } catch (Exception e)
            {
                nslog(e.getMessage());
                parentFunction.getMessageFromSubClass(102122);
            }
            return null;
        }
    }
}
