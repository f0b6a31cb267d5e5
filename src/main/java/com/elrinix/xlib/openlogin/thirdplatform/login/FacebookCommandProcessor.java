/*
 * Drives Facebook login and Graph API profile queries behind the numeric command interface of
 * BaseCommandProcessor. The constructor initializes the SDK and registers a login callback on the
 * shared LoginManager; command 3 registers the caller's callback and starts login. The login
 * outcome arrives through callbackManager, which command 1 feeds with activity results, and is
 * then passed on by notifyCallBacks. Data commands read the current AccessToken, build a field
 * list from the granted permissions and reply asynchronously through the caller's callback with a
 * SparseArray whose key 0 holds a result code. Commands not claimed here fall back to the base
 * class.
 */
package com.elrinix.xlib.openlogin.thirdplatform.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elrinix.xlib.openlogin.util.TextUtil;
import com.elrinix.xlib.openlogin.interf.ICommandCallBack;
import com.elrinix.xlib.openlogin.interf.INeedInfo;
import com.elrinix.xlib.openlogin.thirdplatform.config.PlatformInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 登录及用户资料获取的命令处理
 */
public final class FacebookCommandProcessor extends BaseCommandProcessor {

    /**
     * Supplies the permission string and the app ids; getPermissionList and command 21 call it
     * without a null check, so it must be set.
     */
    private INeedInfo needInfo;
    /**
     * Receives activity results through handleCommand and hands them to the Facebook SDK, which
     * then calls the FacebookCallback registered in the constructor.
     */
    private CallbackManager callbackManager = new CallbackManagerImpl();
    /**
     * Started in the constructor and stopped by onReset on command 2; its change handler does
     * nothing.
     */
    private AccessTokenTracker tokenTracker;

