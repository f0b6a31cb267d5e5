/*
 * Builds the table of HTTP endpoints used by the app. Every host is picked once, when the class
 * loads, from the release flag: either the production or the staging host. Endpoint URLs are then
 * joined from those hosts, so one flag switches the whole set at once. Static fields are set up in
 * the order they are written. A field built from another must therefore stay below it, or it would
 * read null and produce a URL starting with "null".
 */
package com.elrinix.biubiu.base.http;

import com.elrinix.biubiu.base.EnvConfig;

public final class ApiUrls {
    /**
     * This is read once at class load. Because every derived URL is also static, changing the
     * release flag later does not change URLs that were already built.
     */
    private static final boolean useProduction = EnvConfig.isRelease();
    public static final String accountHost = ApiUrls.useProduction ? "http://auth.example"
            : "http://auth-staging.example";
    public static final String publishHost = ApiUrls.useProduction ? "http://posting.example"
            : "http://posting-staging.example";
    public static final String ugcHost = ApiUrls.useProduction ? "http://creator.example"
            : "http://creator-staging.example";
    public static final String noticeHost = ApiUrls.useProduction ? "http://alerts.example"
            : "http://alerts-staging.example";
    public static final String aggregationHost = ApiUrls.useProduction ? "http://feed.example"
            : "http://feed-staging.example";
    public static final String interactHost = ApiUrls.useProduction ? "http://social.example"
            : "http://social-staging.example";
    public static final String webHost = ApiUrls.useProduction ? "http://mobile-web.example"
            : "http://mobile-web-staging.example";
    /**
     * These are aliases. They hold the same value as their source host, so code using either name
     * reaches the same server.
     */
    public static final String webOrigin = ApiUrls.webHost;
    public static final String topicRankingPage = ApiUrls.webHost + "/view/topicRanking.html";
    public static final String uploadHost = ApiUrls.useProduction ? "http://files.example"
            : "http://files-staging.example";
    public static final String userHost = ApiUrls.useProduction ? "http://profiles.example"
            : "http://profiles-staging.example";
    public static final String aggregationBaseHost = ApiUrls.aggregationHost;
    public static final String logHostName = ApiUrls.useProduction ? "collector.example" : "collector-staging.example";
    public static final String statsCollectUrl = "http://" + ApiUrls.logHostName + ":9081/collect?uc_param_str=";
    /**
     * The image host keeps its trailing slash. Because of it, uploadUrl joins "upload" with no
     * slash of its own.
     */
    public static final String imageHost = ApiUrls.useProduction ? "http://pictures.example/"
            : "http://pictures-staging.example/";
    /**
     * URLs ending in "?" expect the caller to append a query string directly.
     */
    public static final String loginUrl = ApiUrls.accountHost + "/api/v1/login?";
    public static final String logoutUrl = ApiUrls.accountHost + "/api/v1/logout?";
    public static final String verifyTicketUrl = ApiUrls.accountHost + "/api/v1/verifyServiceTicket";
    public static final String publishApiHost = ApiUrls.publishHost;
    public static final String deleteUrl = ApiUrls.ugcHost + "/api/v1/del";
    public static final String videoDetailUrl = ApiUrls.aggregationHost + "/api/v1/rockets/detail/video";
    public static final String fanListUrl = ApiUrls.interactHost + "/api/v1/rockets/fanList";
    public static final String followingListUrl = ApiUrls.interactHost + "/api/v1/rockets/followingList";
    public static final String battleUrl = ApiUrls.ugcHost + "/api/v1/battle";
    public static final String challengeDetailUrl = ApiUrls.aggregationHost + "/api/v1/rockets/detail/challenge";
    public static final String challengeListUrl = ApiUrls.aggregationHost + "/api/v1/rockets/challengeList";
    /**
     * This holds exactly the same value as battleUrl.
     */
    public static final String battleUrlFromPublish = ApiUrls.ugcHost + "/api/v1/battle";
    public static final String msgUrl = ApiUrls.noticeHost + "/api/v1/msg?";
    public static String msgCountUrl = ApiUrls.noticeHost + "/api/v1/msgCount?";
    public static final String cdnVideoUrl = ApiUrls.aggregationHost + "/api/v1/cdn/video";
    public static final String aggregationApiBase = ApiUrls.aggregationBaseHost + "/api";
    public static final String userApiBase = ApiUrls.userHost + "/api";
    /**
     * The account base also ends with a slash, so the user-info paths below start without one.
     */
    public static final String accountBaseUrl = ApiUrls.useProduction ? "http://auth.example/"
            : "http://auth-staging.example/";
    public static final String userInfoUrl = ApiUrls.accountBaseUrl + "media/getUserInfo";
    public static final String updateUserInfoUrl = ApiUrls.accountBaseUrl + "media/updateUserInfo";
    public static String uploadTokenUrl = ApiUrls.uploadHost + "/api/v1/upload/token";
    public static String uploadStartUrl = ApiUrls.uploadHost + "/api/v1/upload/start";
    public static final String uploadUrl = ApiUrls.imageHost + "upload";
    public static final String logServerHost = ApiUrls.useProduction ? "metrics.example"
            : "metrics-staging.example";
    private static final String logBaseUrl = "http://" + ApiUrls.logServerHost;
    public static final String statsUrl = ApiUrls.logBaseUrl + "/api/v1/app/stats";
    public static final String topicDetailUrl = ApiUrls.aggregationHost + "/api/v1/rockets/detail/topic";
    private static final String actBaseUrl = ApiUrls.useProduction ? "http://campaigns.example"
            : "http://campaigns-staging.example";
    public static final String actVideoUrl = ApiUrls.actBaseUrl + "/actMeme/video";
    public static final String rebiuInfoUrl = ApiUrls.aggregationHost + "/api/v1/rockets/detail/rebiuInfo";
    public static final String captionThisListUrl = ApiUrls.aggregationHost + "/api/v1/rockets/captionThisList";
    public static final String trendingUrl = ApiUrls.aggregationHost + "/api/v1/rockets/trendingList";
    public static final String topicTopMembersUrl = ApiUrls.aggregationHost + "/api/v1/rockets/topicTopMembers";
}
