package com.uc.webview.export;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import com.uc.webview.export.annotations.Api;

/**
 * This class can be used to extend the capabilities of a WebView, it handles
 * things like JavaScript dialogs, titles, file choosers, etc.
 * 
 * 默认回调处理的类，无相应Override功能不需要使用。
 */
@Api
public class WebChromeClient {

    /**
     * Tell the client that the current page has a title.
     * 
     * @param view 
     *            收到标题的WebView.
     * @param title
     *            当前页面的标题.
     */
    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Tell the client to show a JavaScript alert dialog. To handle the JS
     * alerts, return true, otherwise return false to perform the default action.
     * 
     * @param view 
     *            调起Alert的WebView.
     * @param url 
     *            调起Alert的页面
     * @param message
     *            JS中指定的Alert的文字。
     * @param result
     *            用来传递用户结果的类.
     * @return handle the JS alerts return true, otherwise return false to
     *         perform the default action.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning false leaves the alert to the platform's default handling. An override that
        // returns true takes over the dialog and must settle result itself.
        return false;// To the platform.
    }

    /**
     * Tell the client to show a JavaScript Confirm dialog if the page has sent
     * a JavaScript confirm to the client.
     * To handle the JS confirm, return true, otherwise return false to perform
     * the default action.
     * 
     * @param view 
     *            调起Confirm的WebView.
     * @param url 
     *            调起Confirm的页面
     * @param message
     *            JS中指定的Confirm文字。
     * @param result
     *            用来传递用户结果的类.
     * @return handle the result to the client.
     */
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        // Same contract as onJsAlert: returning true means the override will resolve result with
        // the user's choice.
        return false;// To the platform.
    }

    /**
     * Tell the client to show a prompt dialog to the user.
     * <p>
     * If the client returns true, the client is expected to handle the prompt
     * dialog and call the appropriate {@link JsPromptResult} methods.
     * 
     * @param view 
     *            调起Prompt的WebView.
     * @param url 
     *            调起Prompt的页面
     * @param message
     *            JS中指定的Prompt的文字。
     * @param defaultValue
     *            Value to use as the default(JS中指定的defaultValue).
     * @param result
     *            用来传递用户结果的类.
     * @return true if the client will handle the message, otherwise false.
     */
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        // Returning false leaves the prompt to the platform, as with alert and confirm.
        return false;// To the platform.
    }

    /**
     * Notify the host application that web content is requesting permission to
     * use the Geolocation API.
     * 
     * @param origin
     *            The origin of the web content requesting the permission.
     * @param callback
     *            Invoke {@link GeolocationPermissions.Callback#invoke} to
     *            allow or deny the specified origin the permission.
     */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // No op
    }

    /**
     * Report a JavaScript console message to the client.
     * 
     * @param consoleMessage the message reported
     * @return true if the client handled the message, otherwise false.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // No op
        return false;
    }

    /**
     * Tell the client to open a file chooser. The default implementation
     * reports no selection.
     * 
     * @param uploadFileCallback
     *            the callback class to handle the result from the user. You
     *            mustn't handle it twice.
     */
    @Deprecated
    public void openFileChooser(ValueCallback<Uri> uploadFileCallback) {
        // Answering with null reports that nothing was picked, and uploadFileCallback must not be
        // null. An override that replaces this must answer the callback exactly once itself.
        uploadFileCallback.onReceiveValue(null);
    }

    /**
     * Tell the client to open a file chooser. Override this to meet the file upload demand of HTML5
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false reports that the client is not handling the chooser, and
        // filePathCallback is not invoked here.
        return false;
    }

    @Api
    public interface CustomViewCallback {
        /**
         *  To be called from the onHideCustomView client method
         */
        public void onCustomViewHidden();
    }
 
    /**
     * Passed as the second argument of onShowFileChooser. An override can start the picker with
     * createIntent() and then report the chosen Uris through filePathCallback once.
     */
    @Api
    public static abstract class FileChooserParams {
        /**
         * Create an intent that can be used to invoke the file picker associated with this object.
         * @return an intent to invoke the file picker
         */
        public abstract Intent createIntent();
    }
}
