/*
 * Runs MainActivity over the library from SampleMusic.library and drives its tabs, view picker,
 * search, sort, song menu, favourites, playlists, themes, sleep timer and playback start. It
 * checks results on the GlobalClass the activity holds. @Before builds the library and activity
 * and makes AsyncTasks run inline. idle drains the main looper after each action, waitFor covers
 * filters that publish from their own threads, and @After cancels a running sleep-timer countdown.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import static com.syvilin.aikamusiq.SampleMusic.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.google.gson.Gson;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.settingsmodule.ThemesActivity;
import com.syvilin.aikamusiq.model.LastplayModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.store.FrequentStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The activity's globalVariable, holding the song lists, the playing list and index, and the
     * settings that both screens and tests read and set.
     */
    private GlobalClass app;

    @Before
    public void start() throws Exception {
        SampleMusic.library();
        // AsyncTasks now run on the calling thread as soon as they are executed, so their results
        // are in place without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = activity.globalVariable;
        idle();
    }

    @After
    public void stopTimer() {
        // Stops a countdown started by a test from running on after it. The field may be null when
        // no timer was started.
        if (app.aCounter != null) {
            app.aCounter.cancel();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until a filter, which runs on its own thread, has published. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 50 rounds of a 20 ms sleep followed by idle, about one second. On timeout it
        // returns quietly and the next assertion reports the failure.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }


    /**
     * Returns the first position with this title, so where two songs share a title the earlier one
     * wins. Items are expected to be FavoriteStore.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FavoriteStore) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    private static void longPress(ListView list, String title) {
        int i = row(list, title);
        // The listener is called directly with a null row view and id 0. The menu it opens becomes
        // the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
        idle();
    }

    private static void tap(ListView list, int i) {
        // performItemClick is given a real row view built by the adapter, for click handlers that
        // read it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(String text) {
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void showTab(int page) {
        // Passing false turns the page at once instead of animating.
        activity.tabFragment.viewPager.setCurrentItem(page, false);
        idle();
    }

    private void openRockFolder() {
        showTab(2);
        int rock = 0;
        // Searches the folder list for "Rock" by position. If "Rock" is missing, the search runs
        // past the end and get throws.
        while (!app.MY_FOLDER_NAMES.get(rock).getFolders().equals("Rock")) {
            rock++;
        }
        activity.fragmentFolder.FolderNameList.performItemClick(null, rock, 0);
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startShowsFiveTabsWithTheFoldersSongsOnSongs() {
        assertEquals(5, activity.tabLayout.getTabCount());
        assertEquals("Favourites", activity.tabLayout.getTabAt(3).getText().toString());
        // The app opens on page 1, the Songs tab.
        assertEquals(1, activity.tabFragment.viewPager.getCurrentItem());
        ListView songs = activity.fragmentMenuCollections.normalListView;
        // All three files, the first row of the library included.
        assertEquals(3, songs.getAdapter().getCount());
        row(songs, "Angel");
        row(songs, "Blue Sky");
        row(songs, "Crush");
    }

    @Test
    public void viewPickerShowsAlbumsAndIsKept() {
        // Position 1 of the view picker is albums: Alpha and Beta, two groups. The choice must
        // also be saved.
        activity.sviewSelecter.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, activity.fragmentMenuCollections.expandableListView.getVisibility());
        FragmentMenuCollections.ExpandableListAdapter albums = activity.fragmentMenuCollections.albumAdapter;
        assertEquals(2, albums.getGroupCount());
        assertEquals(1, new MFavoritePreference().getSelectedView(activity));
    }

    @Test
    public void frequentViewWithNothingPlayedIsEmpty() {
        // Position 5 is the frequent view, which has no rows before anything has played.
        activity.sviewSelecter.setSelection(5);
        idle();
        assertEquals(0, activity.fragmentMenuCollections.normalListView.getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheSongs() throws Exception {
        activity.search.performClick();
        // Typing starts the filter. "ang" matches Angel only.
        activity.inputSearch.setText("ang");
        final ListView songs = activity.fragmentMenuCollections.normalListView;
        waitFor(() -> songs.getAdapter().getCount() == 1);
        assertEquals("Angel", ((FavoriteStore) songs.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void sortByNameOrdersTheSongs() {
        activity.sort.performClick();
        // Item 0 of the sort dialog is by name.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals("name", app.getSort());
        assertEquals(List.of("Angel", "Blue Sky", "Crush"), titles(activity.fragmentMenuCollections.mAllSongAdap.products));
    }

    @Test
    public void aLikedSongShowsOnFavourites() {
        longPress(activity.fragmentMenuCollections.normalListView, "Crush");
        // Item 3 of the long-press menu adds the song to favourites.
        shadowOf(dialog()).clickOnItem(3);
        showTab(3);
        assertEquals(List.of("Crush"), titles(activity.fragmentFavourites.mAllSongAdap.products));
    }

    @Test
    public void favouritesTapPlaysTheSongShownAfterASort() {
        ListView songs = activity.fragmentMenuCollections.normalListView;
        app.addFavorite((FavoriteStore) songs.getAdapter().getItem(row(songs, "Crush")));
        app.addFavorite((FavoriteStore) songs.getAdapter().getItem(row(songs, "Angel")));
        app.setSort("name");
        showTab(3);
        ListView favourites = activity.fragmentFavourites.Allsongs;
        assertEquals("Angel", ((FavoriteStore) favourites.getAdapter().getItem(0)).getTitle());
        tap(favourites, 0);
        assertEquals("Angel", app.PLAY_SONGS_LIST.get(app.SONG_NUMBER).getTitle());
    }

    @Test
    public void songMenuAfterPlayingFromAFolderIsForThePressedSongAndDeletesFromASearch() throws Exception {
        // Playing from the Rock folder makes that folder the playing list. The search afterwards
        // must still act on the Songs list.
        openRockFolder();
        tap(activity.folderSongs.mySongs, 0);
        activity.onBackPressed();
        showTab(1);
        final ListView songs = activity.fragmentMenuCollections.normalListView;
        activity.search.performClick();
        // "alpha" matches the album of Blue Sky and Crush, hence two rows.
        activity.inputSearch.setText("alpha");
        waitFor(() -> songs.getAdapter().getCount() == 2);
        longPress(songs, "Crush");
        assertEquals("Crush", shadowOf(dialog()).getTitle().toString());
        // Item 8 of the menu deletes the song, and the positive button confirms.
        shadowOf(dialog()).clickOnItem(8);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.searchLay.getVisibility());
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Blue Sky", ((FavoriteStore) songs.getAdapter().getItem(0)).getTitle());
        activity.onBackPressed();
        // Closing the search restores the full list, now without Crush.
        waitFor(() -> songs.getAdapter().getCount() == 2);
        assertEquals(List.of("Blue Sky", "Angel"), titles(activity.fragmentMenuCollections.mAllSongAdap.products));
    }

    @Test
    public void aColourPickedInThemesRepaintsTheTabsOnReturn() {
        // Pausing before ThemesActivity opens and resuming afterwards is the sequence a return
        // from Themes follows. The resume must repaint the tabs and the next button.
        controller.pause();
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        themes.viewPager.setCurrentItem(1);
        idle();
        GridView colours = (GridView) themes.findViewById(R.id.colorGrid);
        // Grid item 2 is the purple pair checked below.
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);
        controller.resume();
        assertEquals(ContextCompat.getColor(activity, R.color.themes_p_purple),
                ((ColorDrawable) activity.tabLayout.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.themes_s_purple),
                activity.next.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void aNewPlaylistGetsSongsAndOpens() {
        showTab(4);
        activity.addplayslists.performClick();
        // The confirmed name creates the playlist, so its list gets one row.
        confirm("Road");
        ListView playlists = activity.fragmentPlaylist.FolderName;
        assertEquals(1, playlists.getAdapter().getCount());
        playlists.performItemClick(null, 0, 0);
        idle();
        FragmentPlayedList opened = activity.playedList;
        opened.Addnew.performClick();
        idle();
        // Checking a row only marks it. The list is written when "Done" is clicked.
        opened.selectSongsList.setItemChecked(row(opened.selectSongsList, "Blue Sky"), true);
        idle();
        withText(activity.getWindow().getDecorView(), "Done").performClick();
        idle();
        assertEquals(List.of("Blue Sky"), titles(app.getPlayList("Road")));
        // The title shows the song count in brackets.
        assertEquals("Road (1)", opened.titlePlaylist.getText().toString());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals("1", ((TextView) playlists.getAdapter().getView(0, null, playlists)
                .findViewById(R.id.totalCount)).getText().toString());
    }

    @Test
    public void sleepTimerCountsDown() {
        showTab(0);
        // Entry 1 of the tools opens the sleep timer dialog, and "5" sets five minutes.
        activity.switchActivity(1);
        confirm("5");
        // Two seconds of looper time leave about 00:04:58. The pattern accepts any 00:04:5x, so
        // the exact tick doesn't matter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(app.timer);
        assertEquals(View.VISIBLE, MainActivity.timerText.getVisibility());
        assertTrue(MainActivity.timerText.getText().toString(),
                MainActivity.timerText.getText().toString().matches("00:04:5\\d"));
        // The Sleep Timer row offers to cancel it.
        ListView tools = (ListView) activity.gridFrag.getView().findViewById(R.id.Allsongs);
        View cancel = tools.getAdapter().getView(1, null, tools).findViewById(R.id.button2);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(app.timer);
        assertEquals(View.GONE, MainActivity.timerText.getVisibility());
    }

    @Test
    public void tapPlaysTheTappedSongAfterALongPressElsewhere() {
        // A long press on another list leaves SONGS_LIST pointing at that list.
        List<FavoriteStore> other = new ArrayList<>();
        other.add(app.ALL_SONGS.get(0));
        // SONGS_LIST now holds one song. The tap below must still play from the three-song Songs
        // list.
        app.SONGS_LIST = other;
        ListView songs = activity.fragmentMenuCollections.normalListView;
        tap(songs, row(songs, "Crush"));
        assertEquals(MediaService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("Crush", app.PLAY_SONGS_LIST.get(app.SONG_NUMBER).getTitle());
        // The playing list is the whole Songs list.
        assertEquals(3, app.PLAY_SONGS_LIST.size());
    }

    @Test
    public void aRestartOpensOnTheLastPlayedSong() {
        ListView songs = activity.fragmentMenuCollections.normalListView;
        // A Gson round trip makes a separate copy of Crush. Its id of 99 differs from the
        // library's.
        FavoriteStore saved = new Gson().fromJson(new Gson().toJson(songs.getAdapter().getItem(row(songs, "Crush"))),
                FavoriteStore.class);
        saved.setId(99);
        LastplayModel last = new LastplayModel();
        last.Songslist = new ArrayList<>(List.of(saved));
        last.SongFolder = "All Songs";
        new MFavoritePreference().addLastplay(activity, last);
        // The playing list is emptied, so only the restore can fill it again.
        app.PLAY_SONGS_LIST = new ArrayList<>();

        // A second MainActivity sets up the same app state. On start it must load the saved last
        // play.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("Crush", app.PLAY_SONGS_LIST.get(app.SONG_NUMBER).getTitle());
        assertEquals("All Songs", app.CURRENT_PLAYLIST);
        // The library's entry, so the Songs list marks it as playing.
        assertEquals(((FavoriteStore) songs.getAdapter().getItem(row(songs, "Crush"))).getId(), app.songId);
    }

    @Test
    public void aResumeInFrequentLeavesThePlayingListAlone() {
        ListView songs = activity.fragmentMenuCollections.normalListView;
        MFavoritePreference prefs = new MFavoritePreference();
        // Crush is recorded twice and Angel once, so Crush heads the frequent list when Angel is
        // tapped.
        for (String title : new String[]{"Angel", "Crush", "Crush"}) {
            FrequentStore played = new FrequentStore();
            played.setDatas((FavoriteStore) songs.getAdapter().getItem(row(songs, title)));
            prefs.addFrequentSongList(activity, played);
        }
        activity.sviewSelecter.setSelection(5);
        idle();
        tap(songs, row(songs, "Angel"));
        // Angel is played twice more while the app is away, so it heads the stored list.
        for (int i = 0; i < 2; i++) {
            FrequentStore played = new FrequentStore();
            played.setDatas(app.PLAY_SONGS_LIST.get(app.SONG_NUMBER));
            prefs.addFrequentSongList(activity, played);
        }
        controller.pause().resume();
        idle();
        // The resume must not swap the playing song for the reordered list's entry at the same
        // index.
        assertEquals("Angel", app.PLAY_SONGS_LIST.get(app.SONG_NUMBER).getTitle());
    }

    private static Bitmap art(FragmentMenuCollections.ExpandableListAdapter albums, int group, ViewGroup parent) {
        // The idle lets the posted art load finish before the image is read. The image is expected
        // to hold a BitmapDrawable.
        ImageView image = (ImageView) albums.getGroupView(group, false, null, parent).findViewById(R.id.image);
        idle();
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void anAlbumKeepsItsArtWhenASearchMovesIt() throws Exception {
        activity.sviewSelecter.setSelection(1);
        idle();
        final FragmentMenuCollections.ExpandableListAdapter albums = activity.fragmentMenuCollections.albumAdapter;
        ViewGroup parent = activity.fragmentMenuCollections.expandableListView;
        // Alpha is group 0 and Beta group 1. After the search for "beta", Beta moves to group 0.
        assertEquals("Beta", albums.groups.get(1).getAlbum());
        art(albums, 0, parent);
        Bitmap beta = art(albums, 1, parent);
        activity.search.performClick();
        activity.inputSearch.setText("beta");
        waitFor(() -> albums.getGroupCount() == 1);
        // The same Bitmap object means art is kept per album, not per row position.
        assertSame(beta, art(albums, 0, parent));
    }

    @Test
    public void aTapOnOneOfTwoSameTitledSongsPlaysThatOne() throws Exception {
        // A fourth file titled Angel is written, and a copy of the library's Angel with id 99
        // points at it.
        File live = SampleMusic.song(new File(Environment.getExternalStorageDirectory(), "Music/Rock"), "z.wav",
                "Angel", "Cy", "Gamma", 4);
        ListView songs = activity.fragmentMenuCollections.normalListView;
        FavoriteStore angel = (FavoriteStore) songs.getAdapter().getItem(row(songs, "Angel"));
        FavoriteStore liveAngel = new Gson().fromJson(new Gson().toJson(angel), FavoriteStore.class);
        liveAngel.setId(99);
        liveAngel.setPath(live.getPath());
        app.addFavorite(angel);
        app.addFavorite(liveAngel);
        showTab(3);
        ListView favourites = activity.fragmentFavourites.Allsongs;
        FavoriteStore first = (FavoriteStore) favourites.getAdapter().getItem(0);
        tap(favourites, 0);
        // The object in the tapped row, and its id, must be what plays, not the other Angel.
        assertSame(first, app.PLAY_SONGS_LIST.get(app.SONG_NUMBER));
        assertEquals(first.getId(), app.songId);

        // The library lists the second Angel too, as a rescan would.
        app.ALL_SONGS.add(liveAngel);
        openRockFolder();
        ListView folder = activity.folderSongs.mySongs;
        // row returns the first Angel in the folder, and the tap is on that same row.
        first = (FavoriteStore) folder.getAdapter().getItem(row(folder, "Angel"));
        tap(folder, row(folder, "Angel"));
        assertSame(first, app.PLAY_SONGS_LIST.get(app.SONG_NUMBER));
        assertEquals(first.getId(), app.songId);
    }

    @Test
    public void favouritesAddedElsewhereShowOnReturn() {
        ListView songs = activity.fragmentMenuCollections.normalListView;
        showTab(3);
        // Liked in the player, say, while the Favourites tab stood empty.
        app.addFavorite((FavoriteStore) songs.getAdapter().getItem(row(songs, "Crush")));
        controller.pause().resume();
        idle();
        assertEquals(List.of("Crush"), titles(activity.fragmentFavourites.mAllSongAdap.products));
        // Once the tab has a list, a second one liked elsewhere joins it.
        app.addFavorite((FavoriteStore) songs.getAdapter().getItem(row(songs, "Angel")));
        // The second pause and resume must add to the list the tab already built, giving two rows.
        controller.pause().resume();
        idle();
        assertEquals(2, activity.fragmentFavourites.Allsongs.getAdapter().getCount());
    }

    @Test
    public void closingAPlaylistSearchShowsThePlayButtonWithoutAds() {
        // With setAddetails set to true, opening and then closing the playlist's search must leave
        // the next button visible.
        new MFavoritePreference().setAddetails(activity, true);
        showTab(4);
        activity.addplayslists.performClick();
        confirm("Road");
        activity.fragmentPlaylist.FolderName.performItemClick(null, 0, 0);
        idle();
        FragmentPlayedList opened = activity.playedList;
        opened.search.performClick();
        opened.removesearch.performClick();
        assertEquals(View.VISIBLE, opened.next.getVisibility());
    }
}
