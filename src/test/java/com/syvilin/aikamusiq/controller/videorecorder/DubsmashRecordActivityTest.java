/*
 * Robolectric tests drive the dub recording screen through its buttons and check the camera
 * switch, the flash, song playback, video encoding to a file, the save screen and its share
 * intent. setUp puts three songs backed by empty cache files into the application's shared song
 * list and registers a back and a front camera with the camera shadow. It then resets
 * CameraGLView's static camera id and flash, and opens the activity on the third song. Every tap
 * is followed by idling the main looper, so that posted work has run before anything is asserted.
 * The tests read state straight from GlobalClass and from the activity's and CameraGLView's
 * fields.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DubsmashRecordActivityTest {
    GlobalClass g;
    DubsmashRecordActivity activity;

    @Before
    public void setUp() throws IOException {
        // The application object is shared by the whole test, so the songs added below are what
        // the activity's song position indexes into.
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        // The third title holds a slash, a colon and a question mark; the first test expects it
        // shown unchanged in the title view.
        String[] titles = {"a", "b", "AC/DC: Live?"};
        for (int i = 0; i < titles.length; i++) {
            FavoriteStore s = new FavoriteStore();
            s.setTitle(titles[i]);
            s.setAlbum("X");
            // Ids 10 to 12 differ from list positions 0 to 2, so the tests can tell a position
            // from an id: the intent below passes position 2.
            s.setId(10 + i);
            // createNewFile makes an empty file, so each path points at something that exists;
            // files come out as 0.mp3, 1.mp3 and 2.mp3.
            File file = new File(g.getCacheDir(), i + ".mp3");
            file.createNewFile();
            s.setPath(file.getPath());
            g.ALL_SONGS.add(s);
        }
        // Camera 0 faces back and camera 1 faces front, with sensor orientations 90 and 270, so
        // both facings can be found and opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // CAMERA_ID and FLASH are written through the class and set here before every test, so a
        // camera switch or a flash tap in one test does not leak into the next.
        CameraGLView.CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
        CameraGLView.FLASH = false;
        Intent intent = new Intent(g, DubsmashRecordActivity.class).putExtra("songPosition", 2);
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views can be found and clicked at once.
        activity = Robolectric.buildActivity(DubsmashRecordActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Runs every task due now on the main looper without moving its clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void recordsAVideoOverTheSongAndKeepsIt() throws Exception {
        assertEquals("AC/DC: Live?", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // the flash button is there for the back camera only
        assertEquals(View.GONE, activity.findViewById(R.id.flash_button).getVisibility());
        // Starting from the front camera, one tap on the switch must select the back camera and
        // reveal the flash button.
        click(R.id.switch_camera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraGLView.CAMERA_ID);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_button).getVisibility());
        click(R.id.flash_button);
        assertTrue(CameraGLView.FLASH);

        // The play button must start MediaService and make the shared queue the very ALL_SONGS
        // list (assertSame, not a copy), with the song number set to the screen's position, 2.
        click(R.id.btnPlay);
        assertEquals(MediaService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertSame(g.ALL_SONGS, g.PLAY_SONGS_LIST);
        assertEquals(2, g.SONG_NUMBER);

        CameraGLView view = activity.findViewById(R.id.cameraView);
        // Width times height times 3/2 is the size of one YUV 4:2:0 frame; for 640x480 that is
        // 460800 bytes. The registered encoder copies each input buffer to its output, so every
        // fed frame produces output of the same size.
        int frameSize = view.getVideoWidth() * view.getVideoHeight() * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        // mCamera is private, so it is read by reflection to reach the camera shadow that delivers
        // preview frames.
        Field field = CameraGLView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(view));
        click(R.id.record_button);
        // Ten empty frames go to the preview callback, with 20 ms of real time between them.
        for (int i = 0; i < 10; i++) {
            camera.invokePreviewCallback(new byte[frameSize]);
            Thread.sleep(20);
        }
        // The second tap on the record button ends the recording and must take the screen to the
        // save view, which viewMoved reports.
        click(R.id.record_button);

        assertTrue(activity.viewMoved);
        File file = new File(activity.videoOutputPath);
        // The recording is written under AikaMusiq/Dubsmash in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AikaMusiq/Dubsmash"), file.getParentFile());
        // The file may still be empty right after the stop tap, so this waits up to 50 times 100
        // ms, five seconds, for bytes to appear.
        for (int i = 0; i < 50 && file.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(file.length() > 0);

        // Finish, then downloads, keeps the clip and counts it in proStore, so the dub count
        // becomes 1.
        click(R.id.finish_btn);
        click(R.id.downloads);
        assertEquals(1, g.proStore.getDubs_count());
        // Two back presses leave the save view; unlike a discarded clip, the kept file must still
        // exist afterwards.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertFalse(activity.viewMoved);
        assertTrue(file.exists());
    }

    /** A microphone another app holds: the recorder never initializes. */
    @Implements(AudioRecord.class)
    public static class ShadowBusyAudioRecord {
        /**
         * Only getState is replaced, and it reports STATE_UNINITIALIZED whatever the recorder was
         * created with.
         */
        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    /**
     * The busy-microphone shadow applies to this test alone; the other tests use the default
     * AudioRecord shadow.
     */
    @Test
    @Config(shadows = ShadowBusyAudioRecord.class)
    public void aRecordingThatCannotStartLeavesTheCameraIdle() throws Exception {
        click(R.id.record_button);
        // The fragment's timer is private and read by reflection; null means no timing began after
        // the failed start.
        Field timer = CameraFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(activity.cameraFragment));
        // the next tap tries again instead of saving a recording that never began
        click(R.id.record_button);
        // No save view and no output path show that the second tap did not end a recording.
        assertFalse(activity.viewMoved);
        assertNull(activity.videoOutputPath);
    }

    @Test
    public void theSaveScreenShowsNoAdToAnAdFreeUser() {
        // The ad-free flag is stored in preferences before the save view is built, so the view
        // sees it when it decides whether to show adView.
        new MFavoritePreference().setAddetails(g, true);
        // moveToSaveFragment is called directly, skipping the recording steps.
        activity.moveToSaveFragment();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void saveScreenResumesWhereItPausedAndSharesAFileUri() throws IOException {
        // An empty file in the cache dir is set as the output path, so the save view has a clip to
        // load without any recording.
        File clip = new File(g.getCacheDir(), "clip.mp4");
        clip.createNewFile();
        activity.videoOutputPath = clip.getPath();
        activity.moveToSaveFragment();
        idle();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals(clip.getPath(), video.getVideoPath());
        // The first tap starts playback and the second pauses it.
        click(R.id.play_btn);
        click(R.id.play_btn);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // resume() would reopen the clip from its start
        click(R.id.play_btn);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Finish shows the share layout; the "more" button starts a chooser whose wrapped send
        // intent must carry the clip as a file Uri.
        click(R.id.finish_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareLayout).getVisibility());
        click(R.id.more);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Backing out of a clip that was never saved to downloads must delete it, whereas the
        // first test's saved clip survives.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertFalse(activity.viewMoved);
        assertFalse(clip.exists());
    }
}
