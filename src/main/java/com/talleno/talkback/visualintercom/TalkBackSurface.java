/*
 * A GL2JNIView with no added behavior; its two constructors let it be built in code or inflated
 * from a layout.
 */
package com.talleno.talkback.visualintercom;

import android.content.Context;
import android.util.AttributeSet;

import org.linphone.mediastream.video.display.GL2JNIView;

public class TalkBackSurface extends GL2JNIView {

	public TalkBackSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TalkBackSurface(Context context) {
		super(context);
	}

}
