package com.syvilin.aikamusiq.store;

/**
 * One song of the library. Favourites, playlists, schedules, the last play and the frequent list
 * store it as JSON through Gson, so its field names are the saved format. Two entries stand for
 * the same song when they have the same file path.
 */
public class FavoriteStore {
	int id;
	String title;
	String album;
	String artist;
	String composer;
	String path;
	long duration;
	long albumId;
	long artistId;
	/**
	 * Seconds since the epoch (MediaStore's DATE_MODIFIED).
	 */
	long date;
	boolean like;
	int count;
	int indexVal;
	String folders;
	boolean removed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public long getArtistmId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean getLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndexVal() {
		return indexVal;
	}

	public void setIndexVal(int indexVal) {
		this.indexVal = indexVal;
	}

	public void setFolders(String folders) {
		this.folders = folders;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FavoriteStore)) return false;
		String other = ((FavoriteStore) o).path;
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
