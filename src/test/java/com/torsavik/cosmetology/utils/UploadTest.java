/*
 * Robolectric tests of what the app sends to SmartBeautyServer when a device is added, and of the
 * location that travels with it. setUp clears the shared state each test could inherit: the
 * geocoder shadow's static address, the LocationUtils singleton (cleared by reflection) and the
 * TestTz listener, which here records each uploaded mac. Tests then add a device through Host, or
 * queue APPUtils requests on their own Volley queue. They read back the last form the server got
 * for a mac through awaitForm. The location tests either seed a last known fix or simulate a new
 * one, then check the form fields or the stored preferences.
 */
package com.torsavik.cosmetology.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.activity.WelcomeActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.JSONMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import smartbeauty.SmartBeautyServer;

/** Uploads to the SmartBeauty service and the location that goes with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadTest.Addresses.class)
public class UploadTest {
    /**
     * Each test uses its own mac so that awaitForm, which looks forms up by mac, only sees forms
     * from that test's device.
     */
    private static final String MAC = "C0:00:00:00:04:28";
    private static final String MEMBRANE_MAC = "C0:00:00:00:04:29";
    private static final String LOCATED_MAC = "C0:00:00:00:04:30";
    /**
     * Wrapped in a synchronized list so that upload callbacks made off the test thread can add
     * while the assertions read.
     */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private LocationManager locations;

    /** The world's geocoding service: the address it finds for any place. */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Static because Robolectric creates the shadow instances itself, so tests can only reach
         * the answer through the class; null means no address is found.
         */
        static Address found;

        /**
         * Ignores the coordinates and maxResults and returns either an empty list or a one-element
         * list holding found.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> list = new ArrayList<>();
            if (found != null) {
                list.add(found);
            }
            return list;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = Host.world();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The field is static, so a previous test's address would otherwise leak into this one.
        Addresses.found = null;
        // LocationUtils keeps the first application it was given; each test has a new one.
        Field instance = LocationUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its target object; the next caller of
        // LocationUtils then creates a fresh instance.
        instance.set(null, null);
        // Only uploads are recorded; reward callbacks are ignored.
        TestTz.setRewardListener(new TestTz.RewardListener() {
            @Override
            public void onReward(Context context, String result, String mac, int type) {
            }

            @Override
            public void onUpload(Context context, String mac) {
                uploads.add(mac);
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared so that later test classes don't keep adding to this instance's list.
        TestTz.setRewardListener(null);
    }

    @Test
    public void addingDeviceUploadsItAndTellsTheEmbeddingApp() throws Exception {
        // Device type 4 is what comes back as the form's "type" field, "4".
        Host.addDevice(4, "EYE-28", MAC);
        SmartBeautyServer.Form form = awaitForm(MAC);
        assertEquals(SmartBeautyServer.DEVICE_PATH, form.path);
        assertEquals("4", form.fields.get("type"));
        assertEquals("1", form.fields.get("data_sources"));
        assertEquals("1", form.apiVersion);
        assertFalse(uploads.isEmpty());
        // One add may cause several upload callbacks; nCopies checks that every one of them was
        // for MAC, however many there are.
        assertEquals(Collections.nCopies(uploads.size(), MAC), uploads);
        // Pending deliveries run first, so an error posted late would still be logged under
        // "APPUtils" before the check.
        Host.idle(100);
        assertTrue("no error reached the app", ShadowLog.getLogsForTag("APPUtils").isEmpty());
    }

    @Test
    public void repliesAreParsedAndErrorReplyIsHandled() throws Exception {
        List<Object> replies = Collections.synchronizedList(new ArrayList<>());
        // A private queue with a single network thread, so the two requests are sent in the order
        // they are added. The overridden postResponse records each parsed result before the normal
        // delivery to the main looper.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
                        replies.add(response.result);
                        super.postResponse(request, response, runnable);
                    }
                });
        queue.start();
        // The mac is sent with a trailing "@", yet its form is later looked up under the bare mac.
        queue.add(APPUtils.addMembrane(app, MEMBRANE_MAC + "@", 4));
        // An empty mac, which the server refuses with 400.
        queue.add(APPUtils.addData(app, "", 4));
        // Polls for up to 200 × 25 ms = 5 s until both replies are in.
        for (int i = 0; i < 200 && replies.size() < 2; i++) {
            Thread.sleep(25);
        }
        Host.idle(100);
        queue.stop();
        assertEquals(2, replies.size());
        JSONMessage ok = (JSONMessage) replies.get(0);
        JSONMessage refused = (JSONMessage) replies.get(1);
        assertEquals("200", ok.getResultCode());
        assertNull(ok.getError_code());
        assertEquals("400", refused.getResultCode());
        assertEquals("400", refused.getError_code());
        // The error code of the refused reply is also logged under the tag "parseNet>error_code".
        assertEquals("400", ShadowLog.getLogsForTag("parseNet>error_code").get(0).msg);
        assertEquals(SmartBeautyServer.MEMBRANE_PATH, awaitForm(MEMBRANE_MAC).path);
        // Only the addData request, with its empty mac, reached the upload listener; the membrane
        // request did not.
        assertEquals(Collections.singletonList(""), uploads);
    }

    @Test
    public void locationFoundAtStartGoesWithTheUpload() throws Exception {
        // The seeded GPS fix and address are both in place before WelcomeActivity starts, so the
        // startup location lookup finds them at once.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.25, 120.16));
        Addresses.found = address("Zhejiang", "Hangzhou", "Xihu", "Lingyin", "Road 1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Host.addDevice(4, "EYE-30", LOCATED_MAC);
        SmartBeautyServer.Form form = awaitForm(LOCATED_MAC);
        assertEquals("Zhejiang", form.fields.get("province"));
        assertEquals("Hangzhou", form.fields.get("city"));
        // Area, district and place are joined with no separator: "Xihu" + "Lingyin" + "Road 1".
        assertEquals("XihuLingyinRoad 1", form.fields.get("address"));
        assertEquals("120.16", form.fields.get("longitude"));
        assertEquals("30.25", form.fields.get("latitude"));
    }

    @Test
    public void withoutKnownFixTheFirstReportedOneIsUsedAndWithoutPermissionNone() throws Exception {
        // With both location permissions denied, getLocation must register no update listener.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyApplication.getInstance().getLocation();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Addresses.found = address("Guangdong", "Shenzhen", "Nanshan", "Yuehai", "No 2");
        MyApplication.getInstance().getLocation();
        // Permission alone stores nothing; the province stays at its default "" until a fix
        // arrives.
        assertEquals("", SharedPreferencesUtil.getData("province", ""));
        // The simulated fix goes to the listener registered just above; idling lets the geocoding
        // and the storing run.
        shadowOf(locations).simulateLocation(fix(22.54, 113.93));
        Host.idle(10);
        assertEquals("Guangdong", SharedPreferencesUtil.getData("province", ""));
        assertEquals("113.93", SharedPreferencesUtil.getData("longitude", "0"));
        assertTrue("listening stops after the first fix", shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * A GPS-provider Location stamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Maps the arguments onto Address fields: province to admin area, city to locality, area to
     * sub-admin area, district to sub-locality, and place to feature name.
     */
    private static Address address(String province, String city, String area, String district, String place) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubAdminArea(area);
        address.setSubLocality(district);
        address.setFeatureName(place);
        return address;
    }

    /** The latest form the service received for this mac, waiting for Volley's threads. */
    private static SmartBeautyServer.Form awaitForm(String mac) throws InterruptedException {
        // Takes the last form Host returns, so when one mac was uploaded several times the newest
        // form is checked.
        List<SmartBeautyServer.Form> forms = Host.forms(mac, 1);
        return forms.get(forms.size() - 1);
    }
}
