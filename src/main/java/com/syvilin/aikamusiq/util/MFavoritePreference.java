/*
 * Persists the player's settings in one private SharedPreferences file named by PREFS_NAME, one
 * key per setting. Plain values are stored directly, while model objects and string lists are
 * turned into JSON with Gson and decoded back to the same class on read. Each getter checks for
 * its key first and returns a fixed default when the key is absent: false, 0, -1, an empty string,
 * null, or a fresh BitmapModel for the theme. Setters write with commit, so the value is on disk
 * when they return, while clearPreference uses apply. The frequent-play list is handled as a read,
 * update, trim, sort and rewrite cycle over one stored JSON array.
 */
package com.syvilin.aikamusiq.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.BitmapModel;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.model.EqualizerPresetModel;
import com.syvilin.aikamusiq.model.LastplayModel;
import com.syvilin.aikamusiq.store.FrequentStore;
import com.syvilin.aikamusiq.store.ProVersionStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MFavoritePreference {
	/**
	 * Static so that clearPreference can reach it without an instance. Every method opens the file
	 * by this name, so changing it leaves all earlier saved settings unreachable.
	 */
	public static String PREFS_NAME = "AIKA_MUSIQ";
	/**
	 * The key strings are instance fields, so only instance methods use them. Each string is the
	 * stored key itself, and renaming one orphans any value saved under the old key.
	 */
	public final String SHUFFLE = "Shuffle";
	public final String REPEAT = "Repeat";
	public final String THEME = "theme";
	public final String ADDFREE = "addFree";
	public final String GROUPPOSITION = "groupPosition";
	public final String PLAYLISTNAME = "playListName";
	public final String FOLDERNAME = "folderName";
	public final String SELECTEDVIEW = "selectedView";
	public final String FREQUENT = "frequent";
	public final String FILTER = "filter";
	public final String SONGFILTER = "songfilter";
	public final String COLOR = "color";
	public final String LAST_PLAY = "lastplay";
	public final String PRO_VERSION = "proversion";
	public final String DURATION = "duration";
	public final String SLEEP = "sleeptimer";
	public final String SHUFFLESET = "shuffle_set";
	public final String EQUALIZERDATA = "equalizer_set";
	public final String EQUALIZERPRESETDATA = "equalizer_preset_data";
	public final String RECORD_PERMISSION = "audio record";
	public final String CAMERA_PERMISSION = "video record";

	/**
	 * Removes every key in the file, including the frequent list and the theme. apply queues the
	 * write in the background instead of blocking as commit does.
	 */
	public static void clearPreference(Context context) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().clear().apply();
	}

	public void setRecordPermissions(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(RECORD_PERMISSION, value);
		// commit writes synchronously and returns a success flag, which this setter and the others
		// below do not check.
		editor.commit();
	}

	public boolean getRecordPermissions(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Both branches yield false when the stored value is false, so callers cannot tell an
		// unset key from a saved false.
		if (settings.contains(RECORD_PERMISSION)) {
			return settings.getBoolean(RECORD_PERMISSION, false);
		} else {
			return false;
		}
	}

	public void setCameraPermissions(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CAMERA_PERMISSION, value);
		editor.commit();
	}

	public boolean getCameraPermissions(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings.contains(CAMERA_PERMISSION)) {
			return settings.getBoolean(CAMERA_PERMISSION, false);
		} else {
			return false;
		}
	}

	/**
	 * Gson serializes the whole EqualizerModel, so only the fields Gson writes for that class
	 * survive a restart.
	 */
	public void setEqualizerData(Context context, EqualizerModel value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(value);
		editor.putString(EQUALIZERDATA , json);
		editor.commit();
	}

	public EqualizerModel getEqualizerData(Context context) {
		EqualizerModel value = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// value stays null until the first save, so callers must handle a null result.
		if (settings.contains(EQUALIZERDATA)) {
			String json = settings.getString(EQUALIZERDATA,
					null);
			Gson gson = new Gson();
			 value = gson.fromJson(json, EqualizerModel.class);
	}
		return value;
	}

	public void setEqualizerPresetData(Context context, EqualizerPresetModel value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(value);
		editor.putString(EQUALIZERPRESETDATA , json);
		editor.commit();
	}

	public EqualizerPresetModel getEqualizerPresetData(Context context) {
		EqualizerPresetModel value = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(EQUALIZERPRESETDATA)) {
			String json = settings.getString(EQUALIZERPRESETDATA,
					null);
			Gson gson = new Gson();
			value = gson.fromJson(json, EqualizerPresetModel.class);
	}
		return value;
	}

	public void setNeedShuffle(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SHUFFLESET, value);
		editor.commit();
	}

	public boolean getNeedShuffle(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings.contains(SHUFFLESET)) {
			return settings.getBoolean(SHUFFLESET, false);
		} else {
			return false;
		}
	}

	/**
	 * Stored as one JSON object under PRO_VERSION; each call replaces all counters at once rather
	 * than updating a single one.
	 */
	public void setProDetails(Context context, ProVersionStore value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(value);
		editor.putString(PRO_VERSION , json);
		editor.commit();
	}

	public ProVersionStore getProDetails(Context context) {
		ProVersionStore myObject = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(PRO_VERSION)) {
			String json = settings.getString(PRO_VERSION,
					null);
			Gson gson = new Gson();
			 myObject = gson.fromJson(json, ProVersionStore.class);
	}
		return myObject;
	}

	public void setAddetails(Context context, boolean value) {
		// Updates the in-memory flag on the application object before persisting it. The cast
		// throws ClassCastException unless the application class is GlobalClass.
		GlobalClass g = (GlobalClass) context.getApplicationContext();
		g.addFreeDetails = value;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ADDFREE, value);
		editor.commit();
	}

	public boolean getAddetails(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings.contains(ADDFREE)) {
			return settings.getBoolean(ADDFREE, false);
		} else {
			return false;
		}
	}

	// For Selected Tab View

	public void setSelectedView(Context context, int view) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SELECTEDVIEW, view);
		editor.commit();
	}

	public int getSelectedView(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(SELECTEDVIEW)) {
			// Defaults to 0, the same value a saved 0 gives, so an unset tab and the first tab
			// cannot be told apart.
			return settings.getInt(SELECTEDVIEW, 0);
		} else {
			return 0;
		}
	}

	// For Folder name current position

	public void setFolderName(Context context, String foldername) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// On Android, putString with null removes the key, so a later getFolderName returns "".
		editor.putString(FOLDERNAME, foldername);
		editor.commit();
	}

	public String getFolderName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(FOLDERNAME)) {
			return settings.getString(FOLDERNAME, "");
		} else {
			return "";
		}
	}

	// For PlayList name current position

	public void setPlayListName(Context context, String playlistname) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PLAYLISTNAME, playlistname);
		editor.commit();
	}

	public String getPlayListName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(PLAYLISTNAME)) {
			return settings.getString(PLAYLISTNAME, "");
		} else {
			return "";
		}
	}

	// For Group position

	public void setGroupPosition(Context context, int position) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(GROUPPOSITION, position);
		editor.commit();
	}

	public int getGroupPosition(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(GROUPPOSITION)) {
			// Defaults to -1, which is never a valid list index, so callers can detect that no
			// group position was saved.
			return settings.getInt(GROUPPOSITION, -1);
		} else {
			return -1;
		}
	}

	// For Theme

	public void addTheme(Context context, BitmapModel value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(value);
		editor.putString(THEME, json);
		editor.commit();
	}

	public BitmapModel getTheme(Context context) {
		BitmapModel value;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(THEME)) {
			String json = settings.getString(THEME, "");
			Gson gson = new Gson();
			value = gson.fromJson(json, BitmapModel.class);
			return value;
		} else {
			// Unlike the other object getters, a missing theme yields a new BitmapModel instead of
			// null, so callers can use the result directly.
			return new BitmapModel();
		}

	}

	// For Shuffle

	public void addShuffle(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Kept as a string under SHUFFLE, separate from the boolean that setNeedShuffle writes
		// under SHUFFLESET; the two are stored and read independently.
		editor.putString(SHUFFLE, value);
		editor.commit();
	}

	public String getShuffle(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(SHUFFLE)) {
			// Returns null when nothing was saved, so callers must check for null before comparing
			// the string.
			return settings.getString(SHUFFLE, null);
		} else
			return null;
	}

	// For Repeat

	public void addRepeat(Context context, String value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(REPEAT, value);
		editor.commit();
	}

	public String getRepeat(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(REPEAT)) {
			// Like getShuffle, this returns null when no repeat value was ever saved.
			return settings.getString(REPEAT, null);
		} else
			return null;
	}

	// For Color

	public void addColor(Context context, ColorModel colors) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(colors);
		editor.putString(COLOR, json);
		editor.commit();
	}

	public ColorModel getColor(Context context) {
		ColorModel value = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(COLOR)) {
			String json = settings.getString(COLOR, null);
			Gson gson = new Gson();
			// Returns null when no colour was saved, so the caller must supply its own default
			// colours.
			value = gson.fromJson(json, ColorModel.class);
		}
		return value;
	}

	// For Last play value

	public void addLastplay(Context context, LastplayModel list) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor.putString(LAST_PLAY, json);
		editor.commit();
	}

	public LastplayModel getLastplay(Context context) {
		LastplayModel list = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(LAST_PLAY)) {
			String json = settings.getString(LAST_PLAY, null);
			Gson gson = new Gson();
			// Yields null until addLastplay has stored a value.
			list = gson.fromJson(json, LastplayModel.class);
		}
		return list;
	}

	// For Filter Folder

	public void addRemovedFolder(Context context, ArrayList<String> list) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		// Replaces the whole stored folder list. To add one folder, a caller must read the list
		// with getRemovedFolder, change it and pass back the full list.
		editor.putString(FILTER, json);
		editor.commit();
	}

	// For Filter Song

	public void addRemovedSong(Context context, ArrayList<String> list) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor.putString(SONGFILTER, json);
		editor.commit();
	}

	public ArrayList<String> getRemovedSong(Context context) {
		ArrayList<String> list = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(SONGFILTER)) {

			String json = settings.getString(SONGFILTER, null);
			Gson gson = new Gson();
			// Decoding to the raw ArrayList class still gives String elements here, because Gson
			// maps JSON string values to String.
			list = gson.fromJson(json, ArrayList.class);
			return list;
		} else
			return null;
	}

	public ArrayList<String> getRemovedFolder(Context context) {
		ArrayList<String> list = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(FILTER)) {

			String json = settings.getString(FILTER, null);
			Gson gson = new Gson();
			// Returns null, not an empty list, when no filter was ever saved.
			list = gson.fromJson(json, ArrayList.class);
			return list;
		} else
			return null;
	}

	// add list to frequent List

	public void addFrequentSongList(Context context, FrequentStore value) {
		// Reads the stored list afresh on each call. When nothing was saved yet, an empty list
		// takes the place of null so the steps below can add to it.
		List<FrequentStore> songs = getfrequentList(context);
		if (songs == null)
			songs = new ArrayList<FrequentStore>();
		if (songs.size() > 0) {
			// Matching is by title text. A new title is appended with the current time in seconds
			// and the count the value already holds, which is 1 for a fresh FrequentStore.
			int countPosition = checkFrequentItem(value, songs);
			if (countPosition < 0) {
				value.setTimeStamp(System.currentTimeMillis()/1000);
				songs.add(value);
			} else {
				// On a repeat play, the stored entry gets a new timestamp and its count goes up by
				// one, and the passed value itself is not stored.
				songs.get(countPosition).setTimeStamp(System.currentTimeMillis()/1000);
				songs.get(countPosition).setcount(
						songs.get(countPosition).getcount() + 1);
			}
			
			// Each call adds at most one entry, so when the saved list held at most 50, one
			// removal restores that cap. For example, 50 saved entries plus a new title give 51,
			// and the least recently counted one is dropped.
			if(songs.size() > 50){
				Collections.sort(songs, new Comparator<FrequentStore>() {
					@Override
					public int compare(FrequentStore lhs, FrequentStore rhs) {
						// In both comparators, null entries sort after non-null ones, so they
						// collect at the tail of the list.
						if (lhs == null || rhs == null) {
							if (lhs != null) {
								return -1;
							}
							if (rhs != null) {
								return 1;
							}
							return 0;
						}
						long time1 = lhs.getTimeStamp();
						long time2 = rhs.getTimeStamp();
						// A larger timestamp sorts first, which orders the list from most recent
						// to oldest.
						if(time1<time2){
							return 1;
						}
						else if(time1>time2){
							return -1;
						}
						return 0;
					}
				});
				// Index 50 is the 51st element, which is the oldest timestamp after the descending
				// sort.
				songs.remove(50);
			}
		} else {
			value.setTimeStamp(System.currentTimeMillis()/1000);
			songs.add(value);
		}

		// The final order is by count, highest first. Collections.sort is stable, so entries with
		// equal counts keep their previous relative order, which is newest first when the trim
		// above ran.
		Collections.sort(songs, new Comparator<FrequentStore>() {
			@Override
			public int compare(FrequentStore lhs, FrequentStore rhs) {
				if (lhs == null || rhs == null) {
					if (lhs != null) {
						return -1;
					}
					if (rhs != null) {
						return 1;
					}
					return 0;
				}
				int count1 = lhs.getcount();
				int count2 = rhs.getcount();
				if (count1 < count2) {
					return 1;
				} else if (count1 > count2) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		// Writes the sorted list back as one JSON array, replacing the previous array.
		saveFrequentList(context, songs);
	}

	/**
	 * Returns the index of the first entry whose FavoriteStore title string equals the value's, or
	 * -1 when the list is null or nothing matches. The value and every entry need a non-null
	 * getDatas() and title, or this chain throws NullPointerException.
	 */
	public int checkFrequentItem(FrequentStore value,
			List<FrequentStore> listItem) {
		if (listItem != null) {
			for (int i = 0; i < listItem.size(); i++) {
				if (listItem
						.get(i)
						.getDatas()
						.getTitle()
						.toString()
						.equals(value.getDatas().getTitle().toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	// Saving frequent List
	public void saveFrequentList(Context context, List<FrequentStore> list) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Gson gson = new Gson();
		// Gson writes the list as a JSON array of FrequentStore objects, which getfrequentList
		// decodes back as an array.
		String json = gson.toJson(list);

		editor.putString(FREQUENT, json);
		editor.commit();
	}

	// Getting Frequent songs List
	public List<FrequentStore> getfrequentList(Context context) {
		ArrayList<FrequentStore> list = null;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(FREQUENT)) {
			String jsonPreferences = settings.getString(FREQUENT, null);
			Gson gson = new Gson();
			// Decodes into FrequentStore[] because the array class carries the element type, which
			// a raw List class would lose.
			FrequentStore[] myItems = gson.fromJson(jsonPreferences,
					FrequentStore[].class);
			if (myItems != null) {
				// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
				// addFrequentSongList can append to.
				List<FrequentStore> itemList = Arrays.asList(myItems);
				list = new ArrayList<FrequentStore>(itemList);
			}
		}
		// null when the key is absent or the JSON decodes to null; addFrequentSongList substitutes
		// an empty list in that case.
		return list;
	}
	

	// For Duration

	public void setDuration(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DURATION, value);
		editor.commit();
	}

	public int getDuration(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns 0 both when no duration was saved and when 0 was saved.
		if (settings.contains(DURATION)) {
			return settings.getInt(DURATION, 0);
		} else
			return 0;
	}

	// Sleep Timer

	public void setSleepTimerCount(Context context, int count) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SLEEP, count);
		editor.commit();
	}

	public int getSleepTimerCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// As with getDuration, an unset timer and a saved 0 both read as 0.
		if (settings.contains(SLEEP)) {
			return settings.getInt(SLEEP, 0);
		} else
			return 0;
	}

}
