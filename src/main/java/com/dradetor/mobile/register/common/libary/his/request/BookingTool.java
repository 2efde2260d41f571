/*
 * Runs four booking operations against the booking host: make a booking, list a patient's
 * bookings, cancel one, and look up a registration number for a schedule slot. Each runs on its
 * own new thread. In every operation a fresh HospitalReqItem is given to GetToken. Inside the
 * token callback the request is built from the token plus that item's key and timestamp, then sent
 * and parsed. A helper for that operation then posts the result to the main looper. The caller
 * hears back through the one BookingToolCallback method that matches the operation it started.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.HISConst;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegCancelBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class BookingTool {

    /**
     * Each of the four public methods returns immediately and starts a new thread. Nothing is
     * shared between calls, so several can run at once.
     */
    public static void booking(RegPatientItem regPatientItem, ScheduleItem scheduleItem, BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bookingRequest(regPatientItem, scheduleItem, callback);
            }
        }).start();
    }

    public static void queryBooking(RegPatientItem regPatientItem, BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryBookingRequest(regPatientItem, callback);
            }
        }).start();
    }

    public static void cancelBooking(RegPatientItem regPatientItem, RegQueryBookingItem regQueryBookingItem, BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cancelBookingRequest(regPatientItem, regQueryBookingItem, callback);
            }
        }).start();
    }

    public static void queryRegNo(ScheduleItem scheduleItem, BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryRegNoRequest(scheduleItem, callback);
            }
        }).start();
    }

    // hisregAPI
    private static void bookingRequest(final RegPatientItem regPatientItem, final ScheduleItem scheduleItem, final BookingToolCallback callback) {
        // Read for Key and DT after GetToken has used it, so the token and the body come from the
        // same request object.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    // Token failure reports false with a null item. A non-200 status or an
                    // exception before parsing reports false with the empty RegBookingItem created
                    // below.
                    bookingRequestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                RegBookingItem item = new RegBookingItem();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI",
                            HISConst.getInstance().getBookingHostUrl());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Map<String, Object> dataMap = new HashMap<>();
                    // Hcode comes from the schedule rather than the patient, as does all the slot
                    // data; identity and contact fields come from regPatientItem.
                    dataMap.put("Hcode", scheduleItem.getsHcode());
                    dataMap.put("IDtype", regPatientItem.getIDtype());
                    dataMap.put("IDno", regPatientItem.getIDno());
                    dataMap.put("Birth", regPatientItem.getBirth());
                    dataMap.put("VisitDate", scheduleItem.getsDate());
                    dataMap.put("ShiftNo", scheduleItem.getsShift());
                    dataMap.put("DeptCode", scheduleItem.getsDcode());
                    dataMap.put("RoomCode", scheduleItem.getsRoomCode());
                    dataMap.put("DocCode", scheduleItem.getsDocCode());
                    dataMap.put("PtName", regPatientItem.getPtName());
                    dataMap.put("PtSex", regPatientItem.getPtSex());
                    dataMap.put("PtPhone", regPatientItem.getPtPhone());
                    dataMap.put("PtMobile", regPatientItem.getPtMobile());
                    dataMap.put("RegAddr", regPatientItem.getRegAddr());
                    dataMap.put("ConAddr", regPatientItem.getConAddr());
                    dataMap.put("ConName", regPatientItem.getConName());
                    dataMap.put("ConPhone", regPatientItem.getConPhone());
                    dataMap.put("ConRelation", regPatientItem.getConRelation());
                    dataMap.put("Token", token);
                    dataMap.put("Key", hospitalReqItem.getEncKey());
                    dataMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String json = gson.toJson(dataMap);

                    TaskReturn taskReturn = NetworkHelper.post(taskParams, json, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String responseString = taskReturn.getResponseMessage();
                        try {
                            // The first attempt parses the raw body as a JSON array of
                            // RegBookingItem and keeps its first element.
                            item = parseBookingResult(responseString);
                        } catch (Exception parseException) {
                            try {
                                // Only when the plain parse throws is the dRegCdesc text
                                // re-escaped and parsed once more. That text ends where
                                // ,"dRegEdesc": begins.
                                String sanitizedResponse = repairHtmlQuotesInField(
                                        responseString,
                                        "dRegCdesc",
                                        "dRegEdesc");
                                item = parseBookingResult(sanitizedResponse);
                            } catch (Exception sanitizeException) {
                                sanitizeException.printStackTrace();
                                // If the text is still unparseable, the item is null but the call
                                // still reports success, because requestSuccessful depends only on the
                                // HTTP 200. An empty array also gives a null item, so callers must
                                // handle a successful result with a null item.
                                item = null;
                            }
                        }
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    bookingRequestCallback(callback, requestSuccessful, item);
                }
            }
        });
    }

    /**
     * Re-escapes stray quotes inside the string value of currentFieldName. The value is taken to
     * end at the quote just before the first ,"followingFieldName": that follows it. Only the
     * first occurrence of the field is handled. Null or empty input, a missing field, or a missing
     * following field all return the input unchanged. Example: in "dRegCdesc":"<b
     * class="x">","dRegEdesc": the content <b class="x"> becomes <b class=\"x\">, and the closing
     * quote before the comma is kept.
     */
    private static String repairHtmlQuotesInField(String json, String currentFieldName, String followingFieldName) {
        if (json == null || json.isEmpty()) {
            return json;
        }

        // The start marker ends at the value's opening quote. So the field must hold a string with
        // no space after the colon, or it is not matched and the input is returned as is.
        String startMarker = "\"" + currentFieldName + "\":\"";
        String endMarker = ",\"" + followingFieldName + "\":";
        int startIndex = json.indexOf(startMarker);
        if (startIndex < 0) {
            return json;
        }

        int contentStart = startIndex + startMarker.length();
        int contentEnd = json.indexOf(endMarker, contentStart);
        // indexOf gives -1 when the marker is absent. Any hit lies at or after contentStart, which
        // is at least 1, so this check only catches the following field not being found.
        if (contentEnd < 1) {
            return json;
        }

        // The field value may contain raw quotes. Re-escape only the content of that field
        // without changing the surrounding JSON structure.
        int fieldEndQuoteIndex = contentEnd - 1;
        // The character just before the comma is taken to be the value's closing quote. It is left
        // out of the content here and put back by the last substring below.
        String rawFieldContent = json.substring(contentStart, fieldEndQuoteIndex);
        String sanitizedFieldContent = escapeUnescapedQuotes(rawFieldContent);

        // Joins the prefix up to the opening quote, the repaired content, and the rest from the
        // closing quote on, so only the field's inner text changes.
        return json.substring(0, contentStart)
                + sanitizedFieldContent
                + json.substring(fieldEndQuoteIndex);
    }

    /**
     * Expects the whole body to be a JSON array. A null or empty list gives null, and a syntax
     * error is thrown to the caller, which then tries the fallback.
     */
    private static RegBookingItem parseBookingResult(String responseString) {
        Type itemType = new TypeToken<List<RegBookingItem>>() {
        }.getType();
        Gson gson = new Gson();
        List<RegBookingItem> itemList = gson.fromJson(responseString, itemType);
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }
        return itemList.get(0);
    }

    /**
     * Adds a backslash before each quote not already escaped, judged by the run of backslashes
     * just before it. Examples: a"b becomes a\"b; a\"b stays as it is; a\\"b becomes a\\\"b,
     * because its two backslashes only escape each other.
     */
    private static String escapeUnescapedQuotes(String value) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            if (currentChar == '"') {
                int backslashCount = 0;
                // Counts backslashes in the original value, not in the builder, so backslashes
                // inserted earlier do not change the count.
                for (int j = i - 1; j >= 0 && value.charAt(j) == '\\'; j--) {
                    backslashCount++;
                }

                // A quote preceded by an odd number of backslashes is already escaped.
                if (backslashCount % 2 == 0) {
                    stringBuilder.append('\\');
                }
            }
            stringBuilder.append(currentChar);
        }
        return stringBuilder.toString();
    }

    /**
     * Posts to the main looper so bookingResult runs on the UI thread; a null callback is skipped.
     */
    private static void bookingRequestCallback(final BookingToolCallback callback, final boolean successful, final RegBookingItem resultData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.bookingResult(successful, resultData);
            }
        });
    }

    /**
     * Sends the only GET among the four operations. It passes the patient's own Hcode, not one
     * taken from a schedule.
     */
    private static void queryBookingRequest(final RegPatientItem regPatientItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    // Token failure gives a null list. A non-200 status or a parse error gives
                    // false with the empty list created below.
                    queryBookingRequestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                List<RegQueryBookingItem> itemList = new ArrayList<>();

                try {
                    // Key, token and timestamp go in as path segments, and the four patient fields
                    // fill the query string as plain %s substitutions.
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/%s/%s/%s/?Hcode=%s&IDtype=%s&IDno=%s&Birth=%s",
                            HISConst.getInstance().getBookingHostUrl(),
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp(),
                            regPatientItem.getHcode(),
                            regPatientItem.getIDtype(),
                            regPatientItem.getIDno(),
                            regPatientItem.getBirth());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Gson gson = new Gson();

                    TaskReturn taskReturn = NetworkHelper.get(taskParams, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The body is parsed directly as an array; unlike the POST operations, no
                        // quoted string is unwrapped first.
                        itemList = gson.fromJson(taskReturn.getResponseMessage(), new TypeToken<List<RegQueryBookingItem>>() {
                        }.getType());
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryBookingRequestCallback(callback, requestSuccessful, itemList);
                }
            }
        });
    }

    /**
     * Delivers only to queryBookingResult; the other three callback methods are never called for
     * this operation.
     */
    private static void queryBookingRequestCallback(final BookingToolCallback callback, final boolean successful, final List<RegQueryBookingItem> resultData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.queryBookingResult(successful, resultData);
            }
        });
    }

    /**
     * Cancels one booking, identified by the hospital code, visit date and sequence of a
     * RegQueryBookingItem from an earlier query.
     */
    private static void cancelBookingRequest(final RegPatientItem regPatientItem, final RegQueryBookingItem regQueryBookingItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    cancelBookingRequestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                // Passed on a non-200 status or an exception; a null item is sent only when the
                // token step failed.
                RegCancelBookingItem item = new RegCancelBookingItem();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/del",
                            HISConst.getInstance().getBookingHostUrl());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Map<String, Object> dataMap = new HashMap<>();
                    // Hcode and VisitDate come from the booking being cancelled and identity comes
                    // from the patient; Seq is sent as its string form, not as a number.
                    dataMap.put("Hcode", regQueryBookingItem.getdHcode());
                    dataMap.put("IDtype", regPatientItem.getIDtype());
                    dataMap.put("IDno", regPatientItem.getIDno());
                    dataMap.put("Birth", regPatientItem.getBirth());
                    dataMap.put("VisitDate", regQueryBookingItem.getdDate());
                    dataMap.put("Seq", String.valueOf(regQueryBookingItem.getdSeq()));
                    dataMap.put("Token", token);
                    dataMap.put("Key", hospitalReqItem.getEncKey());
                    dataMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String json = gson.toJson(dataMap);

                    TaskReturn taskReturn = NetworkHelper.post(taskParams, json, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String responseString = taskReturn.getResponseMessage();
                        // Same unwrapping as the other POST operations: a quoted array string
                        // becomes a real array before JSONArray reads it, and only its first
                        // element is kept.
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        JSONArray arrayObj = new JSONArray(responseString);
                        Type itemType = new TypeToken<RegCancelBookingItem>() {
                        }.getType();
                        item = gson.fromJson(arrayObj.getString(0), itemType);
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelBookingRequestCallback(callback, requestSuccessful, item);
                }
            }
        });
    }

    /**
     * Delivers only to cancelBookingResult, on the main thread.
     */
    private static void cancelBookingRequestCallback(final BookingToolCallback callback, final boolean successful, final RegCancelBookingItem resultData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.cancelBookingResult(successful, resultData);
            }
        });
    }

    /**
     * Needs only the schedule slot; no patient data goes into this request.
     */
    private static void queryRegNoRequest(final ScheduleItem scheduleItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean successful, String token) {
                if (!successful) {
                    queryRegNoRequestCallback(callback, false, null);
                    return;
                }

                boolean requestSuccessful = false;
                RegNoItem item = new RegNoItem();

                try {
                    String apiUrl = String.format(
                            Locale.TAIWAN,
                            "%s/hisregAPI/dno",
                            HISConst.getInstance().getBookingHostUrl());

                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString(apiUrl);

                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("Hcode", scheduleItem.getsHcode());
                    dataMap.put("VisitDate", scheduleItem.getsDate());
                    dataMap.put("ShiftNo", scheduleItem.getsShift());
                    dataMap.put("DeptCode", scheduleItem.getsDcode());
                    dataMap.put("RoomCode", scheduleItem.getsRoomCode());
                    dataMap.put("DocCode", scheduleItem.getsDocCode());
                    dataMap.put("Token", token);
                    dataMap.put("Key", hospitalReqItem.getEncKey());
                    dataMap.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String json = gson.toJson(dataMap);

                    TaskReturn taskReturn = NetworkHelper.post(taskParams, json, "");
                    if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String responseString = taskReturn.getResponseMessage();
                        responseString = responseString.replace("\\\"", "\"");
                        responseString = responseString.replace("\"[", "[");
                        responseString = responseString.replace("]\"", "]");

                        JSONArray arrayObj = new JSONArray(responseString);
                        Type itemType = new TypeToken<RegNoItem>() {
                        }.getType();
                        // An empty array makes getString(0) throw, so the call reports false with
                        // the empty RegNoItem.
                        item = gson.fromJson(arrayObj.getString(0), itemType);
                        requestSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryRegNoRequestCallback(callback, requestSuccessful, item);
                }
            }
        });
    }

    /**
     * Declared with the private Callback type; the BookingToolCallback passed in by queryRegNo
     * fits because it implements that interface.
     */
    private static void queryRegNoRequestCallback(final Callback callback, final boolean successful, final RegNoItem resultData) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.queryRegNoResult(successful, resultData);
            }
        });
    }

    /**
     * Private, so callers cannot implement it directly and must extend BookingToolCallback
     * instead.
     */
    private interface Callback {

        void bookingResult(boolean successful, RegBookingItem resultData);

        void queryBookingResult(boolean successful, List<RegQueryBookingItem> resultData);

        void cancelBookingResult(boolean successful, RegCancelBookingItem resultData);

        void queryRegNoResult(boolean successful, RegNoItem resultData);
    }

    /**
     * Every method is an empty default, so a caller overrides only the one for the operation it
     * started; a result for a method left as is is dropped silently.
     */
    public abstract static class BookingToolCallback implements Callback {

        @Override
        public void bookingResult(boolean successful, RegBookingItem resultData) {

        }

        @Override
        public void queryBookingResult(boolean successful, List<RegQueryBookingItem> resultData) {
        }

        @Override
        public void cancelBookingResult(boolean successful, RegCancelBookingItem resultData) {
        }

        @Override
        public void queryRegNoResult(boolean successful, RegNoItem resultData) {
        }

    }

}
