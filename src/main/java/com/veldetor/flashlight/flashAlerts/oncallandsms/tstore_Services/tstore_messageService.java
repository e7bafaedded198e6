/*
 * Blinks the torch a set number of times for message alerts as a started service. onStartCommand
 * stops on a "Turn Off" action. Otherwise it takes the lit time, dark time and count from the
 * intent extras or from the "FlashOnCallFun" preferences, keeps one TorchManager, records the
 * start id and launches a MessageFlashTask. The task runs runFlashLoop on a background thread,
 * which calls blinkOnce flashCount times and then calls stopSelf with the start id it captured.
 * onDestroy posts a "Destroyed" MessageEvent on the default EventBus, switches the torch off,
 * releases it and cancels the task.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils.TorchManager;
import com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class tstore_messageService extends Service {
    int onDuration;
    int offDuration;
    int  flashCount;
    /** The id of the latest start; each flash loop takes the one current when it begins. */
    int lastStartId;
    boolean running = true;
    MessageFlashTask flashTask;
    TorchManager flashController;
    private SharedPreferences prefs;
    public tstore_messageService() {    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            prefs = getSharedPreferences("FlashOnCallFun", MODE_PRIVATE);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onDestroy() {
try {
    // The event is posted before any torch call, so subscribers receive it even when the torch
    // steps throw.
    EventBus.getDefault().post(new MessageEvent("Destroyed"));
    flashController.setTorch(false);
    flashController.cleanup();
    running = false;
    if (flashTask != null) {
        flashTask.cancel(true);
        flashTask = null;
    }

}catch (Exception e){e.printStackTrace();}
            super.onDestroy();
        }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent (sticky restart) or an intent without extras flashes with the stored
            // settings; a start without an action counts as "Turn On".
            if (intent != null && !"Turn On".equals(intent.getAction())) {
                // This path only releases the torch manager and stops; onDestroy then turns the
                // torch off and cancels the task.
                if ("Turn Off".equals(intent.getAction())) {
                    flashController.cleanup();
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            if (intent != null && intent.getExtras() != null) {
                // Intent values are used as milliseconds without scaling, defaulting to 0 lit and
                // 1 dark. onDuration is the lit time.
                onDuration = intent.getIntExtra("onTime", 0);
                offDuration = intent.getIntExtra("offTime", 1);
                flashCount = intent.getIntExtra("flashCount", 5);
                Log.d("FlashThreadsad" , "FlashThreadsadgetExtras: "+ offDuration + "         " + onDuration +"      " + flashCount);
            }else {
                // Stored values are scaled by 12: the default 11 gives 132 ms lit and 132 ms dark,
                // so the default 5 blinks take about 1.3 seconds.
                onDuration = prefs.getInt("onTimeSMS", 11) * 12;
                offDuration = prefs.getInt("offTimeSMS", 11) * 12;
                flashCount = prefs.getInt("flashCount", 5);
                Log.d("FlashThreadsad" , "FlashTsharedPrefhread: "+ offDuration + "         " + onDuration + "      " + flashCount);
            }
            // A start while flashing keeps the running manager; its blink task runs after the
            // current one.
            if (flashController == null) flashController = new TorchManager(this);
            lastStartId = startId;
            try{
                // Each start replaces flashTask. AsyncTask.execute runs tasks serially, so a later
                // start's loop begins after the current one ends, and each loop checks only the
                // newest task for cancellation.
                flashTask = new MessageFlashTask(this);
                flashTask.execute();
            }catch (Exception e){e.printStackTrace();}

        }catch (Exception e){e.printStackTrace();}
        return START_STICKY;
    }

    /**
     * Blinks the same way as the call service, but setTorch(true) sits outside the try. A torch
     * failure therefore ends runFlashLoop's loop, skips stopSelf(startId) and shows the toast. An
     * interrupt from cancel(true) turns the torch off, cleans up and restores the interrupt flag.
     */
    public void blinkOnce() {
        flashController.setTorch(true);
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
            if(flashController !=  null){
                flashController.setTorch(false);
                flashController.cleanup();
            }
            ex.printStackTrace();
            Log.e("Interrupt 1",ex.toString());
            Thread.currentThread().interrupt();
            ex.printStackTrace();
        }
    }

    public  void runFlashLoop(){
        int startId = lastStartId;
        try{
            Log.d("flashRunnable", "flashRunnable:      " + flashCount);
            // A flashCount of 0 or less blinks nothing and goes straight to stopSelf.
            for (int i = 0; i < flashCount; i++) {
                if (flashTask.isCancelled()) {
                    break;
                } else {
                    Log.e("loop ",i+"");
                    blinkOnce();
                }
            }
            // Runs after the count ends and also after a cancel-triggered break; a later start keeps
            // the service for its own loop.
            stopSelf(startId);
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
     * Keeps only a weak reference to the service, so a queued task does not hold it.
     */
    public static class MessageFlashTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<tstore_messageService> serviceRef;
        MessageFlashTask(tstore_messageService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public Void doInBackground(Void... v) {
           tstore_messageService service = serviceRef.get();
            service.runFlashLoop();
            return null;
        }
    }
}
