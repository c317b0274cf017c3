/*
 * Checks the app's greenDAO database in two passes under Robolectric: first that the session the
 * application holds is already at DaoMaster.SCHEMA_VERSION, then that a schema-1 file built by
 * hand keeps its rows when reopened. The test deletes the live file, writes the old devices table
 * and a result row with raw SQL, marks the file as version 1 and closes it. It then reopens the
 * database through MyApplication.onlibrary and reads both rows back through the DAOs. The final
 * insert and query prove that the column the upgrade added can be written and searched.
 */
package com.torsavik.cosmetology.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The database opens at the current schema, and an older file is upgraded keeping its rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The file deleted and rebuilt below; the reload only finds the hand-made rows if this name
     * matches the file the application opens.
     */
    private static final String NAME = "smart_cosmetology.db";

    @Test
    public void databaseOpensAndUpgradeFromFirstSchemaKeepsRows() throws Exception {
        Application app = Host.world();
        SQLiteDatabase opened = (SQLiteDatabase) MyApplication.getInstance().getDaoInstant().getDatabase().getRawDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, opened.getVersion());

        // A file of schema 1: devices had no D_NAME column yet.
        app.deleteDatabase(NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(NAME), null);
        old.execSQL("CREATE TABLE \"DEVICES_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"DEVICE_NAME\" TEXT,"
                + " \"DEVICE_TYPE\" INTEGER NOT NULL, \"DEVICE_MAC\" TEXT, \"UUID_SERVICE\" TEXT, \"UUID_CHARA\" TEXT,"
                + " \"WRITE_UUID_SERVICE\" TEXT, \"WRITE_UUID_CHARA\" TEXT)");
        // Builds the result table from the DAO's current definition; false means plain CREATE
        // TABLE without IF NOT EXISTS, which works because deleteDatabase has just removed the
        // file.
        DeviceDataBeanDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        ContentValues device = new ContentValues();
        device.put("DEVICE_NAME", "Eye mask");
        device.put("DEVICE_TYPE", 4);
        device.put("DEVICE_MAC", "C0:00:00:00:04:31@");
        old.insert("DEVICES_BEAN", null, device);
        ContentValues result = new ContentValues();
        // Every listed column gets the filler value 4, and AFTER_WATER is then overwritten with 61
        // so the later read can tell a carried value from the filler.
        for (String column : new String[]{"TYPE", "BEFORE_WATER", "AFTER_WATER", "BEFORE_ELASTICITY", "AFTER_ELASTICITY",
                "BEFORE_OIL", "AFTER_OIL", "BEFORE_SOFT", "AFTER_SOFT", "BEFORE_TIGHT", "AFTER_TIGHT", "BEFORE_CALORIES",
                "AFTER_CALORIES", "BEFORE_MELANIN", "AFTER_MELANIN", "BEFORE_FAIR", "AFTER_FAIR", "BEFORE_VISION",
                "AFTER_VISION", "BEFORE_FATIGUE", "AFTER_FATIGUE"}) {
            result.put(column, 4);
        }
        result.put("AFTER_WATER", 61);
        result.put("MAC", "C0:00:00:00:04:31");
        result.put("DATE", "2024-05-01");
        old.insert("DEVICE_DATA_BEAN", null, result);
        // A stored version below SCHEMA_VERSION is what makes the next open take the upgrade path
        // rather than the create path.
        old.setVersion(1);
        // Closing releases the file so the application's helper opens it afresh.
        old.close();

        // The embedding app's entry opens the database again.
        MyApplication.getInstance().onlibrary(app);
        DaoSession session = MyApplication.getInstance().getDaoInstant();
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
        List<DevicesBean> devices = session.getDevicesBeanDao().loadAll();
        assertEquals(1, devices.size());
        assertEquals("Eye mask", devices.get(0).getDeviceName());
        assertEquals(4, devices.get(0).getDeviceType());
        assertEquals("C0:00:00:00:04:31@", devices.get(0).getDeviceMac());
        // The device row was written before D_NAME existed, so the added column reads back as
        // null.
        assertNull(devices.get(0).getDName());
        List<DeviceDataBean> results = session.getDeviceDataBeanDao().loadAll();
        assertEquals(1, results.size());
        assertEquals(61, results.get(0).getAfter_water());
        assertEquals("2024-05-01", results.get(0).getDate());

        // A device written after the upgrade, with DName set, must sit beside the carried row and
        // be found through that column.
        DevicesBean added = new DevicesBean();
        added.setDeviceName("Mask");
        added.setDName("MASK-31");
        added.setDeviceMac("C0:00:00:00:00:31@");
        session.insert(added);
        assertEquals(2, session.getDevicesBeanDao().loadAll().size());
        assertEquals("MASK-31", session.getDevicesBeanDao().queryBuilder()
                .where(DevicesBeanDao.Properties.DName.eq("MASK-31")).unique().getDName());
    }
}
