/*
 * Turns media-button and notification-action broadcasts into playback commands on the shared
 * GlobalClass. Headset hook presses are counted across broadcasts in a static counter. After a 900
 * ms window the count becomes play/pause, next, previous or drag. Other actions map directly to
 * play, pause, next or previous, or to a delete that stops MediaService and, when playback is
 * paused, closes the activity and exits the process.
 */
package com.syvilin.aikamusiq.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;

public class MediaBroadcast extends BroadcastReceiver {

    public GlobalClass globalVariable;
    boolean created = false;
    /**
     * Static, so that presses delivered to separate receiver instances add to the same count; only
     * the delayed runnable resets it to 0.
     */
    static int clickCount=0;

    public String ComponentName() {
        return getClass().getName();
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        globalVariable = (GlobalClass) context.getApplicationContext();
        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int action = event.getAction();
            if (event.getKeyCode()== KeyEvent.KEYCODE_HEADSETHOOK)
            {
                if(action==KeyEvent.ACTION_DOWN)
                {
                    // Only key-down events are counted, so one press with its key-up counts once.
                    clickCount=clickCount+1;
                    final Handler handler=new Handler();
                    // 1 click: play/pause, 2: next, 3: previous, more: drag
                    final Runnable r = new Runnable() {
                        public void run() {
                            if(clickCount==1) {
                                if (!globalVariable.SONG_PAUSED)
                                    globalVariable.pauseControl(context);
                                else
                                    globalVariable.playControl(context);
                            }else if(clickCount==2){
                                globalVariable.nextControl(context);
                            }else if(clickCount==3){
                                globalVariable.previousControl(context);
                            }else{
                                globalVariable.dragControl(context);
                            }
                            clickCount=0;
                        }
                    };
                    // Only the first press opens the window: three presses within 900 ms post one
                    // runnable, which sees clickCount 3 and calls previousControl.
                    if (clickCount == 1) {
                        handler.postDelayed(r, 900);
                    }
                }
            }
            // Ends delivery to lower-priority receivers when the media button broadcast is
            // ordered; this happens even for keys other than the headset hook.
            this.abortBroadcast();
        }else {
                if (intent.getAction().equals("com.syvilin.aikamusiq.play")) {
                    globalVariable.playControl(context);
                } else if (intent.getAction().equals("com.syvilin.aikamusiq.pause")) {
                    globalVariable.pauseControl(context);
                } else if (intent.getAction().equals("com.syvilin.aikamusiq.next")) {
                    globalVariable.nextControl(context);
                } else if (intent.getAction().equals("com.syvilin.aikamusiq.delete")) {
                    Intent servIntent = new Intent(context, MediaService.class);
                    // Paused playback means a full shutdown: notifications are cleared, the
                    // activity is asked to close and the process exits; a playing state only
                    // pauses and stops the service.
                    if (globalVariable.SONG_PAUSED) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        globalVariable.pauseControl(context);
                        context.stopService(servIntent);
                        notificationManager.cancelAll();
                        try {
                            // Failures in sending the close message are ignored, so System.exit
                            // still runs.
                            globalVariable.NOTIFYHANDLER_HANDLER.sendMessage(globalVariable.NOTIFYHANDLER_HANDLER.obtainMessage(0, (GlobalClass.handlerActions.closeActivity.ordinal())));
                        } catch (Exception e) {
                        }
                        System.exit(0);
                    } else {
                        globalVariable.pauseControl(context);
                        context.stopService(servIntent);
                    }
                } else if (intent.getAction().equals("com.syvilin.aikamusiq.previous")) {
                    globalVariable.previousControl(context);
                }
        }
    }
}
