// Stand-in for linphone's LinphoneUtils (org.linphone): the volume keys.
package org.linphone;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Stand-in for linphone's LinphoneUtils (the SIP library is not served here): the volume keys move
 * the call volume.
 */
public class LinphoneUtils {

    public static boolean onKeyVolumeAdjust(int keyCode) {
        LinphoneManager manager = LinphoneManager.getInstance();
        if (manager == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) manager.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Any key but volume up lowers the volume and returns true; linphone returns false for
        // keys that are not volume keys.
        int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
        return true;
    }
}
