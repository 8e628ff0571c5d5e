package com.evvolor.pronetcut.dao;

import com.evvolor.pronetcut.manager.NetControlManager;

import java.lang.reflect.Field;

/**
 * traffic.db for one test. DaoSessionFactory and NetControlManager keep the first Context of the
 * process, while Robolectric gives each test a new application with its own files, so both are
 * dropped and the next caller opens the current test's traffic.db, the file the other readers of
 * traffic.db (the boost list) open.
 */
public final class TrafficDb {

    private TrafficDb() {
    }

    public static void reopen() throws Exception {
        DaoMaster.DevOpenHelper helper = (DaoMaster.DevOpenHelper) clear(DaoSessionFactory.class, "helper");
        if (helper != null) {
            helper.close();
        }
        clear(DaoSessionFactory.class, "daoMaster");
        NetControlManager firewall = (NetControlManager) clear(NetControlManager.class, "instance");
        if (firewall != null) {
            firewall.cleanUp();
        }
    }

    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}
