/*
 * Holds a list of FolderNameModel entries, which starts empty.
 */
package com.syvilin.aikamusiq.model;

import java.util.ArrayList;

public class FolderModel {

    public ArrayList<FolderNameModel> folders = new ArrayList<>();
}
