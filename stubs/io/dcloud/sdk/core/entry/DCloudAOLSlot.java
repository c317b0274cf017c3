// Stand-in for the DCloud ad SDK's ad slot (io.dcloud.sdk.core.entry.DCloudAOLSlot): not the real SDK.
// An ad slot id with the user id and extra passed on to reward verification, and an optional drama config.
package io.dcloud.sdk.core.entry;

public class DCloudAOLSlot {
    private final String adpid;
    private final String userId;
    private final String extra;
    private final DramaConfig dramaConfig;

    private DCloudAOLSlot(Builder builder) {
        adpid = builder.adpid;
        userId = builder.userId;
        extra = builder.extra;
        dramaConfig = builder.dramaConfig;
    }

    public String getAdpid() {
        return adpid;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtra() {
        return extra;
    }

    public DramaConfig getDramaConfig() {
        return dramaConfig;
    }

    /** Free episodes of a drama, and how many episodes one rewarded video unlocks. */
    public static class DramaConfig {
        private final int freeCount;
        private final int lockCount;

        public DramaConfig(int freeCount, int lockCount) {
            this.freeCount = freeCount;
            this.lockCount = lockCount;
        }

        public int getFreeCount() {
            return freeCount;
        }

        public int getLockCount() {
            return lockCount;
        }
    }

    public static class Builder {
        private String adpid;
        private String userId;
        private String extra;
        private DramaConfig dramaConfig;

        public Builder adpid(String adpid) {
            this.adpid = adpid;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder dramaConfig(int freeCount, int lockCount) {
            this.dramaConfig = new DramaConfig(freeCount, lockCount);
            return this;
        }

        public DCloudAOLSlot build() {
            return new DCloudAOLSlot(this);
        }
    }
}
