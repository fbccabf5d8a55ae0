/*
 * Writes alarm JSON into one file under the backup root and reports progress and a final result
 * through the plugin handler. onCreate fixes the item count, which is always 1, and keeps the
 * engine config. onPrepare and onPreview report that count, and onPreview adds a size estimate.
 * onBackup writes items until all are done or a cancel is seen, and onDestroy turns the cancel and
 * failure flags into a result code. onPause, onContinue and onCancel share mPauseLock with the
 * backup loop: pausing makes the loop wait before its next item, and continuing or cancelling
 * wakes it.
 */
package com.lanmenix.wellbeing.br;

import logging.AppLog;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.compat.DataSizeUtils;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class WellBeginAlarmBackupPlugin extends BackupPlugin {

    public static final String TAG = "WellBeginAlarmBackupPlugin";

    private static final String PARENT_FOLDER = "Setting";
    /**
     * Relative to the backup root, this gives Setting/Wellbeing/Wellbeing.json, the same path the
     * restore plugin reads.
     */
    private static final String BACKUP_FOLDER = PARENT_FOLDER + File.separator + "Wellbeing";
    private static final String BACKUP_FILE = "Wellbeing.json";

    /**
     * The cancel and pause flags are set by onCancel, onPause and onContinue, and the backup loop
     * reads them before each item.
     */
    private boolean mIsCancel;
    private boolean mIsPause;
    private boolean mIsFailed;
    private Context mContext;
    private BREngineConfig mBackupConfig;

    private int mCompleteCount;
    private int mMaxCount;

    private Object mPauseLock = new Object();

    public WellBeginAlarmBackupPlugin() {
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        // Because getMaxCount returns 1, onBackup writes at most one JSON item.
        mMaxCount = getMaxCount();
        mBackupConfig = config;
        AppLog.Companion.i(TAG, "onCreate");
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle prepareBundle = new Bundle();
        prepareBundle.putInt("max_count", mMaxCount);
        AppLog.Companion.i(TAG, "onPrepare:" + prepareBundle);
        return prepareBundle;
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        // Cancel outranks failure: an IOException followed by a cancel still reports 3.
        int result;
        // 3: cancelled, 2: failed, 1: success
        if (mIsCancel) {
            result = 3;
        } else if (mIsFailed) {
            result = 2;
        } else {
            result = 1;
        }
        Bundle resultBundle = new Bundle();
        ProgressHelper.putBRResult(resultBundle, result);
        ProgressHelper.putMaxCount(resultBundle, mMaxCount);
        ProgressHelper.putCompletedCount(resultBundle, mCompleteCount);
        AppLog.Companion.i(TAG, "onDestroy:" + resultBundle);
        return resultBundle;
    }


    @Override
    public Bundle onPreview(Bundle bundle) {
        Bundle previewBundle = new Bundle();
        // Passes a fixed per-item figure and the item count to DataSizeUtils.estimateSize.
        long maxItemDataSize = DataSizeUtils.estimateSize(336, mMaxCount);
        ProgressHelper.putMaxCount(previewBundle, mMaxCount);
        ProgressHelper.putPreviewDataSize(previewBundle, maxItemDataSize);
        AppLog.Companion.i(TAG, "onPreview:" + previewBundle);
        return previewBundle;
    }

    @Override
    public void onBackup(Bundle bundle) {
        BufferedWriter bufferedWriter = null;

        try {
            String backupFilePath = mBackupConfig.getBackupRootPath() + File.separator +
                    BACKUP_FOLDER + File.separator + BACKUP_FILE;
            // The descriptor comes from the inherited getFileDescriptor for the full path built
            // above.
            FileDescriptor fileDescriptor = getFileDescriptor(backupFilePath);
            OutputStreamWriter outputStreamWriter
                    = new OutputStreamWriter(new FileOutputStream(fileDescriptor), "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // With a count of zero the file is still opened and then closed empty.
            if (mMaxCount > 0) {
                String alarmContent = null;
                // Cancel is checked only between items, so an item already being written is
                // completed.
                while (!mIsCancel && mCompleteCount < mMaxCount) {
                    synchronized (mPauseLock) {
                        // The flag is rechecked after every wake-up, so the loop leaves only once
                        // mIsPause is false. An interrupt is swallowed and waiting resumes.
                        while (mIsPause) {
                            try {
                                AppLog.Companion.i(TAG, "on pause wait lock here");
                                mPauseLock.wait();
                            } catch (InterruptedException ie) {
                                // ignore
                            }
                        }
                    }
                    alarmContent = WellBeginAlarmUtilsKt.getAlarmJson();
                    bufferedWriter.write(alarmContent);
                    // The count goes up only after a successful write, so onDestroy reports the
                    // items actually written.
                    mCompleteCount++;
                    Bundle progressBundle = new Bundle();
                    ProgressHelper.putMaxCount(progressBundle, mMaxCount);
                    ProgressHelper.putCompletedCount(progressBundle, mCompleteCount);
                    getPluginHandler().updateProgress(progressBundle);
                }
                // Buffered data is flushed once, after the loop, and the close in finally writes
                // out anything still pending.
                bufferedWriter.flush();
            }
        } catch (IOException e) {
            // After this, onDestroy reports 2 unless a cancel was also seen.
            mIsFailed = true;
            AppLog.Companion.e(TAG, e.getMessage());
        } finally {
            // The writer is null here when the path, descriptor or stream setup threw before it
            // was created.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    AppLog.Companion.e(TAG, e.getMessage());
                }
            }
        }
        AppLog.Companion.i(TAG, "onBackup");
    }

    @Override
    public void onPause(Bundle bundle) {
        // No lock is taken, so the loop notices the pause only at the start of its next item.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        // The flag is cleared before notifyAll so that a woken waiter exits its wait loop instead
        // of waiting again.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            AppLog.Companion.i(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;
        // Clearing pause as well lets a paused loop wake and leave the wait, after which the outer
        // loop stops on mIsCancel.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            AppLog.Companion.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    private int getMaxCount() {
        return 1;
    }
}
