/*
 * Reads one integer column for a single DownloadManager download id and is used here to fetch that
 * download's status.
 */
package com.jalsaria.cosmetics.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadQuery {
    
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    
    private static boolean resolved = false;
    private static boolean unavailable = false;
    private static Method queryMethod = null;
    private static Method getStatusMethod = null;
    
    private DownloadManager downloadManager;
    
    public DownloadQuery(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }
    
    /**
     * Returns one of DownloadManager's STATUS_* values, or -1 when no row exists for the id.
     */
    public int getStatus(long downloadId) {
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }
    
    /**
     * The id filter matches at most one download, so only the first row is read. The cursor is
     * closed in finally even if the read throws.
     */
    private int queryColumn(long downloadId, String column) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        int status = -1;
        
        Cursor cursor = null;

        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }
}
