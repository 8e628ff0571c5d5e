package com.evvolor.pronetcut.domain;

/**
 * Entity mapped to table "CLEANED_APP_INFO": one row per package that a boost has cleaned.
 */
public class CleanedAppInfo {

    private String pname;
    /** Number of times the package was cleaned. */
    private long cleanTimes;
    /** Highest download speed seen for the package, in bytes per second; null when never measured. */
    private Long maxDownloadSpeed;
    /** Wall-clock time in milliseconds of the last boost that cleaned the package. */
    private Long lastBoostTime;

    public CleanedAppInfo(String pname, long cleanTimes, Long maxDownloadSpeed, Long lastBoostTime) {
        this.pname = pname;
        this.cleanTimes = cleanTimes;
        this.maxDownloadSpeed = maxDownloadSpeed;
        this.lastBoostTime = lastBoostTime;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public long getCleanTimes() {
        return cleanTimes;
    }

    public void setCleanTimes(long cleanTimes) {
        this.cleanTimes = cleanTimes;
    }

    public Long getMaxDownloadSpeed() {
        return maxDownloadSpeed;
    }

    public void setMaxDownloadSpeed(Long maxDownloadSpeed) {
        this.maxDownloadSpeed = maxDownloadSpeed;
    }

    public Long getLastBoostTime() {
        return lastBoostTime;
    }

    public void setLastBoostTime(Long lastBoostTime) {
        this.lastBoostTime = lastBoostTime;
    }

}
