/*
 * Shows a recorded dub in a looping VideoView, then offers a share panel for downloading it or
 * sending it to WhatsApp, Instagram, Facebook or any app that accepts a video. The fragment reads
 * and writes fields on its host DubsmashRecordActivity: it reads the video path and writes the
 * saved, counted and share-panel flags that the activity's back handling uses. The done button
 * pauses playback and swaps the play and done controls for the share panel. The first download or
 * share in the activity adds one to the stored dub count and saves it through the preference
 * helper.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.io.File;

public class DubsmashSaveFragment extends android.app.Fragment {
    /**
     * Assigned in onCreateView, and every click listener and onResume reads it, so nothing may use
     * it before the view is created.
     */
    DubsmashRecordActivity activity;
    Button downloads;
    VideoView videoView;
    ImageButton playBtn, doneBtn;
    LinearLayout shareLayout;
    TextView titleText;
    /**
     * Both arrays hold five entries in the same order, so one index gives an icon and its label.
     */
    public Integer[] iconsArr = {R.drawable.downloads,
            R.drawable.whatsapp, R.drawable.instagram,
            R.drawable.facebook, R.drawable.share_more};
    public String[] settingItems = {"Download", "Whatsapp", "Instagram", "Facebook", "More"};
    ImageView WhatsappBtn, facebookBtn, InstagramBtn, MoreBtn;
    LinearLayout bgLay;

    /**
     * Returns a new instance with no arguments bundle.
     */
    public static Fragment newInstance() {
        return new DubsmashSaveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (DubsmashRecordActivity) getActivity();
        shareLayout = (LinearLayout) rootView.findViewById(R.id.shareLayout);
        bgLay = (LinearLayout) rootView.findViewById(R.id.bgLay);
        downloads = (Button) rootView.findViewById(R.id.downloads);
        videoView = (VideoView) rootView.findViewById(R.id.video);
        playBtn = (ImageButton) rootView.findViewById(R.id.play_btn);
        doneBtn = (ImageButton) rootView.findViewById(R.id.finish_btn);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        WhatsappBtn = (ImageView) rootView.findViewById(R.id.whatsapp);
        facebookBtn = (ImageView) rootView.findViewById(R.id.facebook);
        InstagramBtn = (ImageView) rootView.findViewById(R.id.instagram);
        MoreBtn = (ImageView) rootView.findViewById(R.id.more);

        // The share panel and title stay hidden until the done button is tapped, which reverses
        // these two calls.
        shareLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Add count
                activity.Saved = true;
                // DoneClicked is set inside setDubsCount. So only the first download or share
                // in this activity bumps the count, and every other button uses the same check.
                if (!activity.DoneClicked) {
                    setDubsCount();
                }
                Toast.makeText(activity, "Succesfully Stored in SD card", Toast.LENGTH_SHORT).show();
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.DoneClicked) {
                    setDubsCount();
                }
                // The Facebook share runs through the activity, which owns the ShareDialog and
                // receives its result.
                activity.shareToFacebook();
            }
        });

        WhatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.DoneClicked) {
                    setDubsCount();
                }
                /*share to whatsapp*/
                String fileToSend = activity.videoOutputPath;
                Uri imageUri = Uri.fromFile(new File(fileToSend));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // setPackage limits the send to this single app package, so only that app can
                // handle the intent.
                shareIntent.setPackage("com.whatsapp");
                startActivity(Intent.createChooser(shareIntent, "Share Video File"));
            }
        });

        InstagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.DoneClicked) {
                    setDubsCount();
                }
                /*share to Instagram*/
                String fileToSend = activity.videoOutputPath;
                Uri imageUri = Uri.fromFile(new File(fileToSend));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(shareIntent, "Share Video File"));
            }
        });
        MoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.DoneClicked) {
                    setDubsCount();
                }
                /*share to any app*/
                String fileToSend = activity.videoOutputPath;
                Uri imageUri = Uri.fromFile(new File(fileToSend));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share Video File"));
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    // The icon always shows what the next tap will do: play while paused, pause
                    // while playing.
                    playBtn.setImageResource(R.drawable.play_white_96x96);
                    videoView.pause();
                } else {
                    playBtn.setImageResource(R.drawable.pause_white_96x96);
                    videoView.start();

                }
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is paused before the share panel opens, and the icon is reset so it
                // matches the paused state.
                if (videoView.isPlaying()) {
                    playBtn.setImageResource(R.drawable.play_white_96x96);
                    videoView.pause();

                }
                // Tells the activity that the next back press should close this panel rather than
                // leave the save screen.
                activity.shareEnaBLED = true;
                titleText.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);
                doneBtn.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
            }
        });

        // The path is read once, when the view is created, so it has to be set before this
        // fragment is committed.
        videoView.setVideoPath(activity.videoOutputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    videoView.requestFocus();
                    // Starts playback as soon as the video is prepared, without waiting for the
                    // play button.
                    videoView.start();

                } catch (Exception e) {
                    // Any exception from starting playback is printed to standard output, and the
                    // screen stays as it was.
                    System.out.printf("Error playing video %s\n", e);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Loop playback
                videoView.start();
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The background is rebuilt from the application's shared bitmap on every resume, so a
        // changed background appears when the screen returns.
        Bitmap bmpBackground = activity.globalVariable.getBackground();
        BitmapDrawable objBitmapDrawable = new BitmapDrawable(getResources(), bmpBackground);
        bgLay.setBackgroundDrawable(objBitmapDrawable);
    }


    public void setDubsCount() {
        // The flag is set before the count is updated, so a second tap never adds again, even if
        // the update below throws.
        activity.DoneClicked = true;
        MFavoritePreference mFavPref = new MFavoritePreference();
        // Reads, adds one and writes back to the shared store, then saves the whole store: a count
        // of 4 is stored as 5.
        int dccount = activity.globalVariable.proStore.getDubs_count();
        dccount = dccount + 1;
        activity.globalVariable.proStore.setDubs_count(dccount);
        mFavPref.setProDetails(activity, activity.globalVariable.proStore);
    }


}
