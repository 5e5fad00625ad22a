/*
 * Immutable pair of an advertising id and its limit-tracking flag. It has value equality, so a
 * cached copy can be compared with a freshly fetched one.
 */
package com.velrodex.plugin.notify;

class AdvertisingInfo {
    public final String advertisingId;
    public final boolean limitAdTracking;

    AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (this == other) {
            result = true;
        } else {
            if ((other == null) || (getClass() != other.getClass())) {
                return false;
            }
            AdvertisingInfo info = (AdvertisingInfo) other;
            if (this.limitAdTracking != info.limitAdTracking) {
                return false;
            }
            // Null-safe comparison: two null ids count as equal, but a null and a non-null id do
            // not.
            if (this.advertisingId != null ? !this.advertisingId.equals(info.advertisingId) : info.advertisingId != null) {
                return false;
            }
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int i = this.advertisingId != null ? this.advertisingId.hashCode() : 0;
        int j = this.limitAdTracking ? 1 : 0;
        // Example: an id whose hash is 10 with limitAdTracking true gives 10*31+1 = 311; a null id
        // contributes 0.
        return i * 31 + j;
    }
}
