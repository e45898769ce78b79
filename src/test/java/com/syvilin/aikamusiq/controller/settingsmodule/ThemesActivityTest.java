/*
 * Robolectric tests for the themes screen, run with native graphics so bitmaps hold real pixels to
 * compare. Each test clicks cells of the screen's grids, then reads three places: the theme or
 * colour saved through MFavoritePreference, the screen's own backgrounds, and what GlobalClass
 * hands other screens through getBackground and getColorModel. Pixels are compared at the image
 * centre against the expected drawable or colour. backgroundAfterRestart clears the app's caches,
 * so the background is rebuilt from the saved choice alone. User images are added either through
 * the image-picker result or straight into userIDs.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.GridView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.BitmapModel;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesActivityTest {

    ThemesActivity activity;
    GlobalClass app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        app = activity.globalVariable;
        shadowOf(getMainLooper()).idle();
    }

    private void click(GridView grid, int position) {
        // A freshly built row view is passed as the clicked view, and the position doubles as the
        // item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static int pixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void assertApplied(int theme, int position, int expectedPixel) {
        BitmapModel saved = new MFavoritePreference().getTheme(activity);
        assertEquals(theme, saved.theme);
        assertEquals(position, saved.position);
        // The main layout's background must be a BitmapDrawable whose centre pixel matches.
        assertEquals(expectedPixel, pixel(((BitmapDrawable) activity.mainlay.getBackground()).getBitmap()));
        // what the other screens read
        assertEquals(expectedPixel, pixel(app.getBackground()));
    }

    /**
     * What a new process holds before MainActivity restores the saved theme.
     */
    private Bitmap backgroundAfterRestart() {
        // With the cached image and both id lists emptied, the saved selection is the only input
        // left for getBackground.
        app.imageBgImage = null;
        app.defaultIDs.clear();
        app.userIDs.clear();
        app.setSelectPos(new MFavoritePreference().getTheme(activity));
        return app.getBackground();
    }

    private int drawablePixel(int id) {
        return pixel(BitmapFactory.decodeResource(activity.getResources(), id));
    }

    @Test
    public void plainBundledAndPaidThemesAreSavedAndApplied() {
        ThemesTab1 tab = activity.themesTab1;
        // Cell 3 of gallery0 saves theme 2, position 3, drawn from plain4.
        click(tab.gallery0, 3);
        assertApplied(2, 3, drawablePixel(R.drawable.plain4));
        // Cell 2 of gallery1 saves theme 0, position 2, drawn from theme3.
        click(tab.gallery1, 2);
        assertApplied(0, 2, drawablePixel(R.drawable.theme3));
        // the first paid cell shows theme11, the tenth bundled theme
        click(tab.gallery3, 0);
        assertApplied(0, 9, drawablePixel(R.drawable.theme11));
        // After the restart reset, the saved paid choice still yields theme11.
        assertEquals(drawablePixel(R.drawable.theme11), pixel(backgroundAfterRestart()));
    }

    @Test
    public void pickedColoursAreSavedPaintedAndClearedByAnImageTheme() {
        // The colour grid is on page 1; idling lets the page switch finish before tab2 is read.
        activity.viewPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        ThemesTab2 tab2 = activity.themesTab2;
        // Cell 2 must save the purple primary and secondary colours with titleCount 2, paint the
        // title bar and tabs, and tick its checkbox.
        click(tab2.colorGrid, 2);

        ColorModel saved = new MFavoritePreference().getColor(activity);
        assertEquals(R.color.themes_p_purple, saved.pcolor);
        assertEquals(R.color.themes_s_purple, saved.scolor);
        assertEquals(2, saved.titleCount);
        int purple = ContextCompat.getColor(activity, R.color.themes_p_purple);
        assertEquals(purple, ((ColorDrawable) activity.title.getBackground()).getColor());
        assertEquals(purple, ((ColorDrawable) activity.tabLayout.getBackground()).getColor());
        assertTrue(((CheckBox) tab2.colorGrid.getChildAt(2).findViewById(R.id.colorCheck)).isChecked());
        app.colors = null; // as after a restart
        // With the cached model dropped, getColorModel must reload purple from preferences.
        assertEquals(R.color.themes_s_purple, app.getColorModel().scolor);

        // Choosing an image theme must reset the primary colour to transgray, save titleCount -1
        // and clear the tick.
        click(activity.themesTab1.gallery0, 0);
        assertEquals(R.color.transgray, app.getColorModel().pcolor);
        assertEquals(-1, new MFavoritePreference().getColor(activity).titleCount);
        assertFalse(((CheckBox) tab2.colorGrid.getChildAt(2).findViewById(R.id.colorCheck)).isChecked());
    }

    @Test
    public void galleryImagesAreAddedSelectedAndCheckedOnesDeleted() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File picked = new File(activity.getCacheDir(), "picked" + i + ".png");
            // One 8x8 PNG per colour, red, green and blue in that order.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(picked)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            activity.findViewById(R.id.addImage).performClick();
            // Add image must ask for ACTION_GET_CONTENT; the test answers with the file's Uri as
            // if it were picked.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            shadowOf(getMainLooper()).idle();
            Thread.sleep(1000 - System.currentTimeMillis() % 1000); // saveImage names files by the second
        }
        GridView grid = activity.themesTab1.gallery2;
        assertEquals(3, grid.getCount());
        // Cell 1 is the green image: theme 1, position 1.
        click(grid, 1);
        assertApplied(1, 1, Color.GREEN);

        // Paths are kept before the delete so the files can be checked afterwards.
        String[] paths = {app.userIDs.get(0).path, app.userIDs.get(1).path, app.userIDs.get(2).path};
        grid.setItemChecked(0, true);
        grid.setItemChecked(2, true);
        shadowOf(getMainLooper()).idle();
        // With cells 0 and 2 checked, delete removes their files and entries. Green's entry moves
        // to index 0, and the saved position follows it to 0.
        activity.themesTab1.menus.performIdentifierAction(R.id.delete, 0);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, grid.getCount());
        assertEquals(paths[1], app.userIDs.get(0).path);
        assertFalse(new File(paths[0]).exists());
        assertTrue(new File(paths[1]).exists());
        assertFalse(new File(paths[2]).exists());
        // the picked image is now the first
        assertEquals(0, new MFavoritePreference().getTheme(activity).position);
        // After a restart the background comes from the green file left on disk.
        assertEquals(pixel(BitmapFactory.decodeFile(paths[1])), pixel(backgroundAfterRestart()));
    }

    @Test
    public void selectAllAfterOneCheckDeletesEveryUserImage() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ThemesTab1 tab = activity.themesTab1;
        for (int i = 0; i < 3; i++) {
            BitmapModel model = new BitmapModel();
            model.path = new File(activity.getCacheDir(), "user" + i + ".jpg").getPath();
            // Each model gets an existing empty file and an 8x8 bitmap.
            new File(model.path).createNewFile();
            model.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            app.userIDs.add(model);
        }
        // Rebuilds the user grid over the three models just added.
        tab.gridViewSetting2();
        tab.myadapter2.notifyData(app.userIDs);
        // One checked cell starts the selection; spinner position 1 then widens it, as the
        // assertions show, to all three.
        tab.gallery2.setItemChecked(0, true);
        shadowOf(getMainLooper()).idle();
        tab.spinner.getOnItemSelectedListener().onItemSelected(tab.spinner, null, 1, 1);
        // Delete must leave the grid and userIDs empty.
        tab.menus.performIdentifierAction(R.id.delete, 0);
        shadowOf(getMainLooper()).idle();

        assertEquals(0, tab.gallery2.getCount());
        assertTrue(app.userIDs.isEmpty());
    }
}
