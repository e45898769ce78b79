/*
 * Plain holder of pcolor, scolor and titleCount, which all start at -1, plus recorder.
 */
package com.syvilin.aikamusiq.model;

public class ColorModel {

    public int pcolor=-1, scolor=-1,titleCount=-1;
    public int recorder;


}
