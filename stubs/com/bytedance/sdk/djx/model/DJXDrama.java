// Stand-in for the drama SDK's drama (com.bytedance.sdk.djx.model.DJXDrama): not the real SDK.
// index is the episode last watched, unlockIndex the last episode unlocked.
package com.bytedance.sdk.djx.model;

import java.util.List;
import java.util.Map;

public class DJXDrama {
    public long id;
    public String title;
    public long groupId;
    public String coverImage;
    public List<DJXImage> coverImages2;
    public String desc;
    public int typeId;
    public String type;
    public int index;
    public int total;
    public int unlockIndex;
    public int styleType;
    public Map<String, Object> recMap;

    public DJXDrama() {
    }

    public DJXDrama(long id, String title, int total) {
        this.id = id;
        this.title = title;
        this.total = total;
    }
}
