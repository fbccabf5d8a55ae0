/*
 * Reads the Wellbeing.json file that the backup plugin writes under the restore root, splits it on
 * newlines, and saves each entry with WellBeginAlarmUtilsKt.saveAlarm while reporting progress.
 * onPrepare must run before onRestore, because it fills mContent and sets mMaxCount. onRestore
 * walks the entries in order, indexed by mCompleteCount. Pause, continue and cancel share
 * mPauseLock with that loop, in the same way as the backup plugin. onDestroy and onPreview return
 * null.
 */
package com.lanmenix.wellbeing.br;

import logging.AppLog;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WellBeginAlarmRestorePlugin extends RestorePlugin {

    private static final String TAG = "WellBeginAlarmRestorePlugin";

    /**
     * getContent reads the file in chunks of this size; a 1200-byte file is read as 512, 512 and
     * 176 bytes.
     */
    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final String PARENT_FOLDER = "Setting";
    private static final String RESTORE_FOLDER = PARENT_FOLDER + File.separator + "Wellbeing";
    private static final String RESTORE_FILE = "Wellbeing.json";

    private boolean mIsCancel;
    private boolean mIsPause;
    private BRPluginHandler mBRPluginHandler;
    private BREngineConfig mRestoreConfig;

    private int mCompleteCount;
    private int mMaxCount;
    /**
     * Only onPrepare sets this. When the file is empty or unreadable it stays null, mMaxCount
     * stays 0, and onRestore does nothing.
     */
    private String[] mContent;
    private final Object mPauseLock = new Object();

    public WellBeginAlarmRestorePlugin() {
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        mBRPluginHandler = pluginHandler;
        mRestoreConfig = config;
        AppLog.Companion.i(TAG, "onCreate:" + config);
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        String restoreFilePath = mRestoreConfig.getRestoreRootPath() + File.separator + RESTORE_FOLDER
                + File.separator + RESTORE_FILE;
        // getContent returns null on a read error, and TextUtils.isEmpty treats null and "" alike.
        String fileContent = getContent(restoreFilePath);
        if (!TextUtils.isEmpty(fileContent)) {
            // String.split drops trailing empty strings, so "a\nb\n" gives two entries, while
            // "a\n\nb" gives three, including an empty middle entry.
            mContent = fileContent.split("\n");//单位间隔符换行符
            mMaxCount = mContent.length;
        } else {
            AppLog.Companion.w(TAG, "content is empty");
        }

        Bundle prepareBundle = new Bundle();
        prepareBundle.putInt("max_count", mMaxCount);
        AppLog.Companion.i(TAG, "onPrepare:" + prepareBundle);
        return prepareBundle;
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        return null;
    }


    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }

    @Override
    public void onRestore(Bundle bundle) {
        if (mMaxCount > 0) {
            // mCompleteCount is both the progress count and the index into mContent, and mMaxCount
            // equals mContent.length, so the index stays in range.
            while (!mIsCancel && mCompleteCount < mMaxCount) {
                synchronized (mPauseLock) {
                    // The loop waits until onContinue or onCancel clears the flag, and an
                    // interrupt is ignored.
                    while (mIsPause) {
                        try {
                            AppLog.Companion.i(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException ie) {
                            // ignore
                        }
                    }
                }
                AppLog.Companion.w(TAG, "onRestore, content =" + mContent[mCompleteCount]);
                WellBeginAlarmUtilsKt.saveAlarm(getContext(), mContent[mCompleteCount]);
                // The count goes up only after saveAlarm returns, so progress counts entries
                // already saved.
                mCompleteCount++;
                Bundle progressBundle = new Bundle();
                ProgressHelper.putMaxCount(progressBundle, mMaxCount);
                ProgressHelper.putCompletedCount(progressBundle, mCompleteCount);
                mBRPluginHandler.updateProgress(progressBundle);
            }
        }
        AppLog.Companion.i(TAG, "onRestore");
    }

    @Override
    public void onPause(Bundle bundle) {
        // No lock is taken, so the pause takes effect before the next entry, not during one.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            AppLog.Companion.i(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;
        // Clearing pause lets a waiting loop wake, and it then exits because mIsCancel is true.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            AppLog.Companion.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    /**
     * Reads the whole file through a read-only descriptor and decodes it as UTF-8. It returns null
     * after an IOException, NullPointerException or IndexOutOfBoundsException, and the stream is
     * closed in finally either way.
     */
    private String getContent(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_ONLY));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int len;
            while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
