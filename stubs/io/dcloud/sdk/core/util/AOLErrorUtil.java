// Stand-in for the DCloud ad SDK's error texts (io.dcloud.sdk.core.util.AOLErrorUtil): not the real SDK.
package io.dcloud.sdk.core.util;

public class AOLErrorUtil {

    public static String getErrorMsg(int code) {
        return code == -5014 ? "context is null" : "error " + code;
    }
}
