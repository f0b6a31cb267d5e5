/*
 * Turns the message delivered to onMessage into an INVOKE activity intent that carries the parsed
 * message and its URL. The intent is limited to this app's package, then started, and the activity
 * then finishes itself on every path.
 */
package com.elrinix.biubiu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.push.PushMessageBean;
import com.elrinix.xlib.push.PushMessageParser;
import com.taobao.agoo.BaseNotifyClickActivity;

/**
 * 处理第三方通道的通知点击，把推送消息转交给应用内的跳转入口
 */
public class ThirdNotifyClickedActivity extends BaseNotifyClickActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("push_shell", "ThirdNotifyClickedActivity onCreate");
    }

    @Override
    public final void onMessage(Intent intent) {
        // Parse may return null for a body it cannot read; this screen then just closes.
        String body = intent.getStringExtra("body");
        PushMessageBean msgBean =
                PushMessageParser.parse(intent.getStringExtra("id"), body, intent.getStringExtra("message_source"));
        if (msgBean == null) {
            Logger.error("push_shell", "ThirdNotifyClickedActivity onMessage: unparsable body");
            finish();
            return;
        }
        Logger.debug("push_shell", "ThirdNotifyClickedActivity onMessage:" + msgBean.toString());
        Intent push = new Intent("com.elrinix.biubiu.intent.action.INVOKE");
        String url = msgBean.url;
        push.putExtra("push_msg", msgBean);
        // A bad or null url only leaves the intent without data; the parsed message still travels
        // as the push_msg extra.
        try {
            push.setData(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        push.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Setting the package keeps the INVOKE action from resolving to another app.
        push.setPackage(getPackageName());
        // A failed launch is only logged, and the activity still finishes below.
        try {
            startActivity(push);
        } catch (Exception e) {
            Logger.error("push_shell", e.getMessage());
        }
        finish();
    }
}
