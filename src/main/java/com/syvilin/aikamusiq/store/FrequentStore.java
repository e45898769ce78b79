/*
 * Holds one entry of the frequent-play list: a FavoriteStore item whose title identifies it, a
 * play count, and the time it was last counted, which MFavoritePreference sets in epoch seconds.
 */
package com.syvilin.aikamusiq.store;

public class FrequentStore {
	/**
	 * Starts at 1 so a newly added entry already counts its first play.
	 */
	int count = 1;
	FavoriteStore title;
	long timeStamp = 0;
	
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getcount() {
		return count;
	}

	public void setcount(int count) {
		this.count = count;
	}

	public FavoriteStore getDatas() {
		return title;
	}

	public void setDatas(FavoriteStore title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Product [count=" + count + ", title=" + title + "]";
	}
}
