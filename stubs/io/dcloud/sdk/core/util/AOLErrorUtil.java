// Stand-in for the DCloud ad SDK's error texts (io.dcloud.sdk.core.util.AOLErrorUtil): not the real SDK.
package io.dcloud.sdk.core.util;

public class AOLErrorUtil {

    public static String getErrorMsg(int code) {
        switch (code) {
            case -5001:
                return "ad slot id is empty";
            case -5014:
                return "context is null";
            case -5051:
                return "ad load failed";
            default:
                return "unknown error " + code;
        }
    }
}
