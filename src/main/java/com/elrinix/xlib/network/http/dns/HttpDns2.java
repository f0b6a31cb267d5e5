/*
 * Resolves host names through a remote HTTP DNS service and caches the answers per domain.
 * Instances are kept one per app id, and the first getOrCreate builds their own OkHttpClient.
 * resolve serves unexpired cached IPs or else calls queryRemote. queryRemote posts a JSON host
 * list and caches every host in the reply, best IP first, with an expiry based on its TTL. It then
 * returns the entry for the requested domain. All cache access happens under the cache lock taken
 * in resolve.
 */
package com.elrinix.xlib.network.http.dns;

import android.os.SystemClock;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpDns2 {

    private static final Map<String, String> presetHosts;

    static {
        presetHosts = new HashMap<String, String>();
        // No fixed IP addresses are dialled: the preset resolver addresses are left out, so a
        // failed system lookup of the resolver host fails as it is.
    }

    public enum Env {
        TEST,
        INDIAN,
        LA4
    }

    /**
     * Instances keyed by app id; guarded by synchronizing on this map.
     */
    private static Map<String, HttpDns2> instances = new HashMap<String, HttpDns2>();

    private OkHttpClient client;

    //cache
    public final class CacheEntry {

        /**
         * IPs in preference order, with the best one first when the service names it.
         */
        List<String> ips;

        /**
         * Absolute time from System.currentTimeMillis; once it is reached, resolve treats the
         * entry as expired.
         */
        long expireTime;//millisecond

        public CacheEntry(List<String> ips, long expireTime) {
            this.ips = ips;
            this.expireTime = expireTime;
        }

    }

    private Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    private String appId;

    private Env env;

    private HttpDns2(String appId, Env env) {
        this.appId = appId;
        this.env = env;
    }

    /**
     * Later calls with the same app id return the first instance unchanged, so an Env passed
     * afterwards is ignored.
     */
    private static HttpDns2 getOrCreate(String appId, Env e) {
        synchronized (instances) {
            HttpDns2 instance = instances.get(appId);
            if (null == instance) {
                instance = new HttpDns2(appId, e);

                // The resolver's own host is looked up by the system resolver. Only if that throws
                // and presetHosts has an address for the host is that address used; otherwise the
                // original exception propagates.
                Dns dns = new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        List<InetAddress> inetAddressList = null;

                        try {
                            inetAddressList = Dns.SYSTEM.lookup(hostname);
                        } catch (Exception ex) {
                            String presetAddress = presetHosts.get(hostname);

                            if (TextUtils.isEmpty(presetAddress)) {
                                throw ex;
                            } else {
                                inetAddressList = new ArrayList<InetAddress>();
                                InetAddress address = InetAddress.getByName(presetAddress);
                                inetAddressList.add(address);
                            }
                        }

                        return inetAddressList;
                    }
                };

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.dns(dns);
                instance.client = builder.build();

                instances.put(appId, instance);
            }
            return instance;
        }
    }

    /**
     * All callers share one instance under a fixed app id, so the Env of the first call wins.
     */
    public static HttpDns2 getInstance(Env e) {
        return getOrCreate("YOUR_APP_ID", e);
    }

    /**
     * Returns the cached or freshly fetched IPs, or null when the query fails or the reply lacks
     * the domain. record.useCache shows which path was taken.
     */
    public List<String> resolve(String domain, DnsUsageReporter.LookupRecord record) {
        synchronized (cache) {
            CacheEntry entry = cache.get(domain);
            // An entry counts as expired once its time is reached or when it holds no IPs. For
            // example, expireTime 1000 checked at time 1000 is already expired.
            boolean isExpired = null != entry && (System.currentTimeMillis() >= entry.expireTime || entry.ips == null || entry.ips.size() <= 0);

            List<String> ips;
            if (null == entry || isExpired) {
                record.useCache = 0;
                if (entry != null) {
                    this.cache.remove(domain);
                }
                // The remote query runs while holding the cache lock, so concurrent resolves of
                // any domain wait for it.
                CacheEntry newEntry = queryRemote(domain, record);
                ips = null == newEntry ? null : newEntry.ips;
            } else {
                record.useCache = 1;
                ips = entry.ips;
            }

            return ips;
        }
    }

    private CacheEntry queryRemote(String domain, DnsUsageReporter.LookupRecord record) {
        //向http dns服务查询域名对应的ip
        long begin = SystemClock.elapsedRealtime();
        JSONObject request = new JSONObject();

        JSONArray domains = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("host", domain);
            domains.put(item);

            request.put("hosts", domains);
            request.put("appid", appId);

            //send request and get result
            Request.Builder builder = new Request.Builder();
            String endpoint = "https://resolver-a.example/d";
            // INDIAN keeps the default endpoint; only TEST and LA4 replace it.
            switch (env) {
                case TEST:
                    endpoint = "http://resolver-test.example:8081/d";
                    break;
                case LA4:
                    endpoint = "https://resolver-b.example/d";
                    break;
            }

            builder.url(endpoint)
                    .method("POST", RequestBody.create(MediaType.parse("application/json;charset=utf-8"), request.toString()));
            Request httpRequest = builder.build();

            Response response = client.newCall(httpRequest).execute();

            // Any other status leaves the cache as it was. The domain's stale entry was already
            // removed in resolve, so the final lookup returns null.
            if (response != null && response.code() == 200) {
                //parse result
                String body = response.body().string();
                JSONObject resultJson = new JSONObject(body);

                JSONObject hosts = resultJson.optJSONObject("hosts");
                if (hosts != null) {
                    // Every host in the reply is cached, not only the one requested, so an answer
                    // for another host replaces that host's entry too.
                    Iterator<String> hostKeys = hosts.keys();
                    while (hostKeys.hasNext()) {
                        String host = hostKeys.next();
                        JSONObject hostItem = hosts.getJSONObject(host);

                        JSONArray ipJson = hostItem.optJSONArray("ips");
                        if (null != ipJson && ipJson.length() > 0) {
                            LinkedList<String> ipSorted = new LinkedList<String>();
                            for (int i = 0; i < ipJson.length(); ++i) {
                                String ip = ipJson.getString(i).trim();
                                ipSorted.addLast(ip);
                            }

                            //best ip
                            String bestIP = hostItem.optString("best");
                            if (!TextUtils.isEmpty(bestIP)) {
                                // Removing before re-adding keeps the best IP from appearing
                                // twice. For example, ips [a, b, c] with best c become [c, a, b].
                                // A best IP absent from the list is still put first.
                                ipSorted.remove(bestIP);
                                ipSorted.addFirst(bestIP);
                            }

                            // The TTL is in seconds and defaults to 300; ttl 60 gives an expiry
                            // 60000 ms from now.
                            CacheEntry e = new CacheEntry(ipSorted, System.currentTimeMillis() + hostItem.optLong("ttl", 300) * 1000);
                            cache.put(host, e);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Network, I/O and JSON failures are only printed. The method falls through and
            // returns the cached entry, which is null when called from resolve.
            e.printStackTrace();
        }

        // elapsed covers the whole remote attempt, whether it succeeded or failed.
        if (null != record) {
            long end = SystemClock.elapsedRealtime();
            record.elapsed = end - begin;
        }

        return cache.get(domain);
    }


}
