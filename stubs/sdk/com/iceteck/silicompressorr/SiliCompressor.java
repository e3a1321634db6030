// Stand-in for SiliCompressor (com.iceteck.silicompressorr): no video encoder is here, so "compressing"
// copies the video unchanged into the destination directory as a new .mp4 file and returns its path.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Writes the video at videoFilePath into destinationDir (made if missing) and returns the new
     * file's path. The size and bitrate asked for are not applied: the content is copied as it is.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
                                int bitrate) throws IOException {
        File dir = new File(destinationDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + destinationDir);
        }
        File out = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        InputStream in = new FileInputStream(videoFilePath);
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out.getAbsolutePath();
    }
}
