package com.evvolor.pronetcut.dao;

import android.content.Context;
import android.database.Cursor;

import com.evvolor.pronetcut.domain.CoreContentProvider;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;

import db.orm.dao.query.SelectionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads WIFI_CONFIGURATION_BEAN rows through CoreContentProvider.
 */
public class WifiConfigurationBeanQueries {

    /**
     * Returns the rows the builder's conditions select, in insertion order; a builder without
     * conditions, or null, returns every row. The list is empty, never null, when nothing matches
     * or the provider gives no cursor.
     */
    public static List<WifiConfigurationBean> queryWifiConfigurationBean(Context context, SelectionBuilder selectionBuilder) {
        String selection = null;
        String[] selectionArgs = null;
        if (selectionBuilder != null) {
            selection = selectionBuilder.getSelection();
            selectionArgs = selectionBuilder.getSelectionArgs();
        }
        List<WifiConfigurationBean> beans = new ArrayList<WifiConfigurationBean>();
        Cursor cursor = context.getContentResolver().query(CoreContentProvider.getContentUri(WifiConfigurationBeanDao.TABLENAME),
                null, selection, selectionArgs, "\"_id\" ASC");
        if (cursor == null) {
            return beans;
        }
        try {
            while (cursor.moveToNext()) {
                beans.add(WifiConfigurationBeanDao.readEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }
}
