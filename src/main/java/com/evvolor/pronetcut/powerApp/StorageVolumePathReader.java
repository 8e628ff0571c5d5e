package com.evvolor.pronetcut.powerApp;

import java.lang.reflect.InvocationTargetException;

public final class StorageVolumePathReader {
    public static String getStorageVolumePath(Object obj) {
        String path = "";
        try {
            Object result = obj.getClass().getMethod("getPath", new Class[0]).invoke(obj, new Object[0]);
            return (String) result;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return path;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return path;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return path;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}
