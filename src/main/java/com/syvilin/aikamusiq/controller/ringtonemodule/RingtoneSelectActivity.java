/*
 * Lists the shared song collection in a filterable list and lets the user open a song in the
 * ringtone editor, play it, or delete it from storage and the media store. onCreate first checks
 * external storage and, if it is not mounted for writing, shows a blocking alert and returns
 * before any view is set, which is why onResume bails out when mainview is null. The adapter wraps
 * globalVariable.ALL_SONGS, and taps, the search field and the sort dialog all act on it. Playback
 * goes through state held on GlobalClass and MediaService, and onResume installs a handler on
 * GlobalClass through which other code can ask this screen to refresh or finish.
 */
package com.syvilin.aikamusiq.controller.ringtonemodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class RingtoneSelectActivity extends ListActivity {

	private static final int CMD_EDIT = 4;
	private static final int CMD_DELETE = 5;
	private static final int CMD_SET_AS_DEFAULT = 6;
	private static final int CMD_SET_AS_CONTACT = 7;
	private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;
	/**
	 * Passed when launching the editor; onActivityResult ignores results that carry any other
	 * request code.
	 */
	private static final int REQUEST_CODE_EDIT = 1;

	private SearchView mFilter;
	private AikaSongAdapter mAdapter;

	private Cursor mInternalCursor;
	private Cursor mExternalCursor;

	private boolean mShowAll;
	/**
	 * Set to false in onCreate and not changed elsewhere in this class; it is forwarded to the
	 * editor as the was_get_content_intent extra.
	 */
	private boolean mWasGetContentIntent;

	private LayoutInflater inflater = null;

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including the cast
	 * in closeActivity.
	 */
	Context cont;

	FrameLayout mainview;
	LinearLayout mainlayout;

	RelativeLayout titlebar;
	ImageButton gotoSong;

	ImageButton search;
	ImageButton sort;

	LinearLayout searchLay;
	ImageButton removeSearch;
	EditText inputSearch;

	/** The view to show the ad. */
	AdView myAdView;
	AdRequest adRequest;

	/**
	 * The application object cast to GlobalClass; it holds the song lists, play position, paused
	 * flag, sort key, theme colours and the handlers shared with other code.
	 */
	public GlobalClass globalVariable;
	/**
	 * Shared by sortOverlay and showLongClickAlert; the button listeners read the field when
	 * clicked, so they dismiss whichever dialog was created last.
	 */
	AlertDialog myDialogs;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShowAll = false;
		cont = this;
		inflater = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The read-only and shared states are tested before the general not-mounted case, so the
		// user sees the specific message; each branch returns early and leaves every view field
		// null.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
			return;
		}
		if (status.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
			return;
		}
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showFinalAlert(getResources().getText(R.string.no_sdcard));
			return;
		}

		mWasGetContentIntent = false;
		setContentView(R.layout.rgmedia_select);

		// The cast succeeds only if the application class declared for the app is GlobalClass;
		// otherwise it throws ClassCastException here.
		globalVariable = (GlobalClass) getApplicationContext();

		myAdView = (AdView) findViewById(R.id.adView);

		mainview = (FrameLayout) findViewById(R.id.mainlay);
		titlebar = (RelativeLayout) findViewById(R.id.title);
		search = (ImageButton) findViewById(R.id.search);
		sort = (ImageButton) findViewById(R.id.sort);
		gotoSong = (ImageButton) findViewById(R.id.gotoSong);
		removeSearch = (ImageButton) findViewById(R.id.icon6);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		searchLay = (LinearLayout) findViewById(R.id.searchLay);
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);

		// Row positions from the list view index mAdapter.products, which all click handlers below
		// read from.
		mAdapter = new AikaSongAdapter(this, globalVariable.ALL_SONGS);
		setListAdapter(mAdapter);

		getListView().setItemsCanFocus(true);

		MFavoritePreference pref = new MFavoritePreference();
		// The ad-free flag is read from preferences here and again in onResume, so a change made
		// on another screen takes effect when the user returns.
		globalVariable.addFreeDetails = pref.getAddetails(getApplicationContext());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				// A plain tap opens the editor on the song's file path.
				startRingdroidEditor(mAdapter.products.get(position).getPath());
			}
		});

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press, so the plain-click handler does not also
				// open the editor.
				showLongClickAlert(position);
				return true;
			}
		});

		gotoSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A result of -1 is skipped, so the list only scrolls when the adapter reports a
				// current song.
				int position = mAdapter.getCurrentSongPos();
				if (position != -1) {
					getListView().setSelection(position);
				}
			}
		});

		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sortOverlay();
			}
		});

		removeSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				titlebar.setVisibility(View.VISIBLE);
				searchLay.setVisibility(View.GONE);
				// Clearing the text fires the TextWatcher with an empty string, which resets the
				// filter to the full list.
				inputSearch.setText("");
				inputSearch.clearFocus();
				InputMethodManager imm = (InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Zero margins are applied to mainlayout each time the search bar is closed.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				mainlayout.setLayoutParams(params);

				// The ad is reloaded only for users without the ad-free flag.
				if(!globalVariable.addFreeDetails)
				{
					myAdView.setVisibility(View.VISIBLE);
					adRequest = new AdRequest.Builder().build();
					myAdView.loadAd(adRequest);
				}

			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				titlebar.setVisibility(View.GONE);
				searchLay.setVisibility(View.VISIBLE);
				inputSearch.requestFocus();

				// While searching, the ad is hidden for non-ad-free users and mainlayout is given
				// zero margins.
				if(!globalVariable.addFreeDetails)
				{
					myAdView.setVisibility(View.GONE);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 0);
					mainlayout.setLayoutParams(params);
				}
				InputMethodManager imm = (InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputSearch,InputMethodManager.SHOW_IMPLICIT);
				// Runs after the keyboard request and clears any earlier query, which again
				// refilters with an empty string.
				inputSearch.setText("");
			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {

			// Every edit refilters the adapter with the whole current text, not just the changed
			// part.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// When user changed the Text
				mAdapter.getFilter().filter(cs.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Builds a small dialog anchored top-right that marks the current sort key and, on a choice,
	 * stores the key on globalVariable and re-sorts the adapter.
	 */
	public void sortOverlay() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(cont);
		View mView = inflater.inflate(R.layout.sort_overlay, null);
		mBuilder.setView(mView);
		myDialogs = mBuilder.create();
		myDialogs.setCancelable(true);
		// The window gravity and size are set after show, on the dialog's own window.
		myDialogs.show();

		TextView name = (TextView) mView.findViewById(R.id.name);
		TextView date = (TextView) mView.findViewById(R.id.date);
		TextView count = (TextView) mView.findViewById(R.id.count);
		RelativeLayout duration = (RelativeLayout) mView.findViewById(R.id.lay3);
		ImageButton close = (ImageButton) mView.findViewById(R.id.remove);

		ImageButton icon1 = (ImageButton) mView.findViewById(R.id.icon1);
		ImageButton icon2 = (ImageButton) mView.findViewById(R.id.icon2);
		ImageButton icon3 = (ImageButton) mView.findViewById(R.id.icon3);

		icon1.setVisibility(View.GONE);
		icon2.setVisibility(View.GONE);
		icon3.setVisibility(View.GONE);

		RelativeLayout titleLay = (RelativeLayout) mView.findViewById(R.id.titleLay);
		// The title bar uses the theme's scolor, and the main title bar in onResume uses pcolor.
		titleLay.setBackgroundColor(ContextCompat.getColor(this, globalVariable.getColorModel().scolor));

		Window window = myDialogs.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		int width = 550;
		// setLayout takes pixels, so the dialog is 550 pixels wide whatever the screen density.
		window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setAttributes(wlp);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialogs.dismiss();
			}
		});

		// The duration row is hidden, leaving name, date and count as the only choices.
		duration.setVisibility(View.GONE);

		// At most one tick is shown; a sort key other than these three leaves all icons hidden.
		if (globalVariable.getSort().equals("name")) {
			icon1.setVisibility(View.VISIBLE);
		} else if (globalVariable.getSort().equals("date")) {
			icon2.setVisibility(View.VISIBLE);
		} else if (globalVariable.getSort().equals("count")) {
			icon3.setVisibility(View.VISIBLE);
		}

		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The key is written both to globalVariable.sort and to the adapter, then the
				// dialog closes; date and count below do the same with their own keys.
				globalVariable.sort = "name";
				mAdapter.changesort("name");
				myDialogs.dismiss();
			}
		});

		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				globalVariable.sort = "date";
				mAdapter.changesort("date");
				myDialogs.dismiss();
			}
		});

		count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				globalVariable.sort = "count";
				mAdapter.changesort("count");
				myDialogs.dismiss();
			}
		});

	}

	/**
	 * Asks the user to move to the pro version; the positive button opens ProVersion and the
	 * negative one just cancels the dialog.
	 */
	public void showProAlert(String message) {
		AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
		alert_box.setTitle("Subscribe Pro version");
		alert_box.setMessage(message);
		alert_box.setPositiveButton("Go to Proversion",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(getApplicationContext(),
								ProVersion.class);
						startActivity(intent);
					}
				});

		alert_box.setNegativeButton("No Thanks",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alert_box.show();
	}

	/**
	 * Toggles playback: when paused it starts MediaService if it is not running or resumes it
	 * through playControl, and when playing it calls pauseControl. A null or empty play list only
	 * shows a toast in either case.
	 */
	public void playFunc() {

		if (globalVariable.SONG_PAUSED) {
			if (globalVariable.PLAY_SONGS_LIST != null
					&& globalVariable.PLAY_SONGS_LIST.size() > 0) {
				if (!globalVariable.isServiceRunning(
						MediaService.class.getName(),
						cont.getApplicationContext())) {
					Intent playIntent = new Intent(cont.getApplicationContext(),
							MediaService.class);
					cont.startService(playIntent);

					// Starting the service takes the place of playControl when the service is not
					// running; in both branches the paused flag is cleared.
					globalVariable.SONG_PAUSED = false;
				} else {
					globalVariable.playControl(cont.getApplicationContext());
					globalVariable.SONG_PAUSED = false;
				}

			} else {
				Toast.makeText(cont, "No songs to play", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			if (globalVariable.PLAY_SONGS_LIST != null
					&& globalVariable.PLAY_SONGS_LIST.size() > 0) {
				globalVariable.pauseControl(cont.getApplicationContext());

			} else {
				Toast.makeText(cont, "No songs to play", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Starts the tapped song: its id comes from the filtered row, and its index in the unfiltered
	 * list becomes the play position.
	 */
	public void onItemClickPlay(int position) {
		globalVariable.songId = mAdapter.products.get(position).getId();
		// Map the filtered position back to the unfiltered list; keep it if no id matches
		int originalPosition = position;
		// The song is found by its id, so songs sharing a title are told apart. For example,
		// filtered row 0 showing "B" over an unfiltered list [A, B, C] gives originalPosition = 1.
		for (int i = 0; i < mAdapter.mOriginalValues.size(); i++) {
			// The loop does not stop at a match, so if ids repeat, the last matching index is
			// kept.
			if (mAdapter.mOriginalValues.get(i).getId() == globalVariable.songId) {
				originalPosition = i;
			}
		}
		mAdapter.notifyDataSetChanged();
		getListView().setSelection(position);
		// SONGS_LIST is set to the unfiltered list so that SONG_NUMBER, an index into that list,
		// points at the chosen song.
		globalVariable.SONGS_LIST = mAdapter.mOriginalValues;
		globalVariable.setPlaySong();

		globalVariable.SONG_NUMBER = originalPosition;
		globalVariable.SONG_PAUSED = false;
		// The play position and paused flag are set before this call, so the service or
		// song-change handler sees the new song.
		checkService();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts MediaService if it is not running; otherwise it sends an empty message to
	 * SONG_CHANGE_HANDLER so the running service can pick up the new song.
	 */
	public void checkService() {

		if (!globalVariable
				.isServiceRunning(MediaService.class.getName(),
						cont)) {
			Intent playIntent = new Intent(cont, MediaService.class);
			startService(playIntent);

		} else {
			globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mainview == null) {
			return; // storage unusable: onCreate set no views and the final alert is showing
		}

		// The background and title colour are reapplied on every resume, so theme changes made
		// elsewhere appear when the user comes back.
		Bitmap bitmap = globalVariable.getBackground();

		mainview.setBackgroundDrawable(new BitmapDrawable(getResources(),
				bitmap));
		ColorModel model = globalVariable.getColorModel();
		titlebar.setBackgroundColor(ContextCompat.getColor(this, model.pcolor));

		MFavoritePreference pref = new MFavoritePreference();
		globalVariable.addFreeDetails = pref.getAddetails(getApplicationContext());

		// Ads are reloaded on each resume for non-ad-free users; for ad-free users the ad is
		// hidden and mainlayout gets zero margins.
		if(myAdView != null)
		{
			if(globalVariable.addFreeDetails)
			{
				myAdView.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				mainlayout.setLayoutParams(params);
			}
			else
			{
				myAdView.setVisibility(View.VISIBLE);
				adRequest = new AdRequest.Builder().build();
				myAdView.loadAd(adRequest);
			}
		}

		// A new handler replaces the previous one on every resume. msg.obj must hold a
		// handlerActions ordinal as an Integer; anything else fails at the cast or unboxing.
		globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int actionID = (int) msg.obj;

				if(actionID == GlobalClass.handlerActions.closeActivity.ordinal())
				{
					closeActivity();
				}
				else if(actionID == GlobalClass.handlerActions.changeUI.ordinal())
				{
					// changeUI and changeButton take the same path, refreshing the rows and then
					// the ad state.
					checkNotify();
					updateUI();
				}
				else if(actionID == GlobalClass.handlerActions.changeButton.ordinal())
				{
					checkNotify();
					updateUI();
				}
			}
		};
	}

	public void checkNotify() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * cont is this activity, so this finishes the screen when the handler receives closeActivity.
	 */
	public void closeActivity() {
		((Activity) cont).finish();
	}

	/**
	 * Changes the ad view only when the play list is non-empty; it uses myAdView without the null
	 * check that onResume has.
	 */
	public void updateUI() {

		if (globalVariable.PLAY_SONGS_LIST != null
				&& globalVariable.PLAY_SONGS_LIST.size() > 0) {
			if(globalVariable.addFreeDetails)
			{
				myAdView.setVisibility(View.GONE);
			}
			else
			{
				myAdView.setVisibility(View.VISIBLE);
				adRequest = new AdRequest.Builder().build();
				myAdView.loadAd(adRequest);
			}
		}
	}

	/**
	 * A successful editor result is passed on as this activity's own result with the same intent;
	 * the activity stays open, so the caller receives it once this screen finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent dataIntent) {
		if (requestCode != REQUEST_CODE_EDIT) {
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		setResult(RESULT_OK, dataIntent);
	}
 
	/**
	 * The negative button has an empty listener, so cancelling just closes the dialog and nothing
	 * is deleted.
	 */
	private void confirmDelete(final String selectedPath,final int position) {
		CharSequence title = getResources().getText(R.string.delete_audio);
		CharSequence message = getResources().getText(R.string.confirm_delete_aikamusiq);

		new AlertDialog.Builder(RingtoneSelectActivity.this).setTitle(title).setMessage(message).setPositiveButton(R.string.delete_ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onDelete(selectedPath,position);
					}
				}).setNegativeButton(R.string.delete_cancel_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true).show();
	}

	/**
	 * Even if the file cannot be deleted, the failure alert is shown and the media store entry and
	 * list row are still removed; the alert then finishes the activity once acknowledged.
	 */
	private void onDelete(String selectedPath,int position) {
		File f = new File(selectedPath);
		if (!f.delete()) {
			showFinalAlert(getResources().getText(R.string.delete_failed));
		}

		deleteFromMediaStore(cont,selectedPath);

		// position is the row on screen; the song also leaves the unfiltered list behind it.
		mAdapter.remove(mAdapter.products.remove(position));

	}

	/**
	 * Looks up external audio rows whose DATA column equals the path and deletes each one by its
	 * id URI. No match deletes nothing; if the resolver is null, nothing is queried.
	 */
	public void deleteFromMediaStore(final Context context, final String filePath) {
		final ContentResolver resolver = context.getContentResolver();
		if(resolver != null)
		{
			Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA },
					MediaStore.Audio.Media.DATA + " = ?",
					new String[]{ filePath },
					null);

			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				// All matching rows are deleted, not just the first, and the cursor is closed
				// after the loop.
				while(!c.isAfterLast()) {
					final int id = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
					final Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
					context.getContentResolver().delete(deleteUri, null, null);
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity;
	 * onCreate relies on this when storage is unusable.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(RingtoneSelectActivity.this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Opens the editor with an explicit class name and ACTION_EDIT on a URI parsed from the raw
	 * file path; the result comes back to onActivityResult under REQUEST_CODE_EDIT.
	 */
	private void startRingdroidEditor(String filename) {
		try {
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
			intent.putExtra("was_get_content_intent", mWasGetContentIntent);
			intent.setClassName("com.syvilin.aikamusiq","com.syvilin.aikamusiq.controller.ringtonemodule.RingtoneEditActivity");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			Log.e("Ringdroid", "e.getmessage()= "+ e.getMessage());
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	/**
	 * Shows a play, edit and delete menu for one row. The position is fixed at the long press, and
	 * edit and delete read products at that position when their button is clicked.
	 */
	private void showLongClickAlert(final int position) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(cont);
		View mView = inflater.inflate(R.layout.ringtone_overlay, null);
		mBuilder.setView(mView);
		myDialogs = mBuilder.create();
		myDialogs.show();

		ImageButton remove = (ImageButton) mView.findViewById(R.id.remove);

		LinearLayout titleLay = (LinearLayout) mView.findViewById(R.id.titleLay);
		ColorModel model = globalVariable.getColorModel();

		titleLay.setBackgroundColor(ContextCompat.getColor(cont,model.scolor));

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialogs.dismiss();
			}
		});

		Button play = (Button) mView.findViewById(R.id.play);
		Button edit = (Button) mView.findViewById(R.id.edit);
		Button delete = (Button) mView.findViewById(R.id.delete);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button closes the menu before acting, so the delete confirmation or the
				// editor does not open on top of it.
				myDialogs.dismiss();
				onItemClickPlay(position);
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialogs.dismiss();
				startRingdroidEditor(mAdapter.products.get(position).getPath());
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialogs.dismiss();
				confirmDelete(mAdapter.products.get(position).getPath(),position);
			}
		});

	}


}
