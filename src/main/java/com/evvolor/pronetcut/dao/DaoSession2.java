package com.evvolor.pronetcut.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.evvolor.pronetcut.domain.CleanGrayAppInfo;
import com.evvolor.pronetcut.domain.CleanedAppInfo;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.domain.RankPreInfo;
import com.evvolor.pronetcut.domain.ScreenLockTrafficInfo;
import com.evvolor.pronetcut.domain.TrafficInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;

/**
 * One session over "traffic.db": each DAO works on its own copy of the master's DaoConfig, with
 * the identity scope this session was opened with.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession2 extends AbstractDaoSession {

    private final DaoConfig cleanGrayAppInfoDaoConfig;
    private final DaoConfig cleanedAppInfoDaoConfig;
    private final DaoConfig netControlInfoDaoConfig;
    private final DaoConfig trafficInfoDaoConfig;
    private final DaoConfig trafficRankInfoDaoConfig;
    private final DaoConfig rankPreInfoDaoConfig;
    private final DaoConfig screenLockTrafficInfoDaoConfig;

    private final CleanGrayAppInfoDao cleanGrayAppInfoDao;
    private final CleanedAppInfoDao cleanedAppInfoDao;
    private final NetControlInfoDao netControlInfoDao;
    private final TrafficInfoDao trafficInfoDao;
    private final TrafficRankInfoDao trafficRankInfoDao;
    private final RankPreInfoDao rankPreInfoDao;
    private final ScreenLockTrafficInfoDao screenLockTrafficInfoDao;

    public DaoSession2(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        cleanGrayAppInfoDaoConfig = daoConfigMap.get(CleanGrayAppInfoDao.class).clone();
        cleanGrayAppInfoDaoConfig.initIdentityScope(type);

        cleanedAppInfoDaoConfig = daoConfigMap.get(CleanedAppInfoDao.class).clone();
        cleanedAppInfoDaoConfig.initIdentityScope(type);

        netControlInfoDaoConfig = daoConfigMap.get(NetControlInfoDao.class).clone();
        netControlInfoDaoConfig.initIdentityScope(type);

        trafficInfoDaoConfig = daoConfigMap.get(TrafficInfoDao.class).clone();
        trafficInfoDaoConfig.initIdentityScope(type);

        trafficRankInfoDaoConfig = daoConfigMap.get(TrafficRankInfoDao.class).clone();
        trafficRankInfoDaoConfig.initIdentityScope(type);

        rankPreInfoDaoConfig = daoConfigMap.get(RankPreInfoDao.class).clone();
        rankPreInfoDaoConfig.initIdentityScope(type);

        screenLockTrafficInfoDaoConfig = daoConfigMap.get(ScreenLockTrafficInfoDao.class).clone();
        screenLockTrafficInfoDaoConfig.initIdentityScope(type);

        cleanGrayAppInfoDao = new CleanGrayAppInfoDao(cleanGrayAppInfoDaoConfig, this);
        cleanedAppInfoDao = new CleanedAppInfoDao(cleanedAppInfoDaoConfig, this);
        netControlInfoDao = new NetControlInfoDao(netControlInfoDaoConfig, this);
        trafficInfoDao = new TrafficInfoDao(trafficInfoDaoConfig, this);
        trafficRankInfoDao = new TrafficRankInfoDao(trafficRankInfoDaoConfig, this);
        rankPreInfoDao = new RankPreInfoDao(rankPreInfoDaoConfig, this);
        screenLockTrafficInfoDao = new ScreenLockTrafficInfoDao(screenLockTrafficInfoDaoConfig, this);

        // Registration lets the generic session calls such as update(Object) find the DAO by the
        // entity's class.
        registerDao(CleanGrayAppInfo.class, cleanGrayAppInfoDao);
        registerDao(CleanedAppInfo.class, cleanedAppInfoDao);
        registerDao(NetControlInfo.class, netControlInfoDao);
        registerDao(TrafficInfo.class, trafficInfoDao);
        registerDao(TrafficRankInfo.class, trafficRankInfoDao);
        registerDao(RankPreInfo.class, rankPreInfoDao);
        registerDao(ScreenLockTrafficInfo.class, screenLockTrafficInfoDao);
    }

    public CleanGrayAppInfoDao getCleanGrayAppInfoDao() {
        return cleanGrayAppInfoDao;
    }

    public CleanedAppInfoDao getCleanedAppInfoDao() {
        return cleanedAppInfoDao;
    }

    public NetControlInfoDao getNetControlInfoDao() {
        return netControlInfoDao;
    }

    public TrafficInfoDao getTrafficInfoDao() {
        return trafficInfoDao;
    }

    public TrafficRankInfoDao getTrafficRankInfoDao() {
        return trafficRankInfoDao;
    }

    public RankPreInfoDao getRankPreInfoDao() {
        return rankPreInfoDao;
    }

    public ScreenLockTrafficInfoDao getScreenLockTrafficInfoDao() {
        return screenLockTrafficInfoDao;
    }

}
