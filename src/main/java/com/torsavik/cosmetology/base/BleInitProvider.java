/*
 * A ContentProvider whose data methods return only empty results: null cursors and URIs, zero
 * counts and an empty type. setupDatabase opens the smart_cosmetology.db greenDAO session into a
 * static field that getDaoInstant returns, and it turns on SQL logging.
 */
package com.torsavik.cosmetology.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torsavik.cosmetology.bean.DaoMaster;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.MyOpenHelper;

import org.greenrobot.greendao.query.QueryBuilder;

public class BleInitProvider extends ContentProvider {
    /**
     * Static, so every instance of this class shares the one session.
     */
    private static DaoSession daoSession;
    private Context context;
    private String TAG = "MyApplication";

    private void setupDatabase() {
        MyOpenHelper helper = new MyOpenHelper(context, "smart_cosmetology.db", null);
        // The helper creates or upgrades the database file on first use, and this call throws if
        // the file can't be opened.
        SQLiteDatabase db = helper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        setDebug();
    }

    public DaoSession getDaoInstant() {
        return daoSession;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public void setDebug() {
        // Both flags are static in QueryBuilder, so they log SQL and bound values for every
        // greenDAO query in the process.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
