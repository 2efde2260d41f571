/*
 * Wraps HttpURLConnection in a small stateful HTTP client that returns whole response bodies as
 * strings decoded with a fixed charset. Each instance keeps the last response code, the last
 * Set-Cookie value and the URL reached after a redirect. This lets a login POST store a session
 * cookie that later calls send back when needSession is true. Requests run synchronously on the
 * calling thread. An IOException is printed, and the method then returns whatever text was read
 * before it, often an empty string.
 */
package com.dradetor.mobile.register.common.libary;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class WebHelper {
    /**
     * httpGet clears this map unless needUpdateEventMap is true, and setEventMap replaces it.
     */
    private HashMap<String,String> eventMap;
    private int responseCode;
    private String charset;
    /**
     * Last non-empty Set-Cookie value seen; it is sent as the Cookie header when needSession is
     * true.
     */
    private String sessionString;
    /**
     * Base URL from the constructor; only the POST redirect branch uses it, as a prefix for the
     * Location header.
     */
    private String hostUrlString;
    private String http302RedirHostUrl;
    private boolean is302;

    public WebHelper(String hostUrlString, String charset)
    {
        this.charset = charset;
        this.hostUrlString = hostUrlString;
        eventMap = new HashMap<String, String>();
    }
    public String httpGet(String hostUrlString)
    {
        return httpGet(hostUrlString,null,false,false);
    }
    public String httpGet(String hostUrlString, String referUrl){
        return httpGet(hostUrlString,referUrl,false,false);
    }
    public String httpGet(String hostUrlString, String referUrl, boolean needSession, boolean needUpdateEventMap)
    {
        final StringBuffer buffer = new StringBuffer("");
        // The redirect flag is reset first, so after a GET is302 reflects only that request.
        this.setIs302(false);
        try
        {
            URL obj = new URL(hostUrlString);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            if(referUrl != null)
            {
                con.setRequestProperty("Referer", referUrl);
            }
            if(needSession)
            {
                con.setRequestProperty("Cookie", sessionString);
            }
            // getResponseCode sends the request; for 4xx and 5xx statuses getInputStream throws
            // IOException, so the result is an empty string.
            responseCode = con.getResponseCode();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            // With redirects followed, con.getURL is the final address, so a difference marks a
            // redirect. For example, a request to /login that ends at /home stores the /home
            // address and sets is302.
            if(!obj.toString().equals(con.getURL().toString()))
            {
                http302RedirHostUrl = con.getURL().toString();
                this.setIs302(true);
            }
            else
            {
                http302RedirHostUrl = "";
            }
            String headerKey = "Set-Cookie";
            // getHeaderField returns only the last Set-Cookie value. The stored session changes
            // only on a non-empty one, so an earlier cookie survives responses that set none.
            String session =con.getHeaderField(headerKey);
            if(session != null && session.length() > 0)
            {
                this.sessionString = session;
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, charset));
            String inputLine;
            while ((inputLine = rd.readLine()) != null) {
                // Lines are rejoined with "\n", so the body ends with a newline; httpPost joins
                // them with no separator.
                buffer.append(inputLine).append("\n");
            }
            rd.close();
            if(!needUpdateEventMap)
            {
                eventMap.clear();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return buffer.toString();
    }
    public String httpPost(String hostUrlString,HashMap<String, String> postParamaters)
    {
        return httpPost(hostUrlString,null,postParamaters,false,false);
    }
    public String httpPost(String hostUrlString,HashMap<String, String> postParamaters, boolean isRedirected)
    {
        return httpPost(hostUrlString,null,postParamaters,isRedirected,false);
    }

    /***
     * @param hostUrlString - host the post paramaters are sent to
     * @param postParamaters - post paramaters
     * @param referUrl - sent as Referer header when not null
     * @param isRedirected - not used
     * @param needSession - Set to true if need send session to server ( eg. need login, set to true)
     * */
    public String httpPost(String hostUrlString, String referUrl, HashMap<String, String> postParamaters, boolean isRedirected, boolean needSession)
    {
        final StringBuffer buffer = new StringBuffer("");
        try
        {
            URL obj = new URL(hostUrlString);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            con.setRequestMethod("POST");
            con.setInstanceFollowRedirects(true);
            con.setDoInput(true);
            con.setDoOutput(true);
            if(referUrl != null)
            {
                con.setRequestProperty("Referer", referUrl);
            }
            if(needSession)
            {
                con.setRequestProperty("Cookie", sessionString);
            }
            con.connect();
            StringBuilder postData = new StringBuilder();
            if (postParamaters != null)
            {
                int i = 0;
                // Builds a form body, e.g. {a=1, b=2} gives "a=1&b=2", names and values URL-encoded
                // in charset; pair order follows HashMap iteration, not insertion.
                for (String k : postParamaters.keySet())
                {
                    postData.append(URLEncoder.encode(k, charset));
                    postData.append("=");
                    postData.append(URLEncoder.encode(String.valueOf(postParamaters.get(k)), charset));
                    if(++i < postParamaters.keySet().size())
                    {
                        postData.append("&");
                    }
                }
            }
            DataOutputStream postOS = new DataOutputStream(con.getOutputStream());
            // writeBytes writes only the low eight bits of each char; the URL-encoded body is ASCII.
            postOS.writeBytes(postData.toString());
            postOS.flush();
            postOS.close();
            BufferedInputStream in;
            responseCode = con.getResponseCode();
            BufferedReader rd;
            // Only 301, 302 and 303 count as redirects; any other status, errors included, takes
            // the reading branch.
            boolean isRedirect = (responseCode != HttpURLConnection.HTTP_OK && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER));
            if(!isRedirect)
            {
                in = new BufferedInputStream(con.getInputStream());
                if(!isRedirect)
                {
                    if(!obj.toString().equals(con.getURL().toString()))
                    {
                        http302RedirHostUrl = con.getURL().toString();
                        this.setIs302(true);
                    }
                    else
                    {
                        http302RedirHostUrl = "";
                        this.setIs302(false);
                    }
                }
                String headerKey = "Set-Cookie";
                String session =con.getHeaderField(headerKey);
                if(session != null && session.length() > 0)
                {
                    this.sessionString = session;
                }
                System.out.println("\nSending 'POST' request to URL : " + obj);
                // only the parameter names are logged, the values may hold personal data
                System.out.println("Post parameters : " + (postParamaters == null ? null : postParamaters.keySet()));
                System.out.println("Response Code : " + responseCode);
                rd = new BufferedReader(new InputStreamReader(in, charset));
                String inputLine;
                while ((inputLine = rd.readLine()) != null) {
                    buffer.append(inputLine);
                }
                rd.close();
            }
            else
            {
                http302RedirHostUrl = this.hostUrlString + con.getHeaderField("Location");
                sessionString = con.getHeaderField("Set-Cookie");
                // The redirect connection gets its headers but no response is read from it, so
                // this path returns an empty string.
                final HttpURLConnection redirectConnection = (HttpURLConnection) new URL(http302RedirHostUrl).openConnection();
                redirectConnection.setRequestProperty("Cookie", sessionString);
                redirectConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                redirectConnection.addRequestProperty("User-Agent", "Mozilla");
                if(referUrl != null)
                {
                    redirectConnection.setRequestProperty("Referer", referUrl);
                }
            }

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return buffer.toString();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getSessionString() {
        return sessionString;
    }

    public void setSessionString(String sessionString) {
        this.sessionString = sessionString;
    }


    /**
     * Empty when the last request was not redirected; null until some request sets it.
     */
    public String getHttp302RedirHostUrl() {
        return http302RedirHostUrl;
    }

    public void setHttp302RedirHostUrl(String http302RedirHostUrl) {
        this.http302RedirHostUrl = http302RedirHostUrl;
    }

    public HashMap<String, String> getEventMap() {
        return eventMap;
    }

    public void setEventMap(HashMap<String, String> eventMap) {
        this.eventMap = eventMap;
    }

    /**
     * httpGet resets this on every call, but httpPost changes it only on its non-redirect path, so
     * after a redirected POST it keeps its earlier value.
     */
    public boolean isIs302() {
        return is302;
    }

    public void setIs302(boolean is302) {
        this.is302 = is302;
    }

}
