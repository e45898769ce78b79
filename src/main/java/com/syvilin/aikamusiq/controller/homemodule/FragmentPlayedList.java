/*
 * Shows the songs of the current named playlist, which is held on the activity's global object,
 * and lets the user play one, open its detail overlay, search it, or switch to a second list where
 * songs can be multi-selected and added to the playlist. onCreateView wires the views and
 * listeners, and onResume reloads the playlist and calls seffavourites, which rebuilds the
 * playlist adapter. The Addnew button calls addSongsFunc to fill the selection list. ModeCallback
 * copies the checked positions into arrayPlay, and Done runs selectedItem, which calls
 * storeToPref, reloads the playlist and finishes the action mode; ending the mode calls backfunc
 * to restore the playlist view. The shared string playListCurView decides which adapter the search
 * text filters.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.adapter.QueueSongsAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FragmentPlayedList extends Fragment
{
	LinearLayout title;
	TextView titlePlaylist;
	ListView songsList, selectSongsList;
	/**
	 * Adapter for the selection list; it stays null until addSongsFunc runs, so every use outside
	 * that path checks for null first.
	 */
	public QueueSongsAdapter PlaylistAdapter;
	/**
	 * Adapter for the playlist rows; seffavourites creates it only when the playlist has at least
	 * one song.
	 */
	public AikaSongAdapter mAllSongAdap;
	Context context;
	/**
	 * Spinner entries for the action mode; index 0 is a label that onItemCheckedStateChanged
	 * rewrites with the checked count, and indexes 1 and 2 trigger check-all and uncheck-all.
	 */
	ArrayList<String> listItems1;
	public ArrayAdapter<String> adapter1;
	MenuItem mSpinnerItem1, done, doneAll;
	Spinner spinner;
	ImageButton removesearch, search, Addnew, sort, gotoSong;
	List<FavoriteStore> favourites;
	ListView lv;
	public String[] searchby = { "Album", "Artist", "Composer" };
	RelativeLayout searchLay;
	Menu menus;
	/**
	 * Set just before selectedItem is started so that onPostExecute can finish the same action
	 * mode.
	 */
	ActionMode myMode;
	View empty;
	MFavoritePreference sharedPreference;
	FloatingActionButton next;
	MainActivity mainActivitys;
	EditText inputSearch;
	int id = 0;
	/**
	 * Checked positions of the selection list, refreshed on every check change and read by
	 * storeToPref to pick the songs to add.
	 */
	SparseBooleanArray arrayPlay = new SparseBooleanArray();
	boolean AddDone = false;
	LinearLayout mainLayout;
	/**
	 * Songs of the current playlist, reloaded from the global object on resume and after adding;
	 * it can be null, which seffavourites handles as an empty playlist.
	 */
	List<FavoriteStore> SongListItems = new ArrayList<FavoriteStore>();
	AdView myAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.playlist_songs, container, false);

		context = container.getContext();
		mainActivitys = (MainActivity) getActivity();
		sharedPreference = new MFavoritePreference();
		// playListCurView controls search: "songselectlist" makes the text filter PlaylistAdapter,
		// and any other value filters mAllSongAdap.
		mainActivitys.globalVariable.playListCurView = "play/songlist";

		gotoSong = (ImageButton) view.findViewById(R.id.gotoSong);
		gotoSong.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				mainActivitys.checkSelectedView(true);
			}
		});
		sort = (ImageButton) view.findViewById(R.id.sortBtn);
		sort.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				mainActivitys.sortOverlay();
			}
		});

		myAdView = (AdView) view.findViewById(R.id.adView);

		next = (FloatingActionButton) view.findViewById(R.id.next);

		mainActivitys.toolbar.setVisibility(View.GONE);

		sharedPreference = new MFavoritePreference();

		// The ad-free flag is read from preferences again here and in onResume, so the layout
		// follows the current setting.
		mainActivitys.globalVariable.addFreeDetails = mainActivitys.sharedPreference.getAddetails(mainActivitys.getApplicationContext());

		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		// When ads are off, the play button is anchored bottom-right with 30 pixel margins instead
		// of its layout position.
		if (mainActivitys.globalVariable.addFreeDetails)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.setMargins(0, 0, 30, 30);

			next.setLayoutParams(params);
		}
		next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mainActivitys.playerView();
			}
		});

		search = (ImageButton) view.findViewById(R.id.icon5);
		removesearch = (ImageButton) view.findViewById(R.id.icon6);
		inputSearch = (EditText) view.findViewById(R.id.inputSearch);
		searchLay = (RelativeLayout) view.findViewById(R.id.searchLay);
		title = (LinearLayout) view.findViewById(R.id.titleLayout);
		titlePlaylist = (TextView) view.findViewById(R.id.titlePlaylist);
		songsList = (ListView) view.findViewById(R.id.playsongs);
		selectSongsList = (ListView) view.findViewById(R.id.playListSongs);
		empty = view.findViewById(R.id.empty);
		Addnew = (ImageButton) view.findViewById(R.id.Addplay);

		listItems1 = new ArrayList<String>();
		listItems1.add("selected");
		listItems1.add("Select All");
		listItems1.add("Remove All");

		adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listItems1)
		{
			// Forces black text on the closed spinner view so the count label stays readable in
			// the action bar.
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				((TextView) v.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				return v;
			}
		};

		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Hides the playlist, empty view and search, then sets playListCurView so that search text
		// filters the selection list built by addSongsFunc.
		Addnew.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				empty.setVisibility(View.GONE);
				Addnew.setVisibility(View.GONE);
				mainActivitys.globalVariable.playListCurView = "songselectlist";
				songsList.setVisibility(View.GONE);
				searchLay.setVisibility(View.GONE);

				addSongsFunc(mainActivitys.globalVariable.playListName);
			}
		});

		Addnew.setVisibility(View.VISIBLE);
		Addnew.setTag("play");

		selectSongsList.setVisibility(View.GONE);

		inputSearch.setText("");
		searchLay.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);

		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// While ads are shown, opening search hides the ad and drops the bottom margin so
				// the list fills the screen; removesearch puts back the 60 pixel margin and
				// reloads the ad.
				if (!mainActivitys.globalVariable.addFreeDetails)
				{
					myAdView.setVisibility(View.GONE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 0);
					mainLayout.setLayoutParams(params);
				}

				title.setVisibility(View.GONE);

				next.setVisibility(View.GONE);

				searchLay.setVisibility(View.VISIBLE);
				inputSearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) mainActivitys.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
				inputSearch.setText("");
			}
		});

		removesearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next.setVisibility(View.VISIBLE);

				if (!mainActivitys.globalVariable.addFreeDetails)
				{
					myAdView.setVisibility(View.VISIBLE);
					// The new request is stored on the activity, and onResume reuses that same
					// request when it reloads the ad.
					mainActivitys.adRequest = new AdRequest.Builder().build();
					myAdView.loadAd(mainActivitys.adRequest);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 60);
					mainLayout.setLayoutParams(params);
				}

				title.setVisibility(View.VISIBLE);
				searchLay.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) mainActivitys.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				inputSearch.setText("");
			}
		});

		inputSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
			{
				// The filter runs on whichever list is showing, and the null checks skip filtering
				// when that adapter has not been built yet.
				if (mainActivitys.globalVariable.playListCurView.equals("songselectlist"))
				{
					// When user changed the Text

					if (PlaylistAdapter != null)
					{
						PlaylistAdapter.getFilter().filter(cs.toString());
					}
				} else
				{
					if (mAllSongAdap != null)
					{
						mAllSongAdap.getFilter().filter(cs.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
			}
		});

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onResume()
	{

		super.onResume();

		// Title bar and search bar take the theme's primary color, and the play button takes the
		// secondary color as its tint.
		ColorModel colorModel = mainActivitys.globalVariable.getColorModel();

		title.setBackgroundColor(ContextCompat.getColor(mainActivitys, colorModel.pcolor));
		searchLay.setBackgroundColor(ContextCompat.getColor(mainActivitys, colorModel.pcolor));

		searchLay.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		titlePlaylist.setVisibility(View.VISIBLE);

		// Reloading on every resume makes songs added or removed elsewhere appear when the
		// fragment comes back.
		SongListItems = mainActivitys.globalVariable.getPlayList(mainActivitys.globalVariable.playListName);

		if (next != null)
		{
			next.setBackgroundTintList(ContextCompat.getColorStateList(mainActivitys, colorModel.scolor));

		}
		seffavourites();

		mainActivitys.checkSelectedView(false);

		mainActivitys.globalVariable.addFreeDetails = mainActivitys.sharedPreference.getAddetails(mainActivitys.getApplicationContext());
		if (myAdView != null)
		{
			if (mainActivitys.globalVariable.addFreeDetails)
			{
				myAdView.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0);
				mainLayout.setLayoutParams(params);
			} else
			{
				myAdView.setVisibility(View.VISIBLE);
				myAdView.loadAd(mainActivitys.adRequest);
			}
		}

		mainActivitys.checkProVersionLimit();
	}

	/**
	 * Three cases: a null list and an empty list both show the empty view with the count in the
	 * title, for example "Mix (0)". A non-empty list gets a fresh adapter on every call, is
	 * published as the global SONGS_LIST, scrolls to SONG_NUMBER, and gets new click handlers.
	 */
	private void seffavourites()
	{
		if (SongListItems == null)
		{
			songsList.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			titlePlaylist.setText(mainActivitys.globalVariable.playListName + " (" + (0) + ")");
			Addnew.setTag("song");
		} else if (SongListItems.size() == 0)
		{
			songsList.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			Addnew.setTag("song");
			titlePlaylist.setText(mainActivitys.globalVariable.playListName + " (" + SongListItems.size() + ")");
			Addnew.setImageResource(R.drawable.add_to);

		} else if (SongListItems != null)
		{

			songsList.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);

			Addnew.setTag("song");
			// Publishing the playlist as the global song list keeps it in step with the rows this
			// adapter displays.
			mainActivitys.globalVariable.SONGS_LIST = SongListItems;
			titlePlaylist.setText(mainActivitys.globalVariable.playListName + " (" + SongListItems.size() + ")");

			Addnew.setImageResource(R.drawable.add_to);
			mAllSongAdap = new AikaSongAdapter(context, SongListItems);
			songsList.setAdapter(mAllSongAdap);

			if (SongListItems.size() > 0)
			{
				songsList.setSelection(mainActivitys.globalVariable.SONG_NUMBER);
			}

			songsList.setFastScrollEnabled(true);

			songsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{

					// Order matters here: the mapped index and songId come first, then SONGS_LIST
					// is set and setPlaySong called, and only then SONG_NUMBER, SONG_PAUSED and
					// checkService. For example, if a search leaves 2 of 10 rows and the user taps
					// row 1, which is index 7 in the full list, SONG_NUMBER becomes 7.
					mainActivitys.setPosition(GlobalClass.currentPlayingSongList.playlistSongs);
					int tempArg = arg2;

					// The click position refers to the filtered rows. It is mapped back to the
					// same song object in the full list, so a repeated title plays the tapped one.
					FavoriteStore selectedValue = mAllSongAdap.products.get(tempArg);
					AddDone = false;
					// Map the position in the filtered list back to the unfiltered list
					for (int i = 0; i < mAllSongAdap.mOriginalValues.size(); i++)
					{
						// The match is by object identity rather than by title, and the loop stops
						// at the first match.
						if (mAllSongAdap.mOriginalValues.get(i) == selectedValue)
						{
							mainActivitys.globalVariable.songId = mAllSongAdap.mOriginalValues.get(i).getId();
							tempArg = i;
							break;
						}
					}

					mainActivitys.globalVariable.SONGS_LIST = SongListItems;
					mainActivitys.globalVariable.setPlaySong();

					mainActivitys.globalVariable.SONG_PAUSED = false;
					mainActivitys.globalVariable.SONG_NUMBER = tempArg;
					mainActivitys.checkService();

					mainActivitys.globalVariable.CURRENT_PLAYLIST = "Playlist (" + mainActivitys.globalVariable.playListName + ")";
					mainActivitys.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.playlistSongs;
					mAllSongAdap.notifyDataSetChanged();

				}
			});

			songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					mainActivitys.globalVariable.SONGS_LIST = SongListItems;

					int tempArg = arg2;

					// The filtered position is mapped to the same song in the full list before
					// opening the detail overlay, as a tap does.
					FavoriteStore selectedValue = mAllSongAdap.products.get(tempArg);
					// This loop has no break, so if the same object sat at two indexes, the last
					// one would be passed to detailOverlay.
					for (int i = 0; i < mAllSongAdap.mOriginalValues.size(); i++)
					{
						if (mAllSongAdap.mOriginalValues.get(i) == selectedValue)
						{
							tempArg = i;
						}
					}

					System.out.println("Selected file name is : " + mainActivitys.globalVariable.playListName);
					mainActivitys.detailOverlay(tempArg);

					return true;

				}
			});

		}

	}

	/**
	 * Redraws whichever of the two lists already has an adapter; a list without one is skipped.
	 */
	public void songChangeNotify()
	{
		if (mAllSongAdap != null)
		{
			mAllSongAdap.notifyDataSetChanged();
		}

		if (PlaylistAdapter != null)
		{
			PlaylistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds SELECT_LIST through listOfSelectSongs from the current playlist and keeps it both
	 * globally and in favourites. Modal multiple choice means a long press starts an action mode
	 * driven by ModeCallback, while a plain tap plays the song.
	 */
	public void addSongsFunc(String selected)
	{
		mainActivitys.globalVariable.SELECT_LIST = mainActivitys.globalVariable.listOfSelectSongs(context, SongListItems);
		favourites = mainActivitys.globalVariable.SELECT_LIST;
		lv = selectSongsList;
		PlaylistAdapter = new QueueSongsAdapter(context, favourites);
		selectSongsList.setAdapter(PlaylistAdapter);
		selectSongsList.setVisibility(View.VISIBLE);
		selectSongsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		selectSongsList.setFastScrollEnabled(true);

		selectSongsList.setMultiChoiceModeListener(new ModeCallback());

		selectSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				int tempArg = arg2;

				// Playing from the selection list makes favourites the global song list under the
				// label "All Songs", and the index is mapped back from the filtered row as in the
				// playlist.
				FavoriteStore selectedValue = PlaylistAdapter.products.get(tempArg);
				AddDone = true;
				// songId is taken from the filtered row before the index is mapped. The index that
				// is played is that same song's place in the full list.
				mainActivitys.globalVariable.songId = PlaylistAdapter.products.get(tempArg).getId();

				for (int i = 0; i < PlaylistAdapter.mOriginalValues.size(); i++)
				{
					if (PlaylistAdapter.mOriginalValues.get(i) == selectedValue)
					{
						tempArg = i;
					}
				}

				mainActivitys.setPosition(GlobalClass.currentPlayingSongList.selectListSongs);

				mainActivitys.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.selectListSongs;
				mainActivitys.globalVariable.CURRENT_PLAYLIST = "All Songs";
				mainActivitys.globalVariable.SONGS_LIST = favourites;
				mainActivitys.globalVariable.setPlaySong();

				mainActivitys.globalVariable.SONG_NUMBER = tempArg;
				mainActivitys.globalVariable.SONG_PAUSED = false;
				mainActivitys.checkService();

				PlaylistAdapter.notifyDataSetChanged();
			}
		});

		// With nothing to offer, the user is told and backfunc returns at once to the playlist
		// view.
		if (favourites.size() <= 0)
		{

			Toast.makeText(context, "All songs are already Added ", Toast.LENGTH_SHORT).show();

			backfunc();

		}

	}

	/**
	 * doInBackground runs storeToPref off the UI thread. onPostExecute then runs on the UI thread:
	 * it reloads the playlist, finishes the action mode (which calls backfunc through
	 * onDestroyActionMode), and rebuilds the list once more.
	 */
	private class selectedItem extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... sUrl)
		{
			storeToPref();
			return null;
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(String result)
		{
			SongListItems = mainActivitys.globalVariable.getPlayList(mainActivitys.globalVariable.playListName);
			myMode.finish();
			seffavourites();
			// The success toast appears only if the selection list still has rows.
			if (selectSongsList.getCount() > 0)
			{
				Toast.makeText(context, "Added to Playlist succesfully", Toast.LENGTH_SHORT).show();
			}

			AddDone = false;
		}
	}

	/**
	 * Walks positions 0 to count-1 and adds the adapter's displayed product at each checked
	 * position. For example, checked positions 0 and 3 add products 0 and 3 to the playlist named
	 * playListName, so positions and products refer to the same filtered rows.
	 */
	public void storeToPref()
	{

		int cntChoice = selectSongsList.getCount();

		for (int i = 0; i < cntChoice; i++)
		{
			if (arrayPlay.get(i))
			{
				mainActivitys.globalVariable.addPlayList(PlaylistAdapter.products.get(i), mainActivitys.globalVariable.playListName);
			}
		}
	}

	private class ModeCallback implements AbsListView.MultiChoiceModeListener
	{

		/**
		 * Inflates the action menu and keeps handles to its items. Done_All starts hidden, and the
		 * spinner is given the shared count adapter.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			android.view.MenuInflater inflater = mainActivitys.getMenuInflater();
			menus = menu;
			inflater.inflate(R.menu.sum1, menus);
			mSpinnerItem1 = menus.findItem(R.id.menu_spinner1);
			done = menus.findItem(R.id.Done);
			doneAll = menus.findItem(R.id.Done_All);
			doneAll.setVisible(false);
			View mySpinner = mSpinnerItem1.getActionView();

			if (mySpinner instanceof Spinner)
			{

				spinner = (Spinner) mySpinner;
				spinner.setAdapter(adapter1);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{

						// Position 0 is only the count label and does nothing. Each setItemChecked
						// call is reported to onItemCheckedStateChanged, which sets the spinner
						// back to position 0 so the same choice can be picked again.
						if (position == 1)
						{
							for (int i = 0; i < favourites.size(); i++)
							{

								selectSongsList.setItemChecked(i, true);
							}
						}
						if (position == 2)
						{
							for (int i = 0; i < favourites.size(); i++)
							{
								selectSongsList.setItemChecked(i, false);
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{

			// Done and Done_All behave the same; the two items only differ in which one
			// onItemCheckedStateChanged shows for one checked row versus several.
			switch(item.getItemId())
			{
			// ***************************** Done ************************
			case R.id.Done:

				myMode = mode;
				new selectedItem().execute("");

				break;

			// **************************** Done All *******************

			case R.id.Done_All:

				myMode = mode;
				new selectedItem().execute("");

				break;

			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			backfunc();
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
		{
			int checkedCount = selectSongsList.getCheckedItemCount();
			arrayPlay = selectSongsList.getCheckedItemPositions();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 0);

			switch(checkedCount)
			{
			// *************** Nothing checked ****************
			case 0:

				mode.setSubtitle(null);
				mainLayout.setLayoutParams(params);
				title.setVisibility(View.VISIBLE);
				break;

			// *************** One item checked ***************
			case 1:

				listItems1.set(0, "1 selected");
				mainLayout.setLayoutParams(params);
				title.setVisibility(View.GONE);
				searchLay.setVisibility(View.GONE);
				done.setVisible(true);
				doneAll.setVisible(false);
				// Resetting the spinner to the label means that choosing Select All a second time
				// still counts as a new selection.
				spinner.setSelection(0);

				if (adapter1 != null)
				{
					adapter1.notifyDataSetChanged();
				}
				break;

			// ***************** Several items checked ******************

			default:

				listItems1.set(0, checkedCount + " selected");
				mainLayout.setLayoutParams(params);
				title.setVisibility(View.GONE);
				searchLay.setVisibility(View.GONE);
				done.setVisible(false);
				doneAll.setVisible(true);
				spinner.setSelection(0);
				if (adapter1 != null)
				{
					adapter1.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the playlist rows, hides the selection list and search, and sets playListCurView to
	 * a value other than "songselectlist" so that search text filters the playlist adapter again.
	 */
	public void backfunc()
	{
		seffavourites();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);

		mainLayout.setLayoutParams(params);
		title.setVisibility(View.VISIBLE);
		titlePlaylist.setVisibility(View.VISIBLE);
		searchLay.setVisibility(View.GONE);
		selectSongsList.setVisibility(View.GONE);
		mainActivitys.globalVariable.playListCurView = "playsonglist";

		Addnew.setVisibility(View.VISIBLE);
		Addnew.setImageResource(R.drawable.add_to);
		Addnew.setTag("song");
	}
}
