package com.evvolor.pronetcut.domain;

/**
 * Entity mapped to table "RANK_PRE_INFO": the previous traffic reading of one package, kept so
 * that the next ranking pass can add only the growth since then to the package's rank rows.
 */
public class RankPreInfo {

    private String pname;
    /** Linux user id the package's traffic is counted under. */
    private int uid;
    /** Wall-clock time in milliseconds of the previous reading. */
    private long preTime;
    /** The package's cumulative byte counter at the previous reading. */
    private long preValue;

    public RankPreInfo(String pname, int uid, long preTime, long preValue) {
        this.pname = pname;
        this.uid = uid;
        this.preTime = preTime;
        this.preValue = preValue;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

}
