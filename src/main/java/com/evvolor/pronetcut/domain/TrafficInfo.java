package com.evvolor.pronetcut.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table "TRAFFIC_INFO": the recent traffic history of one package.
 * <p>
 * The histories are stored as comma-separated byte counts, oldest first: {@code dots} holds the
 * last 60 samples, {@code hours} the 24 hours of the current day (index = hour of day) and
 * {@code days} the last 31 days. {@code preTime} and {@code preValue} are the time and the
 * cumulative byte counter of the previous sample, from which the next delta is taken.
 */
public class TrafficInfo {

    private String pname;
    private long preTime;
    private long preValue;
    /** Number of samples taken so far. */
    private int dotNum;
    private String dots;
    private String hours;
    private String days;

    public TrafficInfo(String pname, long preTime, long preValue, int dotNum, String dots, String hours, String days) {
        this.pname = pname;
        this.preTime = preTime;
        this.preValue = preValue;
        this.dotNum = dotNum;
        this.dots = dots;
        this.hours = hours;
        this.days = days;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public long getPreTime() {
        return preTime;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public long getPreValue() {
        return preValue;
    }

    public void setPreValue(long preValue) {
        this.preValue = preValue;
    }

    public int getDotNum() {
        return dotNum;
    }

    public void setDotNum(int dotNum) {
        this.dotNum = dotNum;
    }

    public String getDots() {
        return dots;
    }

    public void setDots(String dots) {
        this.dots = dots;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Maps each record by package name; a null list gives an empty map.
     */
    public static Map<String, TrafficInfo> listAsMap(List<TrafficInfo> list) {
        Map<String, TrafficInfo> map = new HashMap<String, TrafficInfo>();
        if (list != null) {
            for (TrafficInfo info : list) {
                if (info != null) {
                    map.put(info.getPname(), info);
                }
            }
        }
        return map;
    }

    /**
     * Parses a comma-separated history into exactly {@code size} values. A shorter history is
     * padded with zeros in front (the oldest end), a longer one keeps its last {@code size}
     * values, and a value that is not a number counts as 0. A null or empty string gives
     * {@code size} zeros.
     */
    public static List<Long> dataAsList(String data, int size) {
        List<Long> values = new ArrayList<Long>();
        if (data != null && data.trim().length() > 0) {
            for (String part : data.split(",")) {
                long value = 0L;
                try {
                    value = Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    value = 0L;
                }
                values.add(value);
            }
        }
        while (values.size() > size) {
            values.remove(0);
        }
        List<Long> result = new ArrayList<Long>(size);
        for (int i = values.size(); i < size; i++) {
            result.add(0L);
        }
        result.addAll(values);
        return result;
    }

}
