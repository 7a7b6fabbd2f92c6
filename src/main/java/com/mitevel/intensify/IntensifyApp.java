/*
 * Keeps a static handle to the running application and a shared network-state string. At startup
 * it asks JobScheduler to run NetworkJobSchedulerService with job id 0 and a zero override
 * deadline, so the job is due at once.
 */
package com.mitevel.intensify;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.mitevel.intensify.service.NetworkJobSchedulerService;

public class IntensifyApp extends Application {

    private static IntensifyApp instance;
    private String networkState;

    public static IntensifyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(0, new ComponentName(this, NetworkJobSchedulerService.class))
                .setOverrideDeadline(0)
                .build());
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }
}
