package com.syvilin.aikamusiq.controller.settingsmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvilin.aikamusiq.controller.equalizer.EqService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Names the component: Android 5 and later refuse an implicit service intent.
        context.startService(new Intent(context, EqService.class));
    }

}
