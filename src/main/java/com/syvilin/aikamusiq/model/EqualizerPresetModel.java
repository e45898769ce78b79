/*
 * Holds a list of EqualizerModel entries, which starts empty.
 */
package com.syvilin.aikamusiq.model;

import java.util.ArrayList;

public class EqualizerPresetModel {
    public ArrayList<EqualizerModel> data=new ArrayList<>();   //equalizer values
}
