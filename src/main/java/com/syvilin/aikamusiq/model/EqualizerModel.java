/*
 * Holds one equalizer entry: its preset name, its selected index, eight int values and an enabled
 * flag that starts true.
 */
package com.syvilin.aikamusiq.model;

public class EqualizerModel {

    public String newPresetName;
    public int selectedIndex;
    public int[] values=new int[8];
    public boolean enabled=true;

}
