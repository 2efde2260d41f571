/*
 * Static date and time helpers built on java.util.Calendar for weekday numbers, Minguo (Republic
 * of China) years, parts of the day and odd or even weeks of the month. Minguo years are converted
 * by adding or subtracting 1911. The weekday-number methods return Monday through Sunday as 1 to
 * 7, while getDateAndWeekOfDay indexes by Calendar's raw Sunday-first value. Date strings are
 * split into year, month and day and set on a Calendar holding the current time, so only the date
 * fields change. Some methods read the clock in the Asia/Taipei zone and others in the device
 * default zone.
 */
package com.dradetor.mobile.register.common.libary;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutTimeClass {

    /**
     * Gives today's weekday in the default zone as 1 for Monday through 7 for Sunday.
     */
    public static int getNowWeekDay(){
        Calendar cal = Calendar.getInstance();
        int i = cal.get(Calendar.DAY_OF_WEEK) - 1;  // 1 means Sunday, so here us 0 instead of 1
        if(i == 0){
            i = 7;  // Fix Sunday to 7 instead 0
        }
        return i;
    }


    /**
     * Return Today Time by Taipei Time Zone.
     */
    public static int getTodayDay(){
        int year;
        int month;
        int day;
        int week;
        Calendar today = Calendar.getInstance();
        // Setting the zone makes the get calls below compute their fields for Taipei time rather
        // than the device zone.
        today.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        week = today.get(Calendar.DAY_OF_WEEK);
        year = today.get(Calendar.YEAR) - 1911;
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
        // Packs the Minguo year, month and day into one number; for example, 17 March 2016 gives
        // 105*10000 + 3*100 + 17 = 1050317.
        return year*10000+month*100+day;
    }

    /**
     * Expects "year,month,day" with a Gregorian year and a 1-based month; "2016,3,17" is a
     * Thursday, DAY_OF_WEEK 5, so it returns 4. A non-numeric part throws NumberFormatException,
     * and fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    public static int getWeekOfDay(String DateAndWeek){
//        "2016,3,17"
        String[] s = DateAndWeek.split(",");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.parseInt(s[0]));
        c.set(Calendar.MONTH,Integer.parseInt(s[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(s[2]));
        int i = c.get(Calendar.DAY_OF_WEEK)-1;
        if(i == 0){
            i = 7;
        }
        return i;
    }

    public static String getDateAndWeekOfDay(String date){
        String[] s = date.split("/");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.parseInt(s[0]));
        c.set(Calendar.MONTH,Integer.parseInt(s[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(s[2]));
        // The raw Calendar value, Sunday 1 to Saturday 7, is used as the index here, not the
        // Monday-based 1 to 7 of the other methods.
        int i = c.get(Calendar.DAY_OF_WEEK);
        return String.format("%s年%s月%s日 %s", s[0], s[1], s[2], CommandPool.weekday[i]);
    }

    /**
     * Same result as getWeekOfDay, but it takes a slash-separated Minguo date; "105/3/17" becomes
     * 2016-03-17 and returns 4.
     */
    public static int getRepublicEraWeekOfDay(String DateAndWeek){
//        "2016/3/17"
        String[] s = DateAndWeek.split("/");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.parseInt(s[0]) + 1911);
        c.set(Calendar.MONTH,Integer.parseInt(s[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(s[2]));
        int i = c.get(Calendar.DAY_OF_WEEK) - 1;
        if(i == 0){
            i = 7;
        }
        return i;
    }

    public static int getNowHour(){
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 取得現在是白天、中午、還是晚上. 對應的值為
     * 白天: 1, 中午: 2, 晚上: 3
     * @return
     */
    public static int getNowHour(int formatOfReturn){
        Calendar cal = Calendar.getInstance();
        // The time is packed as HHMM. For example, 13:45 gives 1345, which lies in [600, 1400) and
        // yields 1; 14:00 to 18:29 gives 2, and any time from 18:30 through 05:59 stays 3.
        int nowTime = 100 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
        final int[] dayThreshold = new int[]{600, 1400, 1830};
        int period = 3; // 3 是晚上
        if(nowTime >= dayThreshold[0] && nowTime < dayThreshold[1]){
            period = 1;
        }
        if(nowTime >= dayThreshold[1] && nowTime < dayThreshold[2]){
            period = 2;
        }
        return period;
    }

    /**
     * 取得提醒使用在忙碌時候的時間數字
     * @param year  相對於日曆的年份
     * @param month
     * @param day
     * @return 06:00 - 12:00 0, 12:00 - 17:00 1, 其他時間 2, 22:00 之後 3, 不是今天 -1
     */
    public static int getRemindNowDayTime(int year, int month, int day){
        Calendar cal = Calendar.getInstance();


        // The date check uses Taipei time, while the clock reading above uses the default zone.
        if(isToday(year, month, day)){
            final int[] dayThreshold = new int[]{600, 1200, 1700, 2200}; // 四個時間: 早上6點, 中午12點, 下午五點, 晚上10點.
            // Traces: 09:30 (930) stays 0; 03:00 and 19:00 become 2 through the first test; 15:00
            // lies in [1200, 1700) and becomes 1; only times strictly after 2200 become 3, so
            // 22:00 itself gives 2.
            int nowTime = 100 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
            int period = 0; // 0 是早上
            if(nowTime < dayThreshold[0] || nowTime >= dayThreshold[1]){
                period = 2;
            }
            if(nowTime >= dayThreshold[1] && nowTime < dayThreshold[2]){
                period = 1;
            }
            if(nowTime > dayThreshold[3]){
                period = 3;
            }
            return period;
        }
        return -1; // 不是今天
    }

    public static String republicEraToDC(String date){
        final String[] weekStr = {"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        String[] s = date.split("/");
        // "105/3/17" gives "2016年3月17日 星期四". The year is converted to Gregorian, the month and day
        // are kept as written, and getWeekOfDay's Monday-based 1 to 7 indexes weekStr, whose slot
        // 0 is blank.
        return (Integer.parseInt(s[0]) + 1911) + "年" + s[1] + "月" + s[2] + "日 " + weekStr[getWeekOfDay((Integer.parseInt(s[0]) + 1911) + "," + s[1] + "," + s[2])];
    }

    /**
     * 檢查是否是單雙週
     * @return 是單週回傳 true, 否則 false
     */
    public static boolean isSingleWeek(){
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // An odd WEEK_OF_MONTH (1, 3 or 5) counts as a single week; week boundaries follow the
        // default locale's first day of the week.
        return cal.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    /**
     * This is an instance method, so it needs an AboutTimeClass object; it applies the same
     * odd-week rule to the given calendar.
     */
    public boolean isSingleWeek(Calendar cal){
        return cal.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    /**
     * 取得目標時間是否是單週
     * @param date 2016/6/8
     * @return
     */
    public static boolean isSingleWeek(String date){
        // The date is read as a Gregorian year/month/day; the time-of-day fields keep the current
        // time.
        String[] s = date.split("/");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.parseInt(s[0]));
        c.set(Calendar.MONTH,Integer.parseInt(s[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(s[2]));

        return c.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    public static boolean isSingleWeek(String date, String splitSymbol){
        // String.split treats splitSymbol as a regular expression, so characters such as "." or
        // "|" must be escaped.
        String[] s = date.split(splitSymbol);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,Integer.parseInt(s[0]));
        c.set(Calendar.MONTH,Integer.parseInt(s[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(s[2]));

        return c.get(Calendar.WEEK_OF_MONTH) % 2 != 0;
    }

    /**
     * 檢查是否是今天
     * @param year 年份，小於 1000 視為民國年
     * @param month 月份，1 到 12
     * @param day 日
     * @return 是今天 return true.
     */
    public static boolean isToday(int year, int month, int day){
        // A year below 1000 is taken as Minguo, so 105 becomes 2016; month is 1-based and is
        // compared against Calendar's 0-based MONTH.
        if(year < 1000){
            year = year + 1911;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return cal.get(Calendar.YEAR) == year &&
                cal.get(Calendar.MONTH) == month - 1 &&
                cal.get(Calendar.DAY_OF_MONTH) == day;
    }
}
