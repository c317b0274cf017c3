// Stand-in for the greenDAO upgrade helper library (com.github.yuweiguocn.library.greendao), written
// from the call in bean/MyOpenHelper.java: migrate(db, listener, daoClasses...) and its listener.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rebuilds the schema while keeping the rows of the listed DAOs' tables: each existing table is
 * copied to a temp table, the listener drops and recreates all tables, then the rows come back in
 * the columns both the old table and the new DAO have, and the temp tables are dropped. Tables of
 * DAOs not listed lose their rows.
 */
public final class MigrationHelper {

    /** Drops and creates the whole schema (a DaoMaster does both). */
    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        List<String[]> newColumns = new ArrayList<>();
        List<List<String>> oldColumns = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (!tableExists(db, config.tablename)) {
                continue;
            }
            String temp = config.tablename + "_TEMP";
            db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            db.execSQL("CREATE TABLE " + quote(temp) + " AS SELECT * FROM " + quote(config.tablename));
            tables.add(config.tablename);
            newColumns.add(config.allColumns);
            oldColumns.add(columns(db, temp));
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (int i = 0; i < tables.size(); i++) {
            String temp = tables.get(i) + "_TEMP";
            StringBuilder shared = new StringBuilder();
            for (String column : newColumns.get(i)) {
                if (oldColumns.get(i).contains(column)) {
                    if (shared.length() > 0) {
                        shared.append(", ");
                    }
                    shared.append(quote(column));
                }
            }
            if (shared.length() > 0) {
                db.execSQL("INSERT INTO " + quote(tables.get(i)) + " (" + shared + ") SELECT " + shared
                        + " FROM " + quote(temp));
            }
            db.execSQL("DROP TABLE " + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table) + " LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
