// Stand-in for the phone's cameras (a Robolectric shadow): an opened camera whose preview runs hands
// its armed one-shot preview callback a plain frame (NV21, of the preview size the app set).
package phone;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

    /** The cameras the app holds open. */
    private static final List<Camera> OPEN = new ArrayList<>();

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback oneShot;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        OPEN.add(camera);
        return camera;
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        // Only stores the callback. android.hardware.Camera calls it with the next preview frame
        // by itself; here it fires only when frames() runs.
        oneShot = callback;
    }

    @Implementation
    protected void release() {
        super.release();
        OPEN.remove(camera);
    }

    /** Whether a camera's preview runs. */
    static boolean previewing() {
        for (Camera camera : OPEN) {
            if (((PhoneCamera) Shadow.extract(camera)).isPreviewing()) {
                return true;
            }
        }
        return false;
    }

    /** The next frame of each running preview, to its armed callback; false when none is armed. */
    static boolean frames() {
        boolean any = false;
        for (Camera camera : new ArrayList<>(OPEN)) {
            PhoneCamera shadow = Shadow.extract(camera);
            Camera.PreviewCallback callback = shadow.oneShot;
            if (callback != null && shadow.isPreviewing()) {
                shadow.oneShot = null;
                Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128); // mid grey
                callback.onPreviewFrame(frame, camera);
                any = true;
            }
        }
        return any;
    }

    @Resetter
    public static void reset() {
        OPEN.clear();
    }
}
