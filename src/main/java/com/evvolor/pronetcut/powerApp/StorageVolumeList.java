package com.evvolor.pronetcut.powerApp;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageVolumeList {
    private Context context;
    private StorageManager storageManager;
    private Method volumeListMethod;

    public StorageVolumeList(Context context) {
        this.context = context;
        if (this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumeListMethod = this.storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public final Object[] getVolumeList() {
        Object[] volumes = null;
        try {
            return (Object[]) this.volumeListMethod.invoke(this.storageManager, new Object[0]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return volumes;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return volumes;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return volumes;
        } catch (Exception e) {
            e.printStackTrace();
            return volumes;
        }
    }
}
