// Stand-in for the DCloud ad SDK's drama info (io.dcloud.sdk.core.entry.DCDramaInfo): not the real SDK.
// The drama as the host sees it.
package io.dcloud.sdk.core.entry;

/**
 * Holds one drama's id, title, group, cover URL, description, category, episode counts, unlock
 * index, style type and duration, each stored by its setter exactly as given, with no checks.
 */
public class DCDramaInfo {
    private long dramaId;
    private String title;
    private int groupId;
    private String coverUrl;
    private String desc;
    private int categoryId;
    private String categoryName;
    private int currentEpisode;
    private int totalEpisodes;
    private int unlockIndex;
    private int styleType;
    private long duration;

    public long getDramaId() {
        return dramaId;
    }

    public void setDramaId(long dramaId) {
        this.dramaId = dramaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setTotalEpisodes(int totalEpisodes) {
        this.totalEpisodes = totalEpisodes;
    }

    public void setUnlockIndex(int unlockIndex) {
        this.unlockIndex = unlockIndex;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
