/*
 * Keeps download records in one SQLite table keyed by track id, shared app-wide through a single
 * lazily created helper. save writes a DownloadTask's fields as one row, replacing any row with
 * the same id. getRecentDown reads back only the names of completed rows, and getDownList rebuilds
 * full DownloadTask objects; both return the newest first by the time column.
 */
package com.velrelor.ibobarfm.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrelor.ibobarfm.downmusic.DownloadStatus;
import com.velrelor.ibobarfm.downmusic.DownloadTask;

import java.util.ArrayList;

/**
 * 下载记录（曲目 id、解密后的名称/作者/专辑、文件路径、状态、进度）
 */
public class DownHistory extends SQLiteOpenHelper {

    private static final String DB_NAME = "downhistory.db";
    /**
     * Raising this version runs onUpgrade, which discards all stored rows.
     */
    private static final int VERSION = 1;
    private static final String TABLE = "down_history";
    private static DownHistory sInstance;

    private DownHistory(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Synchronized so concurrent first calls create only one helper; it holds the application
     * context, so the singleton keeps no activity alive.
     */
    public static synchronized DownHistory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownHistory(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, artist TEXT, album TEXT,"
                + " url TEXT, path TEXT, status INTEGER, total INTEGER, completed INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every record and recreates the empty table instead of migrating data.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 新增或更新一条记录（同一曲目 id 只留一条）
     */
    public void save(DownloadTask task) {
        // INSERT OR REPLACE on the id primary key means a later save for the same track, such as a
        // progress update, overwrites the earlier row instead of adding a second one.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE
                        + " (id, name, artist, album, url, path, status, total, completed, time)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{task.getId(), task.getName(), task.getArtist(), task.getAlbum(), task.getUrl(),
                        task.getFilePath(), task.getStatus(), task.getTotalSize(), task.getCompletedSize(),
                        task.getTime()});
    }

    /**
     * 已下载完成的曲目名，最近的在前
     */
    public ArrayList<String> getRecentDown() {
        ArrayList<String> names = new ArrayList<>();
        // The completed status is bound as a string; SQLite converts it to a number for the
        // comparison because the status column has INTEGER affinity.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM " + TABLE
                        + " WHERE status = ? ORDER BY time DESC",
                new String[]{String.valueOf(DownloadStatus.DOWNLOAD_STATUS_COMPLETED)});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * 全部下载记录，最近的在前
     */
    public ArrayList<DownloadTask> getDownList() {
        ArrayList<DownloadTask> list = new ArrayList<>();
        // Columns are selected in the order the DownloadTask constructor takes them, with url
        // second rather than in the table's order, so the cursor indices below must follow this
        // list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, url, name, artist, album, path, status,"
                + " total, completed, time FROM " + TABLE + " ORDER BY time DESC", null);
        while (cursor.moveToNext()) {
            list.add(new DownloadTask(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
                    cursor.getLong(7), cursor.getLong(8), cursor.getLong(9)));
        }
        cursor.close();
        return list;
    }
}
