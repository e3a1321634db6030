// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter): no audio encoder is here, so
// "converting" copies the file unchanged beside itself under the target format's extension (1.amr
// gives 1.mp3) and reports that file to the callback. As with the real converter, load() must have
// run (once, at app start) before convert() succeeds.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {
    private static boolean loaded;

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
    }

    public static void load(Context context, ILoadCallback callback) {
        // Loading always succeeds here. The real converter's load reports onFailure on a device
        // its FFmpeg does not support.
        loaded = true;
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Every callback fires before convert() returns, on the calling thread. The real converter
     * reports later, when its FFmpeg run ends.
     */
    public void convert() {
        if (!loaded) {
            callback.onFailure(new IllegalStateException("converter not loaded"));
            return;
        }
        if (audioFile == null || !audioFile.canRead()) {
            callback.onFailure(new IOException("cannot read " + audioFile));
            return;
        }
        String name = audioFile.getName();
        int dot = name.lastIndexOf('.');
        File converted = new File(audioFile.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "." + format.getFormat());
        try {
            if (!converted.equals(audioFile)) {
                copy(audioFile, converted);
            }
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(converted);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
