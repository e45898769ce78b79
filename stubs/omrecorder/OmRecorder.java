/*
 * Stand-in for the omrecorder library, which can't be had here: a small replacement with only
 * what the app calls. It records 16-bit PCM from android.media.AudioRecord into a WAV file.
 */
package omrecorder;

import java.io.File;

public final class OmRecorder {

    private OmRecorder() {
    }

    /** A recorder that writes what the transport pulls into file as WAV. */
    public static Recorder wav(PullTransport transport, File file) {
        return new Recorder(transport, file);
    }
}
