/*
 * Picks which ad platform, GDT or TouTiao, should serve each banner, interstitial, video or native
 * request, using weights and slot ids fetched from a remote config. configInit must run first: it
 * stores the activity, sets defaults and starts doConfig, either at once or when
 * NetWorkMonitorManager reports a connection. doConfig runs on a background thread, caches a good
 * response in a private file, falls back to that file on failure, and feeds the JSON to
 * analyzeInfo. The synchronized getters then draw a platform by weight, skipping platforms already
 * listed in the matching "showed" vector until every weighted platform has been listed.
 */
package com.qt.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class QTAds
{
    /**
     * NO is returned when no platform has a positive weight for the requested ad type.
     */
    public enum AdPlatform
    {
        GDT,
        TouTiao,
        NO
    }

    /**
     * Written by the background config thread and read from other threads, hence volatile. It
     * turns true after the first fetch attempt finishes, whether or not any config was applied.
     */
    public volatile boolean isReady = false;

    /**
     * The timing fields get their defaults in configInit and may be replaced by analyzeInfo. Only
     * configRefreshWaitTime is used in this class, as seconds in refreshConfig.
     */
    public int bannerSLoadWaitTime = 0;

    public int interstitialWaitTime = 0;

    public int interstitialAutoShowTime = 0;

    public int waitDelayTime = 0;

    public int loadOverTime = 0;

    public int configRefreshWaitTime = 0;

    /**
     * Platform app and slot ids start as null and come only from the config. configCheck zeroes
     * the weight of any ad type whose id is null or empty.
     */
    public String gdtAppId = null;

    public String gdtBannerId = null;

    public String gdtInterstitialId = null;

    public String gdtNativeId = null;

    public String gdtVideoId = null;

    public String toutiaoAppId = null;

    public String toutiaoBannerId = null;

    public String toutiaoInterstitialId = null;

    public String toutiaoNativeId = null;

    public String toutiaoVideoId = null;

    /**
     * Platforms already used per ad type. This class only reads and clears these vectors; the
     * getters skip any platform listed here until every weighted platform is listed, then clear
     * the vector.
     */
    public Vector<AdPlatform> bannerShowed = new Vector<>();

    public Vector<AdPlatform> interstitialShowed = new Vector<>();

    public Vector<AdPlatform> videoShowed = new Vector<>();

    public Vector<AdPlatform> nativeShowed = new Vector<>();

    /**
     * Private so that the holder's single instance is the only one.
     */
    private QTAds()
    {
    }

    // Selection weights of each ad platform, per ad type
    private int bannerProbabilityOfGDT = 0;

    private int bannerProbabilityOfTouTiao = 0;

    private int interstitialProbabilityOfGDT = 0;

    private int interstitialProbabilityOfTouTiao = 0;

    private int videoProbabilityOfGDT = 0;

    private int videoProbabilityOfTouTiao = 0;

    private int nativeProbabilityOfGDT = 0;

    private int nativeProbabilityOfTouTiao = 0;

    /**
     * SystemClock.elapsedRealtime() in milliseconds when the last fetch attempt finished; 0 means
     * no fetch has finished yet, which refreshConfig treats as due.
     */
    private long configTime = 0;

    /**
     * Both references are set once by the first configInit call and used by the fetch thread,
     * initTouTiao and getRootView.
     */
    private Application application = null;

    public Activity activity = null;

    /**
     * Guards initTouTiao so the SDK init is posted only once. Every caller is a synchronized
     * getter, so reads and writes happen under the instance lock.
     */
    private boolean isTouTiaoInit = false;

    // Set while a config fetch runs, so that no second fetch starts beside it
    private volatile boolean isConfigLoading = false;

    /**
     * Lazy holder: the JVM builds the instance the first time getInstance touches this class, and
     * class initialisation is thread-safe.
     */
    private static class QTAdsHolder
    {
        private static QTAds instance = new QTAds();
    }

    public static QTAds getInstance()
    {
        return QTAdsHolder.instance;
    }

    /**
     * Must be called before refreshConfig, getRootView or any getter that may pick TouTiao,
     * because those use application and activity. A null activity throws NullPointerException.
     */
    public void configInit(Activity _activity)
    {
        if (_activity == null)
        {
            throw new NullPointerException("activity can not be null");
        }

        // Later calls return here, so only the first activity is kept and only one start-up fetch
        // is scheduled.
        if (activity != null)
        {
            return;
        }

        activity = _activity;
        application = _activity.getApplication();

        // Defaults used until a config is applied. For example, configRefreshWaitTime 300 lets
        // refreshConfig fetch again after 300 000 ms.
        bannerSLoadWaitTime = 10;
        interstitialWaitTime = 600;
        interstitialAutoShowTime = 2;
        waitDelayTime = 10;
        loadOverTime = 20;

        configRefreshWaitTime = 300;

        gdtAppId = null;
        gdtBannerId = null;
        gdtInterstitialId = null;
        gdtNativeId = null;
        gdtVideoId = null;

        toutiaoAppId = null;
        toutiaoBannerId = null;
        toutiaoInterstitialId = null;
        toutiaoNativeId = null;
        toutiaoVideoId = null;

        // Both branches set every weight to zero, so until analyzeInfo applies a config, every
        // getter returns NO.
        Locale locale = application.getResources().getConfiguration().locale;
        String country = locale.getCountry().toUpperCase();
        if (country.equals("CN"))
        {
            bannerProbabilityOfGDT = 0;
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfGDT = 0;
            interstitialProbabilityOfTouTiao = 0;
            videoProbabilityOfGDT = 0;
            videoProbabilityOfTouTiao = 0;
            nativeProbabilityOfGDT = 0;
            nativeProbabilityOfTouTiao = 0;
        }

        else
        {
            bannerProbabilityOfGDT = 0;
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfGDT = 0;
            interstitialProbabilityOfTouTiao = 0;
            videoProbabilityOfGDT = 0;
            videoProbabilityOfTouTiao = 0;
            nativeProbabilityOfGDT = 0;
            nativeProbabilityOfTouTiao = 0;
        }

        // Run here with all ids null, so every weight stays zero.
        configCheck();

        // With no connection, the fetch waits for onNetWorkStateChange. It is not retried here.
        if (NetWorkMonitorManager.isNetworkConnected(application))
        {
            doConfig();
        }

        else
        {
            NetWorkMonitorManager.getInstance().init(application);
            NetWorkMonitorManager.getInstance().register(this);
        }
    }

    /**
     * Zeroes the weight of each ad type that cannot be served: all four types of a platform when
     * its app id is null or empty, otherwise only the types whose slot id is missing. Weights are
     * only lowered here, never raised, so analyzeInfo must set weights before calling this.
     */
    private void configCheck()
    {
        if (gdtAppId == null || gdtAppId.length() == 0)
        {
            bannerProbabilityOfGDT = 0;
            interstitialProbabilityOfGDT = 0;
            nativeProbabilityOfGDT = 0;
            videoProbabilityOfGDT = 0;
        }

        else
        {
            if (gdtBannerId == null || gdtBannerId.length() == 0)
            {
                bannerProbabilityOfGDT = 0;
            }

            if (gdtInterstitialId == null || gdtInterstitialId.length() == 0)
            {
                interstitialProbabilityOfGDT = 0;
            }

            if (gdtNativeId == null || gdtNativeId.length() == 0)
            {
                nativeProbabilityOfGDT = 0;
            }

            if (gdtVideoId == null || gdtVideoId.length() == 0)
            {
                videoProbabilityOfGDT = 0;
            }
        }

        // Same rule as for GDT above. For example, a TouTiao app id with an empty video id zeroes
        // only videoProbabilityOfTouTiao.
        if (toutiaoAppId == null || toutiaoAppId.length() == 0)
        {
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfTouTiao = 0;
            nativeProbabilityOfTouTiao = 0;
            videoProbabilityOfTouTiao = 0;
        }

        else
        {
            if (toutiaoBannerId == null || toutiaoBannerId.length() == 0)
            {
                bannerProbabilityOfTouTiao = 0;
            }

            if (toutiaoInterstitialId == null || toutiaoInterstitialId.length() == 0)
            {
                interstitialProbabilityOfTouTiao = 0;
            }

            if (toutiaoNativeId == null || toutiaoNativeId.length() == 0)
            {
                nativeProbabilityOfTouTiao = 0;
            }

            if (toutiaoVideoId == null || toutiaoVideoId.length() == 0)
            {
                videoProbabilityOfTouTiao = 0;
            }
        }
    }

    /**
     * Listener callback registered by configInit when it starts offline. Any state other than NONE
     * counts as connected.
     */
    public void onNetWorkStateChange(NetWorkMonitorManager.NetWorkState state)
    {
        if (state != NetWorkMonitorManager.NetWorkState.NONE)
        {
            // Unregisters on the first connected state, so a later drop and reconnect does not
            // trigger another start-up fetch.
            NetWorkMonitorManager.getInstance().unregister(this);

            // Skips the fetch if a config attempt has already finished, for example one started by
            // refreshConfig.
            if (!isReady)
            {
                doConfig();
            }
        }
    }

    /**
     * Starts a new fetch when none has finished yet, or when more than configRefreshWaitTime
     * seconds have passed since the last one. For example, with 300 and configTime 1 000 000, a
     * fetch starts only after elapsedRealtime passes 1 300 000. Offline calls do nothing and are
     * not queued.
     */
    public void refreshConfig()
    {
        long currentTime = SystemClock.elapsedRealtime();

        // configTime is set after failed attempts too, so a failure also delays the next refresh
        // by the full wait.
        if (currentTime - configTime > configRefreshWaitTime * 1000 || configTime == 0)
        {
            if (NetWorkMonitorManager.isNetworkConnected(application))
            {
                doConfig();
            }
        }
    }

    // Fetches the config from the server and caches it; on failure the cached copy is used
    private void doConfig()
    {
        // Returns at once while a fetch runs, so refreshConfig and the network callback cannot
        // start a second thread beside it.
        if (isConfigLoading)
        {
            return;
        }

        isConfigLoading = true;

        // Network and file I/O run off the calling thread. All the config handling sits in the
        // finally block below, so it runs even when the request throws.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String urlString = "https://ads-config.example/agao.do";

                // The only request field is the app's package name, sent as a form body.
                String data = "bid=" + application.getPackageName();
                String response = null;

                URL url = null;
                HttpURLConnection con = null;
                OutputStream os = null;
                InputStream is = null;
                BufferedReader br = null;

                try
                {
                    url = new URL(urlString);
                    con =(HttpURLConnection)url.openConnection();

                    con.setRequestMethod("POST");
                    // Times out after 15 s when connecting and 60 s when reading. A timeout is an
                    // IOException, which leaves response null and leads to the cache fallback.
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(60000);
                    con.setDoOutput(true);
                    con.setDoInput(true);

                    con.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");

                    os = con.getOutputStream();
                    os.write(data.getBytes());

                    int resCode = con.getResponseCode();
                    // Only an HTTP 200 body is read. Any other status leaves response null.
                    if (resCode == HttpURLConnection.HTTP_OK)
                    {
                        is = con.getInputStream();
                        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        StringBuffer sbf = new StringBuffer();
                        char[] c = new char[1024];
                        int len = 0;
                        // Reads the body in 1024-char chunks as UTF-8 until end of stream.
                        while ((len = br.read(c)) != -1)
                        {
                            sbf.append(new String(c, 0, len));
                        }

                        response = sbf.toString();
                    }
                }

                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }

                finally
                {
                    // Each stream is closed on its own, so a failing close does not skip the rest.
                    if (br != null)
                    {
                        try
                        {
                            br.close();
                        }

                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (os != null)
                    {
                        try
                        {
                            os.close();
                        }

                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }

                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (con != null)
                    {
                        con.disconnect();
                    }

                    // The response is cached only if it parses as JSON with status "ok". Anything
                    // else, including an empty body, goes to the cached-file fallback.
                    boolean isSuccess = false;
                    String fileName = "QTAdsCoinfigInfo";

                    if (response != null && response.length() > 0)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The same status check is repeated inside analyzeInfo, which also
                            // runs on cached data.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok"))
                            {
                                isSuccess = true;
                            }
                        }

                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (isSuccess)
                        {
                            // Reset so that a failure while writing the cache sends the code to
                            // the fallback below, even though the server response was valid.
                            isSuccess = false;

                            FileOutputStream out = null;

                            try
                            {
                                // MODE_PRIVATE replaces the previous cache with the new response.
                                out = application.openFileOutput(fileName, Context.MODE_PRIVATE);

                                out.write(response.getBytes());

                                // The cache is written before the response is applied. If applying
                                // throws anything other than JSONException, the fallback re-reads
                                // and applies the file just written.
                                analyzeInfo(response);

                                isSuccess = true;

                                Log.d("QTAD", "Success!");
                            }

                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            finally
                            {
                                if (out != null)
                                {
                                    try
                                    {
                                        out.close();
                                    }

                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // On a first run with no cache, openFileInput throws and is caught, so the
                    // config stays at the configInit defaults with every weight zero.
                    if (!isSuccess)
                    {
                        Log.d("QTAD", "QTAds Config Init Error!!!");

                        FileInputStream in = null;
                        BufferedReader reader = null;

                        try
                        {
                            in = application.openFileInput(fileName);
                            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                            StringBuffer sbf = new StringBuffer();
                            char[] c = new char[1024];
                            int len = 0;
                            while ((len = reader.read(c)) != -1)
                            {
                                sbf.append(new String(c, 0, len));
                            }

                            response = sbf.toString();
                            analyzeInfo(response);
                        }

                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        finally
                        {
                            if (in != null)
                            {
                                try
                                {
                                    in.close();
                                }

                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            if (reader != null)
                            {
                                try
                                {
                                    reader.close();
                                }

                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Set whatever the outcome, which both marks the fetch finished for
                    // refreshConfig and clears the loading guard for the next call.
                    configTime = SystemClock.elapsedRealtime();
                    isConfigLoading = false;

                    // isReady becomes true after the first attempt even if nothing was applied, so
                    // the network callback does not fetch again.
                    if (!isReady)
                    {
                        isReady = true;
                    }
                }
            }

        }).start();
    }

    /**
     * Called only from the getters when they pick TouTiao, so the SDK is initialised lazily on
     * first use, and once only.
     */
    private void initTouTiao()
    {
        if (isTouTiaoInit)
        {
            return;
        }

        isTouTiaoInit = true;

        // The SDK init is posted to the UI thread of the stored activity, so it may finish after
        // the getter has returned TouTiao.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("QTAD", "TouTiao Init...");
                TTAdConfig.Builder builder = new TTAdConfig.Builder();
                // Reads toutiaoAppId when the posted task runs, not when it is posted.
                builder.appId(QTAds.getInstance().toutiaoAppId);
                builder.appName(application.getPackageName());
                builder.titleBarTheme(-1);
                builder.allowShowNotify(false);
                builder.allowShowPageWhenScreenLock(false);
                builder.useTextureView(false);
                builder.supportMultiProcess(false);

                TTAdSdk.init(activity, builder.build());
            }
        });
    }

    /**
     * Applies a config JSON to the fields. It holds the same lock as the getters, so a draw never
     * sees half-updated weights. Nothing changes unless status is "ok". Each key is applied only
     * when present, so missing keys keep their current values. A malformed document is logged and
     * ignored.
     */
    private synchronized void analyzeInfo(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok"))
            {
                // The device country picks one of two weight key sets: one used when it is "CN",
                // the other for every other country.
                Locale locale = application.getResources().getConfiguration().locale;
                String country = locale.getCountry().toUpperCase();

                if (country.equals("CN"))
                {
                    if (jsonObject.has("tcb"))
                    {
                        bannerProbabilityOfGDT = parseCount(jsonObject, "tcb", bannerProbabilityOfGDT);
                    }

                    if (jsonObject.has("ccb"))
                    {
                        bannerProbabilityOfTouTiao = parseCount(jsonObject, "ccb", bannerProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tci"))
                    {
                        interstitialProbabilityOfGDT = parseCount(jsonObject, "tci", interstitialProbabilityOfGDT);
                    }

                    if (jsonObject.has("cci"))
                    {
                        interstitialProbabilityOfTouTiao = parseCount(jsonObject, "cci", interstitialProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tcv"))
                    {
                        videoProbabilityOfGDT = parseCount(jsonObject, "tcv", videoProbabilityOfGDT);
                    }

                    if (jsonObject.has("ccv"))
                    {
                        videoProbabilityOfTouTiao = parseCount(jsonObject, "ccv", videoProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tcn"))
                    {
                        nativeProbabilityOfGDT = parseCount(jsonObject, "tcn", nativeProbabilityOfGDT);
                    }

                    if (jsonObject.has("ccn"))
                    {
                        nativeProbabilityOfTouTiao = parseCount(jsonObject, "ccn", nativeProbabilityOfTouTiao);
                    }
                }

                else
                {
                    if (jsonObject.has("tncb"))
                    {
                        bannerProbabilityOfGDT = parseCount(jsonObject, "tncb", bannerProbabilityOfGDT);
                    }

                    if (jsonObject.has("cncb"))
                    {
                        bannerProbabilityOfTouTiao = parseCount(jsonObject, "cncb", bannerProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tnci"))
                    {
                        interstitialProbabilityOfGDT = parseCount(jsonObject, "tnci", interstitialProbabilityOfGDT);
                    }

                    if (jsonObject.has("cnci"))
                    {
                        interstitialProbabilityOfTouTiao = parseCount(jsonObject, "cnci", interstitialProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tncv"))
                    {
                        videoProbabilityOfGDT = parseCount(jsonObject, "tncv", videoProbabilityOfGDT);
                    }

                    if (jsonObject.has("cncv"))
                    {
                        videoProbabilityOfTouTiao = parseCount(jsonObject, "cncv", videoProbabilityOfTouTiao);
                    }

                    if (jsonObject.has("tncn"))
                    {
                        nativeProbabilityOfGDT = parseCount(jsonObject, "tncn", nativeProbabilityOfGDT);
                    }

                    if (jsonObject.has("cncn"))
                    {
                        nativeProbabilityOfTouTiao = parseCount(jsonObject, "cncn", nativeProbabilityOfTouTiao);
                    }
                }

                // Ids are stored as given. An empty string counts as missing in configCheck.
                if (jsonObject.has("tak"))
                {
                    gdtAppId = jsonObject.getString("tak");
                }

                if (jsonObject.has("tbk"))
                {
                    gdtBannerId = jsonObject.getString("tbk");
                }

                if (jsonObject.has("tik"))
                {
                    gdtInterstitialId = jsonObject.getString("tik");
                }

                if (jsonObject.has("tnk"))
                {
                    gdtNativeId = jsonObject.getString("tnk");
                }

                if (jsonObject.has("tvk"))
                {
                    gdtVideoId = jsonObject.getString("tvk");
                }

                if (jsonObject.has("cak"))
                {
                    toutiaoAppId = jsonObject.getString("cak");
                }

                if (jsonObject.has("cbk"))
                {
                    toutiaoBannerId = jsonObject.getString("cbk");
                }

                if (jsonObject.has("cik"))
                {
                    toutiaoInterstitialId = jsonObject.getString("cik");
                }

                if (jsonObject.has("cnk"))
                {
                    toutiaoNativeId = jsonObject.getString("cnk");
                }

                if (jsonObject.has("cvk"))
                {
                    toutiaoVideoId = jsonObject.getString("cvk");
                }

                // Timing values go through parseCount, so a negative value becomes 0 and a
                // non-numeric one keeps the old value.
                if (jsonObject.has("bslwt"))
                {
                    bannerSLoadWaitTime = parseCount(jsonObject, "bslwt", bannerSLoadWaitTime);
                }

                if (jsonObject.has("iwt"))
                {
                    interstitialWaitTime = parseCount(jsonObject, "iwt", interstitialWaitTime);
                }

                if (jsonObject.has("iast"))
                {
                    interstitialAutoShowTime = parseCount(jsonObject, "iast", interstitialAutoShowTime);
                }

                if (jsonObject.has("wdt"))
                {
                    waitDelayTime = parseCount(jsonObject, "wdt", waitDelayTime);
                }

                if (jsonObject.has("lot"))
                {
                    loadOverTime = parseCount(jsonObject, "lot", loadOverTime);
                }

                if (jsonObject.has("crwt"))
                {
                    configRefreshWaitTime = parseCount(jsonObject, "crwt", configRefreshWaitTime);
                }

                // Runs after the new ids are stored, so a weight the server set for a platform or
                // ad type without an id is zeroed here.
                configCheck();
            }
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the value as a string, trims it and parses it as an int. Negatives clamp to 0, and an
     * unparsable value returns current. For example, " 7 " gives 7, "-3" gives 0, and "x" keeps
     * current. A missing key throws JSONException, but every caller checks has() first.
     */
    private int parseCount(JSONObject jsonObject, String key, int current) throws JSONException
    {
        try
        {
            int value = Integer.parseInt(jsonObject.getString(key).trim());
            return value < 0 ? 0 : value;
        }

        catch (NumberFormatException e)
        {
            e.printStackTrace();
            // Keeps the previous setting instead of failing the whole config over one bad value.
            return current;
        }
    }

    // Picks an index at random, weighted by the values in the array
    private int discreteDistribution(int[] probability)
    {
        // Falls back to index 0 if no index is chosen.
        int result = 0;

        int totalProbability = 0;
        for (int val: probability)
        {
            totalProbability += val;
        }

        Random random = new Random();
        // Draws a value from 1 to total inclusive. nextInt throws on a bound of zero or less, so
        // callers must pass a positive sum; the getters only call with one.
        int randomValue = random.nextInt(totalProbability) + 1;
        double cumulativeProbability = 0;
        // Walks the running sum and returns the first index whose sum reaches the draw. For
        // weights [3, 1], a draw of 1 to 3 gives 0 and a draw of 4 gives 1, a 3 in 4 chance versus
        // 1 in 4. Zero weights never add to the sum, so they can never be picked.
        for (int i = 0; i < probability.length; i++)
        {
            if (randomValue >= cumulativeProbability)
            {
                int value = probability[i];
                if (value > 0)
                {
                    cumulativeProbability += value;
                    if (randomValue <= cumulativeProbability)
                    {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns NO when both banner weights are zero. Otherwise it draws between the platforms not
     * yet listed in bannerShowed, and if TouTiao is chosen it starts the TouTiao SDK init.
     */
    public synchronized AdPlatform getBannerAdPlatform()
    {
        AdPlatform result = AdPlatform.NO;

        if (bannerProbabilityOfGDT + bannerProbabilityOfTouTiao > 0)
        {
            int tempBannerProbabilityOfGDT = bannerProbabilityOfGDT;
            int tempBannerProbabilityOfTouTiao = bannerProbabilityOfTouTiao;

            // Works on copies of the weights, so the stored weights are never changed by the
            // rotation.
            for (AdPlatform value: bannerShowed)
            {
                if (value == AdPlatform.GDT)
                {
                    tempBannerProbabilityOfGDT = 0;
                }

                else if (value == AdPlatform.TouTiao)
                {
                    tempBannerProbabilityOfTouTiao = 0;
                }
            }

            // Every weighted platform has been used, so the list is cleared and the draw restarts.
            // The recursion goes one level only: with the list empty, the copies equal the
            // weights, whose sum is known to be positive. For example, with GDT 2, TouTiao 0 and
            // GDT listed, the copies are 0 and 0, so the list is cleared and GDT is returned.
            if (tempBannerProbabilityOfGDT + tempBannerProbabilityOfTouTiao == 0)
            {
                bannerShowed.clear();
                result = getBannerAdPlatform();
            }

            else
            {
                // Index 0 stands for GDT and index 1 for TouTiao, matching the switch below.
                int probabilityToIntArray[] = new int[2];
                probabilityToIntArray[0] = tempBannerProbabilityOfGDT;
                probabilityToIntArray[1] = tempBannerProbabilityOfTouTiao;
                switch (discreteDistribution(probabilityToIntArray))
                {
                    case 0:
                        result = AdPlatform.GDT;
                        break;
                    case 1:
                        result = AdPlatform.TouTiao;
                        break;
                }
            }
        }

        // Triggered on every TouTiao pick, including one returned by the recursive call;
        // initTouTiao's flag makes repeat calls return at once.
        if (result == AdPlatform.TouTiao)
        {
            initTouTiao();
        }

        return result;
    }

    /**
     * Same weighted rotation as getBannerAdPlatform, using the interstitial weights and
     * interstitialShowed.
     */
    public synchronized AdPlatform getInterstitialAdPlatform()
    {
        AdPlatform result = AdPlatform.NO;

        if (interstitialProbabilityOfGDT + interstitialProbabilityOfTouTiao > 0)
        {
            int tempInterstitialProbabilityOfGDT = interstitialProbabilityOfGDT;
            int tempInterstitialProbabilityOfTouTiao = interstitialProbabilityOfTouTiao;

            for (AdPlatform value: interstitialShowed)
            {
                if (value == AdPlatform.GDT)
                {
                    tempInterstitialProbabilityOfGDT = 0;
                }

                else if (value == AdPlatform.TouTiao)
                {
                    tempInterstitialProbabilityOfTouTiao = 0;
                }
            }

            if (tempInterstitialProbabilityOfGDT + tempInterstitialProbabilityOfTouTiao == 0)
            {
                interstitialShowed.clear();
                result = getInterstitialAdPlatform();
            }

            else
            {
                int probabilityToIntArray[] = new int[2];
                probabilityToIntArray[0] = tempInterstitialProbabilityOfGDT;
                probabilityToIntArray[1] = tempInterstitialProbabilityOfTouTiao;
                switch (discreteDistribution(probabilityToIntArray))
                {
                    case 0:
                        result = AdPlatform.GDT;
                        break;
                    case 1:
                        result = AdPlatform.TouTiao;
                        break;
                }
            }
        }

        if (result == AdPlatform.TouTiao)
        {
            initTouTiao();
        }

        return result;
    }

    /**
     * Same weighted rotation as getBannerAdPlatform, using the video weights and videoShowed.
     */
    public synchronized AdPlatform getVideoAdPlatform()
    {
        AdPlatform result = AdPlatform.NO;

        if (videoProbabilityOfGDT + videoProbabilityOfTouTiao > 0)
        {
            int tempVideoProbabilityOfGDT = videoProbabilityOfGDT;
            int tempVideoProbabilityOfTouTiao = videoProbabilityOfTouTiao;

            for (AdPlatform value: videoShowed)
            {
                if (value == AdPlatform.GDT)
                {
                    tempVideoProbabilityOfGDT = 0;
                }

                else if (value == AdPlatform.TouTiao)
                {
                    tempVideoProbabilityOfTouTiao = 0;
                }
            }

            if (tempVideoProbabilityOfGDT + tempVideoProbabilityOfTouTiao == 0)
            {
                videoShowed.clear();
                result = getVideoAdPlatform();
            }

            else
            {
                int probabilityToIntArray[] = new int[2];
                probabilityToIntArray[0] = tempVideoProbabilityOfGDT;
                probabilityToIntArray[1] = tempVideoProbabilityOfTouTiao;
                switch (discreteDistribution(probabilityToIntArray))
                {
                    case 0:
                        result = AdPlatform.GDT;
                        break;
                    case 1:
                        result = AdPlatform.TouTiao;
                        break;
                }
            }
        }

        if (result == AdPlatform.TouTiao)
        {
            initTouTiao();
        }

        return result;
    }

    /**
     * Same weighted rotation as getBannerAdPlatform, using the native weights and nativeShowed.
     */
    public synchronized AdPlatform getNativeAdPlatform()
    {
        AdPlatform result = AdPlatform.NO;

        if (nativeProbabilityOfGDT + nativeProbabilityOfTouTiao > 0)
        {
            int tempNativeProbabilityOfGDT = nativeProbabilityOfGDT;
            int tempNativeProbabilityOfTouTiao = nativeProbabilityOfTouTiao;

            for (AdPlatform value: nativeShowed)
            {
                if (value == AdPlatform.GDT)
                {
                    tempNativeProbabilityOfGDT = 0;
                }

                else if (value == AdPlatform.TouTiao)
                {
                    tempNativeProbabilityOfTouTiao = 0;
                }
            }

            if (tempNativeProbabilityOfGDT + tempNativeProbabilityOfTouTiao == 0)
            {
                nativeShowed.clear();
                result = getNativeAdPlatform();
            }

            else
            {
                int probabilityToIntArray[] = new int[2];
                probabilityToIntArray[0] = tempNativeProbabilityOfGDT;
                probabilityToIntArray[1] = tempNativeProbabilityOfTouTiao;
                switch (discreteDistribution(probabilityToIntArray))
                {
                    case 0:
                        result = AdPlatform.GDT;
                        break;
                    case 1:
                        result = AdPlatform.TouTiao;
                        break;
                }
            }
        }

        if (result == AdPlatform.TouTiao)
        {
            initTouTiao();
        }

        return result;
    }

    /**
     * Returns the first child of the activity's content frame, which is the root of the layout set
     * on it. It depends on configInit having stored the activity.
     */
    public ViewGroup getRootView()
    {
        return (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
