package com.evvolor.pronetcut.domain;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table "NET_CONTROL_INFO": the firewall rule and counters of one package.
 * <p>
 * The fields after the table columns are not stored; the firewall screens fill them for display.
 */
public class NetControlInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String pkgname;
    /** 0 allows the package network access, 1 blocks it. */
    private int controltype;
    /** Connections blocked since the rule was made. */
    private int blockcount;
    /** Connections blocked since the counters were last cleared. */
    private Integer pre_blockcount;
    private String status;
    private Long use_time;
    private Long block_time;
    private Long pre_block_start;
    /** Background mobile bytes counted since the rule was made. */
    private Long bg_mobile_data_total;
    /** Background mobile reading taken when the current background session began. */
    private Long bg_mobile_data_start;
    /** Background mobile bytes counted since the counters were last cleared. */
    private Long bg_mobile_data_end;
    private String desc;

    /** Application label, for lists that show it. */
    public String appName;

    /** Marks a section header row in the protect log rather than a package row. */
    public boolean isHeader;

    /** Section of a header row: 0 for the lock-screen record, 1 for all blocked packages. */
    public int headerType;

    /** Number of package rows under a header row. */
    public int itemCount;

    /** Background mobile bytes of the package, from the traffic rank table. */
    public long bgMobileData;

    /** Mobile bytes the package used in the background today. */
    public long mobileBytes;

    /** Set when the firewall screen suggests blocking the package. */
    public boolean recommended;

    /** Recommendation weight from the background traffic; a negative score hides the traffic figures. */
    private int score;

    /** Most background mobile data ({@link #bgMobileData}) first. */
    public static final Comparator<NetControlInfo> TRAFFIC_COMPARATOR = new Comparator<NetControlInfo>() {
        @Override
        public int compare(NetControlInfo lhs, NetControlInfo rhs) {
            return compareDescending(lhs.bgMobileData, rhs.bgMobileData);
        }
    };

    /** Most background mobile data today ({@link #mobileBytes}) first. */
    public static final Comparator<NetControlInfo> SORT_COMPARATOR = new Comparator<NetControlInfo>() {
        @Override
        public int compare(NetControlInfo lhs, NetControlInfo rhs) {
            return compareDescending(lhs.mobileBytes, rhs.mobileBytes);
        }
    };

    public NetControlInfo() {
    }

    public NetControlInfo(Long id, String pkgname, int controltype, int blockcount, Integer pre_blockcount, String status, Long use_time, Long block_time, Long pre_block_start, Long bg_mobile_data_total, Long bg_mobile_data_start, Long bg_mobile_data_end, String desc) {
        this.id = id;
        this.pkgname = pkgname;
        this.controltype = controltype;
        this.blockcount = blockcount;
        this.pre_blockcount = pre_blockcount;
        this.status = status;
        this.use_time = use_time;
        this.block_time = block_time;
        this.pre_block_start = pre_block_start;
        this.bg_mobile_data_total = bg_mobile_data_total;
        this.bg_mobile_data_start = bg_mobile_data_start;
        this.bg_mobile_data_end = bg_mobile_data_end;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public int getControltype() {
        return controltype;
    }

    public void setControltype(int controltype) {
        this.controltype = controltype;
    }

    public int getBlockcount() {
        return blockcount;
    }

    public void setBlockcount(int blockcount) {
        this.blockcount = blockcount;
    }

    /**
     * The count columns and the time and byte columns below may be NULL in the table (rows seeded
     * with only a package name); their getters return 0 for NULL, never null.
     */
    public Integer getPre_blockcount() {
        return pre_blockcount != null ? pre_blockcount : 0;
    }

    public void setPre_blockcount(Integer pre_blockcount) {
        this.pre_blockcount = pre_blockcount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getUse_time() {
        return use_time != null ? use_time : 0L;
    }

    public void setUse_time(Long use_time) {
        this.use_time = use_time;
    }

    public Long getBlock_time() {
        return block_time != null ? block_time : 0L;
    }

    public void setBlock_time(Long block_time) {
        this.block_time = block_time;
    }

    public Long getPre_block_start() {
        return pre_block_start != null ? pre_block_start : 0L;
    }

    public void setPre_block_start(Long pre_block_start) {
        this.pre_block_start = pre_block_start;
    }

    public Long getBg_mobile_data_total() {
        return bg_mobile_data_total != null ? bg_mobile_data_total : 0L;
    }

    public void setBg_mobile_data_total(Long bg_mobile_data_total) {
        this.bg_mobile_data_total = bg_mobile_data_total;
    }

    public Long getBg_mobile_data_start() {
        return bg_mobile_data_start != null ? bg_mobile_data_start : 0L;
    }

    public void setBg_mobile_data_start(Long bg_mobile_data_start) {
        this.bg_mobile_data_start = bg_mobile_data_start;
    }

    public Long getBg_mobile_data_end() {
        return bg_mobile_data_end != null ? bg_mobile_data_end : 0L;
    }

    public void setBg_mobile_data_end(Long bg_mobile_data_end) {
        this.bg_mobile_data_end = bg_mobile_data_end;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Maps each entry by package name; a later entry replaces an earlier one with the same name.
     * A null list gives an empty map.
     */
    public static Map<String, NetControlInfo> listAsMap(List<NetControlInfo> list) {
        Map<String, NetControlInfo> map = new HashMap<String, NetControlInfo>();
        if (list != null) {
            for (NetControlInfo info : list) {
                if (info != null) {
                    map.put(info.getPkgname(), info);
                }
            }
        }
        return map;
    }

    private static int compareDescending(long lhs, long rhs) {
        return lhs < rhs ? 1 : (lhs == rhs ? 0 : -1);
    }

}
