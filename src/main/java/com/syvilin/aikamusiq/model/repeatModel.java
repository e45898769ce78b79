/*
 * Seven weekday flags, Sun through Sat, all false until set.
 */
package com.syvilin.aikamusiq.model;

public class repeatModel {

    public boolean
            Sun = false,
            Mon = false,
            Tue = false,
            Wed = false,
            Thu = false,
            Fri = false,
            Sat = false;


}
