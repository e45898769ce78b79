/*
 * Builds the home screen's tabbed pager and hands its controls to MainActivity. onCreateView
 * inflates the layout and stores the tab bar, ad view, floating button and two layouts as fields
 * on MainActivity. It then colours them from the global colour model and, based on the stored
 * ad-free flag, either hides the ad and moves the button to the bottom-right or loads a banner.
 * MyAdapter returns fragment instances owned by MainActivity for positions 0 to 4. The page
 * listener shows or hides toolbar controls and records the current list and tab on MainActivity.
 * The pager opens on page 1, the songs page.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.ColorModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TabFragment extends Fragment {
    public ViewPager viewPager;
    Context context;
    MainActivity mainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.context = container.getContext();
        mainActivity = (MainActivity) getActivity();
        // Inflating with a null root means the layout's root layout parameters are not resolved
        // against any parent.
        View tabViewPager = inflater.inflate(R.layout.tab_fragment, null);
        mainActivity.tabLayout = (TabLayout) tabViewPager.findViewById(R.id.tabs);
        this.viewPager = (ViewPager) tabViewPager.findViewById(R.id.viewpager);
        mainActivity.myAdView = (AdView) tabViewPager.findViewById(R.id.adView);
        mainActivity.next = (FloatingActionButton) tabViewPager.findViewById(R.id.next);
        mainActivity.mainLayout = (LinearLayout) tabViewPager.findViewById(R.id.mainLayout);
        mainActivity.mainLayout2 = (LinearLayout) tabViewPager.findViewById(R.id.mainLayout2);

        ColorModel colorModel = mainActivity.globalVariable.getColorModel();
        mainActivity.tabLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, colorModel.pcolor));
        mainActivity.next.setBackgroundTintList(ContextCompat.getColorStateList(mainActivity, colorModel.scolor));
        // The ad-free flag is read from preferences into the global state before the branch below
        // tests it.
        mainActivity.globalVariable.addFreeDetails = mainActivity.sharedPreference.getAddetails(mainActivity.getApplicationContext());
        mainActivity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.playerView();
            }
        });
        if (mainActivity.globalVariable.addFreeDetails) {
            mainActivity.myAdView.setVisibility(View.GONE);
            // Only in the ad-free branch: the button gets wrap-content FrameLayout parameters
            // anchored bottom-right, with 30-pixel right and bottom margins, as setMargins takes
            // pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.setMargins(0, 0, 30, 30);
            mainActivity.next.setLayoutParams(params);
        } else {
            mainActivity.myAdView.setVisibility(View.VISIBLE);
            mainActivity.adRequest = new AdRequest.Builder().build();
            mainActivity.myAdView.loadAd(mainActivity.adRequest);
        }

        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        this.viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every page first gets this baseline: the add-playlist button, filter, timer text
                // and search layout are hidden, and search and the toolbar are shown. Each branch
                // below then overrides parts of it. For example, position 4 shows the add-playlist
                // button and hides search again.
                mainActivity.addplayslists.setVisibility(View.GONE);
                mainActivity.search.setVisibility(View.VISIBLE);
                mainActivity.filter.setVisibility(View.GONE);
                mainActivity.timerText.setVisibility(View.GONE);
                mainActivity.toolbar.setVisibility(View.VISIBLE);
                mainActivity.searchLay.setVisibility(View.GONE);

                if (position == 0) {
                    mainActivity.toolbar.setTitle("Tools"); //Tools

                    // The timer text appears only on the Tools page, and only while the global
                    // timer flag is set.
                    if (mainActivity.globalVariable.timer) {

                        mainActivity.timerText.setVisibility(View.VISIBLE);

                    }
                    // Position 0 does not set currentlyShowingList or currentTab, so the values
                    // from the previously selected page stay in place.
                    mainActivity.sort.setVisibility(View.GONE);
                    mainActivity.search.setVisibility(View.GONE);
                    mainActivity.gotoSong.setVisibility(View.GONE);
                    mainActivity.sviewSelecter.setVisibility(View.GONE);

                } else if (position == 1) {

                    mainActivity.sort.setVisibility(View.VISIBLE);
                    mainActivity.currentlyShowingList = GlobalClass.currentShowingView.allsongsView;
                    mainActivity.currentTab = GlobalClass.selectedTab.allSongsView;

                    mainActivity.gotoSong.setVisibility(View.VISIBLE);
                    mainActivity.toolbar.setTitle("");  //Songs
                    mainActivity.sviewSelecter.setVisibility(View.VISIBLE);

                    // Only this branch checks the songs fragment's list view for null; the branch
                    // may run before that fragment has built its view.
                    if (mainActivity.fragmentMenuCollections.normalListView != null) {

                        mainActivity.checkSelectedView(false);
                    }
                } else if (position == 2) {
                    mainActivity.sort.setVisibility(View.GONE);
                    mainActivity.currentlyShowingList = GlobalClass.currentShowingView.folder;
                    mainActivity.currentTab = GlobalClass.selectedTab.folderView;
                    mainActivity.gotoSong.setVisibility(View.GONE);
                    mainActivity.search.setVisibility(View.GONE);
                    mainActivity.filter.setVisibility(View.VISIBLE);
                    mainActivity.toolbar.setTitle("Folders");//Folder
                    mainActivity.sviewSelecter.setVisibility(View.GONE);
                    mainActivity.checkSelectedView(false);

                } else if (position == 3) {
                    mainActivity.sort.setVisibility(View.VISIBLE);
                    mainActivity.currentlyShowingList = GlobalClass.currentShowingView.favouriteSongsView;
                    mainActivity.gotoSong.setVisibility(View.VISIBLE);
                    mainActivity.currentTab = GlobalClass.selectedTab.favouriteSongsView;
                    mainActivity.toolbar.setTitle("Favourites"); //Favorites
                    mainActivity.sviewSelecter.setVisibility(View.GONE);
                    mainActivity.checkSelectedView(false);
                } else if (position == 4) {
                    mainActivity.sort.setVisibility(View.GONE);
                    mainActivity.currentlyShowingList = GlobalClass.currentShowingView.playList;
                    mainActivity.currentTab = GlobalClass.selectedTab.playlistView;
                    mainActivity.gotoSong.setVisibility(View.GONE);
                    mainActivity.addplayslists.setVisibility(View.VISIBLE);
                    mainActivity.search.setVisibility(View.GONE);
                    mainActivity.sviewSelecter.setVisibility(View.GONE);
                    mainActivity.toolbar.setTitle("Playlist"); //Playlist
                    mainActivity.checkSelectedView(false);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        // Posting defers binding the tabs until the tab bar's queued work runs after this method
        // returns. setupWithViewPager then takes its tab labels from getPageTitle.
        mainActivity.tabLayout.post(new Runnable() {
            @Override
            public void run() {

                mainActivity.tabLayout.setupWithViewPager(viewPager);
            }
        });


        // The page listener is registered above, so moving from the initial page 0 to page 1 runs
        // the position 1 branch of onPageSelected and sets up the songs controls.
        this.viewPager.setCurrentItem(1, true);


        return tabViewPager;
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            switch (i) {

                case 0:
                    // Each position returns a fragment held by the activity rather than a new one,
                    // so pages share state with the MainActivity fields used elsewhere, such as
                    // fragmentMenuCollections in onPageSelected.
                    return mainActivity.gridFrag;
                case 1:
                    return mainActivity.fragmentMenuCollections;
                case 2:
                    return mainActivity.fragmentFolder;
                case 3:
                    return mainActivity.fragmentFavourites;
                case 4:
                    return mainActivity.fragmentPlaylist;

            }


            // Reached only for positions outside 0 to 4.
            return null;
        }

        @Override
        public int getCount() {


            // The page count comes from the activity's int_items. Any position above 4 would get a
            // null fragment and a null title.
            return mainActivity.int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These are the tab labels. The toolbar title is set separately in onPageSelected:
            // position 1 is labelled "Songs" here but sets an empty toolbar title there.
            switch (position) {
                case 0:
                    return "Tools";
                case 1:
                    return "Songs";
                case 2:
                    return "Folders";
                case 3:
                    return "Favourites";
                case 4:
                    return "Playlist";
                default:
                    return null;
            }

        }
    }

}
