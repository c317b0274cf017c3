/*
 * Maps DevicesBean objects to a SQLite table with an auto-increment Long key, one NOT NULL integer
 * device type and seven nullable text columns. The greenDAO base class calls createTable for the
 * schema and bindValues to fill insert and update statements. It calls readEntity and readKey to
 * rebuild objects from cursor rows, and updateKeyAfterInsert to store the new row id. Each of
 * these addresses columns by the position fixed by the Property ordinals, so a column added or
 * moved must change in all of them together.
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
 * DAO for table "DEVICES_BEAN".
*/
public class DevicesBeanDao extends AbstractDao<DevicesBean, Long> {

    /**
     * Name used in the quoted CREATE and DROP SQL below.
     */
    public static final String TABLENAME = "DEVICES_BEAN";

    /**
     * Properties of entity DevicesBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: cursor reads use offset plus it, and
         * statement binds use it plus one. Only Id is the key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceName = new Property(1, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DName = new Property(2, String.class, "dName", false, "D_NAME");
        /**
         * DeviceType is the only primitive field, hence the only column declared NOT NULL.
         */
        public final static Property DeviceType = new Property(3, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceMac = new Property(4, String.class, "deviceMac", false, "DEVICE_MAC");
        public final static Property Uuid_service = new Property(5, String.class, "uuid_service", false, "UUID_SERVICE");
        public final static Property Uuid_chara = new Property(6, String.class, "uuid_chara", false, "UUID_CHARA");
        public final static Property Write_uuid_service = new Property(7, String.class, "write_uuid_service", false, "WRITE_UUID_SERVICE");
        public final static Property Write_uuid_chara = new Property(8, String.class, "write_uuid_chara", false, "WRITE_UUID_CHARA");
    };


    /**
     * Session-free constructor; table details come from config.
     */
    public DevicesBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DevicesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, making repeat calls harmless instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order; only DEVICE_TYPE is NOT NULL, so every string may
        // be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICES_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_NAME\" TEXT," + // 1: deviceName
                "\"D_NAME\" TEXT," + // 2: dName
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 3: deviceType
                "\"DEVICE_MAC\" TEXT," + // 4: deviceMac
                "\"UUID_SERVICE\" TEXT," + // 5: uuid_service
                "\"UUID_CHARA\" TEXT," + // 6: uuid_chara
                "\"WRITE_UUID_SERVICE\" TEXT," + // 7: write_uuid_service
                "\"WRITE_UUID_CHARA\" TEXT);"); // 8: write_uuid_chara
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true turns a DROP of a missing table into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DevicesBean entity) {
        // Clears bindings left from the statement's last use, so any string skipped below is
        // stored as NULL rather than an old value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the AUTOINCREMENT key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each string is bound at its ordinal plus one only when non-null; for example deviceName,
        // ordinal 1, goes to parameter 2.
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
 
        String dName = entity.getDName();
        if (dName != null) {
            stmt.bindString(3, dName);
        }
        // The int type is bound every time, at parameter 4 for ordinal 3.
        stmt.bindLong(4, entity.getDeviceType());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String uuid_service = entity.getUuid_service();
        if (uuid_service != null) {
            stmt.bindString(6, uuid_service);
        }
 
        String uuid_chara = entity.getUuid_chara();
        if (uuid_chara != null) {
            stmt.bindString(7, uuid_chara);
        }
 
        String write_uuid_service = entity.getWrite_uuid_service();
        if (write_uuid_service != null) {
            stmt.bindString(8, write_uuid_service);
        }
 
        String write_uuid_chara = entity.getWrite_uuid_chara();
        if (write_uuid_chara != null) {
            stmt.bindString(9, write_uuid_chara);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DevicesBean entity) {
        // Mirrors the DatabaseStatement overload for an Android SQLiteStatement; the two must bind
        // the same parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(2, deviceName);
        }
 
        String dName = entity.getDName();
        if (dName != null) {
            stmt.bindString(3, dName);
        }
        stmt.bindLong(4, entity.getDeviceType());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String uuid_service = entity.getUuid_service();
        if (uuid_service != null) {
            stmt.bindString(6, uuid_service);
        }
 
        String uuid_chara = entity.getUuid_chara();
        if (uuid_chara != null) {
            stmt.bindString(7, uuid_chara);
        }
 
        String write_uuid_service = entity.getWrite_uuid_service();
        if (write_uuid_service != null) {
            stmt.bindString(8, write_uuid_service);
        }
 
        String write_uuid_chara = entity.getWrite_uuid_chara();
        if (write_uuid_chara != null) {
            stmt.bindString(9, write_uuid_chara);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset; NULL gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DevicesBean readEntity(Cursor cursor, int offset) {
        // Creates the entity from columns offset to offset plus 8 in constructor order. Each
        // string column is NULL-checked, while deviceType is read directly because it cannot be
        // NULL.
        DevicesBean entity = new DevicesBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dName
            cursor.getInt(offset + 3), // deviceType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceMac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uuid_service
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uuid_chara
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // write_uuid_service
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // write_uuid_chara
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DevicesBean entity, int offset) {
        // Refreshes an existing entity from the same columns and offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceType(cursor.getInt(offset + 3));
        entity.setDeviceMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUuid_service(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUuid_chara(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWrite_uuid_service(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWrite_uuid_chara(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DevicesBean entity, long rowId) {
        // Copies the inserted row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DevicesBean entity) {
        // A null entity and an unsaved one both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DevicesBean entity) {
        // Checks only whether an id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Always true, so the base DAO treats these entities as updatable.
        return true;
    }
    
}
