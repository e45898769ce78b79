/*
 * Hosts the themes screen: onCreate paints the root view with the application's background bitmap
 * and the title bar and tabs with its ColorModel's pcolor, then puts the two tab fragments into a
 * two-page ViewPager. ThemesTab2 reaches back into the public fields (globalVariable, data,
 * sharedPreference, title, tabLayout) to save and paint a colour pick. The add button asks the
 * system for any image. onActivityResult decodes the returned content, passes it to
 * GlobalClass.saveImage, and refreshes ThemesTab1's user-image row from globalVariable.userIDs.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.BitmapModel;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.io.InputStream;

/**
 * Themes screen, opened from the Tools list. Tab 0 (ThemesTab1) picks the background image, tab 1
 * (ThemesTab2) the title bar colours; the add button brings an image from the gallery into the
 * user-image row through GlobalClass.saveImage.
 */
public class ThemesActivity extends FragmentActivity {

    /**
     * Request code of the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    static final int PICK_IMAGE = 1;
    public GlobalClass globalVariable;
    public Context cont;
    /**
     * Path of the image last picked in ThemesTab1, and its bitmap.
     */
    public String selectPos;
    public Bitmap bmp;
    public MFavoritePreference sharedPreference;
    public View mainlay;
    public ColorModel data;
    public LinearLayout title;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ThemesTab1 themesTab1;
    public ThemesTab2 themesTab2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_themes);
        cont = this;
        // The cast holds only when the manifest names GlobalClass as the application class;
        // otherwise it throws ClassCastException.
        globalVariable = (GlobalClass) getApplicationContext();
        sharedPreference = new MFavoritePreference();
        mainlay = findViewById(R.id.mainlay);
        title = (LinearLayout) findViewById(R.id.title);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Uses the background bitmap held by the application object, so a theme chosen earlier
        // also shows here.
        mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(), globalVariable.getBackground()));
        data = globalVariable.getColorModel();
        // data.pcolor is a colour resource id, so it goes through ContextCompat.getColor rather
        // than being used as a colour value.
        title.setBackgroundColor(ContextCompat.getColor(this, data.pcolor));
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, data.pcolor));

        themesTab1 = new ThemesTab1();
        themesTab2 = new ThemesTab2();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls getItem only when its fragment manager has no fragment for the
                // position, so these fresh instances are used on first creation alone.
                return position == 0 ? themesTab1 : themesTab2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the pager hands back the restored fragments, not new ones.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    themesTab1 = (ThemesTab1) fragment;
                } else {
                    // Any position other than 0 is treated as the colour tab, the same as in
                    // getItem.
                    themesTab2 = (ThemesTab2) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must agree with getItem, instantiateItem and getPageTitle, which each know only
                // positions 0 and 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.themes_tab_images : R.string.themes_tab_colors);
            }
        });
        // The tabs take their labels from getPageTitle and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.addImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The result comes back to onActivityResult under PICK_IMAGE.
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, a result from another request, or a result with no content Uri returns
        // without changing anything.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || intent == null || intent.getData() == null) {
            return;
        }
        BitmapModel model = new BitmapModel();
        try {
            // A failure to open or decode the stream is swallowed and leaves model.image null,
            // which the check below reports.
            InputStream in = getContentResolver().openInputStream(intent.getData());
            model.image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
        }
        if (model.image == null) {
            Toast.makeText(this, "Image could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        // The image is stored first, so the refresh below already sees the new entry in
        // globalVariable.userIDs.
        globalVariable.saveImage(model);
        // The user-image row is sized by its count, so it is measured again before the new list.
        themesTab1.gridViewSetting2();
        themesTab1.myadapter2.notifyData(globalVariable.userIDs);
        Toast.makeText(this, "Image added", Toast.LENGTH_SHORT).show();
    }
}
