/*
 * Holds a set of per-feature int counters, each starting at 0. MFavoritePreference's setProDetails
 * and getProDetails save and load it as one JSON object through Gson, and each getter returns what
 * its matching setter last stored.
 */
package com.syvilin.aikamusiq.store;

public class ProVersionStore
{
	/**
	 * Gson uses these private field names as JSON keys. Renaming a field makes values saved under
	 * the old name load back as 0, and a field absent from stored JSON also stays 0.
	 */
	private int song_count;
	private int folder_count;
	private int dubs_count;
	private int ring_count;
	private int schedule_count;
	private int karaoke_count;
	private int sleep_count;
	private int record_count;
	private int themes_count;
	
	public int getDubs_count()
	{
		return dubs_count;
	}
	public void setDubs_count(int dubs_count)
	{
		this.dubs_count = dubs_count;
	}
	public void setRing_count(int ring_count)
	{
		this.ring_count = ring_count;
	}
	public int getRing_count()
	{
		return ring_count;
	}
	public void setSchedule_count(int schedule_count)
	{
		this.schedule_count = schedule_count;
	}
	public int getSchedule_count()
	{
		return schedule_count;
	}
	public void setKaraoke_count(int karaoke_count)
	{
		this.karaoke_count = karaoke_count;
	}
	public int getKaraoke_count()
	{
		return karaoke_count;
	}
	public void setFolder_count(int folder_count)
	{
		this.folder_count = folder_count;
	}
	public int getFolder_count()
	{
		return folder_count;
	}
	public void setSong_count(int song_count)
	{
		this.song_count = song_count;
	}
	public int getSong_count()
	{
		return song_count;
	}
	public void setSleep_count(int sleep_count)
	{
		this.sleep_count = sleep_count;
	}
	public int getSleep_count()
	{
		return sleep_count;
	}
	public void setRecord_count(int record_count)
	{
		this.record_count = record_count;
	}
	public int getRecord_count()
	{
		return record_count;
	}
}
