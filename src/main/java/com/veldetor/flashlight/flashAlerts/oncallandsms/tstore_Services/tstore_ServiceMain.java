/*
 * Runs the torch-blinking loop for incoming calls as a started service. onStartCommand stops on a
 * "Turn Off" action. Otherwise it goes to the foreground on API 26 and above when the intent has
 * extras, reads the on and off times from the "FlashOnCallFun" preferences, keeps one TorchManager
 * and launches a MainFlashTask. That task calls runFlashLoop on a background thread, which calls
 * blinkOnce up to 500 times and checks the task held in flashTask for cancellation before each
 * blink. onDestroy switches the torch off, releases it and cancels the task with interruption,
 * which breaks a sleep inside blinkOnce.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.veldetor.flashlight.flashAlerts.oncallandsms.R;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.TorchManager;

import java.lang.ref.WeakReference;

public class tstore_ServiceMain extends Service {
    int onDuration;
    int offDuration;
    boolean  running = true;
    MainFlashTask flashTask;
    TorchManager flashController;
    private SharedPreferences prefs;
    public tstore_ServiceMain() {
    }

    /**
     * Creates a high-importance channel whose id is the package name, then promotes the service to
     * the foreground with notification id 3. NotificationChannel exists only from API 26, which is
     * why onStartCommand calls this only there; any exception is printed and the service stays in
     * the background.
     */
    private void createForegroundNotification() {
        try {
            String NOTIFICATION_CHANNEL_ID = getApplicationContext().getPackageName();
            String channelName = "Flash Service ";
            NotificationChannel chan = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setOngoing(true).setSmallIcon(R.drawable.icn_launcher).setContentTitle(getResources().getString(R.string.app_name) + " Flash Service").setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE);
            Notification notification = notificationBuilder.build();
            startForeground(3, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Timing comes from the "FlashOnCallFun" file, not the "Settings" file the call receiver
        // uses.
        prefs = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            // The torch is switched off before cancel(true) interrupts the blink thread; the
            // interrupted sleep then runs its own catch, which turns the torch off and calls
            // cleanup again.
            if (flashController != null) {
                flashController.setTorch(false);
                flashController.cleanup();
                running = false;
            }
            if (flashTask != null) {
                flashTask.cancel(true);
                flashTask = null;
            }
        } catch (Exception e) {
            // If the normal teardown throws, cleanup is still attempted so the torch manager is
            // released.
            try{
                if(flashController !=  null){flashController.cleanup();}
            }catch (Exception f){f.printStackTrace();}

            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips the action and foreground steps and goes
        // straight to blinking with the stored times.
        if (intent != null) {
            if (intent.getAction() != null) {
                try {
                    // Only "Turn Off" stops here; "Turn On", any other action or no action falls
                    // through to start another blink task. stopSelf leads to onDestroy, which
                    // cancels the running task.
                    if (!intent.getAction().equals("Turn On")) {
                        if (intent.getAction().equals("Turn Off")) {
                            try {
                                flashController.setTorch(false);
                                flashController.cleanup();
                                stopSelf();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return START_NOT_STICKY;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (intent.getExtras() != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        createForegroundNotification();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("FlashThreadsad" , "FlashThreadsadgetExtras: "+ offDuration + "         " + onDuration);
            }
        }
        // Stored values are multiplied by 12 to give milliseconds; the default 11 gives 132 ms.
        // onDuration is the time the torch stays lit, and offDuration the time it stays dark.
        onDuration = prefs.getInt("onTime", 11) * 12;
        offDuration = prefs.getInt("offTime", 11) * 12;
        // A start while flashing keeps the running manager, so one torch manager serves every
        // blink task and onDestroy releases it.
        if (flashController == null) flashController = new TorchManager(this);

        // Each start creates a new task and replaces flashTask. AsyncTask.execute runs tasks one
        // at a time on a shared serial executor, so a second task waits for the first loop to end,
        // and both loops check only the newest task for cancellation.
        try{
            flashTask = new MainFlashTask(this);
            flashTask.execute();
        }catch (Exception e){e.printStackTrace();}

        return START_STICKY;
    }

    /**
     * Performs one blink on the calling background thread: torch on, sleep onDuration, torch off,
     * sleep offDuration. A failed torch-on is only printed, and the sleeps still run. An interrupt
     * during either sleep turns the torch off, calls cleanup and restores the interrupt flag, so
     * runFlashLoop then finds the task cancelled and stops.
     */
    public void blinkOnce() {
        try {
            flashController.setTorch(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if (!(Thread.currentThread().getState() == Thread.State.TIMED_WAITING)) {
                Thread.currentThread().sleep(onDuration);
                flashController.setTorch(false);
            }
            try {
                if (!(Thread.currentThread().getState() == Thread.State.TIMED_WAITING)) {
                    Thread.currentThread().sleep(offDuration);
                }
            }catch (Exception ee){
                ee.printStackTrace();
                if(flashController !=  null){
                    flashController.setTorch(false);
                    flashController.cleanup();
                }
                Log.e("Interrupt 2",ee.toString());
                Thread.currentThread().interrupt();
                ee.printStackTrace();
            }
        }catch (Exception ex){
            try{
                if(flashController !=  null){
                    flashController.setTorch(false);
                    flashController.cleanup();
                }
            }catch (Exception f){f.printStackTrace();}
            ex.printStackTrace();
            Log.e("Interrupt 1",ex.toString());
            Thread.currentThread().interrupt();
            ex.printStackTrace();
        }

    }
    /**
     * Blinks at most 500 times. With the stored default of 11 for both times, each blink takes 132
     * + 132 = 264 ms, so a full loop lasts about 132 seconds unless cancelled. The loop does not
     * stop the service when it ends. An exception ends the loop and shows a toast; if the toast
     * fails too, the service stops itself.
     */
    public  void runFlashLoop(){
        try{
            for(int i =0;i<500;i++){
                if(flashTask.isCancelled()){
                    break;
                }else {
                    Log.e("loop ",i+"");
                    blinkOnce();
                }
            }
        }catch (Exception e){
            try{
                Toast.makeText(this,"Camera is used by another app flash will not Blink",Toast.LENGTH_LONG).show();
            }catch (Exception ee){
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Holds the service through a WeakReference so a pending task does not keep it reachable; if
     * the reference is cleared, the call throws and the exception is only printed.
     */
    public static class MainFlashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<tstore_ServiceMain> serviceRef;
        MainFlashTask(tstore_ServiceMain service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... v) {
            tstore_ServiceMain service = serviceRef.get();
            try {
                service.runFlashLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
