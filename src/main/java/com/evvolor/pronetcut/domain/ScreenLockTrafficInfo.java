package com.evvolor.pronetcut.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table "SCREEN_LOCK_TRAFFIC_INFO": the history of one firewall counter
 * ({@link #dimensions}) of one package, one row per package and data type.
 * <p>
 * The histories are stored as comma-separated values, oldest first: {@code dots} holds the last
 * 60 samples, {@code hours} the 24 hours of the current day (index = hour of day) and
 * {@code days} the last 31 days. {@code preTime} and {@code preValue} are the time and the
 * counter value of the previous sample, from which the next delta is taken.
 */
public class ScreenLockTrafficInfo {

    /** Data type of the background mobile bytes counter. */
    private static final int DATA_TYPE_BG_MOBILE = 1;

    private Long id;
    private String pname;
    private int dataType;
    private long preTime;
    private long preValue;
    /** Number of samples taken so far. */
    private int dotNum;
    private String dots;
    private String hours;
    private String days;

    /**
     * A counter of a firewall record that is sampled into a history row of its own data type.
     * Each value is cumulative, so a history slot holds the growth between two samples.
     */
    public static abstract class TrafficDimension {

        private final int type;

        TrafficDimension(int type) {
            this.type = type;
        }

        /** The data type under which this counter's rows are stored. */
        public int getType() {
            return type;
        }

        /** The counter's current cumulative value in the record. */
        public abstract long getValue(NetControlInfo info);
    }

    /** The counters sampled for every package: its background mobile bytes. */
    public static final List<TrafficDimension> dimensions;

    static {
        List<TrafficDimension> list = new ArrayList<TrafficDimension>();
        list.add(new TrafficDimension(DATA_TYPE_BG_MOBILE) {
            @Override
            public long getValue(NetControlInfo info) {
                return info.getBg_mobile_data_total();
            }
        });
        dimensions = Collections.unmodifiableList(list);
    }

    public ScreenLockTrafficInfo() {
    }

    public ScreenLockTrafficInfo(Long id, String pname, int dataType, long preTime, long preValue, int dotNum, String dots, String hours, String days) {
        this.id = id;
        this.pname = pname;
        this.dataType = dataType;
        this.preTime = preTime;
        this.preValue = preValue;
        this.dotNum = dotNum;
        this.dots = dots;
        this.hours = hours;
        this.days = days;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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
     * Maps each row by its package name followed by its data type (for example
     * "com.example.app1"); a null list gives an empty map.
     */
    public static Map<String, ScreenLockTrafficInfo> listAsMap(List<ScreenLockTrafficInfo> list) {
        Map<String, ScreenLockTrafficInfo> map = new HashMap<String, ScreenLockTrafficInfo>();
        if (list != null) {
            for (ScreenLockTrafficInfo info : list) {
                if (info != null) {
                    map.put(info.getPname() + info.getDataType(), info);
                }
            }
        }
        return map;
    }

    /**
     * Parses a stored history into exactly {@code size} values, as
     * {@link TrafficInfo#dataAsList(String, int)} does.
     */
    public static List<Long> dataAsList(String data, int size) {
        return TrafficInfo.dataAsList(data, size);
    }

    /** Joins values into the stored comma-separated form; a null value is written as 0. */
    public static String listAsData(List<Long> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                Long value = values.get(i);
                builder.append(value != null ? value.longValue() : 0L);
            }
        }
        return builder.toString();
    }

    /** The sum of the {@code size} values of a stored history. */
    public static long DataAsLong(String data, int size) {
        long sum = 0L;
        for (Long value : dataAsList(data, size)) {
            sum += value;
        }
        return sum;
    }

}
