/*
 * Receives push messages. The intent's id, body and source are parsed into a PushMessageBean,
 * which is dispatched to PushManager as event 1. A message that is not null and not expired is
 * then rebroadcast inside this package to PushMessageReceiver.
 */
package com.elrinix.biubiu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrinix.xlib.push.PushManager;
import com.elrinix.xlib.push.PushMessageBean;
import com.elrinix.xlib.push.PushMessageParser;
import com.elrinix.xlib.push.PushMessageReceiver;
import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {

    @Override
    final protected void onMessage(Context context, Intent intent) {
        String messageBody = intent.getStringExtra("body");
        String messageId = intent.getStringExtra("id");
        String messageSource = intent.getStringExtra("message_source");

        // The raw fields are logged at error level for every message.
        Log.e("push_shell", "onMessage messageId:[" + messageId + "]");
        Log.e("push_shell", "onMessage messageSource:[" + messageSource + "]");
        Log.e("push_shell", "onMessage message:[" + messageBody + "]");

        // parse push body to message object
        String mid = intent.getStringExtra("id");
        String pushMessage = intent.getStringExtra("body");
        String from = intent.getStringExtra("message_source");
        PushMessageBean msg = PushMessageParser.parse(mid, pushMessage, from);

        // The dispatch happens even when parsing returned null; only the broadcast below requires
        // a message.
        PushManager.getInstance().dispatchEvent(1, msg);

        // broadcast message for component who care
        if (msg != null) {
            new StringBuilder("onMessage:").append(msg.toString());
            // do not handle the message who is expired.
            if (msg.expires != 0 && msg.expires < msg.timestamp) {
                return;
            }
            try {
                Intent broadcast = new Intent(context, PushMessageReceiver.class);
                broadcast.setAction("com.elrinix.biubiu.push");
                broadcast.putExtra("push_msg", msg);
                // setPackage limits delivery to this app, and the flag lets the broadcast reach
                // the app even while it is in the stopped state.
                broadcast.setPackage(context.getPackageName());
                broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(broadcast);
            } catch (Exception e) {
                Log.e("push_shell", "broadcast exception: " + e.getMessage());
            }
        }
    }
}
