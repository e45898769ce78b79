/*
 * Shows four horizontally scrolling image grids for picking a background theme: built-in plain
 * drawables, bundled default bitmaps, user images, and priced images that map into the tail of the
 * default list. A tap in any grid first resets the colour settings through setTitle. It then
 * records a BitmapModel carrying the path, a source code (2 plain, 0 default or priced, 1 user)
 * and the position as the global selection, persists it, and repaints the host activity's main
 * layout. Most state lives in the host ThemesActivity reached through themes, which onCreateView
 * must set before the grids are sized and bound. Only the user grid supports modal multi-select
 * with a delete action, and arrayPlay mirrors its checked positions to draw badges.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.model.BitmapModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapters, menu items and the action mode are fields so that the click listeners, the mode
 * callback and the AsyncTask, all inner classes, can share them.
 */
public class ThemesTab1 extends Fragment {

    /**
     * Badge flags for the user grid, keyed by grid position; a missing key reads as false. The
     * mode callback replaces it with the grid's checked-position array on every check change.
     */
    public SparseBooleanArray arrayPlay = new SparseBooleanArray();
    /**
     * Each gallery's number matches the adapter and the setup methods that size and bind it.
     */
    GridView gallery2, gallery1, gallery0, gallery3;

    /**
     * Host activity, cast from getActivity() in onCreateView; every grid, listener and the
     * selection state are reached through it.
     */
    ThemesActivity themes;
    /**
     * Labels for the action-mode spinner; index 0 is rewritten with the current checked count, and
     * indices 1 and 2 trigger select all and remove all.
     */
    List<String> listItems1;
    Spinner spinner;
    ArrayAdapter<String> spinnerAdapter;
    ImageAdapter2 myadapter2;
    ImageAdapter3 myadapter3;
    ImageAdapter1 myadapter1;
    ImageAdapter0 myadapter0;
    /**
     * menus, delete and myMode are only set once an action mode exists, so code that reads them
     * runs inside that mode.
     */
    Menu menus;
    MenuItem delete;
    ActionMode myMode;
    AlertDialog myProgressDialogs;
    private LayoutInflater inflaterView = null;
    /**
     * Parallel to payString: ImageAdapter3 reads both at the same position, so the two arrays must
     * stay the same length (7 each).
     */
    public int[] payImages = {
            R.drawable.theme11, R.drawable.theme12,
            R.drawable.theme13, R.drawable.theme14,
            R.drawable.theme15, R.drawable.theme16,
            R.drawable.theme17
    };
    public String[] payString = {
            "Dark Blue", "Light Blue",
            "Cyan", "Brown",
            "White", "Black",
            "Gray"
    };
    /**
     * Captions for the plain-image grid by position; plainImages may hold no more than these 16
     * entries, or getView indexes past the end.
     */
    public String[] defaultNames = {
            "Light Blue",
            "Dark Blue", "Black",
            "Maroon", "Light Gray",
            "Red", "Yellow",
            "Purple", "Ocean",
            "Image 1", "Image 2",
            "Image 3", "Image 4",
            "Image 5", "Image 6",
            "Image 7"
    };
    /**
     * Captions for the default-bitmap grid by position; defaultIDs may hold no more than these 16
     * entries for the same reason.
     */
    public String[] defaultNames1 = {
            "Image 1",
            "Image 2", "Image 3",
            "Image 4", "Image 5",
            "Image 6", "Image 7",
            "Image 8", "Image 9",
            "Image 10", "Image 11",
            "Image 12", "Image 13",
            "Image 14", "Image 15",
            "Image 16"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.themesview1, parent, false);

        gallery0 = (GridView) rootView.findViewById(R.id.gridview0);
        gallery1 = (GridView) rootView.findViewById(R.id.gridview1);
        gallery2 = (GridView) rootView.findViewById(R.id.gridview2);
        gallery3 = (GridView) rootView.findViewById(R.id.gridview3);
        // Must come before the grid setup calls, which all read themes.globalVariable.
        themes = (ThemesActivity) getActivity();

        // Each grid is sized from its item count before its adapter is attached.
        gridViewSetting0();
        gridAdapter0set();

        gridViewSetting1();
        gridAdapter1set();

        gridViewSetting2();
        gridAdapter2set();

        gridViewSetting3();
        gridAdapter3set();

