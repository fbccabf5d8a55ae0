/*
 * Static helpers for alarms, dialogs, views, images and system state, with no instance state
 * beyond the shared log tag. The skip-alarm state lives in one preference string under
 * "skip_alarm_info": setSkipAlarm writes it as id@start@end, getSkipAlarm parses it back into an
 * Alarm, and clearSkipAlarm empties it. Other helpers build default one-hour Alarms, show
 * non-cancelable dialogs that send the user to a package's system app-details page, build a
 * status-bar-height spacer view, and capture a View to a Bitmap. Captured bitmaps can be saved as
 * JPEG to the app's files directory or to the shared image collection. The rest query notification
 * permission, platform status, the zoom window and process names.
 */
package app.wellbeing.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.oplus.zoomwindow.OplusZoomWindowInfo;
import com.oplus.zoomwindow.OplusZoomWindowManager;
import com.lanmenix.wellbeing.R;
import com.lanmenix.wellbeing.application.WellBeingApplication;
import com.lanmenix.wellbeing.core.data.database.entity.Alarm;
import com.lanmenix.wellbeing.features.settings.SettingsActivity;

import calendar.CalendarTime;
import logging.AppLog;
import platform.EdgePanelManager;
import process.ProcessUtils;
import ui.base.OnStateChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WellBeingUtils {
    /**
     * One log tag for every message written by these helpers.
     */
    private static String TAG = "Utils";

    /**
     * 通过ShortcutManager API向Launcher发送消息，将应用程序快捷方式添加到桌面快捷方式。
     *
     * @return 请求过程中未发生异常时为 true
     */
    public static boolean addShortcut() {
        // Returns false only when an exception is thrown. A missing ShortcutManager or a launcher
        // without pin support still returns true, so the result does not show whether a pin
        // request was made.
        try {
            Context context = WellBeingApplication.appContext;
            ShortcutManager sm = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (null == sm) {
                return true;
            }
            if (sm.isRequestPinShortcutSupported()) {
                int shortcutNameId = R.string.app_name;
                final String shortcutName = context.getString(shortcutNameId);
                // The id is a fixed string, so each call asks to pin the same shortcut id rather
                // than creating a new one.
                final String shortcutId = "activityId" + 65530;
                final int shortcutIconResId = R.drawable.ic_launcher;
                // The shortcut opens SettingsActivity with a VIEW action and a "title" extra
                // holding the app name. setActivity below links it to the main activity component
                // in this package.
                Intent shortcutIntent = new Intent(context, SettingsActivity.class);
                shortcutIntent.setPackage(context.getPackageName());
                shortcutIntent.putExtra("title", context.getString(shortcutNameId));
                shortcutIntent.setAction("android.intent.action.VIEW");
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.lanmenix.wellbeing.features.MainActivity");
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, shortcutId)
                        .setIcon(Icon.createWithResource(context, shortcutIconResId))
                        .setShortLabel(shortcutName)
                        .setIntent(shortcutIntent)
                        .setActivity(componentName)
                        .build();
                // The IntentSender is the pin callback the launcher fires after the user accepts.
                // FLAG_MUTABLE is included because recent Android versions require every
                // PendingIntent to state its mutability.
                sm.requestPinShortcut(shortcut, PendingIntent.getBroadcast(context, 0,
                        new Intent(context, SettingsActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
                return true;
            }
            return true;
        } catch (Exception e) {
            AppLog.log.error(TAG, "addShortCut", e);
            return false;
        }
    }

    public static void clearSkipAlarm() {
        // Skips the write when nothing is stored, so an already-clear state causes no preference
        // write.
        if (TextUtils.isEmpty(PreferenceStore.Companion.getInstance().read("skip_alarm_info", ""))) {
            return;
        }

        PreferenceStore.Companion.getInstance().write("skip_alarm_info", "");
        AppLog.log.debug(TAG, "clearSkipAlarm:");
    }

    /**
     * 创建一个从12点（夜间为23点）开始、持续一小时的闹钟
     *
     * @param nightAlarm is night alarm
     * @param enable     is enable
     * @param alarmName  alarm name
     * @param index      image resource index
     * @return new Alarm
     */
    public static Alarm createAlarm(boolean nightAlarm, boolean enable, String alarmName, int index) {
        // Day alarms start at 12:00 and night alarms at 23:00. Start and end keep today's date
        // from Calendar.getInstance, with seconds and milliseconds cleared.
        int hour = 12;
        if (nightAlarm) {
            hour = 23;
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        // For a night alarm this sets HOUR_OF_DAY to 24, which the lenient Calendar rolls to 00:00
        // of the next day. So a night alarm made today runs from 23:00 today to 00:00 tomorrow.
        end.set(Calendar.HOUR_OF_DAY, hour + 1);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        Alarm alarm = new Alarm();
        alarm.setStart(start.getTimeInMillis());
        alarm.setEnd(end.getTimeInMillis());
        alarm.setEnable(enable);
        // The repeat field is filled from the new Alarm's own default days value.
        alarm.setRepeat(alarm.getDays());
        alarm.setAlarmName(alarmName);
        alarm.setImageSrc(index);
        return alarm;
    }

    public static boolean readBooleanResource(Context context) {
        // Read through the resource system, so a qualifier-specific value for the current
        // configuration is the one returned.
        return context.getResources().getBoolean(R.bool.wb_progress_clock_night);
    }

    public static String getProcessName(Context context, int pid) {
        // Returns "" when the list is null, no entry has the pid, or the lookup throws. If several
        // entries share the pid, the last one scanned wins.
        String processName = "";
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppList = ProcessUtils.getRunningAppProcesses(context);
            if (runningAppList != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }

        } catch (Exception e) {
            AppLog.log.warn(TAG, "ActivityManagerNative cause error " + e.getMessage());
        }
        return processName;
    }

    public static Calendar calendarFromMillis(Long startTime) {
        // Only the hour and minute of startTime survive: truncateToMinute moves them onto today's
        // date. For example, a timestamp at 08:45:30 on any past day becomes 08:45:00 today.
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(startTime);
        return truncateToMinute(now);
    }

    /**
     * 取今天的日期与目标点的时分，秒与毫秒清零
     *
     * @param calendar 目标点
     * @return 今天对应时分的日历
     */
    public static Calendar truncateToMinute(Calendar calendar) {
        // A fresh Calendar supplies today's date. Only HOUR_OF_DAY and MINUTE are copied from the
        // argument, which is never changed.
        Calendar resetCalendar = Calendar.getInstance(Locale.getDefault());
        resetCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        resetCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        resetCalendar.set(Calendar.SECOND, 0);
        resetCalendar.set(Calendar.MILLISECOND, 0);
        return resetCalendar;
    }

    public static Alarm getSkipAlarm() {
        Alarm skipAlarm = null;
        // The stored string has the form written by setSkipAlarm, e.g. "5@1000@2000" gives id 5,
        // start 1000 and end 2000.
        String alarmInfo = PreferenceStore.Companion.getInstance().read("skip_alarm_info", "");

        if (!TextUtils.isEmpty(alarmInfo)) {
            String[] alarmInfos = alarmInfo.split("@");
            // At least three parts are needed. An empty string or fewer parts returns null.
            if (alarmInfos != null && alarmInfos.length > 2) {
                skipAlarm = new Alarm();
                // Fields are parsed in order. If one fails, the Alarm is still returned with only
                // the fields parsed before the failure set.
                try {
                    skipAlarm.setId(Long.parseLong(alarmInfos[0]));
                    skipAlarm.setStart(Long.parseLong(alarmInfos[1]));
                    skipAlarm.setEnd(Long.parseLong(alarmInfos[2]));
                } catch (NumberFormatException e) {
                    AppLog.log.debug(TAG, "getSkipAlarm: Long.parseLong" + e);
                }
            }
        }
        AppLog.log.debug(TAG, "getSkipAlarm:" + skipAlarm);
        return skipAlarm;

    }

    /**
     * 向某一天组合hour
     *
     * @param curDate curDate
     * @param hours   hours
     * @return timeInMills
     */
    private static long combineDateAndTime(Calendar curDate, Calendar hours) {
        // Date parts come from curDate, and hour, minute and second from hours. For example,
        // curDate Wed 10 Apr and hours at 23:00:00 give Wed 10 Apr 23:00:00. Milliseconds are left
        // as Calendar.getInstance set them.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH),
                curDate.get(Calendar.DAY_OF_MONTH),
                hours.get(Calendar.HOUR_OF_DAY),
                hours.get(Calendar.MINUTE),
                hours.get(Calendar.SECOND));
        AppLog.log.debug(TAG, "getSkipTime: " + new CalendarTime(calendar).formatDateTime());
        return calendar.getTimeInMillis();
    }

    public static View createStatusBarView(Context context) {
        // getIdentifier returns 0 when the system has no "status_bar_height" dimen, and the app's
        // own dimen is then used instead.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // getDimension returns a float, and the cast drops the fraction, e.g. 24.75 becomes 24
            // pixels.
            statusBarHeight = (int) context.getResources().getDimension(R.dimen.wb_detail_statusbar_size);
        }
        ImageView statusBarView = new ImageView(context);
        statusBarView.setBackground(ContextCompat.getDrawable(context, R.drawable.wb_background_status));
        statusBarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Full parent width and status-bar height, so the view can stand in for the status bar
        // area above content.
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight));
        return statusBarView;
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(WellBeingApplication.appContext).areNotificationsEnabled();
    }

    public static boolean isPlatformEnable(Context context) {
        int platformStatus = EdgePanelManager.getInstance().getPlatformStatus(context);
        AppLog.log.debug(TAG, "isPlatformEnable: " + platformStatus);
        // Only status 0 counts as enabled, and any other value returns false.
        return platformStatus == 0;
    }

    public static String getTopAppZoomWindowPkg() {
        // Stays null when no zoom window state exists, the window is not shown, or the manager
        // call throws. Otherwise it is the package shown in the zoom window.
        String zoomPkg = null;

        try {
            OplusZoomWindowInfo currentZoomWindowState = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState();
            if ((null != currentZoomWindowState) && currentZoomWindowState.windowShown) {
                zoomPkg = currentZoomWindowState.zoomPkg;
            }
        } catch (Exception e) {
            AppLog.log.warn(TAG, "isTopAppZoomWindow");
        }
        AppLog.log.debug(TAG, "isTopAppZoomWindow result: " + zoomPkg);
        return zoomPkg;
    }

    public static void showAppPlatformDisabledDialog(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo packageInfo = null;
        try {
            // MATCH_DISABLED_COMPONENTS lets the lookup find the package even while it is
            // disabled, which is the case this dialog is for. If it is not installed, packageInfo
            // stays null and no dialog appears.
            packageInfo = packageManager.getApplicationInfo("com.oplus.appplatform", PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // The dialog appears only when the package is installed but disabled. The title and
            // message both include its label.
            if (!packageInfo.enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Wellbeing_Dialog_Theme_Normal);
                // Back and outside taps do not close the dialog, so the user must pick one of the
                // two buttons.
                builder.setCancelable(false);
                CharSequence label = packageManager.getApplicationLabel(packageInfo);
                builder.setTitle(context.getString(R.string.app_platform_turnoff, label));
                builder.setMessage(context.getString(R.string.app_platform_turnoff_msg, label));

                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // NEW_TASK lets the settings page start even when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", "com.oplus.appplatform", null));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                };

                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                builder.setPositiveButton(context.getString(R.string.app_platform_turnoff_open), okListener);
                builder.setNegativeButton(context.getString(android.R.string.cancel), cancelListener);
                builder.create().show();
            }
        }

    }

    /**
     * 记录睡眠闹钟的跳过时段。
     * 格式为 alarmId@跳过开始时间@跳过结束时间
     *
     * @param skipAlarm 对应的睡眠闹钟
     */
    public static void setSkipAlarm(Alarm skipAlarm) {
        // A null alarm leaves the stored skip state untouched.
        if (skipAlarm == null) {
            return;
        }
        AppLog.log.debug(TAG, "setSkipAlarm:" + skipAlarm.toString());
        Calendar now = Calendar.getInstance(Locale.getDefault());
        AppLog.log.debug(TAG, "setSkipAlarm:" + skipAlarm.toString() + " now " + System.currentTimeMillis() + new CalendarTime(now).formatDateTime());

        Calendar skipAlarmStart = Calendar.getInstance(Locale.getDefault());
        Calendar skipAlarmEnd = Calendar.getInstance(Locale.getDefault());

        skipAlarmStart.setTimeInMillis(skipAlarm.getStart());
        skipAlarmEnd.setTimeInMillis(skipAlarm.getEnd());
        // The skip window keeps the alarm's own hour, minute and second but moves to today's date,
        // e.g. a start at 23:00 recorded last Monday becomes 23:00 today.
        long skipStartTimeInMill = combineDateAndTime(now, skipAlarmStart);

        // When the alarm ends on a different weekday than it starts (crossing midnight), the end
        // is placed on tomorrow's date. Example: an alarm 23:00 to 07:00 set on Wednesday is
        // stored as Wed 23:00 to Thu 07:00. An alarm that starts and ends on the same weekday gets
        // both ends today.
        if (skipAlarmStart.get(Calendar.DAY_OF_WEEK) != skipAlarmEnd.get(Calendar.DAY_OF_WEEK)) {
            now.add(Calendar.DAY_OF_WEEK, 1);
        }

        long skipEndTimeInMill = combineDateAndTime(now, skipAlarmEnd);

        StringBuffer infoBuffer = new StringBuffer();
        infoBuffer.append(skipAlarm.getId())
                .append("@")
                .append(skipStartTimeInMill)
                .append("@")
                .append(skipEndTimeInMill);
        // Written as id@startMillis@endMillis, the exact layout getSkipAlarm splits on "@".
        PreferenceStore.Companion.getInstance().write("skip_alarm_info", infoBuffer.toString());
    }

    /**
     * 显示权限弹框，引导到应用详情设置页
     *
     * @param context  context
     * @param listener 监听
     */
    public static void showPermissionDialog(final Context context, final OnStateChangedListener listener) {
        // The listener must not be null, because each button calls it. It gets true after the
        // app-details page is started and false on cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Wellbeing_Dialog_Theme_Normal);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.dialog_permission_title));
        builder.setMessage(context.getString(R.string.dialog_permission_summary));

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                // The listener is told before dismiss here. The cancel button dismisses first and
                // then notifies.
                listener.onStateChanged(true);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onStateChanged(false);
            }
        };
        builder.setPositiveButton(context.getString(R.string.dialog_permission_open), okListener);
        builder.setNegativeButton(context.getString(android.R.string.cancel), cancelListener);
        builder.create().show();
    }


    /**
     * 获取渲染view
     *
     * @param v view
     * @return bitmap
     */
    public static Bitmap captureView(View v) {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw.
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view and its children into the bitmap as they would appear on screen.
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 保存bitmap到目录下
     *
     * @param context  context
     * @param bitmap   bitmap
     * @param fileName fileName
     * @return file，写入出错时为空路径的文件
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        File f = null;
        try {
            // The file sits in a fixed subdirectory of the app's private files directory, named
            // after fileName with a .jpg suffix, so the same fileName overwrites the earlier
            // image.
            String path = context.getFilesDir().getAbsolutePath() + "/data/com.example.wellbeing/" + fileName + ".jpg";
            String shareDir = context.getFilesDir().getAbsolutePath() + "/data/com.example.wellbeing/";
            f = new File(path);
            File shareDirFile = new File(shareDir);
            if (!f.exists()) {
                if (!shareDirFile.exists()) {
                    // Missing parent directories are made before createNewFile, which would
                    // otherwise throw an IOException.
                    shareDirFile.mkdirs();
                }
                if (f.createNewFile()) {
                    out = new FileOutputStream(f);
                } else {
                    return f;
                }
            } else {
                out = new FileOutputStream(f);
            }
            // JPEG, as the .jpg name and the shared image/jpeg type say.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            AppLog.log.debug(TAG, e.getMessage());
            // An IOException yields a File with an empty path instead of null, and the stream is
            // still closed in finally.
            return new File("");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.log.debug(TAG, e.getMessage());
                }
            }
        }
        return f;
    }

    /**
     * 保存图片到手机gallery
     *
     * @return true 保存成功 false保存失败
     */
    public static Boolean saveBitmapToGallery(Context context, Bitmap sourceBitmap) {
        boolean isSuccess = false;
        // Despite its name this is the relative folder under Pictures, used as RELATIVE_PATH on
        // Android 10 and later.
        String fileName = Environment.DIRECTORY_PICTURES + "/WellBeingAssistant";
        // The current time in milliseconds is the display name, so each save makes a new entry,
        // with no extension in the name.
        String title = "" + System.currentTimeMillis();

        OutputStream outputStream = null;
        Uri insertUri = null;
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, fileName);
            // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are written
            // and the flag is cleared below.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        ContentResolver resolver = context.getContentResolver();
        try {
            // Each failure step throws an IOException so the single catch can roll back.
            insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri == null) {
                throw new IOException("fail to create MediaStore record");
            }

            outputStream = resolver.openOutputStream(insertUri);
            if (outputStream == null) {
                throw new IOException("fail to get output stream");
            }

            // JPEG at quality 80, matching the image/jpeg MIME type set above.
            if (!sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                throw new IOException("fail to save bitmap");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING publishes the finished image to the gallery.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(insertUri, contentValues, null, null);
            }
            isSuccess = true;
            outputStream.close();
        } catch (Exception e) {
            if (insertUri != null) {
                // Deletes the half-made MediaStore row so a failed save leaves no empty entry
                // behind.
                resolver.delete(insertUri, null, null);
            }
            AppLog.log.error(TAG, "e = ", e);
            isSuccess = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    AppLog.log.error(TAG, "e = ", e);
                }
            }
        }
        // Boxed Boolean, but never null: true only when every step through publishing succeeded.
        return isSuccess;
    }
}
