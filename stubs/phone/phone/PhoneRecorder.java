// Stand-in for the phone's microphone (a Robolectric shadow of MediaRecorder): a recording from the
// microphone leaves a file of its length in its output format (AMR-NB) when it stops, and the
// media player reads a sound file's length from the file, as a phone's does.
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** Bytes of an AMR-NB frame's speech by its frame type (0-7 the modes, 8 silence); 15 none. */
    private static final int[] AMR_FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0};
    private static final int FRAME_MS = 20;

    private long started;

    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        long frames = (SystemClock.elapsedRealtime() - started) / FRAME_MS;
        if (frames == 0) {
            // as on a phone, stopping before any sound came in fails
            throw new RuntimeException("stop failed: nothing was recorded");
        }
        // Only a microphone recording in AMR-NB to an output path leaves a file here; a phone's
        // MediaRecorder also writes the sound for other sources and formats, and to a file
        // descriptor.
        if (getAudioSource() != MediaRecorder.AudioSource.MIC || getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB
                || getOutputPath() == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(AMR_HEADER);
            byte[] frame = new byte[1 + AMR_FRAME_BYTES[7]];
            frame[0] = 7 << 3 | 4; // 12.2 kbit/s, good quality; the speech bits silent
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed: " + e.getMessage(), e);
        }
    }

    /** The player's length of a sound file (AMR-NB, read frame by frame); null for other sources. */
    static ShadowMediaPlayer.MediaInfo soundLength(DataSource source) {
        try {
            Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            File file = new File(String.valueOf(path.get(source)));
            if (!file.isFile()) {
                return null;
            }
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] header = new byte[AMR_HEADER.length];
                in.readFully(header);
                // Only AMR-NB files get a length here; a phone's player reads the length of other
                // formats too.
                if (!Arrays.equals(header, AMR_HEADER)) {
                    return null;
                }
                int frames = 0;
                for (int b; (b = in.read()) >= 0 && AMR_FRAME_BYTES[b >> 3 & 15] >= 0; frames++) {
                    in.skipBytes(AMR_FRAME_BYTES[b >> 3 & 15]);
                }
                return new ShadowMediaPlayer.MediaInfo(frames * FRAME_MS, 0);
            }
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }
}
