package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputHelper {
    // The ROC (民國) form the booking pages also write, e.g. "民國69年5月20日".
    private static final Pattern TW_DATE_PATTERN = Pattern.compile("民國(\\d+)年(\\d+)月(\\d+)日");

    public interface BirthdayTWCallback {
        /**
         * @param yyyyMMdd Gregorian date, e.g. "19800520"
         * @param yyyy     Gregorian year, e.g. "1980"
         * @param mm       month, e.g. "05"
         * @param showText ROC date for the button, e.g. "民國69年5月20日"
         */
        void inputCompletion(String yyyyMMdd, String yyyy, String mm, String showText);
    }

    /**
     * Shows a birthday picker whose title follows the picked date in the ROC form. It starts from
     * the ROC date on the button, or 40 years before today when the button holds none, and allows
     * 1912-01-01 (民國1年) up to today. The callback runs only when the user confirms.
     */
    public static void getBirthdayTW(Context context, Button button, final BirthdayTWCallback callback) {
        Calendar calendar = Calendar.getInstance();
        Matcher matcher = TW_DATE_PATTERN.matcher(button.getText().toString());
        if (matcher.find()) {
            calendar.set(Integer.parseInt(matcher.group(1)) + 1911,
                    Integer.parseInt(matcher.group(2)) - 1,
                    Integer.parseInt(matcher.group(3)));
        } else {
            calendar.add(Calendar.YEAR, -40);
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (callback != null) {
                    callback.inputCompletion(
                            String.format(Locale.TAIWAN, "%04d%02d%02d", year, month + 1, dayOfMonth),
                            String.format(Locale.TAIWAN, "%04d", year),
                            String.format(Locale.TAIWAN, "%02d", month + 1),
                            toTWDateString(year, month + 1, dayOfMonth));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar minDate = Calendar.getInstance();
        minDate.set(1912, Calendar.JANUARY, 1);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.setTitle(toTWDateString(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        datePickerDialog.getDatePicker().setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                datePickerDialog.setTitle(toTWDateString(year, month + 1, dayOfMonth));
            }
        });
        datePickerDialog.show();
    }

    private static String toTWDateString(int year, int month, int day) {
        return String.format(Locale.TAIWAN, "民國%d年%d月%d日", year - 1911, month, day);
    }
}
