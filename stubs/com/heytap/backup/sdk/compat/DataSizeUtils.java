// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.compat.DataSizeUtils, which
// no registry serves: estimates the size of the data a plugin will back up.
package com.heytap.backup.sdk.compat;

public class DataSizeUtils {

    /** Bytes for count items of itemSize bytes each. */
    public static long estimateSize(int itemSize, int count) {
        return (long) itemSize * count;
    }
}
