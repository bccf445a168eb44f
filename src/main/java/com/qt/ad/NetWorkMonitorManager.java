/*
 * Tells registered QTAds listeners the device's connection type each time Android broadcasts a
 * connectivity change. One process-wide instance, reached through getInstance, holds the listener
 * list. init must run once with the Application before any broadcast is seen; register and
 * unregister may be called at any time after that. On each broadcast the active network is
 * classified once, and that same state is passed to every listener registered at that moment.
 */
package com.qt.ad;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Vector;

public class NetWorkMonitorManager
{
    /**
     * NONE covers both the case with no active network and the case where the active network is
     * not yet connected.
     */
    public enum NetWorkState
    {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    /**
     * A Vector, so register, unregister and the copy taken in onReceive each lock the list.
     */
    private Vector<QTAds> listeners = new Vector<>();

    /**
     * Non-null once init has run, which is how init tells a repeat call.
     */
    private Application application = null;

    private NetWorkMonitorManager()
    {
    }

    /**
     * The instance is created when getInstance first loads this holder, and the JVM's class
     * loading makes that happen once.
     */
    private static class NetWorkMonitorManagerHolder
    {
        private static NetWorkMonitorManager instance = new NetWorkMonitorManager();
    }

    public static NetWorkMonitorManager getInstance()
    {
        return NetWorkMonitorManagerHolder.instance;
    }

    public static boolean isNetworkConnected(Context context)
    {
        return getNetWorkState(context) != NetWorkState.NONE;
    }

    private static NetWorkState getNetWorkState(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null || !info.isConnected())
        {
            return NetWorkState.NONE;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return NetWorkState.WIFI;
        }

        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            return NetWorkState.MOBILE;
        }

        // Any other connected type, such as ethernet, lands here.
        return NetWorkState.OTHER;
    }

    // Listens, on the application, for connectivity changes; only the first call registers
    public void init(Application _application)
    {
        if (application != null)
        {
            return;
        }

        application = _application;
        application.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                NetWorkState state = getNetWorkState(context);

                // A copy, since a listener may unregister itself while it is told
                for (QTAds listener: new Vector<>(listeners))
                {
                    listener.onNetWorkStateChange(state);
                }
            }

        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void register(QTAds listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void unregister(QTAds listener)
    {
        listeners.remove(listener);
    }
}
