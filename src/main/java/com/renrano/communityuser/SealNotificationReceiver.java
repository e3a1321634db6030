/*
 * Listens for RongCloud push events as a PushMessageReceiver: the third-party push state callback
 * only defers to the superclass, while the arrival and click callbacks read nothing from the
 * message and return false.
 */
package com.renrano.communityuser;

import android.content.Context;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class SealNotificationReceiver extends PushMessageReceiver{

  //第三方推送状态监听
  @Override
  public void onThirdPartyPushState(PushType type, String action, long resultCode) {
    super.onThirdPartyPushState(type, action, resultCode);
  }
  //接收RongCloud的推送通知
  @Override
  public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {


    // Returns false without reading the context, push type or message.
    return false;
  }

  //RongCloud推送通知被打开后响应
  @Override
  public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {




    return false;
  }
}
