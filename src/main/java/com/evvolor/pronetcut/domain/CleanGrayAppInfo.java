package com.evvolor.pronetcut.domain;

/**
 * Entity mapped to table "CLEAN_GRAY_APP_INFO": one row per gray-listed package, with its clean
 * statistics and whether the user has seen it in the gray list.
 */
public class CleanGrayAppInfo {

    private String pname;
    /** Number of times the package was cleaned. */
    private long cleanTimes;
    /** Highest download speed seen for the package, in bytes per second; null when never measured. */
    private Long maxDownloadSpeed;
    /** Wall-clock time in milliseconds of the last boost that cleaned the package. */
    private Long lastBoostTime;
    /** 1 when the package is to be stopped by boosts, 0 when it is ignored. */
    private Integer toStop;
    private Boolean alreadyRead;

    public CleanGrayAppInfo(String pname, long cleanTimes, Long maxDownloadSpeed, Long lastBoostTime, Integer toStop, Boolean alreadyRead) {
        this.pname = pname;
        this.cleanTimes = cleanTimes;
        this.maxDownloadSpeed = maxDownloadSpeed;
        this.lastBoostTime = lastBoostTime;
        this.toStop = toStop;
        this.alreadyRead = alreadyRead;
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

    public Integer getToStop() {
        return toStop;
    }

    public void setToStop(Integer toStop) {
        this.toStop = toStop;
    }

    /**
     * A row whose ALREADY_READ column is NULL has not been read, so this returns false for it,
     * never null.
     */
    public Boolean getAlreadyRead() {
        return alreadyRead != null ? alreadyRead : Boolean.FALSE;
    }

    public void setAlreadyRead(Boolean alreadyRead) {
        this.alreadyRead = alreadyRead;
    }

}
