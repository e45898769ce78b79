package com.syvilin.aikamusiq.controller.audiorecorder;

import java.util.Locale;

public class Util {

    /** Elapsed seconds as minutes and seconds, e.g. 75 gives "01:15". */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
