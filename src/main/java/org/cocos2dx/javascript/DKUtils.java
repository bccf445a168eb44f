/*
 * Static helpers called from the game side for store links, sharing, saved scores, a device id,
 * the clipboard, date text and ads. setContext must run first, because every other method reads
 * the shared context or the preferences it opens. The ad methods cast that context to Activity and
 * post their work to the UI thread. The rewarded video runs as a loop: videoShow checks
 * videoIsReady, a not-ready check starts videoLoad, and the shared callback calls videoLoad again
 * after each video ends.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qt.ad.QTAdsBanner;
import com.qt.ad.QTAdsBannerSingleton;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsNative;
import com.qt.ad.QTAdsNativeSingleton;
import com.qt.ad.QTAdsVideo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DKUtils {
    /**
     * Shared by every method, and it must be an Activity, since the ad methods cast it and would
     * otherwise throw ClassCastException.
     */
    private static Context context;  //上下文,方便后面使用Context对象
    /**
     * Built only once, lazily in videoLoad, so every load registers the same callback instance.
     */
    private static QTAdsVideo.Callback callback = null;

    static private SharedPreferences sp;
    /**
     * Until this runs, context and sp are null and every other method fails with
     * NullPointerException.
     */
    public static void setContext(Context context) {
        DKUtils.context = context;

        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);    //取得私有类型的SharedPreferences

    }

    public static void skipMarket() {
        String packageName = "";
        try{
            //getPackageName()是你当前类的包名
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;     //获得包名
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup threw, packageName still holds the initial empty literal, so no
        // market intent is started.
        if(packageName != "") {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    public static String getVersion() {
        String versionName = null;
        PackageManager pm = context.getPackageManager();

        try{
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;     //获得版本名
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns null when the package lookup fails.
        return versionName;
    }

    public static void appShare(String content) {

        content += " http://games.example/SimpleSudoku";

            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType("text/plain");
            shareInt.putExtra(Intent.EXTRA_SUBJECT, "");
            shareInt.putExtra(Intent.EXTRA_TEXT, content);
            shareInt.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the stored context is not an
            // Activity.
            shareInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(shareInt, ""));
    }

    public static void saveAndReportScore(String tag, long score) {
        // Stores the score only when it is strictly greater than the saved one. An unseen tag
        // reads as 0, so a score of zero or less is never written.
        if (score > getBestScore(tag))
            sp.edit().putLong(tag, score).commit();
    }

    public static long getBestScore(String tag) {
        // Returns 0 for a tag that has never been saved.
        return sp.getLong(tag, 0);
    }

    /**
     * Records the current time and the text under fixed keys, with one commit each; nothing in
     * this method posts a notification.
     */
    public static void scheduleLocalNotification(String content) {
        //存储最后登陆时间
        long currentTime = System.currentTimeMillis();          //获取currentTime
        sp.edit().putLong("lastLoginTime", currentTime).commit();
        //存储通知内容
        sp.edit().putString("mNotificationContent", content).commit();
    }

    public static String getMobileId() {

        // Builds "35" followed by 13 digits, each digit being one build string's length mod 10.
        // For example, a 7-character BOARD adds the digit 7.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        String serial = "serial";
        try {
            // The field is read by reflection. Any failure, such as a missing field or a null
            // value, falls to the catch, which still builds the id from the literal "serial", so
            // the result depends only on build properties.
            serial = Build.class.getField("SERIAL").get(null).toString();
            //使用serial号
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial"; // 随便一个初始化
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }

    }

    //设置剪切板
    public static void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("MyCopyText", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String toSystemDate(long timestamp) {
        // The timestamp is taken in seconds and converted to milliseconds; for example, 60 becomes
        // 60000, which is one minute past the epoch.
        Date date = new Date(timestamp * 1000);
        // Puts the date and the time on separate lines, using the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm", Locale.getDefault());
        return sdf.format(date);
    }

    public static void pay(String productId) {
    }


    public static void bannerLoad() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback does nothing, so a banner load gives no result back to the caller.
                QTAdsBannerSingleton.getInstance().load(true, 0, new QTAdsBanner.Callback() {
                    public void receivedAd() {}
                });

            }
        });
    }

    public static void bannerRemove() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().remove();
            }
        });

    }

    public static void bannerHide() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(false);
            }
        });
    }

    public static void bannerShow() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(true);
            }
        });
    }

    public static void interstitialShow() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsInterstitial.getInstance().show();
            }
        });
    }

    public static void nativeLoad() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics outMetrics = new DisplayMetrics();

                //获取宽、高
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                // On a 1080x2340 portrait screen the ratio is about 0.46, which is below 0.55, so
                // the height is 2340*0.33, cast to 772. On 1080x1920 the ratio is 0.5625, so the
                // height is 1920*0.31, cast to 595.
                float fsWHRatio = outMetrics.widthPixels / (float) outMetrics.heightPixels;
                // A ratio above 1.8 covers wide landscape screens.
                boolean isFullScreen = fsWHRatio < 0.55 || fsWHRatio > 1.8;
                int nativeHeight = (int)(outMetrics.heightPixels * (isFullScreen ? 0.33:0.31));

                QTAdsNativeSingleton.getInstance().load(true, nativeHeight, new QTAdsNative.Callback() {
                    public void receivedAd() {}
                });

            }
        });
    }

    public static void nativeRemove() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               QTAdsNativeSingleton.getInstance().remove();
            }
        });

    }

    public static void videoLoad() {

        // Only the first call creates the callback; later calls reuse it, including the reload
        // that the callback itself triggers.
        if(callback == null) {

            callback = new QTAdsVideo.Callback() {
                @Override
                public void onReady() {
                    Log.d("QTAD", "onReady");
                }
                @Override
                public void onShow() {
                    Log.d("QTAD", "onShow");
                }

                @Override
                public void onCompleted(QTAdsVideo.Code code) {
                    Log.d("QTAD", "onCompleted " + code.toString());
                    // Only Success grants the reward; Cancel and every other code show a message
                    // instead.
                    if(code == QTAdsVideo.Code.Success) {
                        AppActivity.videoReward();
                    } else if(code == QTAdsVideo.Code.Cancel) {
                        AppActivity.ShowMessage("跳过视频，不能获得奖励！");
                    } else {
                        AppActivity.ShowMessage("视频播放出错了！");
                    }
                    // Starts loading the next video after each completion, whatever its code, so
                    // another one is ready later.
                    videoLoad();
                }
            };
        }
        // Registered on every call before the load is posted.
        QTAdsVideo.getInstance().addCallback(callback);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsVideo.getInstance().load();
            }
        });
    }

    public static boolean videoIsReady() {

        // A false result is not passive: it also starts a new load, so repeated checks keep
        // requesting a video.
        if(QTAdsVideo.getInstance().isReady()) {
            return true;
        } else {
            videoLoad();
        }
        return false;
    }

    public static void videoShow() {

        // Readiness is checked on the calling thread; only the show itself is posted to the UI
        // thread.
        if(videoIsReady()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QTAdsVideo.getInstance().show();
                }
            });
        } else {
            AppActivity.ShowMessage("没有视频可供观看！");
        }

    }
}
