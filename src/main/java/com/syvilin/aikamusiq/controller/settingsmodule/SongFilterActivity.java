/*
 * Shows a checkbox list of songs so entries can be marked as removed, and lets the user search,
 * sort and play from that list. onCreate loads the saved removed-song entries into removedItems
 * and passes that same list to SongFiltAdapter. The done button, or a back press while checked is
 * true, saves removedItems and clears ARTIST_LIST, then runs createOption. createOption rebuilds
 * ALL_SONGS and resets the other shared lists behind a blocking progress dialog, then leaves the
 * screen. Tapping a row points GlobalClass at the adapter's unfiltered list and either starts
 * MediaService or signals its song-change handler.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.SongFiltAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SongFilterActivity extends Activity {

	public Context context;
	public GlobalClass globalVariable;

	ListView SongList;
	SongFiltAdapter SongAdapt;
	LayoutInflater inflater;
	MFavoritePreference sharedPreference;
	RelativeLayout relativeLayout;
	ImageButton sort, search, removeSearch;
	public ImageButton doneBtn;
	EditText inputSearch;
	LinearLayout searchLay, mainview;
	TextView message;
	FrameLayout frameLayout;
	Activity activity;
	SongFilterActivity songFilter;

	public FloatingActionButton next;
	/**
	 * When true, a back press saves and rebuilds instead of leaving at once; onPostExecute sets it
	 * back to false so the follow-up back press can finish the activity.
	 */
	public boolean checked = false;
	/**
	 * Starts empty and is replaced in onCreate only when preferences return a non-empty list, so a
	 * null or empty saved list leaves this fresh instance in place.
	 */
	public ArrayList<String> removedItems = new ArrayList<>();
	/**
	 * These two start at the song-filter values; adapterSortFunc sorts only while both still hold
	 * them.
	 */
	public GlobalClass.currentShowingView currentlyShowingList = GlobalClass.currentShowingView.songfilterview;
	public GlobalClass.currentPlayingSongList currentlyPlayingList = GlobalClass.currentPlayingSongList.songfilterList;

	AdView fAdview = null;
	AdRequest adRequest = null;
	Boolean toast = true;
	/**
	 * myDialogs holds the sort popup and myProgressDialogs the save progress dialog; each is
	 * replaced whenever its dialog is built again.
	 */
	AlertDialog myDialogs = null, myProgressDialogs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_song_filter);
		context = SongFilterActivity.this;
		globalVariable = (GlobalClass) SongFilterActivity.this.getApplicationContext();
		activity = this;
		sharedPreference = new MFavoritePreference();
		songFilter = this;

		// The removed list must be loaded before the adapter is built at the end of onCreate,
		// because the adapter receives this same list object.
		ArrayList<String> removedArr = sharedPreference.getRemovedSong(context);
		if (removedArr != null) {
			if (removedArr.size() > 0) {
				removedItems = removedArr;
			}
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frameLayout = (FrameLayout) findViewById(R.id.mainlay);
		relativeLayout = (RelativeLayout) findViewById(R.id.title);
		doneBtn = (ImageButton) findViewById(R.id.doneBtn);
		fAdview = (AdView) findViewById(R.id.adView);
		mainview = (LinearLayout) findViewById(R.id.mainview);

		search = (ImageButton) findViewById(R.id.search);
		sort=(ImageButton)findViewById(R.id.sort);

		search = (ImageButton) findViewById(R.id.search);
		removeSearch = (ImageButton) findViewById(R.id.icon6);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		searchLay = (LinearLayout) findViewById(R.id.searchLay);
		message = (TextView) findViewById(R.id.message);

		// The ad-free flag is read here so the search and close-search handlers below see a
		// current value; onResume reads it again.
		globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());

		removeSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchLay.setVisibility(View.GONE);
				inputSearch.setText("");
				inputSearch.clearFocus();
				// Without ad-free, closing search brings the banner back and restores the 60-pixel
				// bottom margin on mainview, which search had set to zero.
				if (!globalVariable.addFreeDetails) {
					fAdview.setVisibility(View.VISIBLE);
					adRequest = new AdRequest.Builder().build();
					fAdview.loadAd(adRequest);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 60);
					mainview.setLayoutParams(params);
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				relativeLayout.setVisibility(View.VISIBLE);
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchLay.setVisibility(View.VISIBLE);
				inputSearch.requestFocus();
				if (!globalVariable.addFreeDetails) {
					fAdview.setVisibility(View.GONE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					mainview.setLayoutParams(params);
				}
				InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
				// Clearing the text fires onTextChanged with an empty string, so the adapter
				// filter runs again on "" as each search opens.
				inputSearch.setText("");
				relativeLayout.setVisibility(View.GONE);
			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is attached before SongAdapt is created near the end of onCreate, so
				// the null check guards any text change that comes before that point.
				if (SongAdapt != null) {
					SongAdapt.getFilter().filter(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortOverlay();
			}
		});

		// Hidden at start; nothing in this class makes it visible again.
		doneBtn.setVisibility(View.INVISIBLE);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharedPreference.addRemovedSong(context, removedItems);
				// Emptying ARTIST_LIST is what lets createOption.doInBackground do its rebuild.
				globalVariable.ARTIST_LIST = new ArrayList<>();

				new createOption().execute("");

			}
		});
		SongList = (ListView) findViewById(R.id.Allsongs);
		// SONGS_LIST is set to the folder-filtered list, while the adapter shows
		// SONG_FILTERED_SONGS; onClickSong later replaces SONGS_LIST with the adapter's unfiltered
		// values.
		globalVariable.SONGS_LIST = globalVariable.FOLDER_FILTERED_SONGS;
		SongAdapt = new SongFiltAdapter(songFilter, R.layout.song_checkbox, globalVariable.SONG_FILTERED_SONGS,
				removedItems);
		SongList.setAdapter(SongAdapt);
		SongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickSong(position);
			}
		});
		// The empty-list message is decided once, from the list given to the adapter; later search
		// filtering does not update it.
		if (globalVariable.SONG_FILTERED_SONGS.isEmpty()) {
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}
	}

	public void onClickSong(int position) {
		// The title and id come from the adapter's current, possibly filtered, songs, so position
		// is first an index into what is on screen.
		String SongName = SongAdapt.songs.get(position).getTitle();
		globalVariable.songId=SongAdapt.songs.get(position).getId();
		// map the position in the (possibly filtered) list to the unfiltered list
		for(int i=0;i<SongAdapt.mOriginalValues.size();i++){
			// Matching is by title, and the loop does not stop early, so if several songs share a
			// title the last match wins. For example, filtered row 0 titled "A" that sits at
			// indexes 2 and 5 of the unfiltered list gives position 5. If no title matches, the
			// filtered position is kept.
			if(SongAdapt.mOriginalValues.get(i).getTitle().equals(SongName)){
				position = i;
			}
		}

		globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.songfilterList;
		globalVariable.CURRENT_PLAYLIST= "Song Filter";

		// The full unfiltered list becomes the play queue, so SONG_NUMBER must index into
		// mOriginalValues, which the mapping loop above ensures.
		globalVariable.SONGS_LIST = SongAdapt.mOriginalValues;
		globalVariable.setPlaySong();
		globalVariable.SONG_NUMBER = position;
		globalVariable.SONG_PAUSED = false;
		setPosition(GlobalClass.currentPlayingSongList.songfilterList);

		checkService();
		SongAdapt.notifyDataSetChanged();

	}

	public void checkService() {
		// A service that is not running is started; one that is running gets an empty message on
		// SONG_CHANGE_HANDLER.
		if (!globalVariable.isServiceRunning(MediaService.class.getName(), context)) { // if not running
			Intent serviceIntent = new Intent(context, MediaService.class);
			startService(serviceIntent);
		} else {
			Message msg = globalVariable.SONG_CHANGE_HANDLER.obtainMessage();
			globalVariable.SONG_CHANGE_HANDLER.sendMessage(msg);
		}
	}

	public void setPosition(GlobalClass.currentPlayingSongList listType) {
		SongAdapt.notifyDataSetChanged();
		// Scrolls to SONG_NUMBER, which is an index into the unfiltered list. With a search filter
		// active, the on-screen row can therefore differ.
		SongList.setSelection(globalVariable.SONG_NUMBER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Background and title colour are reapplied on every resume, so a theme change made
		// elsewhere shows up when the user returns here.
		Bitmap bitmap = globalVariable.getBackground();
		frameLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		ColorModel cModel = globalVariable.getColorModel();
		relativeLayout.setBackgroundColor(ContextCompat.getColor(this,cModel.pcolor));
		globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());
		if (fAdview != null) {
			if (globalVariable.addFreeDetails) {
				fAdview.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				mainview.setLayoutParams(params);
			} else {
				fAdview.setVisibility(View.VISIBLE);
				adRequest = new AdRequest.Builder().build();
				fAdview.loadAd(adRequest);
			}

		}
		// A new handler is installed on each resume, so the shared NOTIFYHANDLER_HANDLER posts to
		// whichever instance resumed last.
		globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be an Integer holding a handlerActions ordinal; ordinals other than
				// these three are ignored. changeUI and changeButton both lead to the same
				// refresh.
				int message = (int) msg.obj;
				if (message == GlobalClass.handlerActions.closeActivity.ordinal()) {
					closeActivity();
				} else if (message == GlobalClass.handlerActions.changeUI.ordinal()) {
					checkNotify();
					updateUI();
				} else if (message == GlobalClass.handlerActions.changeButton.ordinal()) {
					checkNotify();
					updateUI();
				}
			}
		};
	}

	public void checkNotify() {

		SongAdapt.notifyDataSetChanged();
	}

	public void closeActivity() {
		(SongFilterActivity.this).finish();
	}

	public void updateUI() {
		// The ad is only touched while the play list is non-null and non-empty; otherwise its
		// visibility is left as it was.
		if (globalVariable.PLAY_SONGS_LIST != null) {
			if (globalVariable.PLAY_SONGS_LIST.size() > 0) {
				if (globalVariable.addFreeDetails) {
					fAdview.setVisibility(View.GONE);
				} else {
					fAdview.setVisibility(View.VISIBLE);
					adRequest = new AdRequest.Builder().build();
					fAdview.loadAd(adRequest);
				}
			}
		}
	}
	public void sortOverlay() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		View mView = inflater.inflate(R.layout.sort_overlay, null);
		mBuilder.setView(mView);
		myDialogs = mBuilder.create();
		myDialogs.setCancelable(true);
		myDialogs.show();
		TextView name = (TextView) mView.findViewById(R.id.name);
		TextView date = (TextView) mView.findViewById(R.id.date);
		RelativeLayout lay3 = (RelativeLayout) mView.findViewById(R.id.lay3);
		ImageButton close = (ImageButton) mView.findViewById(R.id.remove);
		ImageButton checkIconNme = (ImageButton) mView.findViewById(R.id.icon1);
		ImageButton checkIconDte = (ImageButton) mView.findViewById(R.id.icon2);
		checkIconNme.setVisibility(View.GONE);
		checkIconDte.setVisibility(View.GONE);
		ColorModel cModel = globalVariable.getColorModel();
		RelativeLayout titleLay = (RelativeLayout)mView.findViewById(R.id.titleLay);
		titleLay.setBackgroundColor(ContextCompat.getColor(this,cModel.scolor));
		Window window = myDialogs.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The popup is pinned to the top right and made 550 pixels wide, with height fitted to its
		// content.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setLayout(550, WindowManager.LayoutParams.WRAP_CONTENT);

		window.setAttributes(wlp);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogs.dismiss();
			}
		});

		lay3.setVisibility(View.GONE);
		// A tick is shown only for "name" or "date"; any other stored sort value leaves both ticks
		// hidden.
		if (globalVariable.getSort().equals("name")) {
			checkIconNme.setVisibility(View.VISIBLE);
		} else if (globalVariable.getSort().equals("date")) {
			checkIconDte.setVisibility(View.VISIBLE);
		}
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen sort is stored in globalVariable.sort before the adapter is sorted,
				// so the next popup ticks this option.
				globalVariable.sort = "name";
				adapterSortFunc("name");
				myDialogs.dismiss();
			}
		});
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				globalVariable.sort = "date";
				adapterSortFunc("date");
				myDialogs.dismiss();
			}
		});

	}
	public void adapterSortFunc(String sType) {
		if(currentlyShowingList == GlobalClass.currentShowingView.songfilterview
				&& currentlyPlayingList == GlobalClass.currentPlayingSongList.songfilterList) {
			if(sType.equals("name")) {
				// Only the adapter's displayed songs are reordered; mOriginalValues keeps its
				// order, and that is the list onClickSong plays from. An unknown sType just
				// refreshes the list.
				SongAdapt.songs = globalVariable.sortListName(SongAdapt.songs);
			}else if(sType.equals("date")){
				SongAdapt.songs = globalVariable.sortListDate(SongAdapt.songs);
			}
		}

		SongAdapt.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		if (checked) {
			// save the removed songs before leaving
			sharedPreference.addRemovedSong(context, removedItems);
			globalVariable.ARTIST_LIST = new ArrayList<>();
			// Returns without calling super, so the activity stays open until createOption
			// finishes and calls back in with checked now false.
			new createOption().execute("");

		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}
	public class createOption extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so myProgressDialogs exists when
			// onPostExecute dismisses it.
			myAlert();
		}

		@Override
		public String doInBackground(String... params) {
			// The rebuild runs only when ARTIST_LIST is empty. The done button empties it before
			// starting this task, and so does the back-press path, so both always reload
			// ALL_SONGS and reset the other lists.
			if (globalVariable.ARTIST_LIST.size() <= 0) {
				globalVariable.ALL_SONGS = globalVariable.listOfFavSongs(getApplicationContext());
				globalVariable.ARTIST_LIST = new ArrayList<>();
				globalVariable.ALBUM_LIST = new ArrayList<>();
				globalVariable.FREQUENTLY_PLAYED_LIST = new ArrayList<>();
				globalVariable.COMPOSER_LIST = new ArrayList<>();
				globalVariable.FAVOURITE_LIST = new ArrayList<>();
				globalVariable.MY_FOLDER_NAMES = new ArrayList<>();
				globalVariable.RECENTLY_ADDED = new ArrayList<>();
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {

		}

		@Override
		public void onPostExecute(String result) {
			myProgressDialogs.dismiss();
			Toast.makeText(activity, "Filter list succesfully saved", Toast.LENGTH_SHORT).show();
			// checked must be cleared before the onBackPressed call, or that call would start
			// another save instead of finishing. With checked false it reaches super.onBackPressed
			// and the slide-out animation.
			checked = false;
			onBackPressed();
		}
	}


	public void myAlert() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it after the rebuild.
		mBuilder.setCancelable(false);
		View mView = inflater.inflate(R.layout.my_progress, null);
		mBuilder.setView(mView);
		myProgressDialogs = mBuilder.create();
		Window window = myProgressDialogs.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		window.setLayout(550, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setAttributes(wlp);
		myProgressDialogs.show();
	}
}