    /**
     * ctx is used only for its application context during SDK initialization. Because the login
     * callback is registered here, a login started by command 3 reports back only after its
     * activity result is passed in with command 1.
     */
    public FacebookCommandProcessor(PlatformInfo platformInfo, Context ctx, INeedInfo ineedinfo){
        super(platformInfo);
        needInfo = ineedinfo;
        FacebookSdk.sdkInitialize(ctx.getApplicationContext());
        LoginManager.getInstance().registerCallback(callbackManager,
                //注册callback
                new FacebookCallback() {

                    // A null result, null token or empty token text goes to onError(null), giving code 3 with
                    // an empty message.
                    public final void onSuccess(Object loginResult) {
                        LoginResult facebookResult = (LoginResult)loginResult;
                        // Success needs a non-null result with a non-empty token string. The reply
                        // then carries code 1, the token's source at key 17, the token at key 2,
                        // the Facebook user id at key 21 and the platform id at key 3.
                        if(facebookResult != null && facebookResult.getAccessToken() != null && !TextUtil.isEmpty(facebookResult.getAccessToken().getToken())) {
                            String returnedToken = facebookResult.getAccessToken().getSource().toString();
                            String returnedUserId = facebookResult.getAccessToken().getToken();
                            SparseArray array = createResult(1);
                            // The requested permissions go out in the collection's text form, for
                            // example [public_profile, email], and the cancel and error replies
                            // carry the same entry.
                            array.put(16, getPermissionList().toString());
                            array.put(17, returnedToken);
                            if(array != null && facebookResult.getAccessToken() != null) {
                                array.put(2, facebookResult.getAccessToken().getToken());
                                array.put(21, facebookResult.getAccessToken().getUserId());
                                array.put(3, getPlatformId());
                            }

                            // Delivers to every callback registered under command 3 and then drops
                            // them, so each waiting caller gets exactly one login reply.
                            notifyCallBacks(array);
                        } else {
                            onError((FacebookException)null);
                        }
                    }

                    public final void onCancel() {
                        // Cancel replies with code 2 plus the permission list.
                        SparseArray array = createResult(2);
                        array.put(16, getPermissionList().toString());
                        notifyCallBacks(array);
                    }

                    public final void onError(FacebookException error) {
                        String errorMsg = "";
                        if(error != null) {
                            error.toString();
                            error.getMessage();
                            errorMsg = error.getMessage();
                        }

                        // Errors reply with code 3, the message at key 15 and the permission list.
                        SparseArray array = createResult(3);
                        array.put(15, errorMsg);
                        array.put(16, getPermissionList().toString());
                        notifyCallBacks(array);
                    }
                });

        this.tokenTracker = new AccessTokenTracker() {
            protected final void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
        this.tokenTracker.startTracking();
    }

    /**
     * Returns true for commands 3 and 6 to 14, and the token string for command 5 when one is
     * available. Otherwise it returns whatever the base class gives, which is true for 1 and 2 and
     * null for the rest, including 4 and 21.
     */
    public final Object processCommand(Context context, final int commandId, Object param, final ICommandCallBack callback) {

        Object bCommandHandled = null;

        // A context that is not an Activity starts nothing and replies with code 5, yet still
        // returns true.
        if (commandId == 3) {
            // 登录
            if(context instanceof Activity) {
                Activity activity = (Activity)context;
                if(activity != null) {
                    // Registered under id 3 before login starts, so notifyCallBacks, which reads
                    // the list for id 3, finds this callback when the result arrives.
                    registerCallBack(commandId, callback);
                    LoginManager loginManager = LoginManager.getInstance();
                    if(loginManager != null) {
                        // Clears the current Facebook session before the new login flow begins.
                        loginManager.logOut();
                    }

                    // Posts default to visibility ONLY_ME; the native Facebook app is tried first,
                    // with a web dialog as fallback.
                    loginManager.setDefaultAudience(DefaultAudience.ONLY_ME);
                    loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                    // Asks for the read permissions parsed from INeedInfo.getFbAuthPermissions.
                    LoginManager.getInstance().logInWithReadPermissions(activity, this.getPermissionList());
                }
            } else if(callback != null) {
                callback.onCommandCallBack(getPlatformId(), commandId, createResult(5));
            }

            bCommandHandled = true;
        } else if (commandId == 6) {
            // 获取用户资料
            AccessToken thirdToken = AccessToken.getCurrentAccessToken();
            // Without a current token or its permission set, the reply is code 4 and no request is
            // sent.
            if(thirdToken != null && thirdToken.getPermissions() != null) {
                // The callback answers code 3 when the Graph response has no JSON object.
                // Otherwise it answers code 1, mapping id to key 21, name to 23, email to 22,
                // location name to 29, picture URL to 28, birthday to 30, gender to 31 and locale
                // to 32.
                GraphRequest request = GraphRequest.newMeRequest(thirdToken, new GraphRequest.GraphJSONObjectCallback() {
                    public final void onCompleted(JSONObject object, GraphResponse response) {
                        if(object == null) {
                            if(callback != null) {
                                 callback.onCommandCallBack(getPlatformId(), commandId, createResult(3));
                            }

                        } else {
                            SparseArray array = createResult(1);

                            // location and picture are nested objects and are reparsed from their
                            // string form. A JSONException stops filling the remaining keys, but
                            // the callback still gets code 1 with whatever was already set.
                            try {
                                if(object.has("id")) {
                                    array.put(21, object.getString("id"));
                                }

                                if(object.has("name")) {
                                    array.put(23, object.getString("name"));
                                }

                                if(object.has("email")) {
                                    array.put(22, object.getString("email"));
                                }

                                JSONObject dataObj;
                                if(object.has("location")) {
                                    dataObj = new JSONObject(object.getString("location"));
                                    if(dataObj.has("name")) {
                                        array.put(29, dataObj.getString("name"));
                                    }
                                }

                                if(object.has("picture")) {
                                    dataObj = new JSONObject(object.getString("picture")).getJSONObject("data");
                                    if(dataObj.has("url")) {
                                        array.put(28, dataObj.getString("url"));
                                    }
                                }

                                if(object.has("birthday")) {
                                    array.put(30, object.getString("birthday"));
                                }

                                if(object.has("gender")) {
                                    array.put(31, object.getString("gender"));
                                }

                                if(object.has("locale")) {
                                    array.put(32, object.getString("locale"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(callback != null) {
                                callback.onCommandCallBack(getPlatformId(), commandId, array);
                            }

                        }
                    }
                });
                Bundle parameters = new Bundle();
                String tempFbGraphPath = "picture";
                String tempFbGraphPathType = "url";
                // These four fields are always requested. Location, birthday and email are added
                // only when the granted permissions contain the matching one.
                String mFacebookLimtedProfileFields = "id,name,gender,locale";
                String tempStr = mFacebookLimtedProfileFields;
                Set permissions = thirdToken.getPermissions();
                StringBuilder requestFields = new StringBuilder(tempStr);
                if(permissions != null) {
                    if(permissions.contains("user_location")) {
                        requestFields.append(",location");
                    }

                    if(permissions.contains("user_birthday")) {
                        requestFields.append(",birthday");
                    }

                    if(permissions.contains("email")) {
                        requestFields.append(",email");
                    }
                }

                int w = 200;
                int h = 200;
                // With w and h of 200 this gives picture.width(200).height(200); with only email
                // granted, the full field list is
                // id,name,gender,locale,email,picture.width(200).height(200).
                String pictureField = tempFbGraphPath + "." + "width(" + w + ")" + "." + "height(" + h + ")";
                requestFields.append("," + pictureField);
                parameters.putString("fields", requestFields.toString());
                request.setParameters(parameters);
                // The request runs asynchronously, so the answer comes through the callback and
                // not through the return value.
                request.executeAsync();
            } else if(callback != null) {
                callback.onCommandCallBack(getPlatformId(), commandId, createResult(4));
            }

            bCommandHandled = true;
        }  else if(commandId == 8) {
            // 好友
            requestGraphFields(commandId, callback, new String[]{"user_friends"}, new String[]{"friends"});
            bCommandHandled = true;
        } else if(commandId == 7) {
            // 基本资料
            requestGraphFields(commandId, callback, new String[]{"public_profile", "email", "user_location", "user_hometown", "user_birthday"}, new String[]{"id,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,verified", "email", "location", "hometown", "birthday"});
            bCommandHandled = true;
        } else if (commandId == 9) {
            // 新闻动态
            requestGraphFieldsLimited(commandId,  callback, new String[]{"user_actions.news"}, new String[]{"news.reads,news.publishes"}, 20);
            bCommandHandled = true;
        } else if(commandId == 10) {
            // 教育经历
            requestGraphFields(commandId, callback, new String[]{"user_education_history"}, new String[]{"education"});
            bCommandHandled = true;
        } else if(commandId == 12) {
            // 点赞
            requestGraphEdge(commandId, callback, "user_likes", "likes");
            bCommandHandled = true;
        } else if(commandId == 14) {
            // 管理的小组
            requestGraphEdge(commandId, callback, "user_managed_groups", "groups");
            bCommandHandled = true;
        } else if(commandId == 11) {
            // 工作经历
            requestGraphFields(commandId, callback, new String[]{"user_work_history"}, new String[]{"work"});
            bCommandHandled = true;
        } else if(commandId == 13) {
            // 个人简介
            requestGraphFields(commandId, callback, new String[]{"user_about_me"}, new String[]{"bio"});
            bCommandHandled = true;
        } else if(commandId == 5) {
            // 当前 token 的值
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            String result = null;
            // The token is returned only while it is not expired. A null result also falls through to the base
            // class.
            if(accessToken != null && !accessToken.isExpired()) {
                result = accessToken.getToken();
            }

            bCommandHandled = result;
        } else if (commandId == 4) {
            // 注销
            if(LoginManager.getInstance() != null) {
                // Only clears the SDK session; the caller's callback is not invoked.
                LoginManager.getInstance().logOut();
            }
        } else if (commandId == 21) {
            // 按环境切换 APPID
            boolean releaseAppId = false;
            // Only a Boolean true calls FacebookSdk.clearLoggingBehaviors() and passes true to getFbLoginAppId. Null
            // or any other type passes false.
            if (param != null && param instanceof Boolean) {
                releaseAppId = (Boolean) param;
                if (releaseAppId) {
                    FacebookSdk.clearLoggingBehaviors();
                }
            }
            // The SDK uses this application id for later requests; INeedInfo picks the id for the
            // environment.
            FacebookSdk.setApplicationId(needInfo.getFbLoginAppId(releaseAppId));
        }

        // Commands still null here, including 1 for activity results and 2 for reset, go to the
        // base class.
        if(bCommandHandled == null) {
            bCommandHandled = super.processCommand(context, commandId, param, callback);
        }


        return bCommandHandled;
    }

    /**
     * Expects a SparseArray with the Integer request code at key 1, the Integer result code at key
     * 0 and the Intent at key 27. A missing Integer entry throws a NullPointerException when
     * unboxed, and other parameter types are ignored.
     */
    protected final void handleCommand(Context context, Object parm) {
        if(parm instanceof SparseArray) {
            SparseArray param = (SparseArray)parm;
            callbackManager.onActivityResult((Integer) param.get(1), (Integer)param.get(0), (Intent)param.get(27));
        }

    }

    /**
     * Runs after the base class has cleared its callbacks, and stops the token tracker started in
     * the constructor.
     */
    protected final void onReset() {
        this.tokenTracker.stopTracking();
    }

    /**
     * Parses the pipe-separated permission string, trimming each piece and dropping empty ones, so
     * " public_profile | email " gives [public_profile, email] and "email|" gives [email]. A
     * string without '|' becomes a one-element list holding the whole trimmed string.
     */
    private Collection<String> getPermissionList() {
        Object permissionList = null;
        String fbAuthPermission = needInfo.getFbAuthPermissions();
        String tempPermissionStr = fbAuthPermission.trim();
        if(tempPermissionStr.contains("|")) {
            String[] permissionSplit = tempPermissionStr.split("\\|");
            if(permissionSplit.length > 0) {
                permissionList = new ArrayList<>();
                String[] permissionArray = permissionSplit;
                int count = permissionSplit.length;

                for(int i = 0; i < count; ++i) {
                    String permission = permissionArray[i];
                    if(TextUtil.isNotEmpty(permission)) {
                        ((List<String>)permissionList).add(permission.trim());
                    }
                }
            }
        } else {
            permissionList = Collections.singletonList(tempPermissionStr);
        }

        return (Collection<String>)permissionList;
    }

    /**
     * Every reply starts from this, with the code at key 0. The shown code uses 1 for success, 2
     * for cancel, 3 for failed or unusable responses, 4 for a missing token or permission and 5
     * for a login started without an Activity.
     */
    static SparseArray createResult(int errorCode) {
        SparseArray result = new SparseArray();
        result.put(0, errorCode);
        return result;
    }

    /**
     * permissions and graphFields are parallel arrays, and graphFields[i] is requested only if the granted
     * permissions contain permissions[i]. For example, {public_profile, email} with only email granted
     * requests "email". Null arrays or unequal lengths reply with code 3.
     */
    private void requestGraphFieldsLimited(final int commandId, final ICommandCallBack callback, String[] permissions, String[] graphFields, int limit) {
        AccessToken result = AccessToken.getCurrentAccessToken();
        // Code 4 when there is no token or no permission set.
        if(result != null && result.getPermissions() != null) {
            if(permissions != null && graphFields != null && permissions.length == graphFields.length) {
                Bundle parameters = new Bundle();
                int graphFieldFound = 0;
                Set resultPermission = result.getPermissions();
                StringBuilder requestFields = new StringBuilder();
                String[] permissionArray = permissions;
                int count = permissions.length;

                for(int i = 0; i < count; ++i) {
                    String permission = permissionArray[i];
                    if(permission != null && resultPermission.contains(permission)) {
                        // The count only decides whether a comma goes before the next field.
                        if(graphFieldFound > 0) {
                            requestFields.append(",");
                        }

                        requestFields.append(graphFields[i]);
                        ++graphFieldFound;
                    }
                }

                // No granted permission matched, so nothing is requested and the reply is code 4.
                if(TextUtil.isEmpty(requestFields.toString())) {
                    if(callback != null) {
                        callback.onCommandCallBack(getPlatformId(), commandId, createResult(4));
                    }
                } else {
                    GraphRequest request = GraphRequest.newMeRequest(result,new GraphRequest.GraphJSONObjectCallback() {
                        public final void onCompleted(JSONObject object, GraphResponse actionParam) {
                            if(object == null) {
                                if(callback != null) {
                                    callback.onCommandCallBack(getPlatformId(), commandId, createResult(3));
                                }
                            } else {
                                SparseArray array = createResult(1);
                                // The whole Graph response is passed on unparsed, as JSON text at
                                // key 27 with code 1.
                                array.put(27, object.toString());
                                if(callback != null) {
                                    callback.onCommandCallBack(getPlatformId(), commandId, array);
                                }

                            }
                        }
                    });
                    parameters.putString("fields", requestFields.toString());
                    // The limit is sent as text beside the fields, for example limit=20 for
                    // command 9.
                    parameters.putString("limit", String.valueOf(limit));

                    request.setParameters(parameters);
                    request.executeAsync();
                }
            } else {
                if(callback != null) {
                    callback.onCommandCallBack(getPlatformId(), commandId, createResult(3));
                }

            }
        } else {
            if(callback != null) {
                callback.onCommandCallBack(getPlatformId(), commandId, createResult(4));
            }

        }
    }

    private void requestGraphFields(int commandId, final ICommandCallBack callback, String[] permissions, String[] graphFields) {
        // Delegates with Integer.MAX_VALUE as the limit.
        this.requestGraphFieldsLimited(commandId, callback, permissions, graphFields, 2147483647);
    }

    /**
     * Checks the single permission, then requests the named edge under the token's user id with a
     * limit of 20. Replies use the same codes as the field requests: 4 when the token or
     * permission is missing, 1 with the raw JSON at key 27, and 3 otherwise.
     */
    private void requestGraphEdge(final int commandId, final ICommandCallBack callback, String permission, String edgeName) {
        AccessToken result = AccessToken.getCurrentAccessToken();
        if(result != null && result.getPermissions() != null) {
            if(!result.getPermissions().contains(permission)) {
                if(callback != null) {
                    callback.onCommandCallBack(getPlatformId(), commandId, createResult(4));
                }
                return;
            }

            String uid = result.getUserId();
            // The path is "/" + uid + "/" + edgeName; with uid of 123 and likes it is /123/likes.
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + uid + "/" + edgeName, new GraphRequest.Callback() {
                public final void onCompleted(GraphResponse response) {
                    // A null response or a null JSON object ends in code 3.
                    if(response != null) {
                        JSONObject resultJSONObject = response.getJSONObject();
                        if(resultJSONObject != null) {
                            SparseArray array = createResult(1);
                            array.put(27, resultJSONObject.toString());
                            if(callback != null) {
                                callback.onCommandCallBack(getPlatformId(), commandId, array);
                            }

                            return;
                        }
                    }
                    if(callback != null) {
                        callback.onCommandCallBack(getPlatformId(), commandId, createResult(3));
                    }

                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("limit", String.valueOf(20));
            request.setParameters(parameters);
            request.executeAsync();
        } else if(callback != null) {
            callback.onCommandCallBack(getPlatformId(), commandId, createResult(4));
        }

    }
}
