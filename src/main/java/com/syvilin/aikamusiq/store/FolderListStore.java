/*
 * Plain holder pairing a folder string with an int count; the fields are public and also reachable
 * through getters and setters.
 */
package com.syvilin.aikamusiq.store;

public class FolderListStore {
public String folders;
public int count;

public void setFolders(String folders)
{
	this.folders=folders;
}
public String getFolders()
{
	return folders;
}
public void setCount(int count)
{
	this.count=count;
}
public int getCount()
{
	return count;
}
}
