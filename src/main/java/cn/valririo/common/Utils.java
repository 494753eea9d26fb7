/*
 * Static helpers used across the app: screen measurements, storage paths, package and device
 * details, network state, the soft keyboard, stream and asset copying, JPEG encoding under a size
 * cap, number and time formatting, and system calendar events. Most helpers work only on their
 * arguments; the rest reach the application through AppManager. The one piece of shared state is
 * the time of the last back press, which back2Exit uses to choose between warning and exiting.
 */
package cn.valririo.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import cn.valririo.common.manager.AppManager;

import com.jalreza.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.TimeZone;

public class Utils {
    /**
     * Time in milliseconds of the last back press that showed the warning. It is zero until the
     * first press, so the first press always warns.
     */
    private static long lastBackTime;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5
        // + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static DisplayMetrics initScreenSize(Activity activity) {
        // A new object is filled once from the default display, so it keeps those values even if
        // the screen later changes.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 应用的数据目录（外部存储下的 jmm/），以 "/" 结尾。
     */
    public static String getMySystemPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jmm/";
        // This runs on every lookup: mkdirs creates the folder when it is missing and otherwise
        // does nothing.
        new File(path).mkdirs();
        return path;
    }

    /**
     * 资源目录：assets/res 复制到这里。
     */
    public static String getResPath() {
        // No trailing slash here, unlike getMySystemPath: the result ends in "jmm/res".
        return getMySystemPath() + "res";
    }

    /**
     * 正式包（本应用包名）才使用推送。
     */
    public static boolean isJalreZa() {
        // Compares the running package name with a fixed one; a build under any other application
        // id returns false.
        return "com.jalreza.homedraw".equals(getPackageName());
    }

    public static String getPackageName() {
        return AppManager.getApplication().getPackageName();
    }

    public static String getVersionName() {
        try {
            Context context = AppManager.getApplication();
            // Any failure, including a missing package entry, yields "" instead of an exception.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备标识：Android ID。
     */
    public static String getIMEI() {
        String id = Settings.Secure.getString(AppManager.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The system may give no Android ID; mapping that to "" means callers never receive null.
        return id == null ? "" : id;
    }

    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null ConnectivityManager, no active network, or a network that is not yet connected
        // all count as offline.
        return info != null && info.isConnected();
    }

    /**
     * 连按两次返回键（2 秒内）退出应用。
     */
    public static void back2Exit() {
        long now = System.currentTimeMillis();
        // A press more than 2000 ms after the last warning records a new time and warns again; a
        // press within 2000 ms closes every tracked activity. Example: presses at t and t+1500
        // exit, while presses at t and t+2500 warn twice.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtil.showMessage("再按一次退出程序");
        } else {
            AppManager.appExit();
        }
    }

    public static void hideInputMethod(Activity activity) {
        // Only the focused view carries the window token the keyboard is attached to; with nothing
        // focused the call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideInputMethod(view);
        }
    }

    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String inputStreamToString(InputStream in) throws IOException {
        // All bytes are collected before decoding as UTF-8, so a multi-byte character split across
        // two 4096-byte reads still decodes correctly. The caller's stream is closed afterwards.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 读取文本文件，读不到时返回 null。
     */
    public static String readRate(String path) {
        try {
            // Any IOException, including a missing file, becomes null.
            return inputStreamToString(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 把 assets 下的目录（含子目录）复制到 destPath。
     */
    public static void CopyAssets(Context context, String assetDir, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            new File(destPath).mkdirs();
            for (String name : names) {
                String asset = assetDir + "/" + name;
                File dest = new File(destPath, name);
                // assets.list returns an empty array for a plain file and the entry names for a
                // folder, so a non-empty result means recurse. Example: res/img/a.png is copied by
                // the nested call into destPath/img.
                String[] children = assets.list(asset);
                if (children != null && children.length > 0) {
                    CopyAssets(context, asset, dest.getPath());
                    continue;
                }
                // 先建好文件所在的目录（列出的名字可以带子目录，如 web/a.html）
                dest.getParentFile().mkdirs();
                InputStream in = assets.open(asset);
                OutputStream out = new FileOutputStream(dest);
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // An IOException ends the whole copy at that entry; files already written remain.
            LogUtil.trace(e);
        }
    }

    public static byte[] getBitmapContent(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail; the bitmap itself is left untouched and not recycled.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 压缩成不超过 maxSize 字节的 JPEG（如分享缩略图的大小限制）。
     */
    public static byte[] getBitmapContent(Bitmap bitmap, int maxSize, boolean needRecycle) {
        Bitmap scaled = bitmap;
        byte[] data;
        // Quality steps 100, 80, 60, 40. After that every pass halves the size at quality 40, for
        // example 1000×800, then 500×400, then 250×200, until the JPEG fits maxSize.
        int quality = 100;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            // Stopping once the width is 8 px or less bounds the loop, so the returned bytes can
            // still exceed maxSize.
            if (data.length <= maxSize || scaled.getWidth() <= 8) {
                break;
            }
            if (quality > 40) {
                quality -= 20;
            } else {
                // Height is kept at least 1 so createScaledBitmap never receives a zero dimension.
                scaled = Bitmap.createScaledBitmap(scaled, scaled.getWidth() / 2, Math.max(1, scaled.getHeight() / 2), true);
            }
        }
        if (needRecycle) {
            // Only the bitmap passed in is recycled; the caller must not use it afterwards.
            bitmap.recycle();
        }
        return data;
    }

    public static void savaBitmap(File dir, String fileName, Bitmap bitmap) {
        dir.mkdirs();
        try {
            // An existing file with this name is overwritten. The data is always JPEG, whatever
            // the extension of fileName.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            LogUtil.trace(e);
        }
    }

    public static String getNumberFormat(double number) {
        // Groups thousands and keeps two decimals using the default locale's symbols; for example,
        // 1234567.891 becomes "1,234,567.89".
        return new DecimalFormat("#,##0.00").format(number);
    }

    public static String getTwoDecimal(double number) {
        // Two decimals without grouping: 3.14159 becomes "3.14", and 1234.5 becomes "1234.50".
        return new DecimalFormat("0.00").format(number);
    }

    /**
     * 时间 "yyyy-MM-dd HH:mm:ss" 中日期部分的秒数（当天零点）；解析不了时为 0。
     */
    public static long getSecondByDate(String dateTime) {
        try {
            // Only the first 10 characters are parsed, in the device's default time zone, so the
            // result is that zone's midnight in epoch seconds. A string shorter than 10 characters
            // throws inside substring and yields 0.
            return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(dateTime.substring(0, 10)).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 时间 "yyyy-MM-dd HH:mm:ss" 中一天内的秒数；没有时间部分时为 0。
     */
    public static long getSecondByTime(String dateTime) {
        try {
            // Everything from index 11 on is split on ':'. "… 08:30:15" gives 8×3600 + 30×60 + 15
            // = 30615, "… 08:30" gives 30600, and fractional seconds are truncated.
            String[] hms = dateTime.substring(11).split(":");
            return Integer.parseInt(hms[0]) * 3600L + Integer.parseInt(hms[1]) * 60L
                    + (hms.length > 2 ? (long) Double.parseDouble(hms[2]) : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * Returns null when the source cannot be opened or a frame cannot be read; the finally block
     * releases the retriever in every case.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.trace(e);
            }
        }
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Treats every device without a hardware menu key as having an on-screen navigation bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * 在第一个日历中添加提醒事件。
     */
    public static void addCalendarEvent(Context context, String title, String description, long time) {
        ContentResolver resolver = context.getContentResolver();
        // Only the first calendar row the provider returns is used; a null cursor or no calendars
        // means nothing is inserted.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        long calendarId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, time);
        // time is epoch milliseconds, and the event ends one hour later: 60 × 60 × 1000 =
        // 3,600,000 ms.
        event.put(CalendarContract.Events.DTEND, time + 60 * 60 * 1000);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        resolver.insert(CalendarContract.Events.CONTENT_URI, event);
    }

    public static void deleteCalendarEvent(Context context, String title) {
        // Removes every event whose title matches exactly, in any calendar; the title is passed as
        // a bound argument, not pasted into the SQL.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=?", new String[]{title});
    }
}
