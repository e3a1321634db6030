// Stand-in for the phone's JPEG encoder of camera frames (a Robolectric shadow of YuvImage, whose
// native encoder Robolectric leaves out): an NV21 frame is compressed to a JPEG, as on a phone.
package phone;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class PhoneYuvImage {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // Only NV21 is encoded here, and any other format returns false. Android's YuvImage also
        // encodes YUY2.
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] yuv = image.getYuvData();
        // Each row is read as exactly w bytes, so the strides the YuvImage was built with are
        // ignored, unlike Android's encoder, which honours them.
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // NV21: the luma plane, then V and U interleaved for each 2 x 2 block
                int luma = yuv[y * w + x] & 0xff;
                int chroma = w * h + y / 2 * w + (x & ~1);
                int v = (yuv[chroma] & 0xff) - 128;
                int u = (yuv[chroma + 1] & 0xff) - 128;
                argb[y * w + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Bitmap part = Bitmap.createBitmap(frame, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }
}
