// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.host.listener.ProgressHelper,
// which no registry serves: puts a plugin's results and progress in a Bundle under the keys below.
package com.heytap.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {

    public static final String BR_RESULT = "br_result";
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putMaxCount(Bundle bundle, int maxCount) {
        bundle.putInt(MAX_COUNT, maxCount);
    }

    public static void putCompletedCount(Bundle bundle, int completedCount) {
        bundle.putInt(COMPLETED_COUNT, completedCount);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }
}
