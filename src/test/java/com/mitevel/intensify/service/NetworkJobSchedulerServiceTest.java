/*
 * Exercises NetworkJobSchedulerService under Robolectric. Each test starts the job, takes the
 * single network callback it registered with ConnectivityManager and fires that callback by hand.
 * It then checks the shared state on IntensifyApp, the broadcasts sent and the verbose log lines.
 * The tests rely on the application Robolectric creates, whose onCreate sets the static instance
 * and schedules the job.
 */
package com.mitevel.intensify.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.util.Log;

import com.mitevel.intensify.IntensifyApp;
import com.mitevel.intensify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobSchedulerServiceTest {

    /**
     * Read at construction, which works because Robolectric creates the application and runs its
     * onCreate before each test instance exists.
     */
    private final IntensifyApp app = IntensifyApp.getInstance();

    /**
     * Starts, stops and restarts the job; the size check shows that a restart leaves exactly one
     * callback registered, and that callback is returned.
     */
    private ConnectivityManager.NetworkCallback startJob() {
        NetworkJobSchedulerService service = Robolectric.setupService(NetworkJobSchedulerService.class);
        assertTrue(service.onStartJob(null));
        assertFalse(service.onStopJob(null));
        assertTrue(service.onStartJob(null));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    /**
     * Counts the broadcast intents that carry the listener action and requires at least one
     * matching verbose entry under the service's log tag.
     */
    private void assertBroadcastsAndLog(int broadcasts, String message) {
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("com.retrieversoftware.gtitheatresnetworkStateListenerInFrag")).count());
        assertTrue(ShadowLog.getLogsForTag("NetworkJobSchedulerService").stream()
                .anyMatch(l -> l.type == Log.VERBOSE && l.msg.equals(message)));
    }

    @Test
    public void appStartSchedulesTheService() {
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals(NetworkJobSchedulerService.class.getName(), app.getSystemService(JobScheduler.class)
                .getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void onAvailableBroadcastsFromDisconnectedOrUnsetOnly() {
        ConnectivityManager.NetworkCallback callback = startJob();
        callback.onAvailable(null);
        assertNull(app.getNetworkState());
        assertBroadcastsAndLog(1, "onAvailable network");

        // From disconnected, two onAvailable calls add only one broadcast, for a total of 2: the
        // first sets connected and the second sends nothing.
        app.setNetworkState(app.getString(R.string.disconnected));
        callback.onAvailable(null);
        callback.onAvailable(null);
        assertEquals(app.getString(R.string.connected), app.getNetworkState());
        assertBroadcastsAndLog(2, "onAvailable network");
    }

    @Test
    public void onLostMarksDisconnectedAndBroadcastsEachTime() {
        ConnectivityManager.NetworkCallback callback = startJob();
        callback.onLost(null);
        callback.onLost(null);
        assertEquals(app.getString(R.string.disconnected), app.getNetworkState());
        assertBroadcastsAndLog(2, "onLost network");
    }
}
