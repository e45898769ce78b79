/*
 * Hosts the record-then-share flow for a single dub video, swapping the shared container between a
 * camera fragment and a save/share fragment. The activity holds the state both screens use: the
 * output video path, whether the video was kept, whether the dub count was already bumped, and
 * which screen or panel is showing. The back button walks this flow in reverse, and an AdMob
 * banner with a bottom margin appears only on the save screen for users who are not ad-free.
 * Facebook video sharing goes through the SDK's ShareDialog, whose results come back via
 * onActivityResult and the callback manager.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class DubsmashRecordActivity extends FragmentActivity {

    FrameLayout mainlayout;
    CameraFragment cameraFragment;
    /**
     * Stays -1 until getDataFromIntent runs, which sets it to 0 when the launching intent has no
     * "songPosition" extra.
     */
    int songPosition = -1;
    public GlobalClass globalVariable;
    /**
     * The share methods, the save fragment and deleteVideoFile all build a File from this path,
     * and new File(null) throws NullPointerException, so it has to hold a path before the save
     * screen is shown.
     */
    String videoOutputPath;
    /**
     * Both flags are written by DubsmashSaveFragment: Saved stops the back button from deleting
     * the video, and DoneClicked keeps the dub count from going up more than once.
     */
    boolean Saved = false, DoneClicked = false;
    /**
     * viewMoved is true while the save fragment is showing; shareEnaBLED is true while its share
     * panel is open.
     */
    public boolean viewMoved = false, shareEnaBLED = false;
    boolean firstTime = true;
    DubsmashSaveFragment dubsmashSaveFragment;
    AdView myAdView;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        globalVariable = (GlobalClass) getApplicationContext();
        myAdView = (AdView) findViewById(R.id.adView);
        mainlayout = (FrameLayout) findViewById(R.id.container);

        //  Fragments
        dubsmashSaveFragment = new DubsmashSaveFragment();
        cameraFragment = new CameraFragment();
        // Must run before setUpVideoRecordFragment, so the camera fragment's arguments carry the
        // position from the intent.
        getDataFromIntent();

        setUpVideoRecordFragment();

        // The SDK is initialised before the CallbackManager and ShareDialog are created from it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, callback);
    }

    CallbackManager callbackManager;
    ShareDialog shareDialog;
    Uri videoFileUri;
    public void shareToFacebook() {
        videoFileUri = Uri.parse(videoOutputPath);
        // Uri.fromFile yields a file: URI for the local video; keeping it in a field lets
        // onActivityResult rebuild the same share content later.
        videoFileUri = Uri.fromFile(new File(videoOutputPath));
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();

        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    public void onResume() {
        super.onResume();

        MFavoritePreference mFavPref = new MFavoritePreference();
        // Re-reads the ad-free flag on every resume, so a change made on another screen takes
        // effect when the user comes back.
        globalVariable.addFreeDetails = mFavPref.getAddetails(getApplicationContext());
        if (myAdView != null) {
            if (globalVariable.addFreeDetails) {
                removeMargin();
            } else if (!globalVariable.addFreeDetails) {
                // Only the save screen shows the banner; the camera screen gets the full-size
                // container.
                if (viewMoved) {
                    myAdView.setVisibility(View.VISIBLE);
                    adRequest = new AdRequest.Builder().build();
                    myAdView.loadAd(adRequest);
                } else {
                    removeMargin();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result for request code 1 does not reopen the share dialog; other non-OK
        // results still reach the callback manager, which reports the cancel or error.
        if (resultCode != RESULT_OK && requestCode == 1) {
            return;
        }
        if (requestCode == 1) {
            // Rebuilds the content from the URI stored by the most recent shareToFacebook call.
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();
            ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();

            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    private FacebookCallback<com.facebook.share.Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.v("ContentValues", "Sharing cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.v("ContentValues", error.getMessage());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.v("ContentValues", "Successfully posted");
        }
    };

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            songPosition = intent.getIntExtra("songPosition", 0);

        }
    }

    private void setUpVideoRecordFragment() {
        // Reset first so onResume and onBackPressed treat the activity as being on the camera
        // screen again.
        viewMoved = false;
        Bundle args = new Bundle();
        args.putInt("songPosition", songPosition);
        cameraFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.container, cameraFragment).commit();
        removeMargin();
    }

    public void moveToSaveFragment() {
        viewMoved = true;
        getFragmentManager().beginTransaction().replace(R.id.container, dubsmashSaveFragment).commit();
        // An ad-free user keeps the camera screen's layout, with the banner hidden.
        if (!globalVariable.addFreeDetails) makeMargin();
    }

    public void removeMargin() {
        // GONE rather than INVISIBLE, so the banner takes no space while the container fills its
        // parent with zero margins.
        myAdView.setVisibility(View.GONE);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, 0);
        mainlayout.setLayoutParams(param);
    }

    public void makeMargin() {
        myAdView.setVisibility(View.VISIBLE);
        adRequest = new AdRequest.Builder().build();
        myAdView.loadAd(adRequest);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Bottom margin leaves room for the ad banner
        int margin_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics());
        param.setMargins(0, 0, 0, margin_bottom);
        mainlayout.setLayoutParams(param);

    }

    @Override
    public void onBackPressed() {
        // Back works in three stages: close the share panel, then leave the save screen for the
        // camera, then leave the activity.
        if (viewMoved) {
            if (shareEnaBLED) {
                dubsmashSaveFragment.shareLayout.setVisibility(View.GONE);
                dubsmashSaveFragment.playBtn.setVisibility(View.VISIBLE);
                dubsmashSaveFragment.doneBtn.setVisibility(View.VISIBLE);
                dubsmashSaveFragment.titleText.setVisibility(View.GONE);
                shareEnaBLED = false;
            } else {
                if (!Saved) {
                    // A recording that was never downloaded is removed before the user records
                    // again.
                    deleteVideoFile();
                }
                setUpVideoRecordFragment();
                removeMargin();
            }

        } else {
            // Background playback is paused only when the media service is running, before the
            // activity finishes.
            if (globalVariable.isServiceRunning(MediaService.class.getName(), this)) {
                globalVariable.pauseControl(getApplicationContext());

            }
            super.onBackPressed();
        }
    }

    public void deleteVideoFile() {
        File file = new File(videoOutputPath);
        // The result of delete() is ignored, so a failed delete leaves the file in place without
        // any error.
        if (file.exists()) {
            file.delete();
        }
    }

}