        // Kept for myProgress, which inflates its dialog layout through it.
        inflaterView = (LayoutInflater) themes.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first entry is a placeholder that onItemCheckedStateChanged overwrites with the
        // checked count.
        listItems1 = new ArrayList<String>();
        listItems1.add("selected");
        listItems1.add("Select All");
        listItems1.add("Remove All");

        // Only the closed spinner view gets black text; ArrayAdapter builds drop-down rows without
        // calling getView, so they keep the drop-down layout's colour.
        spinnerAdapter = new ArrayAdapter<String>(themes, android.R.layout.simple_spinner_item, listItems1) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }

        };


        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return rootView;
    }

    /**
     * Lays the grid out as one row with a 150dp column per item. At density 2.0 with 7 plain
     * images, the grid is 150*7*2 = 2100 px wide and each column is 300 px.
     */
    public void gridViewSetting0() {
        int rowCountimage0 = themes.globalVariable.plainImages.length;
        DisplayMetrics metrics = new DisplayMetrics();
        themes.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // The width is the full row, so the surrounding container scrolls it horizontally; with no
        // items the width is 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((150 * rowCountimage0 * density)), LinearLayout.LayoutParams.MATCH_PARENT);
        gallery0.setLayoutParams(params);
        gallery0.setColumnWidth((int) (150 * density));
        gallery0.setHorizontalSpacing(2);
        // STRETCH_SPACING spreads any extra width into the gaps rather than widening the columns.
        gallery0.setStretchMode(GridView.STRETCH_SPACING);
        // Column count equals the item count, which forces everything onto a single row.
        gallery0.setNumColumns(rowCountimage0);
    }

    /**
     * Binds the plain drawables with their captions, and on tap applies the chosen drawable as the
     * background.
     */
    public void gridAdapter0set() {
        myadapter0 = new ImageAdapter0(themes.cont, themes.globalVariable.plainImages, defaultNames);
        gallery0.setAdapter(myadapter0);
        gallery0.setFastScrollEnabled(true);
        gallery0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                // The colour model is reset first, so an image theme always comes with the default
                // title colours.
                setTitle(position);
                // plainImagesPath is parallel to plainImages and is indexed by the same grid
                // position.
                themes.selectPos = themes.globalVariable.plainImagesPath[position];
                // The bitmap is decoded from the drawable resource on every tap rather than taken
                // from the adapter.
                themes.bmp = BitmapFactory.decodeResource(getResources(), themes.globalVariable.plainImages[position]);

                BitmapModel mbitmap = new BitmapModel();
                mbitmap.path = themes.selectPos;
                // Source code 2 marks a plain drawable; the user grid uses 1 and the default and
                // priced grids use 0.
                mbitmap.theme = 2;
                mbitmap.position = position;

                // The pick is made current in memory and then persisted, so it survives a restart.
                themes.globalVariable.setSelectPos(mbitmap);

                themes.sharedPreference.addTheme(themes.getApplicationContext(), mbitmap);

                // mainlay is painted with whatever getBackground returns after the new bitmap has
                // been stored.
                themes.globalVariable.imageBgImage = themes.bmp;
                Bitmap mybitmap = themes.globalVariable.getBackground();
                themes.mainlay.setBackgroundDrawable(new BitmapDrawable(v.getResources(), mybitmap));
                Toast.makeText(themes, "Theme selected succesfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same one-row sizing as gridViewSetting0, counted from defaultIDs instead.
     */
    public void gridViewSetting1() {
        int rowCountimage1 = themes.globalVariable.defaultIDs.size();

        DisplayMetrics metrics = new DisplayMetrics();
        themes.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((150 * rowCountimage1 * density)), LinearLayout.LayoutParams.MATCH_PARENT);
        gallery1.setLayoutParams(params);
        gallery1.setColumnWidth((int) (150 * density));
        gallery1.setHorizontalSpacing(2);
        gallery1.setStretchMode(GridView.STRETCH_SPACING);
        gallery1.setNumColumns(rowCountimage1);

    }

    /**
     * Tap position indexes defaultIDs directly, and the pick is stored with source code 0.
     */
    public void gridAdapter1set() {
        myadapter1 = new ImageAdapter1(themes.cont, themes.globalVariable.defaultIDs, defaultNames1);
        gallery1.setAdapter(myadapter1);
        gallery1.setFastScrollEnabled(true);
        gallery1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                setTitle(position);
                themes.selectPos = themes.globalVariable.defaultIDs.get(position).path;
                themes.bmp = themes.globalVariable.defaultIDs.get(position).image;

                BitmapModel mbitmap = new BitmapModel();
                mbitmap.path = themes.selectPos;
                mbitmap.theme = 0;
                mbitmap.position = position;

                themes.globalVariable.setSelectPos(mbitmap);
                themes.sharedPreference.addTheme(themes.getApplicationContext(), mbitmap);

                themes.globalVariable.imageBgImage = themes.bmp;
                Bitmap mybitmap = themes.globalVariable.getBackground();
                themes.mainlay.setBackgroundDrawable(new BitmapDrawable(v.getResources(), mybitmap));
                Toast.makeText(themes, "Theme selected succesfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same one-row sizing, counted from the current userIDs list; it is called again after a
     * delete so the width follows the shrunken list.
     */
    public void gridViewSetting2() {
        int rowcountuserImage = themes.globalVariable.userIDs.size();
        DisplayMetrics metrics = new DisplayMetrics();
        themes.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((150 * rowcountuserImage * density)), LinearLayout.LayoutParams.MATCH_PARENT);
        gallery2.setLayoutParams(params);
        gallery2.setColumnWidth((int) (150 * density));
        gallery2.setHorizontalSpacing(2);
        gallery2.setStretchMode(GridView.STRETCH_SPACING);
        gallery2.setNumColumns(rowcountuserImage);
    }

    /**
     * The user grid is the only one with a choice mode: a long press starts the multi-select
     * action mode, and while that mode is active taps toggle checks instead of reaching the click
     * listener.
     */
    public void gridAdapter2set() {
        myadapter2 = new ImageAdapter2(themes.cont, themes.globalVariable.userIDs);
        gallery2.setAdapter(myadapter2);
        gallery2.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gallery2.setFastScrollEnabled(true);
        gallery2.setMultiChoiceModeListener(new ModeCallback());

        gallery2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                setTitle(position);
                themes.selectPos = themes.globalVariable.userIDs.get(position).path;
                themes.bmp = themes.globalVariable.userIDs.get(position).image;

                BitmapModel mbitmap = new BitmapModel();
                mbitmap.path = themes.selectPos;
                // Source code 1 marks a user image; storeToPref later re-locates picks with this
                // code after deletions.
                mbitmap.theme = 1;
                mbitmap.position = position;

                themes.globalVariable.setSelectPos(mbitmap);
                themes.sharedPreference.addTheme(themes.getApplicationContext(), mbitmap);
                themes.sharedPreference.getTheme(themes.getApplicationContext());

                themes.globalVariable.imageBgImage = themes.bmp;
                Bitmap mybitmap = themes.globalVariable.getBackground();
                themes.mainlay.setBackgroundDrawable(new BitmapDrawable(v.getResources(), mybitmap));
                Toast.makeText(themes, "Theme selected succesfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sized from payImages, which are local drawables rather than global model entries.
     */
    public void gridViewSetting3() {
        int rowCountimage3 = payImages.length;
        DisplayMetrics metrics = new DisplayMetrics();
        themes.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ((150 * rowCountimage3 * density)), LinearLayout.LayoutParams.MATCH_PARENT);
        gallery3.setLayoutParams(params);
        gallery3.setColumnWidth((int) (150 * density));
        gallery3.setHorizontalSpacing(2);
        gallery3.setStretchMode(GridView.STRETCH_SPACING);
        gallery3.setNumColumns(rowCountimage3);
    }

    /**
     * Shows the priced images; a tap is translated into the matching defaultIDs entry before it is
     * applied.
     */
    public void gridAdapter3set() {
        myadapter3 = new ImageAdapter3(themes.cont);
        gallery3.setAdapter(myadapter3);
        gallery3.setFastScrollEnabled(true);
        gallery3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                setTitle(position);
                // payImages are the last entries of themesArr, so of defaultIDs.
                position += themes.globalVariable.themesArr.length - payImages.length;
                // For example, if themesArr held 16 entries, a tap on priced item 2 becomes
                // defaultIDs index 2 + 16 - 7 = 11.
                themes.selectPos = themes.globalVariable.defaultIDs.get(position).path;
                themes.bmp = themes.globalVariable.defaultIDs.get(position).image;

                BitmapModel mbitmap = new BitmapModel();
                mbitmap.path = themes.selectPos;
                // Stored as a default pick (code 0) with the shifted position, since that position
                // indexes defaultIDs.
                mbitmap.theme = 0;
                mbitmap.position = position;

                themes.globalVariable.setSelectPos(mbitmap);
                themes.sharedPreference.addTheme(themes.getApplicationContext(), mbitmap);

                themes.globalVariable.imageBgImage = themes.bmp;
                Bitmap mybitmap = themes.globalVariable.getBackground();
                themes.mainlay.setBackgroundDrawable(new BitmapDrawable(v.getResources(), mybitmap));
                Toast.makeText(themes, "Theme selected succesfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over drawable resource ids plus a parallel caption array; the badge image is always
     * hidden.
     */
    public class ImageAdapter0 extends BaseAdapter {
        private final LayoutInflater mInflater;
        public int[] imageIds = new int[14];

        public String[] names;

        /**
         * The Constructor
         */
        public ImageAdapter0(Context c, int[] imgid, String[] names) {

            this.names = names;
            // The caller's array is kept by reference, so notifyData is needed to swap in a
            // different one.
            imageIds = imgid;
            mInflater = LayoutInflater.from(c);
        }


        public int getCount() {
            return imageIds.length;
        }

        public Object getItem(int position) {
            // Returns the resource id boxed as an Integer, not a drawable.
            return imageIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public void notifyData(int[] imgid) {
            imageIds = imgid;
            notifyDataSetChanged();
        }

        /**
         * Child views are cached as tags on a newly inflated cell, keyed by their own ids, so
         * recycled cells skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.themes_grid_item, parent, false);
                convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
                convertView.setTag(R.id.text, convertView.findViewById(R.id.text));
                convertView.setTag(R.id.hoverImage, convertView.findViewById(R.id.hoverImage));
            }
            ImageView picture = (ImageView) convertView.getTag(R.id.picture);
            TextView name = (TextView) convertView.getTag(R.id.text);
            ImageView checkBox = (ImageView) convertView.getTag(R.id.hoverImage);
            checkBox.setVisibility(View.GONE);

            picture.setImageDrawable(getResources().getDrawable(imageIds[position]));
            // names must have at least as many entries as imageIds.
            name.setText(names[position]);

            return convertView;
        }
    }

    /**
     * Adapter over BitmapModel entries with captions taken from a separate array by position
     * rather than from the models.
     */
    public class ImageAdapter1 extends BaseAdapter {
        private final LayoutInflater mInflater;
        public ArrayList<BitmapModel> imageIds = new ArrayList<BitmapModel>();

        public String[] names;

        /**
         * The Constructor
         */
        public ImageAdapter1(Context c, ArrayList<BitmapModel> imgids, String[] names) {
            this.names = names;
            imageIds = imgids;
            mInflater = LayoutInflater.from(c);
        }


        public int getCount() {
            return imageIds.size();
        }

        public BitmapModel getItem(int position) {
            return imageIds.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void notifyData(ArrayList<BitmapModel> imgids) {
            imageIds = imgids;
            notifyDataSetChanged();
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.themes_grid_item, parent, false);
                convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
                convertView.setTag(R.id.text, convertView.findViewById(R.id.text));
                convertView.setTag(R.id.hoverImage, convertView.findViewById(R.id.hoverImage));
            }
            ImageView picture = (ImageView) convertView.getTag(R.id.picture);
            TextView name = (TextView) convertView.getTag(R.id.text);
            // Shows the model's in-memory bitmap; the caption comes from names, so names must
            // cover every list index.
            picture.setImageBitmap(imageIds.get(position).image);
            name.setText(names[position]);

            ImageView checkBox = (ImageView) convertView.getTag(R.id.hoverImage);
            checkBox.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Adapter for user images; captions come from each model's imageName, and a badge is shown for
     * positions flagged in arrayPlay.
     */
    public class ImageAdapter2 extends BaseAdapter {
        private final LayoutInflater mInflater;
        public ArrayList<BitmapModel> imageIds = new ArrayList<BitmapModel>();

        /**
         * The Constructor
         */
        public ImageAdapter2(Context c, ArrayList<BitmapModel> imgids) {
            imageIds = imgids;
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return imageIds.size();
        }

        public BitmapModel getItem(int position) {
            return imageIds.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void notifyData(ArrayList<BitmapModel> imgids) {
            imageIds = imgids;
            notifyDataSetChanged();
        }

        /**
         * makeUnselect and makeselect flip a single badge flag and redraw; they do not change the
         * grid's own checked state.
         */
        public void makeUnselect(int position) {
            arrayPlay.put(position, false);
            notifyDataSetChanged();
        }

        public void makeselect(int position) {
            arrayPlay.put(position, true);
            notifyDataSetChanged();
        }

        /**
         * Writes false under keys 0 up to arrayPlay's current entry count, then redraws.
         */
        public void makeAllUnselect() {
            for (int i = 0; i < arrayPlay.size(); i++) {
                arrayPlay.put(i, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Flags every position from 0 to getCount()-1 so each cell shows its badge.
         */
        public void makeAllselect() {
            for (int i = 0; i < getCount(); i++) {
                arrayPlay.put(i, true);
            }
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.themes_grid_item, parent, false);
                convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
                convertView.setTag(R.id.text, convertView.findViewById(R.id.text));
                convertView.setTag(R.id.hoverImage, convertView.findViewById(R.id.hoverImage));
            }
            ImageView picture = (ImageView) convertView.getTag(R.id.picture);
            TextView name = (TextView) convertView.getTag(R.id.text);

            ImageView checkBox = (ImageView) convertView.getTag(R.id.hoverImage);
            // The badge is hidden first because a recycled cell may still show the badge of the
            // position it held before.
            checkBox.setVisibility(View.GONE);

            picture.setImageBitmap(imageIds.get(position).image);
            name.setText(imageIds.get(position).imageName);

            // The size check skips the lookup while nothing is flagged; for any position without a
            // key, get returns false.
            if (arrayPlay != null && arrayPlay.size() > 0 && arrayPlay.get(position)) {
                checkBox.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }


    /**
     * Adapter for the priced grid; it reads payImages and payString from the fragment and shows a
     * price tag in place of the badge.
     */
    public class ImageAdapter3 extends BaseAdapter {
        private final LayoutInflater mInflater;

        /**
         * The Constructor
         */
        public ImageAdapter3(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return payImages.length;
        }

        public Object getItem(int position) {
            return payImages[position];
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the buy-item layout, which carries the extra price text view cached below.
                convertView = mInflater.inflate(R.layout.themes_grid_buy_item, parent, false);
                convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
                convertView.setTag(R.id.text, convertView.findViewById(R.id.text));
                convertView.setTag(R.id.hoverImage, convertView.findViewById(R.id.hoverImage));
                convertView.setTag(R.id.prizeText, convertView.findViewById(R.id.prizeText));
            }
            ImageView picture = (ImageView) convertView.getTag(R.id.picture);
            TextView name = (TextView) convertView.getTag(R.id.text);
            ImageView checkBox = (ImageView) convertView.getTag(R.id.hoverImage);
            picture.setImageDrawable(themes.getResources().getDrawable(payImages[position]));

            TextView prizeText = (TextView) convertView.getTag(R.id.prizeText);
            // The hover image is reused as the price tag circle, and every item shows the same
            // fixed price text.
            checkBox.setImageDrawable(themes.getResources().getDrawable(R.drawable.prize_tag_inner_circle));
            prizeText.setText("2$");
            name.setText(payString[position]);

            return convertView;
        }
    }

    /**
     * Called from onPostExecute, so it runs on the main thread with the grid. Each checked
     * position's image is removed through deleteImage and its key is dropped from the checked set.
     * The last position goes first, so the positions still to come keep their images.
     */
    public void storeToPref() {
        // For example, with 5 items and positions 1 and 3 checked, 3 is handled before 1.
        for (int i = gallery2.getCount() - 1; i >= 0; i--) {
            if (gallery2.getCheckedItemPositions().get(i)) {
                themes.globalVariable.deleteImage(themes.globalVariable.userIDs.get(i).path);
                gallery2.getCheckedItemPositions().delete(i);
            }
        }
        // A picked user image is found again by its path, so the saved position follows it, or is
        // -1 (no pick) once it is deleted.
        BitmapModel picked = themes.globalVariable.selectPos;
        if (picked != null && picked.theme == 1) {
            picked.position = -1;
            // If several entries share the path, the last match wins; no match leaves -1.
            for (int i = 0; i < themes.globalVariable.userIDs.size(); i++) {
                if (themes.globalVariable.userIDs.get(i).path.equals(picked.path)) {
                    picked.position = i;
                }
            }
            // The updated pick is persisted so that the position stored with the path stays
            // consistent.
            themes.sharedPreference.addTheme(themes.getApplicationContext(), picked);
        }
    }

    /**
     * Needs inflaterView, which is set in onCreateView, so it can only run after the view exists.
     * The dialog cannot be cancelled by the user and must be dismissed in code.
     */
    public void myProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(themes);
        builder.setCancelable(false);
        View convertView = inflaterView.inflate(R.layout.my_progress, null);
        builder.setView(convertView);
        myProgressDialogs = builder.create();
        Window window = myProgressDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The width is 550 raw pixels regardless of screen density; the height wraps the content.
        window.setLayout(550, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        myProgressDialogs.show();
    }

    /**
     * Drives the user grid's multi-select mode: the menu carries a count spinner and a delete
     * item, and check changes update the label, the badges and the delete item's visibility.
     */
    private class ModeCallback implements GridView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = themes.getMenuInflater();
            // The menu and its delete item are kept so that onItemCheckedStateChanged can show or
            // hide delete.
            menus = menu;
            inflater.inflate(R.menu.theme_delete, menus);
            MenuItem item = menus.findItem(R.id.menu_spinner1);
            delete = menus.findItem(R.id.delete);
            View v = item.getActionView();
            // The spinner is only wired up when the action view really is a Spinner.
            if (v instanceof Spinner) {
                spinner = (Spinner) v;
                spinner.setAdapter(spinnerAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Position 0 is the count label and does nothing; 1 flags all user images
                        // and 2 drops the flags.
                        switch (pos) {
                            case 0:
                                break;
                            case 1:
                                myadapter2.makeAllselect();
                                break;
                            case 2:
                                myadapter2.makeAllUnselect();
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            }
            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the mode, either by the user or by the finish call after a delete, drops the
            // badges.
            myadapter2.makeAllUnselect();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
            // The count comes from the grid, and arrayPlay is then pointed at the grid's checked
            // positions so that getView draws badges for exactly those positions.
            int checkedCount = gallery2.getCheckedItemCount();
            arrayPlay = gallery2.getCheckedItemPositions();
            myadapter2.notifyDataSetChanged();

            // With no checks the delete item is hidden; with one or more, the spinner's first
            // label shows the count.
            if (checkedCount == 0) {
                actionMode.setSubtitle(null);
                delete.setVisible(false);

            } else if (checkedCount == 1) {
                listItems1.set(0, "1 selected");
                delete.setVisible(true);
                // Returning the spinner to item 0 keeps the count label visible after a select-all
                // or remove-all choice.
                spinner.setSelection(0);
                if (spinnerAdapter != null) spinnerAdapter.notifyDataSetChanged();
            } else if (checkedCount > 1) {
                listItems1.set(0, checkedCount + " selected");
                delete.setVisible(true);

                spinner.setSelection(0);
                if (spinnerAdapter != null) {
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The mode is saved so that onPostExecute can finish it once the deletion is done.
            if (item.getItemId() == R.id.delete) {
                myMode = mode;
                new selectedItem().execute("");
            }
            return true;
        }
    }

    /**
     * AsyncTask whose onPostExecute carries out the user-image deletion and the refresh of the
     * user grid.
     */
    private class selectedItem extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String val) {
            // Runs on the main thread, where the grid reads userIDs, so the deletes are made here.
            // gallery2's width and column count are then recomputed from the new userIDs size
            // before the adapter gets the list. Finishing the mode then triggers
            // onDestroyActionMode, which clears the badges.
            storeToPref();
            gridViewSetting2();
            myadapter2.notifyData(themes.globalVariable.userIDs);
            myMode.finish();
        }

        protected String doInBackground(String... urls) {
            return null;
        }
    }

    /**
     * Resets the colour model to the transgray primary and bluetd secondary colours with
     * titleCount -1, refreshes the second tab's checkboxes, stores and persists the model, then
     * recolours the title bar and the tab strip. Every grid tap calls it before applying its
     * image.
     */
    public void setTitle(int position) {
        themes.data = themes.globalVariable.getColorModel();
        themes.data.pcolor = R.color.transgray;
        themes.data.scolor = R.color.bluetd;
        themes.data.titleCount = -1;
        themes.themesTab2.checkCheckboxView();
        themes.globalVariable.setColorModel(themes.data);
        themes.sharedPreference.addColor(themes.getApplicationContext(), themes.data);
        // Both views resolve the same primary colour resource; the title bar uses themes.cont as
        // its context and the tab strip uses the activity.
        themes.title.setBackgroundColor(ContextCompat.getColor(themes.cont, themes.data.pcolor));
        themes.tabLayout.setBackgroundColor(ContextCompat.getColor(themes, themes.data.pcolor));
    }
}
