/*
 * Runs as a system-scheduled job that tells the app about network state. On start it asks
 * Application for the server time and broadcasts an in-process intent with state 1; on stop it
 * broadcasts state 0.
 */
package com.welbelix.lib;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbelix.cleverlok.Application;

public class networkJobService extends JobService
{
    public networkJobService()
    {
        super();
    }
    
    @Override
    public boolean onStartJob(JobParameters params)
    {
        Application.getInstance().getServerTime();
        Intent netstate = new Intent( NetworkChangeReceiver.onNetworkStateChange);
        netstate.putExtra("state", 1);
        LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(netstate);
        // Returning true tells the system that the job is still running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        Intent netstate = new Intent( NetworkChangeReceiver.onNetworkStateChange);
        netstate.putExtra("state", 0);
        LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(netstate);
        // Returning true asks the system to reschedule the job.
        return true;
    }
}
