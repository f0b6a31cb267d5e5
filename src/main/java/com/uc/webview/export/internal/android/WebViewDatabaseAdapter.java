/*
 * Implements the SDK web view database interface by forwarding each query and clear call to the
 * platform WebViewDatabase for the given context, with no added logic.
 */
package com.uc.webview.export.internal.android;

import android.content.Context;
import android.webkit.WebViewDatabase;

import com.uc.webview.export.internal.interfaces.IWebViewDatabase;

public final class WebViewDatabaseAdapter implements IWebViewDatabase {

	public WebViewDatabaseAdapter(Context context) {
		// getInstance returns the platform database shared by the process, so every adapter acts
		// on the same stored usernames, auth credentials and form data.
		database = WebViewDatabase.getInstance(context);
	}

	@Override
	public final boolean hasUsernamePassword() {
		return database.hasUsernamePassword();
	}

	@Override
	public final void clearUsernamePassword() {
		database.clearUsernamePassword();
    }

	@Override
	public final boolean hasHttpAuthUsernamePassword() {
		return database.hasHttpAuthUsernamePassword();
	}

	@Override
	public final void clearHttpAuthUsernamePassword() {
		database.clearHttpAuthUsernamePassword();
	}

	@Override
	public final boolean hasFormData() {
		return database.hasFormData();
	}

	@Override
	public final void clearFormData() {
		database.clearFormData();
	}

	private WebViewDatabase database;
}
