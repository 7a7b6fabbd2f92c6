/*
 * Keeps a connectivity listener alive while a scheduled job runs, and turns network changes into
 * app-wide broadcasts. onStartJob registers a callback for internet-capable networks and returns
 * true so the job keeps running. onStopJob unregisters that same callback. The callback reads and
 * writes the network-state string held by the application singleton, and sends a single broadcast
 * action that receivers use to react to connect and disconnect.
 */
package com.mitevel.intensify.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.mitevel.intensify.IntensifyApp;
import com.mitevel.intensify.R;
import com.mitevel.intensify.utils.LogUtil;

public class NetworkJobSchedulerService extends JobService {


    private static final String TAG = NetworkJobSchedulerService.class.getSimpleName();
    /**
     * Assigned only in onStartJob, so onStopJob relies on onStartJob having run first on this
     * instance.
     */
    private ConnectivityManager cm;
    /**
     * Kept so that unregisterNetworkCallback receives the exact object that was registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public boolean onStartJob(final JobParameters params) {

        cm = (ConnectivityManager)IntensifyApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Callbacks fire only for networks that report internet capability.
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        cm.registerNetworkCallback(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onAvailable network", null);

                String networkState = IntensifyApp.getInstance().getNetworkState();
                if (networkState != null) {

                    // A broadcast goes out only on the change from the disconnected string to
                    // connected. If the stored state is already connected, for example when
                    // another network becomes available, nothing is sent.
                    if (networkState.equalsIgnoreCase(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected))) {
                        IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.connected));
                        Intent intent = new Intent().setAction("com.retrieversoftware.gtitheatresnetworkStateListenerInFrag");
                        IntensifyApp.getInstance().sendBroadcast(intent);
                    }
                } else {
                    // With no state recorded yet, this broadcasts without setting a state, so the
                    // stored value stays null until a network is lost.
                    Intent intent = new Intent().setAction("com.retrieversoftware.gtitheatresnetworkStateListenerInFrag");
                    IntensifyApp.getInstance().sendBroadcast(intent);
                }
            }



            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }

            @Override
            public void onLost(Network network) {
                // Set to disconnected and broadcast on every lost network, even if another
                // matching network is still up.
                IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected));
                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onLost network", null);
                Intent intent = new Intent().setAction("com.retrieversoftware.gtitheatresnetworkStateListenerInFrag");
                IntensifyApp.getInstance().sendBroadcast(intent);

            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
            }
        });
        // Returning true keeps the job active after this method returns, so the callback above
        // keeps reporting network changes.
        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        cm.unregisterNetworkCallback(networkCallback);
        // Returning false tells the scheduler not to reschedule this job after it is stopped.
        return false;
    }



}
