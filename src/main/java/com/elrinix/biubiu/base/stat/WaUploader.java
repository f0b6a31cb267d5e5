/*
 * Connects this app to the WA statistics SDK by extending its WaApp base and supplying the file
 * I/O, upload encoding, device and network details and HTTP transport it asks for. A single eager
 * instance is held in instance and reached through getInstance. onInit configures the SDK in a
 * fixed order: category configs, then settings load and quota, aggregate keys, the item listener
 * that supplies global values, a settings save, an optional log tester and the access-point
 * provider. statCount is shared with WaLogTester, which increments it under a lock on this class.
 */
package com.elrinix.biubiu.base.stat;

import android.os.Build;
import android.support.annotation.Nullable;

import com.alibaba.wireless.security.open.SecException;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.util.ReferrerPrefs;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.device.DeviceCodes;
import com.elrinix.common.util.device.DeviceInfo;
import com.elrinix.common.util.device.DisplayUtil;
import com.elrinix.common.util.device.StorageUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.time.DateUtil;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.elrinix.xlib.log.Logger;
import com.uc.base.wa.WaEntry;
import com.uc.base.wa.component.WaStatService;
import com.uc.base.wa.config.WaSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WaUploader extends com.uc.base.wa.app.WaApp {

    /**
     * Counts the stat events seen by WaLogTester.onStat. It is incremented only there, under a
     * lock on WaUploader.class.
     */
    static long statCount = 0;
    // singleton
    private static WaUploader instance = new WaUploader();

    private WaUploader() {
    }

    public static WaUploader getInstance() {
        return instance;
    }

    /**
     * Returns its input as is, and decryptCache below does the same, so the two stay inverse of
     * each other.
     */
    @Override
    public final byte[] encryptCache(byte[] bytes) {
        return bytes;
    }

    @Override
    public final byte[] decryptCache(byte[] bytes) {
        return bytes;
    }

    /**
     * Writes the whole array to file and replaces any earlier contents, since the stream is not
     * opened in append mode. The stream is closed in finally on every path.
     */
    @Override
    public final boolean writeFile(byte[] bytes, File file) {
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(file);
            fo.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            // only a file that could not be opened counts as a failed write
            if (fo == null) {
                bytes = null;
            }
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes != null;
    }

    /**
     * Allocates a buffer of file.length() bytes, cast to int, and fills it with one read call,
     * then closes the stream in finally. If length() is 0, as for a missing file, the result is an
     * empty array rather than null.
     */
    @Override
    public final byte[] readFile(File file) {
        FileInputStream fileInputStream = null;
        byte[] bytes = null;
        try {
            bytes = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Encodes the upload payload through WsgEncodeManager with the External type. If that throws
     * SecException, the original bytes are returned unchanged.
     */
    @Override
    public final byte[] encodeForUpload(byte[] bytes) {
        byte[] encodeBytes = bytes;
        try {
            encodeBytes = WsgEncodeManager.getInstance().encodeBytes(bytes, WsgEncodeManager.Type.External);
        } catch (SecException e) {
            e.printStackTrace();
        }
        return encodeBytes;
    }

    /**
     * Names the encoding that encodeForUpload applies.
     */
    @Override
    public final String getEncodeType() {
        return "wsg";
    }

    @Override
    public final boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected();
    }

    @Override
    public final boolean isWifiConnected() {
        return NetworkUtil.isWifiConnected();
    }

    @Override
    public final String getDataDir() {
        return AppGlobals.getContext().getFilesDir().getPath();
    }

    @Override
    public final String getUtdid() {
        return UtdidHelper.getUtdid(AppGlobals.getContext());
    }

    /**
     * Returns the single upload endpoint from ApiUrls.statsCollectUrl, building a new array on
     * each call.
     */
    @Override
    public final String[] getUploadUrls() {
        return new String[]{ApiUrls.statsCollectUrl};
    }

    /**
     * Builds a new map on each call with device, network, build and channel fields under short
     * keys. Values are read from the helpers at call time, so network entries such as nt, isp and
     * nw reflect the state when the headers are built.
     */
    @Override
    public final HashMap<String, String> getHeadParams() {
        HashMap<String, String> head = new HashMap<>();
        head.put("utdid", UtdidHelper.getUtdid(AppGlobals.getContext()));
        head.put("androidid", DeviceInfo.getAndroidId());
        head.put("lang", "english");
        head.put("na", DeviceCodes.getNaCode(AppGlobals.getContext()));
        head.put("isp", NetworkUtil.getIsp());
        head.put("fr", "android");
        head.put("pf", "320");
        head.put("bi", BuildInfo.getBusinessId());
        head.put("ss", DisplayUtil.getScreenWidth() + "x" + DisplayUtil.getScreenHeight());
        head.put("cp", DeviceCodes.getCpCode(AppGlobals.getContext()));
        head.put("nt", String.valueOf(NetworkUtil.getNetworkType()));
        head.put("ei", DeviceInfo.getDeviceId());
        head.put("si", DeviceInfo.getSubscriberId());
        // Encodes the model name as UTF-8. urlEncode returns null only for an unsupported charset,
        // and every Java runtime must support UTF-8.
        head.put("mi", urlEncode(Build.MODEL, "UTF-8"));
        head.put("nw", NetworkUtil.getAccessPoint());
        // The channel comes from the saved referrer, with the build channel passed as the second
        // argument, and is then formatted as a parameter. A null result is stored as an empty
        // string.
        String ch = ReferrerPrefs.getReferrer(AppGlobals.getContext(), BuildInfo
                .getChannel());
        ch = URLUtil.formatParam(ch);
        head.put("ch", ch == null ? "" : ch);

        // AppGlobals.counter becomes its decimal string through concatenation.
        head.put("newuser", AppGlobals.counter + "");
        return head;
    }

    /**
     * Posts the already encoded bytes to urlStr and reports size, status code, body and any
     * exception in an UploadResult. A null response returns null rather than a result object. Any
     * exception is caught and stored in error, and the other fields keep whatever was set before
     * it.
     */
    @Override
    public final UploadResult upload(String urlStr, byte[] bytes) {
        UploadResult resultBean = new UploadResult();
        InputStream in = null;
        HttpResponse response = null;
        ByteArrayOutputStream outStream = null;
        try {
            final HttpParams httpParameters = new BasicHttpParams();

            // Waits up to 30 000 ms to connect and up to 60 000 ms between reads of the response.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);

            DefaultHttpClient httpClient =
                    new DefaultHttpClient(httpParameters);
            // Sends the request through whatever proxy the default ProxySelector picks for the
            // URI, so system proxy settings apply.
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                    httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            HttpPost httpPost = new HttpPost();
            httpPost.setURI(new URI(urlStr));
            httpPost.setEntity(new ByteArrayEntity(bytes));
            response = httpClient.execute(httpPost);
            if (response == null) {
                Logger.error("wa_sdk", "response == null", new Throwable());
                return null;
            }
            // length records the size of the request payload, not of the response.
            resultBean.length = bytes.length;
            StatusLine status = response.getStatusLine();
            resultBean.statusCode = status.getStatusCode();
            // The body is read only on 200; other status codes leave body unset.
            if (resultBean.statusCode == HttpStatus.SC_OK) {
                outStream = new ByteArrayOutputStream();
                in = response.getEntity().getContent();
                // Copies the entity in 1024-byte chunks until read returns -1. A 2500-byte body
                // takes reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) >= 0) {
                    outStream.write(buffer, 0, len);
                }
                resultBean.body = outStream.toByteArray();
            }
        } catch (Exception e) {
            // This one handler covers URI syntax errors, connection failures and timeouts. Each
            // exception is logged both to the server log and to the local log.
            resultBean.error = e;
            RocketsServerLog.info("wa_sdk", "", e);
            Logger.error("wa_sdk", "", e);
            e.toString();
        } finally {
            // Closing a ByteArrayOutputStream leaves its data intact, so outStream can still be
            // read after this block.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Logger.error("wa_sdk", "", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error("wa_sdk", "", e);
                }
            }
        }

        // outStream is non-null only when the status was 200, so the response body is logged just
        // for successful uploads.
        if (outStream != null) {
            Logger.debug("WaImplup result", outStream.toString());
        }
        return resultBean;
    }

    @Override
    public final Class<? extends WaStatService> getStatServiceClass() {
        return null;
    }

    /**
     * Runs the configuration steps in sequence. Category configs and the item listener are set up
     * before WaSetting.save, and the tester and access-point provider are set last.
     */
    @Override
    public final void onInit() {
        Logger.debug("WaImpl>upload onInit", "");

        // The app id string goes to uploadForCategory before any category config is set.
        WaEntry.uploadForCategory("YOUR_WA_APP_ID");

        // 设置全局参数的key
        String keys[] = new String[3];
        // ver, sver and entry are the aggregation keys, and getData in the listener registered
        // below resolves each of them.
        keys[0] = "ver";

        keys[1] = "sver";
        keys[2] = "entry";

        // tm is the only filter key. Its value from getData is the formatted current time, so it
        // changes each second.
        String[] filterKeys = {"tm"};

        String[] extraKeys = new String[0];

        //Set the config of waentry packet
        com.uc.base.wa.config.ConfigManager pvConfigManager = new com.uc.base.wa.config.ConfigManager();
        // corepv is tied to the forced category and may carry ap and apn as optional body keys,
        // the same keys given strategy 2 in the body map below.
        pvConfigManager.relatedCategory = "forced";
        pvConfigManager.optionalBodyKeys = Arrays.asList(new String[]{"ap", "apn"});
        pvConfigManager.appName = "corepv";
        WaEntry.setCategoryConfig("corepv", pvConfigManager);

        com.uc.base.wa.config.ConfigManager appConfigManager = new com.uc.base.wa.config.ConfigManager();
        appConfigManager.relatedCategory = "cbusi";
        appConfigManager.appName = "app";
        WaEntry.setCategoryConfig("app", appConfigManager);

        // status gets only an app name, with no related category and no optional keys.
        com.uc.base.wa.config.ConfigManager statusConfigManager = new com.uc.base.wa.config.ConfigManager();
        statusConfigManager.appName = "status";
        WaEntry.setCategoryConfig("status", statusConfigManager);

        // Settings are loaded and the quota initialised before the aggregation config and listener
        // registration, and saved again after them.
        WaSetting.load();

        WaSetting.initQuota();

        // AggTmCfg.END is passed as the time setting for aggregation, and extraKeys is empty.
        WaEntry.setAggregateConfig(

                keys,

                filterKeys,

                WaEntry.AggTmCfg.END,

                extraKeys
        );

        //设置上报时的应用数据
        WaEntry.registerItemListener(new WaEntry.DefaultWaItem() {

            @Override
            public final String getData(String key) {
                // Returns null for any key other than ver, sver, tm and entry. ver is a fixed
                // string and sver is the build's version name. tm is formatted as yyyy-MM-dd
                // HH:mm:ss, and entry comes from AppGlobals.
                String data = null;
                if ("ver".equals(key)) {
                    data = "1.14.0.39";
                } else if ("sver".equals(key)) {
                    data = BuildInfo.getVersionName();
                } else if ("tm".equals(key)) {
                    data = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
                } else if ("entry".equals(key)) {
                    data = AppGlobals.getEntry();
                }
                return data;
            }

            @Override
            public final void initHeadOperationsStrategy(HashMap<String, Integer> map) {
                map.put("utdid", 1);
                map.put("ver", 1);
                map.put("sver", 1);
                map.put("entry", 1);
            }

            @Override
            public final void initBodyOperationsStrategy(HashMap<String, Integer> map) {
                map.put("tm", 1);
                map.put("ap", 2);
                map.put("apn", 2);
            }

        });

        WaSetting.save();

        // The tester is enabled only when data/WaTest.ini under the external files directory
        // already exists and is readable. When it is missing, only its parent directories are
        // created, so the tester stays off until the file is placed there.
        String path = StorageUtil.getExternalFilesDirPath() + "/data/WaTest.ini";
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            file.getParentFile().mkdirs();
        }
        // With the tester set, every upload result is written to a file and every stat event is
        // logged by WaLogTester.
        if (file.exists() && file.canRead()) {
            WaEntry.setTester(new WaLogTester());
        }
        // 设置当前AP
        WaEntry.setUploadingStateProvider(new WaApProvider());
    }

    /**
     * Returns str URL-encoded in charsetName, or logs the error and returns null when the charset
     * is not supported.
     */
    private static @Nullable
    String urlEncode(String str, String charsetName) {
        try {
            return URLEncoder.encode(str, charsetName);
        } catch (UnsupportedEncodingException e) {
            Logger.debug("DeviceParamsHelper", e.getMessage());
        }
        return null;
    }

}
