// Stand-in for the drama SDK's list-answer extras (com.bytedance.sdk.djx.model.DJXOthers): not the real SDK.
// total counts every match, not just the page.
package com.bytedance.sdk.djx.model;

import java.util.HashMap;
import java.util.Map;

public class DJXOthers {
    public int total;
    public boolean hasMore;
    public String requestId;
    public Map<String, Object> others = new HashMap<>();
}
