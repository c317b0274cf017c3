/*
 * Maps DeviceDataBean objects to rows of a SQLite table. The table has an auto-increment Long key,
 * a nullable text MAC, twenty-one numeric before/after columns and a nullable text date. The
 * greenDAO base class drives it: createTable builds the schema, and bindValues fills insert and
 * update statements from an entity. readEntity and readKey rebuild objects from a cursor, and
 * updateKeyAfterInsert writes the new row id back. All of these rely on one shared column order,
 * fixed by the ordinals in Properties, so that order must stay identical in every method.
 */
package com.torsavik.cosmetology.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_DATA_BEAN".
*/
public class DeviceDataBeanDao extends AbstractDao<DeviceDataBean, Long> {

    /**
     * Table name, matching the quoted name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "DEVICE_DATA_BEAN";

    /**
     * Properties of entity DeviceDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index. The cursor reads it at offset plus
         * that index, and bindValues binds it at index plus one, since statement parameters count
         * from 1. Only Id is flagged as the primary key, and it maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Mac is a String and may be null; the fields after it up to Date are primitives, which is
         * why their columns are NOT NULL.
         */
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Before_water = new Property(3, int.class, "before_water", false, "BEFORE_WATER");
        public final static Property After_water = new Property(4, int.class, "after_water", false, "AFTER_WATER");
        public final static Property Before_elasticity = new Property(5, int.class, "before_elasticity", false, "BEFORE_ELASTICITY");
        public final static Property After_elasticity = new Property(6, int.class, "after_elasticity", false, "AFTER_ELASTICITY");
        public final static Property Before_oil = new Property(7, int.class, "before_oil", false, "BEFORE_OIL");
        public final static Property After_oil = new Property(8, int.class, "after_oil", false, "AFTER_OIL");
        public final static Property Before_soft = new Property(9, int.class, "before_soft", false, "BEFORE_SOFT");
        public final static Property After_soft = new Property(10, int.class, "after_soft", false, "AFTER_SOFT");
        public final static Property Before_tight = new Property(11, int.class, "before_tight", false, "BEFORE_TIGHT");
        public final static Property After_tight = new Property(12, int.class, "after_tight", false, "AFTER_TIGHT");
        public final static Property Before_calories = new Property(13, int.class, "before_calories", false, "BEFORE_CALORIES");
        public final static Property After_calories = new Property(14, int.class, "after_calories", false, "AFTER_CALORIES");
        public final static Property Before_melanin = new Property(15, int.class, "before_melanin", false, "BEFORE_MELANIN");
        public final static Property After_melanin = new Property(16, int.class, "after_melanin", false, "AFTER_MELANIN");
        public final static Property Before_fair = new Property(17, int.class, "before_fair", false, "BEFORE_FAIR");
        public final static Property After_fair = new Property(18, int.class, "after_fair", false, "AFTER_FAIR");
        /**
         * The two vision columns hold double values and are stored as REAL, unlike the INTEGER
         * columns around them.
         */
        public final static Property Before_vision = new Property(19, double.class, "before_vision", false, "BEFORE_VISION");
        public final static Property After_vision = new Property(20, double.class, "after_vision", false, "AFTER_VISION");
        public final static Property Before_fatigue = new Property(21, int.class, "before_fatigue", false, "BEFORE_FATIGUE");
        public final static Property After_fatigue = new Property(22, int.class, "after_fatigue", false, "AFTER_FATIGUE");
        /**
         * Date is kept as text, not as a date type, and may be null.
         */
        public final static Property Date = new Property(23, String.class, "date", false, "DATE");
    };


    /**
     * Builds the DAO without a session; the base class takes table and column details from config.
     */
    public DeviceDataBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware variant, used when the DAO belongs to a DaoSession.
     */
    public DeviceDataBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Property ordinals, since bindValues and readEntity
        // address columns by position. AUTOINCREMENT lets SQLite pick the _id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_DATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"BEFORE_WATER\" INTEGER NOT NULL ," + // 3: before_water
                "\"AFTER_WATER\" INTEGER NOT NULL ," + // 4: after_water
                "\"BEFORE_ELASTICITY\" INTEGER NOT NULL ," + // 5: before_elasticity
                "\"AFTER_ELASTICITY\" INTEGER NOT NULL ," + // 6: after_elasticity
                "\"BEFORE_OIL\" INTEGER NOT NULL ," + // 7: before_oil
                "\"AFTER_OIL\" INTEGER NOT NULL ," + // 8: after_oil
                "\"BEFORE_SOFT\" INTEGER NOT NULL ," + // 9: before_soft
                "\"AFTER_SOFT\" INTEGER NOT NULL ," + // 10: after_soft
                "\"BEFORE_TIGHT\" INTEGER NOT NULL ," + // 11: before_tight
                "\"AFTER_TIGHT\" INTEGER NOT NULL ," + // 12: after_tight
                "\"BEFORE_CALORIES\" INTEGER NOT NULL ," + // 13: before_calories
                "\"AFTER_CALORIES\" INTEGER NOT NULL ," + // 14: after_calories
                "\"BEFORE_MELANIN\" INTEGER NOT NULL ," + // 15: before_melanin
                "\"AFTER_MELANIN\" INTEGER NOT NULL ," + // 16: after_melanin
                "\"BEFORE_FAIR\" INTEGER NOT NULL ," + // 17: before_fair
                "\"AFTER_FAIR\" INTEGER NOT NULL ," + // 18: after_fair
                "\"BEFORE_VISION\" REAL NOT NULL ," + // 19: before_vision
                "\"AFTER_VISION\" REAL NOT NULL ," + // 20: after_vision
                "\"BEFORE_FATIGUE\" INTEGER NOT NULL ," + // 21: before_fatigue
                "\"AFTER_FATIGUE\" INTEGER NOT NULL ," + // 22: after_fatigue
                "\"DATE\" TEXT);"); // 23: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails if the table is absent; true makes it a no-op in that
        // case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_DATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DeviceDataBean entity) {
        // Statements are reused between calls, so old bindings are cleared first; any parameter
        // not bound afterwards is NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL), which lets SQLite assign the next
        // AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null MAC is left as NULL, which the TEXT column allows.
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        // Primitive fields cannot be null, so they are bound every time; for example type goes to
        // parameter 3, one more than its ordinal 2.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getBefore_water());
        stmt.bindLong(5, entity.getAfter_water());
        stmt.bindLong(6, entity.getBefore_elasticity());
        stmt.bindLong(7, entity.getAfter_elasticity());
        stmt.bindLong(8, entity.getBefore_oil());
        stmt.bindLong(9, entity.getAfter_oil());
        stmt.bindLong(10, entity.getBefore_soft());
        stmt.bindLong(11, entity.getAfter_soft());
        stmt.bindLong(12, entity.getBefore_tight());
        stmt.bindLong(13, entity.getAfter_tight());
        stmt.bindLong(14, entity.getBefore_calories());
        stmt.bindLong(15, entity.getAfter_calories());
        stmt.bindLong(16, entity.getBefore_melanin());
        stmt.bindLong(17, entity.getAfter_melanin());
        stmt.bindLong(18, entity.getBefore_fair());
        stmt.bindLong(19, entity.getAfter_fair());
        // Parameters 20 and 21 carry the vision doubles, matching the REAL columns at ordinals 19
        // and 20.
        stmt.bindDouble(20, entity.getBefore_vision());
        stmt.bindDouble(21, entity.getAfter_vision());
        stmt.bindLong(22, entity.getBefore_fatigue());
        stmt.bindLong(23, entity.getAfter_fatigue());
 
        // Date is the last parameter, 24, for ordinal 23; null leaves it NULL.
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(24, date);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DeviceDataBean entity) {
        // Same binding as the overload above, for a raw Android SQLiteStatement. Both must be
        // changed together, or the two insert paths would write different columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getBefore_water());
        stmt.bindLong(5, entity.getAfter_water());
        stmt.bindLong(6, entity.getBefore_elasticity());
        stmt.bindLong(7, entity.getAfter_elasticity());
        stmt.bindLong(8, entity.getBefore_oil());
        stmt.bindLong(9, entity.getAfter_oil());
        stmt.bindLong(10, entity.getBefore_soft());
        stmt.bindLong(11, entity.getAfter_soft());
        stmt.bindLong(12, entity.getBefore_tight());
        stmt.bindLong(13, entity.getAfter_tight());
        stmt.bindLong(14, entity.getBefore_calories());
        stmt.bindLong(15, entity.getAfter_calories());
        stmt.bindLong(16, entity.getBefore_melanin());
        stmt.bindLong(17, entity.getAfter_melanin());
        stmt.bindLong(18, entity.getBefore_fair());
        stmt.bindLong(19, entity.getAfter_fair());
        stmt.bindDouble(20, entity.getBefore_vision());
        stmt.bindDouble(21, entity.getAfter_vision());
        stmt.bindLong(22, entity.getBefore_fatigue());
        stmt.bindLong(23, entity.getAfter_fatigue());
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(24, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset; a NULL _id yields null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceDataBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, reading columns offset through offset plus 23 in the
        // constructor's parameter order; with offset 0, before_vision comes from column 19. Only
        // the id, mac and date columns are checked for NULL, as the rest are NOT NULL.
        DeviceDataBean entity = new DeviceDataBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.getInt(offset + 2), // type
            cursor.getInt(offset + 3), // before_water
            cursor.getInt(offset + 4), // after_water
            cursor.getInt(offset + 5), // before_elasticity
            cursor.getInt(offset + 6), // after_elasticity
            cursor.getInt(offset + 7), // before_oil
            cursor.getInt(offset + 8), // after_oil
            cursor.getInt(offset + 9), // before_soft
            cursor.getInt(offset + 10), // after_soft
            cursor.getInt(offset + 11), // before_tight
            cursor.getInt(offset + 12), // after_tight
            cursor.getInt(offset + 13), // before_calories
            cursor.getInt(offset + 14), // after_calories
            cursor.getInt(offset + 15), // before_melanin
            cursor.getInt(offset + 16), // after_melanin
            cursor.getInt(offset + 17), // before_fair
            cursor.getInt(offset + 18), // after_fair
            cursor.getDouble(offset + 19), // before_vision
            cursor.getDouble(offset + 20), // after_vision
            cursor.getInt(offset + 21), // before_fatigue
            cursor.getInt(offset + 22), // after_fatigue
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceDataBean entity, int offset) {
        // Fills an existing entity instead of creating one. It reads the same columns at the same
        // offsets as the method above, so the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setBefore_water(cursor.getInt(offset + 3));
        entity.setAfter_water(cursor.getInt(offset + 4));
        entity.setBefore_elasticity(cursor.getInt(offset + 5));
        entity.setAfter_elasticity(cursor.getInt(offset + 6));
        entity.setBefore_oil(cursor.getInt(offset + 7));
        entity.setAfter_oil(cursor.getInt(offset + 8));
        entity.setBefore_soft(cursor.getInt(offset + 9));
        entity.setAfter_soft(cursor.getInt(offset + 10));
        entity.setBefore_tight(cursor.getInt(offset + 11));
        entity.setAfter_tight(cursor.getInt(offset + 12));
        entity.setBefore_calories(cursor.getInt(offset + 13));
        entity.setAfter_calories(cursor.getInt(offset + 14));
        entity.setBefore_melanin(cursor.getInt(offset + 15));
        entity.setAfter_melanin(cursor.getInt(offset + 16));
        entity.setBefore_fair(cursor.getInt(offset + 17));
        entity.setAfter_fair(cursor.getInt(offset + 18));
        entity.setBefore_vision(cursor.getDouble(offset + 19));
        entity.setAfter_vision(cursor.getDouble(offset + 20));
        entity.setBefore_fatigue(cursor.getInt(offset + 21));
        entity.setAfter_fatigue(cursor.getInt(offset + 22));
        entity.setDate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DeviceDataBean entity, long rowId) {
        // After an insert, the row id SQLite returned becomes the entity's id, so an entity
        // inserted with a null id now holds its new key. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceDataBean entity) {
        // Returns null for a null entity as well as for an entity that has not been given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DeviceDataBean entity) {
        // True once the entity has an id, either set by the caller or written back after insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns true unconditionally, so the base DAO treats entities of this table as
        // updatable.
        return true;
    }
    
}
