/*
 * Starts the app the way a device would, but in this JVM. main passes the music folder and
 * screenshot path as system properties, then runs start through JUnitCore so that it runs under
 * RobolectricTestRunner with this class's Config. start points FolderMediaProvider at the folder,
 * or at songs written by sampleFolder. It then mounts storage, binds StandInBillingService,
 * launches MainActivity and drains the main looper. Last, it prints the visible view tree through
 * print and texts and draws the decor view into a PNG.
 */
package com.syvilin.aikamusiq;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;
import com.android.vending.billing.StandInBillingService;
import com.syvilin.aikamusiq.controller.homemodule.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host runs it here: under Robolectric, with the app's manifest and
 * GlobalClass, the media library served by the stand-in provider over a folder, and MainActivity
 * launched. Prints what the screen shows and writes a screenshot.
 * <p>
 * {@code mvn -q -o test-compile exec:java -Dexec.mainClass=com.syvilin.aikamusiq.AppStart
 * -Dexec.classpathScope=test [-Dexec.args="MUSIC_FOLDER [SCREENSHOT.png]"]}
 * <p>
 * Without a folder, a few sample songs are written to a fresh one. The screenshot goes to
 * target/screenshot.png unless named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // With this false, Robolectric instruments the Android jars itself instead of using its
        // preinstrumented ones. It is set before runClasses so the runner sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The test method takes no arguments, so the folder travels as a property. An empty value
        // means no folder was named, and start then writes sample songs.
        System.setProperty("aikamusiq.music", args.length > 0 ? new File(args[0]).getAbsolutePath() : "");
        // The path is resolved against the working directory at launch, so a relative name such as
        // target/screenshot.png lands under the directory the command ran in.
        System.setProperty("aikamusiq.screenshot",
                new File(args.length > 1 ? args[1] : "target/screenshot.png").getAbsolutePath());
        // runClasses does not throw on a failing test. Failures come back in the Result, so their
        // traces are printed here.
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String named = System.getProperty("aikamusiq.music", "");
        // An empty property selects sampleFolder, which writes into Robolectric's external
        // storage.
        File music = named.isEmpty() ? sampleFolder() : new File(named);
        System.out.println("Music folder: " + music);
        // The provider is registered under MediaStore.AUTHORITY and given its folder before
        // MainActivity is built, so the activity's first media query already reaches the folder.
        FolderMediaProvider provider = Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        provider.setFolder(music);
        // a device's storage is mounted; Robolectric's starts out removed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // bindService only records here: hand over the billing stand-in as the bound service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StandInBillingService.class),
                Robolectric.buildService(StandInBillingService.class).create().get().onBind(null));

        // setup runs the whole launch sequence: create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five rounds of idle plus a 100 ms sleep give work that other threads post back to the
        // main looper time to arrive and run, about half a second in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        print(screen, "  ");

        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("aikamusiq.screenshot", "target/screenshot.png"));
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Writes four songs under external storage in Music/Rock and Music/Pop. "Ann Arbor" and album
     * "Alpha" each appear twice, so the artist and album views get groups with more than one song.
     * Existing files with the same names are overwritten.
     */
    private static File sampleFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        SampleMusic.song(new File(music, "Rock"), "blue_sky.wav", "Blue Sky", "Ann Arbor", "Alpha", 3);
        SampleMusic.song(new File(music, "Rock"), "angel.wav", "Angel", "Bob Bell", "Beta", 2);
        SampleMusic.song(new File(music, "Pop"), "crush.wav", "Crush", "Ann Arbor", "Alpha", 4);
        SampleMusic.song(new File(music, "Pop"), "dawn.wav", "Dawn", "Cy Crane", "Gamma", 5);
        return music;
    }

    /**
     * The texts on screen, one line each; a list row's texts share a line.
     */
    private static void print(View view, String indent) {
        // getGlobalVisibleRect returns false when no part of the view is on screen. Such a view is
        // skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A child of an AdapterView is a list row. Its texts are collected by texts and printed on
        // one line after "| ".
        if (view.getParent() instanceof AdapterView) {
            StringBuilder row = new StringBuilder();
            texts(view, row);
            if (row.length() > 0) {
                System.out.println(indent + "| " + row.toString().trim());
            }
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so they print their text here, and any
            // children they have are not visited.
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(indent + text);
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed down unchanged, so every line printed under the root gets
                // the same "  " prefix.
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Collects the texts under a row. Each text is followed by three spaces, and print trims the
     * trailing ones. Only visibility is checked here, not the on-screen area.
     */
    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(((TextView) view).getText()).append("   ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
