/*
 * Runnable that brings up push messaging. It picks the app key for the environment mode stored on
 * PushManager, configures and initializes the ACCS client, and then registers with GCM and the
 * agoo service. Once agoo registration succeeds, the callback binds agoo and commits a tracking
 * event with the device id. Failures of init or registration are logged without stopping the later
 * steps, and any other Throwable ends the run with only a stack trace. It writes the shared
 * PushManager statics appKey and appSecret before anything reads them.
 */
package com.elrinix.xlib.push;

import android.content.Context;
import android.util.Log;

import anet.channel.b_2;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.utl.ALog;
import com.taobao.accs.utl.UTMini;
import com.taobao.accs.utl.UtilityImpl;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

import org.android.agoo.gcm.GcmRegister;

public final class AccsStartTask implements Runnable {
    final Context context;
    final PushManager manager;

    public AccsStartTask(PushManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // 运行环境
            manager.envMode = 0;
            // Mode 2 selects the test key and the test hosts below, and any other value selects
            // the regular ones; the same mode also goes to setAppkey, setEnvironment and
            // setConfigEnv.
            if (manager.envMode == 2) {
                PushManager.appKey = "YOUR_TEST_APP_KEY";
                PushManager.appSecret = null;
            } else {
                PushManager.appKey = "YOUR_APP_KEY";
                PushManager.appSecret = null;
            }
            // acs初始化
            ACCSManager.setAppkey(this.context, PushManager.appKey, manager.envMode);
            ACCSClient.setEnvironment(this.context, manager.envMode);
            ACCSClient.setEnvironment(context, manager.envMode);
            ALog.isUseTlog = false;
            anet.channel.util.ALog.a();
            b_2.b();

            AccsClientConfig.Builder builder;
            if (manager.envMode == 2) {
                // The two builders differ only in hosts and public-key indexes. Both use the tag
                // "default", which is the same tag passed to TaobaoRegister.register, and both
                // keep the connection alive with the channel enabled.
                builder = new AccsClientConfig.Builder().setAppKey(PushManager.appKey).setConfigEnv(manager.envMode)
                        .setTag("default").setAppSecret(PushManager.appSecret).setKeepAlive(true).setDisableChannel(
                                false).setInappHost("msgacs.waptest.taobao.com").setInappPubKey(0)
                        .setChannelHost("acs.waptest.taobao.com").setChannelPubKey(0);
            } else {
                builder = new AccsClientConfig.Builder().setAppKey(PushManager.appKey).setConfigEnv(manager.envMode)
                        .setTag("default").setAppSecret(PushManager.appSecret).setKeepAlive(true).setDisableChannel(
                                false).setInappHost("usa-openacs.m.taobao.com").setInappPubKey(11)
                        .setChannelHost("usa-openjmacs.m.taobao.com").setChannelPubKey(11);
            }

            // A failed init is only logged, and registration below still runs.
            try {
                ACCSClient.init(context, builder.build());
            } catch (AccsException e) {
                Log.e("push_shell", e.getMessage());
                e.printStackTrace();
            }

            // agoo注册
            try {
                // GCM registration runs before agoo registration; an AccsException thrown by
                // either skips the rest of this block but leaves the outer try running normally.
                GcmRegister.register(context, "YOUR_GCM_SENDER_ID", "YOUR_GCM_APP_ID");

                // Binding and the 66001 report are done only from inside this callback's onSuccess,
                // never directly here.
                TaobaoRegister.register(context, "default",
                        PushManager.appKey, PushManager.appSecret, PushManager.ttid,
                        new IRegister() {
                            @Override
                            public void onSuccess() {
                                Context ctx = context;
                                // The tracking event below is committed as soon as bindAgoo
                                // returns, whatever the bind result turns out to be.
                                TaobaoRegister.bindAgoo(ctx, new ICallback() {
                                    public void onSuccess() {
                                        Log.e("push_shell", "TaobaoRegister bindAgoo onSuccess");
                                    }

                                    public void onFailure(String error, String errInfo) {
                                        Log.e("push_shell", "TaobaoRegister bindAgoo onFailure:" + error + ", errMsg:" + errInfo);
                                    }
                                });
                                //上报打点
                                UTMini.getInstance().commitEvent(66001, "bindAgoo", UtilityImpl.getDeviceId(ctx));
                            }

                            @Override
                            public void onFailure(String errorCode, String errorDesc) {
                                Log.e("push_shell", "TaobaoRegister onFailure errCode:"
                                        + errorCode + ", errDesc:" + errorDesc);
                            }
                        });
            } catch (AccsException e) {
                Log.e("push_shell", e.getMessage());
                e.printStackTrace();
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }
}
