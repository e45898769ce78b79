/*
 * Handles an alarm broadcast by looking up the songs scheduled for the current minute and starting
 * playback or redirecting it. It formats the time as hh:mm plus an AM/PM string and asks
 * GlobalClass for matching songs. It loads them into shared playback state, then either starts
 * MediaService or signals the service's song-change handler.
 */
package com.syvilin.aikamusiq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    public GlobalClass globalVariable;

    @Override
    public void onReceive(Context context, Intent intent) {
        globalVariable = (GlobalClass) context.getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        String format = "AM";
        // Only hours 13 to 23 become PM: 14:05 gives 02:05 PM, while 12:30 stays 12:30 with AM and
        // 00:10 stays 00:10 with AM.
        if (hour > 12) {
            format="PM";
            hour = hour - 12;
        }
        // Zero-pads both parts to two digits, so hour 9 and minute 5 become 09:05.
        DecimalFormat formatter = new DecimalFormat("00");
        String strTime = formatter.format(hour)+":"+formatter.format(minutes);

        List<FavoriteStore> list=globalVariable.getAlarmSongs(strTime,format);
        if(list!=null) {
            globalVariable.SONGS_LIST=list;
            globalVariable.setPlaySong();
            globalVariable.SONG_NUMBER=0;
            globalVariable.SONG_PAUSED = false;
        }
        // This also runs when no alarm list was found, replaying whatever SONGS_LIST already held
        // if it is non-empty.
        if (globalVariable.SONGS_LIST != null && globalVariable.SONGS_LIST.size() > 0) {
            globalVariable.PLAY_SONGS_LIST = globalVariable.SONGS_LIST;
            // A service that is already running is told through its handler instead of being
            // started again.
            if (!globalVariable.isServiceRunning(MediaService.class.getName(), context.getApplicationContext()))
                context.startService(new Intent(context.getApplicationContext(), MediaService.class));
            else
                globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }
}
