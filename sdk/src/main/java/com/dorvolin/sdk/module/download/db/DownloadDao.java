/*
 * Stores one DownloadRecord row per package name in SQLite, converting with toValues and
 * fromCursor. The single instance is built on CurrentActivity's application, so
 * CurrentActivity.init must have run first. Every query and write is synchronized on that
 * instance, so callers on different threads never interleave their database calls.
 */
package com.dorvolin.sdk.module.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvolin.sdk.core.lifecycle.CurrentActivity;
import com.dorvolin.sdk.module.download.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的数据库，一个包名一条记录
 */
public class DownloadDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "sswl_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_record";

    private static DownloadDao instance;

    private DownloadDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null)
                    instance = new DownloadDao(CurrentActivity.getApplication());
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name is the primary key, which lets save replace a package's row and lets update
        // and delete reach exactly one row.
        db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, download_url TEXT, file_path TEXT, "
                + "downloaded_length INTEGER, total_length INTEGER, status INTEGER, last_modified TEXT)");
    }

    /**
     * This is version 1 only. Raising DB_VERSION without adding code here leaves the existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<DownloadRecord> queryAll() {
        List<DownloadRecord> records = new ArrayList<>();
        // No selection and no ordering are given, so every row is returned in storage order. An
        // empty table gives an empty list, never null.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public synchronized DownloadRecord queryByPackage(String packageName) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "package_name = ?", new String[]{packageName}, null, null, null);
        try {
            // Returns null when the package has no row; the primary key allows at most one.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    // 新增，已有同包名的记录时替换
    public synchronized void save(DownloadRecord record) {
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column is reset
        // to the record's values.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update(DownloadRecord record) {
        // Changes nothing if the package was never saved, so use save for the first write.
        getWritableDatabase().update(TABLE, toValues(record), "package_name = ?", new String[]{record.getPackageName()});
    }

    public synchronized void deleteByPackage(String packageName) {
        getWritableDatabase().delete(TABLE, "package_name = ?", new String[]{packageName});
    }

    /**
     * Column names here and in fromCursor must match onCreate. fromCursor uses
     * getColumnIndexOrThrow, so a misspelt name throws IllegalArgumentException.
     */
    private static ContentValues toValues(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("package_name", record.getPackageName());
        values.put("download_url", record.getDownloadUrl());
        values.put("file_path", record.getFilePath());
        values.put("downloaded_length", record.getDownloadedLength());
        values.put("total_length", record.getTotalLength());
        values.put("status", record.getStatus());
        values.put("last_modified", record.getLastModified());
        return values;
    }

    private static DownloadRecord fromCursor(Cursor cursor) {
        // Arguments follow the constructor order: package, url, path, downloaded, total, status,
        // lastModified. A NULL last_modified comes back as null.
        return new DownloadRecord(
                cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("download_url")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_path")),
                cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_length")),
                cursor.getLong(cursor.getColumnIndexOrThrow("total_length")),
                cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getString(cursor.getColumnIndexOrThrow("last_modified")));
    }
}
