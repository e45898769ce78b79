/*
 * Shows folders one level at a time, lets the user step into and back out of them, and keeps the
 * names toggled by each row's checkbox in removedItems, which is written to MFavoritePreference on
 * every change. Navigation uses two parallel stacks, foldersNamesArr and foldersCheckedArr, plus a
 * depth counter, positionIndex. The rows for each level come from GlobalClass.myFoldersArray,
 * given that depth and the parent's name. Saving (through Done, Back with pending changes, or
 * Clear) empties the shared song lists on GlobalClass and runs createOption, which rebuilds them
 * off the UI thread behind a progress dialog. A save that finishes at the top level calls
 * onBackPressed again, and that call closes the screen.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.FolderNameModel;
import com.syvilin.aikamusiq.store.FolderListStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FolderFilterActivity extends Activity {
	ListView FolderNameList;
	/**
	 * Names the checkbox listener has added; checking a box removes the name again, and unchecking
	 * it adds the name.
	 */
	public ArrayList<String> removedItems = new ArrayList<String>();
	public ArrayList<FolderListStore> folders = new ArrayList<FolderListStore>();
	private LayoutInflater inflater = null;
	/**
	 * True while there are toggles that have not yet gone through createOption; it makes Back at
	 * the top level save instead of leaving.
	 */
	boolean checked = false;
	FoldersArrAdapter FoldersAdap;
	/**
	 * Depth passed to myFoldersArray; 3 is the top level, and onBackPressed only steps up while
	 * the depth is above 3.
	 */
	int positionIndex = 3;
	/**
	 * Stack of parent names, one entry per level entered, kept in step with foldersCheckedArr; the
	 * top entry is the parent of the list now shown.
	 */
	ArrayList<String> foldersNamesArr = new ArrayList<String>();
	ArrayList<Boolean> foldersCheckedArr = new ArrayList<Boolean>();
	public GlobalClass globalVariable;
	FrameLayout mainlay;
	Context context;
	MFavoritePreference sharedPreference;
	LinearLayout mainview;
	RelativeLayout title;
	AlertDialog myProgressDialogs;
	Activity activity;
	ImageButton doneBtn,clearBtn;
	AdView fAdview;
	AdRequest adRequest;
	/**
	 * The parent folder's removed flag; while it is false, a row's box cannot be checked.
	 */
	boolean parentChecked = true;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.folder_filter);
		context = this;
		globalVariable = ((GlobalClass) getApplicationContext());
		activity = this;
		sharedPreference = new MFavoritePreference();


		// The stored list is adopted only when it is non-null and non-empty; otherwise the empty
		// list from the field initializer stays, so later add and remove calls never hit null.
		ArrayList<String> removedArr = sharedPreference.getRemovedFolder(context);
		if(removedArr != null){
			if(removedArr.size() > 0) {
				removedItems = removedArr;
			}
		}


		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainlay = (FrameLayout) findViewById(R.id.mainlay);
		title = (RelativeLayout)findViewById(R.id.title);
		doneBtn = (ImageButton)findViewById(R.id.doneBtn);
		clearBtn = (ImageButton)findViewById(R.id.clearBtn);
		fAdview = (AdView)findViewById(R.id.adView);
		mainview = (LinearLayout)findViewById(R.id.mainview);
		// Stays hidden until the first checkbox toggle makes it visible.
		doneBtn.setVisibility(View.GONE);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				sharedPreference.addRemovedFolder(context,removedItems);

                // Emptying ARTIST_LIST makes the size check in doInBackground pass, so the song
                // lists are actually rebuilt.
                globalVariable.ARTIST_LIST = new ArrayList<>();
                globalVariable.MY_FOLDER_NAMES = new ArrayList<FolderListStore>();
				createOption task = new createOption();
                task.execute("");

            }

        });

		// The same visibility rule is applied again after every change: Clear appears only while
		// at least one name is stored.
		if(removedItems.size() > 0){
			clearBtn.setVisibility(View.VISIBLE);
		}else{
			clearBtn.setVisibility(View.GONE);
		}

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearAlert();
			}
		});

		FolderNameList = (ListView) findViewById(R.id.Allsongs);
		// Seeds both stacks with the top level's entries, an empty parent name and true, so that
		// stepping back from depth 4 can read index size()-2.
		foldersNamesArr.add("");
		foldersCheckedArr.add(true);
		ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex, "");
		folders = globalVariable.myFolders(context);
		FoldersAdap = new FoldersArrAdapter(FolderFilterActivity.this,R.layout.mediafolders_list, filenames);
		FolderNameList.setAdapter(FoldersAdap);
		FolderNameList.setFastScrollEnabled(true);
		


	}
	
	@Override
	public void onResume() {
		super.onResume();

        Bitmap bg = globalVariable.getBackground();
        mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));

        ColorModel cModel = globalVariable.getColorModel();

        // Theme values are applied in onResume rather than onCreate, so a background or colour
        // changed on another screen shows when the user returns.
        title.setBackgroundColor(ContextCompat.getColor(this,cModel.pcolor));

		globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());

		// The ad-free flag is read again from preferences on each resume and copied into
		// GlobalClass before choosing between hiding the ad and loading one.
		if(fAdview != null) {
			if (globalVariable.addFreeDetails) {
				fAdview.setVisibility(View.GONE);
			} else {
				adRequest = new AdRequest.Builder().build();
				fAdview.loadAd(adRequest);
				fAdview.setVisibility(View.VISIBLE);


			}
		}
		
	

	}


	@Override
	public void onBackPressed() {
		// Goes up one level. For example, with the stacks ["", "Music"] and depth 4, this reloads
		// depth 3 with parent "" and parentChecked true, then pops "Music".
		if(positionIndex > 3){
			positionIndex = positionIndex - 1;
			sharedPreference.addRemovedFolder(context,removedItems);

			if(removedItems.size() > 0){
				clearBtn.setVisibility(View.VISIBLE);
			}else{
				clearBtn.setVisibility(View.GONE);
			}

			// Reads the entry below the top before popping, because that entry is the parent of
			// the level being returned to.
			String parentFN = foldersNamesArr.get(foldersNamesArr.size() - 2);
			parentChecked = foldersCheckedArr.get(foldersCheckedArr.size() - 2);
			ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex, parentFN);
			foldersNamesArr.remove(foldersNamesArr.size()-1);
			foldersCheckedArr.remove(foldersCheckedArr.size()-1);
			FoldersAdap.filenames = filenames;

			FoldersAdap.notifyDataSetChanged();
		}else{
			// At the top level, pending changes are saved first; onPostExecute clears checked and
			// calls onBackPressed again, and that second call reaches super.onBackPressed.
			if(checked){
				sharedPreference.addRemovedFolder(context,removedItems);

				if(removedItems.size() > 0){
					clearBtn.setVisibility(View.VISIBLE);
				}else{
					clearBtn.setVisibility(View.GONE);
				}

				globalVariable.ARTIST_LIST = new ArrayList<>();
				globalVariable.MY_FOLDER_NAMES = new ArrayList<FolderListStore>();
				createOption task = new createOption();
				task.execute("");

			}else{
				super.onBackPressed();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}


	}

	/**
	 * Builds a non-cancelable progress dialog 550 pixels wide; the dialog is kept in
	 * myProgressDialogs so onPostExecute can dismiss it.
	 */
	public void myAlert() {
		AlertDialog.Builder builder_loading = new AlertDialog.Builder(this);
		builder_loading.setCancelable(false);

		final View popupView = inflater.inflate(R.layout.my_progress, null);
		builder_loading.setView(popupView);

		myProgressDialogs = builder_loading.create();
		Window window = myProgressDialogs.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		window.setLayout(550,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setAttributes(wlp);

		myProgressDialogs.show();

	}



	private class createOption extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			myAlert();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Callers empty ARTIST_LIST before execute, so this branch runs: it reloads ALL_SONGS
			// and resets the other shared lists.
			if (globalVariable.ARTIST_LIST.size() <= 0) {
				globalVariable.ALL_SONGS = globalVariable.listOfFavSongs(getApplicationContext());
				globalVariable.ARTIST_LIST = new ArrayList<>();
				globalVariable.ALBUM_LIST = new ArrayList<>();
				globalVariable.FREQUENTLY_PLAYED_LIST = new ArrayList<>();
				globalVariable.COMPOSER_LIST = new ArrayList<>();
				globalVariable.MY_FOLDER_NAMES = new ArrayList<FolderListStore>();
				globalVariable.RECENTLY_ADDED = new ArrayList<>();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(final String result) {
			myProgressDialogs.dismiss();
			Toast.makeText(activity, "Filter list succesfully saved", Toast.LENGTH_SHORT).show();
			// Clearing the flag lets the onBackPressed call below close the screen instead of
			// starting another save.
			checked = false;
			if(FoldersAdap != null){
				FoldersAdap.notifyDataSetChanged();
			}

			if(removedItems.size() > 0){
				clearBtn.setVisibility(View.VISIBLE);
			}else{
				clearBtn.setVisibility(View.GONE);
			}

			// Only a save made at the top level exits the screen; at deeper levels the user stays
			// in place.
			if(positionIndex == 3){
				onBackPressed();
			}
		}
	}

	
	/**
	 * Offers the ProVersion screen, or dismisses the dialog on "No Thanks".
	 */
	public void showProAlert( String messge) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Subscribe Proversion");
		alert.setMessage(messge);
		String positiveText = "Go to Proversion";
		alert.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent i = new Intent(getApplicationContext(), ProVersion.class);
						startActivity(i);
					}
				});

		String negativeText = "No Thanks";
		alert.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();
	}

    public void showClearAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Want to clear the filtered list?");
        alert.setMessage("You will lose the saved filtered list");
        String positiveText = "Yes";
        alert.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

						// A fresh list replaces the old one; it is stored as empty and then goes
						// through the same rebuild as Done.
						removedItems = new ArrayList<String>();
						sharedPreference.addRemovedFolder(context,removedItems);

                        globalVariable.ARTIST_LIST = new ArrayList<>();
                        globalVariable.MY_FOLDER_NAMES = new ArrayList<FolderListStore>();
                        createOption task = new createOption();
                        task.execute("");

                    }
                });

        String negativeText = "Cancel";
        alert.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

	public class FoldersArrAdapter extends ArrayAdapter<FolderNameModel> {

		/**
		 * getCount and getView read this field rather than the list given to the superclass, so
		 * the screen changes level when a new list is assigned here and notifyDataSetChanged is
		 * called.
		 */
		ArrayList<FolderNameModel> filenames;
		Context context;
		LayoutInflater inflator;
		TextView folders;
		CheckBox checkBox;
		ImageButton nextBtn;

		public FoldersArrAdapter(Context context, int resource,ArrayList<FolderNameModel> filenames) {
			super(context, resource, filenames);
			this.filenames = filenames;
			this.context = context;
			this.inflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return filenames.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			// A new row is inflated on every call and convertView is ignored, so each row's
			// listeners are attached to a view of its own.
			final View rowView = inflator.inflate(R.layout.checkbox, parent, false);


			folders = (TextView) rowView.findViewById(R.id.name);
			checkBox = (CheckBox) rowView.findViewById(R.id.checkBox1);
			nextBtn = (ImageButton) rowView.findViewById(R.id.nextBtn);

			final FolderNameModel detail = filenames.get(position);

			// The state is set before the listener is attached, so filling the row does not fire
			// onCheckedChanged.
			checkBox.setChecked(detail.removed);

			folders.setText(detail.foldersName);
			
			if(detail.end){
				nextBtn.setVisibility(View.GONE);
			}else{
				nextBtn.setVisibility(View.VISIBLE);
			}
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// a folder cannot be re-enabled while its parent is filtered out
						if(!parentChecked) {
							// Reverting the box from inside this listener does not call it again
							// (the box is still reporting this change), so removedItems stays.
							buttonView.setChecked(false);
							Toast.makeText(context,"Parent folder checked false",Toast.LENGTH_SHORT).show();
						}else{
							removedItems.remove(detail.foldersName);
							sharedPreference.addRemovedFolder(context,removedItems);

							// The level is rebuilt with the current parent, the top of the stack,
							// after the changed list has been saved.
							String parentFN = foldersNamesArr.get(foldersNamesArr.size()-1);
							ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex,parentFN);
							FoldersAdap.filenames = filenames;
							FoldersAdap.notifyDataSetChanged();
							doneBtn.setVisibility(View.VISIBLE);
							checked = true;
						}


					}else{

						removedItems.add(detail.foldersName);
						sharedPreference.addRemovedFolder(context,removedItems);

						String parentFN = foldersNamesArr.get(foldersNamesArr.size()-1);
						ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex,parentFN);
						FoldersAdap.filenames = filenames;
						FoldersAdap.notifyDataSetChanged();
						doneBtn.setVisibility(View.VISIBLE);
						checked = true;

					}

					if(removedItems.size() > 0){
						clearBtn.setVisibility(View.VISIBLE);
					}else{
						clearBtn.setVisibility(View.GONE);
					}
				}
			});


			// Steps into the folder: it pushes the folder's name and removed flag, raises the
			// depth, and lists the folder's children. Going from depth 3 into "Music" gives the
			// stacks ["", "Music"] and depth 4, and parentChecked becomes the removed flag of
			// "Music".
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String foldersName = detail.foldersName;
					
					if(!detail.end){
						foldersNamesArr.add(foldersName);
						foldersCheckedArr.add(detail.removed);
						positionIndex = positionIndex + 1;
						ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex,foldersName);
						FoldersAdap.filenames = filenames;
						parentChecked = detail.removed;
						FoldersAdap.notifyDataSetChanged();
					}else{
						Toast.makeText(context,"Folder End",Toast.LENGTH_SHORT).show();
					}


				}
			});

			
			// A click on the row itself navigates exactly like nextBtn, so that both ways in keep
			// the stacks and the depth the same.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String foldersName = detail.foldersName;
					
					if(!detail.end){
						foldersNamesArr.add(foldersName);
						foldersCheckedArr.add(detail.removed);
						positionIndex = positionIndex + 1;
						ArrayList<FolderNameModel> filenames = globalVariable.myFoldersArray(FolderFilterActivity.this, positionIndex,foldersName);
						FoldersAdap.filenames = filenames;
						parentChecked = detail.removed;
						FoldersAdap.notifyDataSetChanged();
					}else{
						Toast.makeText(context,"Folder End",Toast.LENGTH_SHORT).show();
					}
					
					
				}
			});

			
			return rowView;
		}
	}
}
