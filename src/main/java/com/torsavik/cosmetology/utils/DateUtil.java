/*
 * Produces date strings for chart axes and breaks a millisecond countdown into display fields.
 * getDate and getDate7 read the current clock. getData6 extends a caller's list of "yyyy-MM-dd"
 * strings to seven consecutive days and returns them as "MM-dd". getLeftTimeFormatedStrings
 * zero-pads each time unit. Every method builds its own SimpleDateFormat, so calls share no
 * formatter state.
 */
package com.torsavik.cosmetology.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

    public static String getDate() {
        // The pattern is applied in the device's default time zone, so the result is today's local
        // date.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    //后6天日期
    public static List<String> getData6(List<String> average) {
        // A list that already has seven or more entries comes back as the same object, still in
        // "yyyy-MM-dd" form and not converted to "MM-dd".
        if (average.size() >= 7) return average;
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat format2 = new SimpleDateFormat("MM-dd");
        List<String> timelist = new ArrayList<>();
        List<String> Format2List = new ArrayList<>();
        timelist.addAll(average);
        try {
            // The last entry is the anchor for the padding. An empty list makes this get throw;
            // the catch below then returns the still-empty result.
            Date date1 = format1.parse(average.get(average.size() - 1));
            // Runs 7 - size times. For example, with three entries i goes from 1 to 4, which
            // appends four days and gives seven in total.
            for (int i = 1; i < 8 - average.size() ; i++) {
                Calendar c = Calendar.getInstance();
                Date date = null;
                c.setTime(date1);
                int day1 = c.get(Calendar.DATE);
                // Calendar is lenient, so day-of-month plus i rolls into the next month. Day 30 of
                // a 31-day month plus 2 becomes day 1 of the following month.
                c.set(Calendar.DATE, day1 + i);
                date = format1.parse(format1.format(c.getTime()));
                timelist.add(format1.format(date));
            }
            // Original and appended entries alike are converted to "MM-dd". An unparsable input
            // entry throws here, and only the entries converted so far are returned.
            for (String time : timelist) {
                date1= format1.parse(time);
                Calendar c = Calendar.getInstance();
                c.setTime(date1);
                String date = null;
                date = format1.format(c.getTime());
                Date TimeDate  = format1.parse(date);
                Format2List.add(format2.format(TimeDate));
            }

            return Format2List;
        } catch (Exception e) {
            e.printStackTrace();
            return Format2List;
        }
    }

    //前4天日期
    public static List<String> getDate7() {
        // Returns seven "yyyy-MM-dd" strings: three days before today, today itself, then the
        // three days after.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<String> xAxisList = new ArrayList<>();
        // Counting i down from 3 to 0 adds today-3 through today in ascending order.
        for (int i = 3; i >= 0; i--) {
            Date date = new Date();
            Date date1 = null;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day = c.get(Calendar.DATE);
            c.set(Calendar.DATE, day - i);
            try {
                date1 = format.parse(format.format(c.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            xAxisList.add(format.format(date1));
        }

        //后3天的日期
        for (int i = 1; i < 4; i++) {
            Date date = new Date();
            Date date1 = null;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int day2 = c.get(Calendar.DATE);
            c.set(Calendar.DATE, day2 + i);
            try {
                date1 = format.parse(format.format(c.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            xAxisList.add(format.format(date1));
        }
        return xAxisList;
    }

    /**
     * Splits a remaining duration into {days, hours, minutes, seconds, milliseconds}. For example,
     * 90061001 gives "01", "01", "01", "01", "001". Days are not capped, so 100 or more days gives
     * three or more digits.
     */
    public static String[] getLeftTimeFormatedStrings(long millisUntilFinished) {
        String milliseconds,seconds,minutes,hours,days;
        if(millisUntilFinished>0){
            long msec=millisUntilFinished%1000;
            if(msec>=100){
                milliseconds=String.valueOf(msec);
            }else if(msec>=10&&msec<100){
                milliseconds=String.valueOf("0"+msec);
            }else{
                milliseconds=String.valueOf("00"+msec);
            }
            long second=millisUntilFinished/1000;
            long ss=second%60;
            if(ss<10){
                seconds=String.valueOf("0"+ss);

            }else{
                seconds=String.valueOf(ss);
            }
            long minute=second/60;
            long mi=minute%60;
            if(mi<10){
                minutes=String.valueOf("0"+mi);
            }else{
                minutes=String.valueOf(mi);
            }
            long hour=minute/60;
            long hh=hour%24;
            if(hh<10){

                hours=String.valueOf("0"+hh);
            }else{
                hours=String.valueOf(hh);
            }
            long day=hour/24;
            if(day<10){
                days=String.valueOf("0"+day);
            }else{
                days=String.valueOf(day);;
            }
        }else{
            // Zero and negative durations both show as all zeros.
            days="00";
            hours="00";
            minutes="00";
            seconds="00";
            milliseconds="000";
        }

        return new String[]{days, hours, minutes, seconds, milliseconds};
    }
}
