/*
 * Static helpers with no shared state: network checks, time formatting, image download and blur,
 * share intents, version lookup and a blank-string test. Image download blocks on network I/O, so
 * it belongs off the main thread, and its result can feed blurBitmap.
 */
package com.velrelor.ibobarfm.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.net.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：网络状态、时间格式、图片、分享
 */
public class Common {

    public static boolean isConnectInternet(Context context) {
        return NetworkUtils.isConnectInternet(context);
    }

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which this treats as not on
        // Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 应用界面是否在前台
     */
    public static boolean isAction(Context context) {
        return MainApplication.getInstance().isForeground();
    }

    /**
     * 会员到期时间（秒）是否晚于现在
     */
    public static boolean getIsValidBySystemTime(long endTime) {
        // endTime is in seconds and is scaled to milliseconds before the comparison; endTime 2
        // becomes 2000 ms, so the check passes only while the clock is below 2000 ms.
        return endTime * 1000 > System.currentTimeMillis();
    }

    //秒级时间戳转日期
    public static String getTimeFromParses(long time) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // date is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time * 1000));
    }

    //毫秒转 "HH:mm"
    public static String millsToDaytime(long mills) {
        // The value is read as epoch milliseconds and shown as clock time in the default time
        // zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(mills));
    }

    /**
     * 下载图片，失败返回 null（在子线程调用）
     */
    public static Bitmap getBitMBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds; a timeout lands in the catch below
            // and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                InputStream in = conn.getInputStream();
                // decodeStream also returns null when the bytes are not a decodable image.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                // The finally block releases the connection whether decoding succeeds or throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 模糊：缩小后做盒式模糊
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        // Downscaling by 8 shrinks the blur's work and widens its visible radius; a 100x50 bitmap
        // becomes 12x6, and a side under 8 pixels clamps to 1.
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
        // Radius 2 averages a window of up to 5x5 pixels; at edges the window is clipped, so a
        // corner pixel averages only 3x3 = 9 samples.
        int r = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
                    for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
                        int p = in[dy * w + dx];
                        // The unsigned shift keeps alpha in 0 to 255 even when the top bit of the
                        // pixel is set.
                        a += p >>> 24;
                        red += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                // Each average stays within 0 to 255, so the channels repack into one ARGB int
                // without overlap.
                out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        // The result keeps the reduced size, one eighth of the input on each side, so callers
        // scale it when displaying.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 分享书籍链接：Urls.SHARE_URL + 分类ID/gid/书籍ID
     */
    public static void doShareUrl(Context context, String cid, String gid, String name, String description, String img) {
        String url = Urls.SHARE_URL + cid + "/gid/" + gid;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // With name "A" and a null description the text is "A", a newline, then the URL; a
        // description adds its own line between them.
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + (description == null ? "" : description + "\n") + url);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_str)));
    }

    /**
     * 分享应用
     */
    public static void doShare(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_str)));
    }

    public static String getSoftwareVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package lookup fails.
            return "";
        }
    }

    //null 或只有空白
    public static boolean isEmpty(String str) {
        // " " and "" both count as empty, because whitespace is trimmed first.
        return str == null || str.trim().length() == 0;
    }
}
