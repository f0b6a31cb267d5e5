/*
 * Process-wide configuration holder reached through getInstance(). The caller fills its public
 * fields: application, appKey, extra parameters, the sign listener, the network strategy, the
 * action listener and the enabled flag. Code elsewhere reads them back from the single instance;
 * NetworkUtils and PrefsUtils, for example, read application. post() moves work onto the looper of
 * the static Handler, and UploadClient uses it to deliver service events. DefaultNetworkStrategy
 * answers the network check through NetworkUtils, so application must be set before it is asked.
 */
package com.lanreza.rainbow;

import android.app.Application;
import android.os.Handler;

import com.lanreza.rainbow.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class RainbowManager
{
    /**
     * Read by NetworkUtils and PrefsUtils; while it is null their calls fall back to false or to
     * the default value.
     */
    public Application application = null;

    /**
     * app key
     */
    public String appKey;

    /**
     * 额外参数
     */
    public Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * 签名生成监听器
     */
    public OnUploadRequestSignGenerateListener signListener;

    /**
     * 网络检测策略
     */
    public IUploadDetectNetworkStrategy networkStrategy;

    /**
     * 上传回调监听器
     */
    public OnUploadActionListener actionListener;

    /**
     * 全局状态
     */
    public boolean enabled;

    private static RainbowManager instance;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * every post() runs there.
     */
    private static Handler handler = new Handler();

    public static RainbowManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RainbowManager.class)
            {
                if (instance == null)
                {
                    instance = new RainbowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runnables run one at a time, in the order they are posted, on the handler's looper thread.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 请求签名生成器
     */
    public interface OnUploadRequestSignGenerateListener
    {
        /**
         * 生成签名
         *
         * @param headers 请求头
         * @param reqData 请求的参数
         * @return 请求的签名
         */
        Map<String, String> onGenerate(Map<String, String> headers, Map<String, String> reqData);
    }

    public interface IUploadDetectNetworkStrategy{
        boolean isAvailable();
    }

    /**
     * Ignores the stored manager when answering and reports whatever
     * NetworkUtils.isNetworkAvailable() returns.
     */
    public static final class DefaultNetworkStrategy implements IUploadDetectNetworkStrategy {
        final RainbowManager manager;

        public DefaultNetworkStrategy(RainbowManager manager) {
            this.manager = manager;
        }

        @Override
        public final boolean isAvailable() {
            return NetworkUtils.isNetworkAvailable();
        }
    }
}
