/*
 * Stand-in for the Taobao agoo push SDK (com.taobao.agoo, not served): the app's push service
 * base. Started with the SDK's receive action, it hands the intent to onMessage. There is no push
 * connection; deliverMessage is the way in for a message (e.g. from a test): it hands it to the
 * app's <package>.TaobaoIntentService the way the SDK does, with the extras "id", "body" and
 * "message_source".
 */
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class TaobaoBaseIntentService extends IntentService {

    public static final String ACTION_RECEIVE = "org.agoo.android.intent.action.RECEIVE";

    public TaobaoBaseIntentService() {
        super("TaobaoIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    /**
     * Creates the app's TaobaoIntentService and calls its onMessage on the calling thread with
     * the message's intent. False when the app has no such service.
     */
    public static boolean deliverMessage(Context context, String messageId, String body, String source) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".TaobaoIntentService");
        intent.putExtra("id", messageId);
        intent.putExtra("body", body);
        intent.putExtra("message_source", source == null ? "accs" : source);
        try {
            Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
            TaobaoBaseIntentService service = (TaobaoBaseIntentService) serviceClass.newInstance();
            service.onMessage(context, intent);
            return true;
        } catch (ClassNotFoundException | ClassCastException | InstantiationException
                | IllegalAccessException e) {
            Log.e("TaobaoBaseIntentService", "no push service to deliver to", e);
            return false;
        }
    }
}
