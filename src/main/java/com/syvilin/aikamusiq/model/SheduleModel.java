/*
 * Groups one schedule's fields: an alarm flag, time and formate strings, a creation int, a name,
 * weekday repeat flags, favorite songs and selected strings.
 */
package com.syvilin.aikamusiq.model;

import com.syvilin.aikamusiq.store.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

public class SheduleModel {

    public boolean alarmOn = false;
    public String time;
    public int created_at;
    public String name;
    public String formate;
    public repeatModel days=new repeatModel();
    public List<FavoriteStore> favorites;
    public boolean enabled,repeat;
    public ArrayList<String> selected;
}
