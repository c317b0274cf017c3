package com.torsavik.cosmetology.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission sets and checks.
 */
public class PermissionUtils {

    /** Scanning for BLE devices before Android 12 needs location. */
    public static final String[] BLE_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /** From Android 12, scan and connect have their own permissions; location is still used. */
    public static final String[] BLE_LOCATION_ANDROID12 = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public interface PermissionCheckCallBack {
        /** Every permission is granted. */
        void onHasPermission();

        /** Some are missing and the user has turned at least one of them down before. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * Some are missing and none may show a rationale: the user chose "don't ask again", or
         * they were never asked (Android tells these apart only after a request).
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * Reports one of the three outcomes for the permissions; the missing ones are passed on.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationale = true;
                }
            }
        }
        String[] missing = denied.toArray(new String[0]);
        if (missing.length == 0) {
            callBack.onHasPermission();
        } else if (rationale) {
            callBack.onUserHasAlreadyTurnedDown(missing);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(missing);
        }
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
