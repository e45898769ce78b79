/*
 * Holds a bitmap with its theme, name, position and path. Theme and position start at -1, and the
 * name starts empty.
 */
package com.syvilin.aikamusiq.model;

import android.graphics.Bitmap;

public class BitmapModel {
   public Bitmap image;
   public int theme=-1;
    public String imageName="";
    public int position=-1;
    public String path;
}
