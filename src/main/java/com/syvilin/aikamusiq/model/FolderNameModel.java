/*
 * Holds one folder name with end and removed flags. The name starts empty and both flags start
 * false.
 */
package com.syvilin.aikamusiq.model;

public class FolderNameModel {

    public String foldersName="";
    public boolean end=false,removed=false;


}
