/*
 * Shows an incoming intercom call screen: it lays out remote and local video surfaces, lets the
 * user answer, hang up, open the door and toggle the speaker, and passes each action to
 * VisualIntercomProxy. Call-state changes arrive through a TalkBackCallListener that is registered
 * in onResume and removed in onPause. A CallReleased state with no calls left finishes the screen.
 * A handler on the UI thread runs an auto hang-up timer (30 s unanswered, 90 s once answered) and
 * shows the door and unit names that are fetched asynchronously. When paused mid-call, it posts a
 * notification whose intent reopens this activity with the answered, opened and speaker state
 * restored through refreshUI.
 */
package com.talleno.cchenglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.talleno.talkback.net.Result;
import com.talleno.talkback.net.TalkBackRequestCallback;
import com.talleno.talkback.utils.NetUtils;
import com.talleno.talkback.visualintercom.TalkBackCallListener;
import com.talleno.talkback.visualintercom.VisualIntercomProxy;
import com.talleno.talkback.visualintercom.talkbackInterface.TalkbackCallStateBack;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class InCallActivity extends Activity implements View.OnClickListener {
	private static final String TAG = InCallActivity.class.getSimpleName();
	private final static int HANG_UP_INDEX = 0;
	private final static int HANG_UP_TRANSFER = 1;
	
	private RelativeLayout ll_back;
	private ImageView iv_speaker;
	private ImageView imgAudio;
	private ImageView iv_hang_up;
	private ImageView iv_jieting;
	private TextView txt_open;
	private TextView txt_speaker;
	private TextView tv_door_name;
	private TextView tv_door_unit_name;
	private LinearLayout ll_open_door;
	private SurfaceView mVideoView;
	private SurfaceView mCaptureView;
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	private LinphoneCoreListenerBase mListener;
	/**
	 * Static reference to the live screen, set in onCreate and onResume and cleared in onPause,
	 * onStop and onDestroy. Because setMargins reads it, setMargins does nothing while the
	 * activity is paused.
	 */
	private static InCallActivity instance;

	public volatile static boolean mStopCameraFlag = false;//关闭本地摄像头标志
	private volatile boolean mLoadTransferViewFlag = false;//加载转移view标志
	public volatile static boolean mGetAutoShotFlag = false;//主机呼叫请求抓拍标志

	LinphoneCall.State curState = null;
	private TalkBackCallListener mTalkBackListener;
	boolean mIsInCall = false ;
	private boolean isAnswered = false;
	private boolean isRoomOwner;
	private boolean isOpened = false;
	private boolean isHangup =false;
	/**
	 * Set from the "isReLoad" extra, which only note() sets to true. It marks a launch from the
	 * in-call notification rather than a fresh incoming call.
	 */
	private boolean isReLoad = false; 
	private boolean finishFlag = false;//finish标志位
	private boolean mIsAudioFlag = false;//语音标志
	/**
	 * Static, so the names fetched for one call are kept across activity instances until a
	 * callback overwrites them.
	 */
	private static String mCurCallDoorName;//呼叫门口机名称
	private static String mCurUnitName;
	/**
	 * Posted at 1 s and at 3 s after the user picks the audio option in showIsWifi. It passes
	 * false to setViedoCall each time, and onDestroy removes any pending runs.
	 */
	private Runnable updateCallRunable = new Runnable() {
		@Override
		public void run() {
			VisualIntercomProxy.setViedoCall(false);
		}
	};
	private boolean isSpeakerEnable = false;
	private final static int MSG_HANGUP = 1001;
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity. The network
	 * callbacks in onCreate reach the UI only by sending messages here.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANGUP:
				hangUp(HANG_UP_INDEX, null);
				break;
			case MSG_ANSWER:
				answer();
				break;
			// Both name callbacks send this message. The texts are filled only once both static
			// names are non-null, so in practice the later of the two replies updates both views.
			case MSG_SHOW_DOOR_INFO:
				Log.i("cgj", "InCallActivity MSG_SHOW_DOOR_INFO in");
				if (null != mCurCallDoorName && null != mCurUnitName) {
					Log.i("cgj", "InCallActivity MSG_SHOW_DOOR_INFO mCurUnitName:" + mCurUnitName +
							" mCurCallDoorName:" + mCurCallDoorName);
					tv_door_unit_name.setText(mCurUnitName);
					tv_door_name.setText(mCurCallDoorName);
				}
				break;			
			default:
				break;
			}
		};
	};
	public final static  int MSG_ANSWER = 1002;
	public static InCallActivity getInstance() {
		return instance;
	}
	public final static int MSG_SHOW_DOOR_INFO = 1003;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkback_layout_incall);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		finishFlag = false;
		mIsAudioFlag = false;
		mStopCameraFlag = false;
		isRoomOwner =false;
		ll_back = (RelativeLayout) findViewById(R.id.layout_back);
		tv_door_unit_name = (TextView)findViewById(R.id.tv_door_unit_name);
		tv_door_name = (TextView)findViewById(R.id.tv_door_name);
		iv_speaker = (ImageView) findViewById(R.id.speakerBut);
		imgAudio = (ImageView) findViewById(R.id.img_audio);
		iv_hang_up = (ImageView) findViewById(R.id.iv_hang_up);
		iv_jieting = (ImageView) findViewById(R.id.iv_jieting);
		txt_open = (TextView) findViewById(R.id.open_text);
		txt_speaker = (TextView) findViewById(R.id.speaker_text);

		ll_open_door = (LinearLayout) findViewById(R.id.opendoor_layout);

		ll_back.setOnClickListener(this);
		findViewById(R.id.txt_hang_up).setOnClickListener(this);
		findViewById(R.id.ll_iv_jieting_hangUp).setOnClickListener(this);

		iv_jieting.setOnClickListener(this);
		iv_hang_up.setOnClickListener(this);
		ll_open_door.setOnClickListener(this);
		findViewById(R.id.speaker_layout).setOnClickListener(this);
		iv_speaker.setOnClickListener(this);

		mVideoView = (SurfaceView) findViewById(R.id.videoSurface);
		mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);

		mVideoView.setVisibility(View.VISIBLE);

		mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fixZOrder(mVideoView, mCaptureView);
		VisualIntercomProxy.initTalkBackSurface(mVideoView, mCaptureView);

		mTalkBackListener = new TalkBackCallListener( new TalkbackCallStateBack() {
			
			// Receives every call-state change while the listener is registered between onResume
			// and onPause.
			@Override
			public void callState(LinphoneCall.State cs) {
				curState = cs;
				// With no calls left, only CallReleased matters. It marks the call hung up and
				// finishes the screen once, with finishFlag guarding against a second finish()
				// from hangUp. Every other state is ignored here.
				if(VisualIntercomProxy.getCallNb() == 0){
					if(cs == LinphoneCall.State.CallReleased){
						isHangup = true;
						mIsAudioFlag = false;
						mIsInCall = false;
						mStopCameraFlag = false;
						Log.i(TAG, "callState CallReleased finishFlag:" + finishFlag);
						if(!finishFlag){
							finishFlag = true;
							finish();
						}
					}
					return;
				}
				if(cs.equals(LinphoneCall.State.OutgoingInit)){
					mIsInCall = true;
				}
				if(cs.equals(LinphoneCall.State.StreamsRunning)){
					isAnswered = true;
				}
				// isAnswered was just set on the line above, so every StreamsRunning state
				// schedules an answer call on the proxy 200 ms later.
				if(cs.equals(LinphoneCall.State.StreamsRunning)&& isAnswered){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							VisualIntercomProxy.getInstance(InCallActivity.this);
							VisualIntercomProxy.VisalIntercomAnswer();
						}
					}, 200);
				}
				if (cs.equals(LinphoneCall.State.CallReleased) || cs.equals(LinphoneCall.State.CallEnd)){
					mIsInCall = false;
					mIsAudioFlag = false;
					mStopCameraFlag = false;
				}

			}
		});
		
		// Restores state passed by note() when the screen is reopened from the notification. On a
		// fresh launch, all four extras default to false.
		if (getIntent() != null) {
			isAnswered = getIntent().getBooleanExtra("isAnswered", false);
			isOpened = getIntent().getBooleanExtra("isOpened", false);
			isReLoad = getIntent().getBooleanExtra("isReLoad", false);
			isSpeakerEnable = getIntent().getBooleanExtra("isSpeakerEnable", false);
			refreshUI();
		}
		// Off Wi-Fi, a fresh call hides the remote video behind the audio image. An unanswered
		// call also opens the answer/audio/hang-up dialog instead of relying on the answer button.
		if(!NetUtils.isWifi(InCallActivity.this))
		{
			if(!isReLoad)
			{
			VisualIntercomProxy.setVideoEnable(true);
			mVideoView.setVisibility(View.GONE);
			imgAudio.setVisibility(View.VISIBLE);
			
			}
			if(!isAnswered)
			{
			showIsWifi();
			}
		}

		String unitCodeStr = VisualIntercomProxy.getDoorUnitCode();
		Log.i(TAG, "onCreate unitCodeStr:" + unitCodeStr);
		// The unit code is read from the proxy first and passed in. The reply is stored only when
		// the result reports success.
		VisualIntercomProxy.getCallUnitName(this, unitCodeStr, new TalkBackRequestCallback() {
			@Override
			public void onResult(Result result) {
				if (result.isSuccess()) {
					String unitNameStr = (String) result.getData();
					mCurUnitName = (String) result.getData();
					Log.i(TAG,"getCallUnitName unitNameStr:" + unitNameStr);
					
					if (mHandler != null)
						mHandler.sendEmptyMessage(MSG_SHOW_DOOR_INFO);
				}
			}
		});
		
		// Unlike the unit-name request, the door name is stored without checking for success, so a
		// failed reply can set it to whatever getData returns.
		VisualIntercomProxy.getCallDoorName(this, new TalkBackRequestCallback<String>() {
			@Override
			public void onResult(Result<String> result) {
				mCurCallDoorName = result.getData();
				Log.i(TAG,"getCallDoorName mCurCallDoorName:" + mCurCallDoorName);
				if (mHandler != null)
					mHandler.sendEmptyMessage(MSG_SHOW_DOOR_INFO);
			}
		});
		
		isHangup = false;
		// Unanswered calls are hung up after 30 000 ms. answer() replaces this message with a 90
		// 000 ms one.
		mHandler.sendEmptyMessageDelayed(MSG_HANGUP, 30 * 1000);
		
	}
	/**
	 * Not cancelable, so the call stays blocked until the user chooses video answer, audio answer
	 * or hang-up. Both video views are hidden until then.
	 */
	private void showIsWifi() {
		mVideoView.setVisibility(View.GONE);
		imgAudio.setVisibility(View.GONE);
		new AlertDialog.Builder(InCallActivity.this)
		.setCancelable(false)
		.setTitle(getResources().getString(R.string.talkback_tips_title))
		.setMessage(getResources().getString(R.string.talkback_tips_content))
		.setPositiveButton(getResources().getString(R.string.talkback_answer),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						mVideoView.setVisibility(View.VISIBLE);
						imgAudio.setVisibility(View.GONE);
						answer();
						
				}
				}).setNeutralButton(getResources().getString(R.string.talkback_to_audio),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						mVideoView.setVisibility(View.GONE);
						imgAudio.setVisibility(View.VISIBLE);
						// The audio choice answers the call like the video choice does, then marks
						// audio mode and queues updateCallRunable twice.
						answer();
						mIsAudioFlag = true;
						mHandler.postDelayed(updateCallRunable, 1000);
						mHandler.postDelayed(updateCallRunable, 3000);
				}
				}).setNegativeButton(getResources().getString(R.string.talkback_hangup),

						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								hangUp(HANG_UP_INDEX, null);
							}
						}).show();
	}
	/**
	 * Applies only the flags that are true. For example, isAnswered with video disabled swaps the
	 * video for the audio image and the answer button for hang-up. A false isOpened leaves the
	 * door button as laid out.
	 */
	private void refreshUI() {
		if (isAnswered) {
			findViewById(R.id.speaker_layout).setVisibility(View.VISIBLE);
			if (VisualIntercomProxy.getVideoEnable()) {
				iv_jieting.setVisibility(View.GONE);
				iv_hang_up.setVisibility(View.VISIBLE);
			}else{
				
				mVideoView.setVisibility(View.GONE);
				imgAudio.setVisibility(View.VISIBLE);
				iv_jieting.setVisibility(View.GONE);
				iv_hang_up.setVisibility(View.VISIBLE);
			}
					
		}
		if (isOpened) {
			((ImageView) findViewById(R.id.open_image))
					.setImageResource(R.drawable.call_btn_suoding_weixuanzhong);
			txt_open.setText(getResources().getString(
					R.string.talkback_dooropened));
		}
		if (isSpeakerEnable)
			iv_speaker
					.setImageResource(R.drawable.call_btn_yangshengqi);
		else
			iv_speaker
					.setImageResource(R.drawable.call_btn_yangshengqi_weixuanzhong);
	}
	// Remote video stays below, local capture preview is drawn on top of it
	private void fixZOrder(SurfaceView video, SurfaceView capture) {
			video.setZOrderOnTop(false);
			capture.setZOrderOnTop(true);
			capture.setZOrderMediaOverlay(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_hang_up || id == R.id.iv_hang_up) {
			hangUp(HANG_UP_INDEX, null);
		} else if (id == R.id.iv_jieting) {
			answer();
		} else if (id == R.id.opendoor_layout) {
			openDoor();
		} else if (id == R.id.speaker_layout || id == R.id.speakerBut) {
			// Reads the current speaker state from the proxy instead of the field, so the toggle
			// flips what the proxy reports even if the field is stale. The icon and text color
			// then follow the new value.
			isSpeakerEnable = VisualIntercomProxy.getVisalIntercomSpeakerEnable();
			isSpeakerEnable = !isSpeakerEnable;
			VisualIntercomProxy.setVisalIntercomSpeakerEnable(isSpeakerEnable);
			if(isSpeakerEnable)
			{
				iv_speaker.setImageResource(R.drawable.call_btn_yangshengqi);
				txt_speaker.setTextColor(Color.rgb(32, 191, 122));
			}else{
				iv_speaker.setImageResource(R.drawable.call_btn_yangshengqi_weixuanzhong);
				txt_speaker.setTextColor(Color.rgb(255, 255, 255));
			}
		}

	}
	/**
	 * Both arguments are ignored. isHangup makes repeat calls (button, timer, dialog, onResume)
	 * reach the proxy only once. finishFlag shares the single-finish rule with the CallReleased
	 * branch.
	 */
	private void hangUp(int type, String contact) {

		if(isHangup)
		{
			return;
		}
		isHangup = true;
		VisualIntercomProxy.VisalIntercomHangup();
		if(!finishFlag){
			finishFlag = true;
			finish();
		}
	}

	/**
	 * Can run from the answer button, the dialog or the MSG_ANSWER message. It swaps the answer
	 * button for hang-up, shows the speaker controls, answers through the proxy and then forces
	 * the mic and speaker settings.
	 */
	private void answer() {
		Log.e("jxwn", "answer isAnswered = " + isAnswered);
		isAnswered = true;
		// isRoomOwner is reset to false in onCreate and never set elsewhere in the shown code, so
		// the 10 dp left margin is the branch taken here.
		if (isRoomOwner && mLoadTransferViewFlag) {
			setMargins(ll_open_door, 20, 0, 25, 0);
		} else {
			setMargins(ll_open_door, 10, 0, 25, 0);
		}
		findViewById(R.id.iv_jieting).setVisibility(View.GONE);
		findViewById(R.id.iv_hang_up).setVisibility(View.VISIBLE);
		findViewById(R.id.speaker_layout).setVisibility(View.VISIBLE);
		iv_speaker.setImageResource(R.drawable.call_btn_yangshengqi);
		txt_speaker.setTextColor(Color.rgb(32, 192, 122));

		VisualIntercomProxy.VisalIntercomAnswer();
		toggleMicro();
		toggleSpeaker();

		// Restarts the auto hang-up timer at 3 * 30 * 1000 = 90 000 ms from the moment of
		// answering.
		if (mHandler.hasMessages(MSG_HANGUP)) {
			mHandler.removeMessages(MSG_HANGUP);
		}
		mHandler.sendEmptyMessageDelayed(MSG_HANGUP, 3 * 30 * 1000);
	}
	/**
	 * Takes values in dp and converts them to pixels with rounding. For example, at density 2.0, l
	 * = 20 becomes (int)(20 * 2 + 0.5) = 40. The margins are applied only when the view's layout
	 * params support margins.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (getInstance() == null) {
			return;
		}
		DisplayMetrics metrics = getInstance().getResources().getDisplayMetrics();
		float d = metrics.density;
		// Zero is skipped, but converting it would give 0 anyway.
		if (l != 0) {
			l = (int) (l * d + 0.5f);
		}
		if (t != 0) {
			t = (int) (t * d + 0.5f);
		}
		if (r != 0) {
			r = (int) (r * d + 0.5f);
		}
		if (b != 0) {
			b = (int) (b * d + 0.5f);
		}
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
			v.requestLayout();
		}

	}

	/**
	 * Always passes false to the proxy's mic-enable setter, whatever the current state.
	 */
	private void toggleMicro() {
		VisualIntercomProxy.setVisalIntercomMicEnable(false);

	}
	/**
	 * Always passes true to the proxy's speaker-enable setter, so answering turns the speaker on.
	 */
	private void toggleSpeaker() {
		VisualIntercomProxy.setVisalIntercomSpeakerEnable(true);
	}

	/**
	 * Updates the door button before the proxy call, and does not wait for a result.
	 */
	private void openDoor() {
		isOpened = true;
		((ImageView) findViewById(R.id.open_image))
				.setImageResource(R.drawable.call_btn_suoding_weixuanzhong);
		txt_open.setText(getResources().getString(R.string.talkback_dooropened));
		txt_open.setTextColor(Color.rgb(32, 191, 122));
		VisualIntercomProxy.VisalIntercomOpenDoor();
		
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume in");
		instance = this;
		// Without the Linphone manager, the listener and surface setup are skipped, and only
		// super.onResume is called.
		if (LinphoneManager.getInstance() == null) {
			Log.e(TAG, "onResume instance is null");
			super.onResume();
			return;
		}
		// Resuming when the proxy reports that streams are not running, and the call is not
		// already hung up, ends the call. This can finish the activity during the resume.
		if (!VisualIntercomProxy.getStreamsRunningFlag() && !isHangup) {
			hangUp(HANG_UP_INDEX, null);
		}
		mTalkBackListener.addListener();
		refreshUI();
		VisualIntercomProxy.setTalkBackSurfaceEnable(true);
		super.onResume();
		Log.i(TAG, "onResume out");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "InCallActivity onPause in");
		// Unregisters from call-state updates and releases the video surfaces while hidden.
		// onResume adds both back.
		mTalkBackListener.removeListener();
		
		VisualIntercomProxy.setTalkBackSurfaceEnable(false);
		
		// Only a call that is still live gets the reopen notification.
		if (!isHangup)
			note();
		instance = null;
		Log.i(TAG, "InCallActivity onPause out");
		super.onPause();
	}

	@Override
	public void onStop() {
		// Stopping cancels the auto hang-up, so a call left in the background is not timed out by
		// this handler.
		if (mHandler.hasMessages(MSG_HANGUP)) {
			mHandler.removeMessages(MSG_HANGUP);
		}
		instance = null;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		VisualIntercomProxy.setTalkBackSurfaceRelease();
		if (mHandler.hasMessages(MSG_HANGUP)) {
			mHandler.removeMessages(MSG_HANGUP);
		}
		mHandler.removeCallbacks(updateCallRunable);
		// After this, the network callbacks in onCreate see null and skip their door-info
		// messages.
		mHandler = null;
		
		mGetAutoShotFlag = false;
		instance = null;
		super.onDestroy();
	}

	/**
	 * Request code and notification id are both 100000. FLAG_UPDATE_CURRENT replaces the extras on
	 * the existing PendingIntent, so tapping the notification always reopens with the latest
	 * answered, opened and speaker state and isReLoad true.
	 */
	private void note() {
		Intent notificationIntent = new Intent(this, InCallActivity.class);
		notificationIntent.putExtra("isAnswered", isAnswered);
		notificationIntent.putExtra("isOpened", isOpened);
		notificationIntent.putExtra("isReLoad", true);
		notificationIntent.putExtra("isSpeakerEnable", isSpeakerEnable);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent notifyIntent = PendingIntent.getActivity(this, 100000,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String OneKey_tokneshu = getResources().getString(
				R.string.talkback_nt_talking);

		Notification.Builder builder = new Notification.Builder(this)
				.setContentIntent(notifyIntent)
				.setContentText(OneKey_tokneshu)
				.setContentTitle(OneKey_tokneshu)
				.setSmallIcon(R.drawable.ic_oe_app)
				.setWhen(System.currentTimeMillis());
		Notification notification = builder.getNotification();
		// Assignment replaces any default flags with FLAG_AUTO_CANCEL only, so the notification is
		// removed when tapped. Sound and vibration are cleared explicitly.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = null;
		notification.vibrate = null;
		manager.notify(100000, notification);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys are handed to LinphoneUtils and its return value is used. All other keys
		// get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return LinphoneUtils.onKeyVolumeAdjust(keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}

}
