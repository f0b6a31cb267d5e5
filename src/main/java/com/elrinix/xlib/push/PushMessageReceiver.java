/*
 * Handles broadcasts that carry a PushMessageBean in the "push_msg" extra, choosing what to do
 * from the action. The push action shows a notification and dispatches event 4. A notification
 * click opens the in-app router activity for the message url, marks the message with agoo status
 * 8, reports it and dispatches event 2. A dismissal marks status 9, reports it and dispatches
 * event 3. A full-screen add is only logged. Broadcasts without a message are ignored, and the
 * click, cancel and add branches also require a non-empty messageId.
 */
package com.elrinix.xlib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.xlib.log.Logger;
import com.taobao.accs.utl.ALog;

import org.android.agoo.common.MsgDO;
import org.android.agoo.control.AgooFactory;
import org.android.agoo.control.NotifManager;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessageBean msg = (PushMessageBean) intent.getSerializableExtra("push_msg");
        if (msg == null) {
            Logger.error("push_shell", "onReceive push message is null.");
            return;
        }

        String action = intent.getAction();
        String messageId = msg.messageId;

        Logger.debug("push_shell", "action:" + action);
        Logger.debug("push_shell", "onReceive:" + msg.toString());

        // This branch has no messageId check, so a message without an id is still shown and
        // dispatched.
        if ("com.elrinix.biubiu.push".equals(action)) {
            PushNotifier.show(context, msg);
            PushManager.getInstance().dispatchEvent(4, msg);
        }

        if ("notification_clicked".equals(action) && !TextUtils.isEmpty(messageId)) {

            Logger.debug("push_shell", "PUSH_NOTIFICATION_CLICKED");

            // Implicit activity intent limited to this app's package; it carries the bean again as
            // an extra and takes the message url as its data.
            Intent i = new Intent("com.elrinix.biubiu.intent.action.INVOKE");
            String routerUrl = msg.url;
            i.putExtra("push_msg", msg);
            try {
                // Uri.parse throws on a null url and the exception is caught, leaving the intent
                // without data; the parser's empty default url gives an empty Uri.
                Uri uri = Uri.parse(routerUrl);
                i.setData(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage(context.getPackageName());
            try {
                // If no activity matches, the failure is logged and click handling goes on to the
                // status update.
                context.startActivity(i);
            } catch (Exception e) {
                Logger.error("push_shell", e.getMessage());
            }
            Logger.debug("push_shell", "TaobaoRegister clickMessage routerUrl: " + routerUrl);

            {
                NotifManager controller = new NotifManager();
                MsgDO messageInfo = null;
                try {
                    if (ALog.isPrintLog(ALog.Level.I)) {
                        ALog.i("TaobaoRegister", "clickMessage", "msgid", messageId,
                                "extData", null);
                    }
                    if (TextUtils.isEmpty(messageId)) {
                        ALog.d("TaobaoRegister", "messageId == null");
                    } else {
                        controller.init(context);

                        // The MsgDO carries the same status code as updateMsgStatus, so the report
                        // sent in finally matches the local update; clicks use 8 and dismissals
                        // use 9.
                        messageInfo = new MsgDO();
                        messageInfo.messageId = messageId;
                        messageInfo.extData = null;

                        messageInfo.messageSource = "accs";
                        messageInfo.msgStatus = "8";
                        AgooFactory agooFactory = new AgooFactory();
                        agooFactory.init(context, controller, null);

                        agooFactory.updateMsgStatus(messageId, "8");
                    }

                } catch (Throwable tx) {
                    // Any failure in init, the status update or logging is logged and does not
                    // stop the dispatch below.
                    ALog.e("TaobaoRegister", "clickMessage" + ",error=" + tx);
                } finally {
                    // messageInfo is set only after controller.init(context) returns, so this step is
                    // skipped if that call threw.
                    if (messageInfo != null) {
                        NotifManager.report(messageInfo);
                    }
                }
            }

            // Event 2 is dispatched even when the activity launch or the status update failed.
            PushManager.getInstance().dispatchEvent(2, msg);
        }

        if ("notification_cancelled".equals(action) && !TextUtils.isEmpty(messageId)) {

            Logger.error("push_shell", "PUSH_NOTIFICATION_CANCELLED");

            NotifManager controller = new NotifManager();
            MsgDO messageInfo = null;
            try {
                if (ALog.isPrintLog(ALog.Level.I)) {
                    ALog.i("TaobaoRegister", "dismissMessage", "msgid", messageId,
                            "extData", null);
                }
                if (TextUtils.isEmpty(messageId)) {
                    ALog.d("TaobaoRegister", "messageId == null");
                } else {
                    controller.init(context);
                    messageInfo = new MsgDO();
                    messageInfo.messageId = messageId;
                    messageInfo.extData = null;
                    messageInfo.messageSource = "accs";
                    // Status 9 marks a dismissal, both in the report and in the local update
                    // below.
                    messageInfo.msgStatus = "9";
                    AgooFactory agooFactory = new AgooFactory();
                    agooFactory.init(context, controller, null);
                    agooFactory.updateMsgStatus(messageId, "9");
                }

            } catch (Throwable tx) {
                ALog.e("TaobaoRegister", "clickMessage" + ",error=" + tx);
            } finally {
                if (messageInfo != null) {
                    // Reported only if the MsgDO was built, which happens only after
                    // controller.init returned.
                    NotifManager.report(messageInfo);
                }
            }

            // Event 3 goes out whether or not the status update succeeded.
            PushManager.getInstance().dispatchEvent(3, msg);
        }


        // This action comes from the full-screen intent that PushNotifier sets on API 21 and
        // above, and here it is only logged.
        if ("notification_add".equals(action) && !TextUtils.isEmpty(messageId)) {
            Logger.error("push_shell", "PUSH_NOTIFICATION_ADD");
        }
    }

}
