/*
 * Lets the user change an avatar and nickname and posts them as JSON to the user-info update url,
 * returning the saved values to the caller. Tapping the avatar asks for storage permission, opens
 * the gallery picker, and passes the picked uri to RocketAvatarCropActivity (request 200); the
 * cropped file path it returns replaces avatarUri. On save, a changed avatarUri (compared with
 * initialAvatarUri) is uploaded first through an AsyTask, and the uploaded url replaces both
 * fields before saveProfile runs. An unchanged avatar goes straight to saveProfile. A 200000
 * result code puts avatar_uri and name into the intent, sets RESULT_OK and finishes.
 */
package com.elrinix.biubiu.features.me.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.d.json.JsonDataBuilder;
import com.elrinix.biubiu.features.me.UserProfileRepository;
import com.elrinix.biubiu.features.me.UploadResponseCallback;
import com.elrinix.biubiu.features.me.edit.upload.UploadImageBean;
import com.elrinix.biubiu.features.me.edit.upload.UploadImageTask;
import com.elrinix.biubiu.features.me.edit.upload.UploadImageAction;
import com.elrinix.biubiu.features.me.edit.upload.UploadObserver;
import com.elrinix.biubiu.framework.arch.BaseLifecycleActivity;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.media.video.ui.CornerImageView;
import com.elrinix.biubiu.request.core.RocketResponseBean;
import com.elrinix.common.util.file.FileUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.ByteArrayRequest;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;

import java.util.HashMap;
import java.util.Map;

public class EditProfileActivity extends BaseLifecycleActivity implements View.OnClickListener {
    private static final int REQUEST_EDIT_AVATAR = 100;

    /**
     * Avatar and name extras are read back in onCreate, and the entrance goes under "spm" in a
     * "router_extra" bundle. The caller gets its result under request code 100, the same code this
     * activity later uses for the gallery pick.
     */
    public static void start(Activity activity, String entrance, String avatarUri, String nickName) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra("avatar_uri", avatarUri);
        intent.putExtra("name", nickName);
        Bundle bundle = new Bundle();
        bundle.putString("spm", entrance);
        intent.putExtra("router_extra", bundle);
        activity.startActivityForResult(intent, REQUEST_EDIT_AVATAR);
    }

    private ImageView backButton;
    private TextView titleView;

    private CornerImageView avatarImage;
    private EditText nameEdit;
    ImageView clearButton;
    TextView saveButton;
    String initialAvatarUri;
    String avatarUri;
    private String originalName;
    /**
     * Kept only so onPause can hide the soft keyboard for nameEdit.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.default_home_theme));
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        backButton.setColorFilter(getResources().getColor(R.color.constant_gray));
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setTextColor(getResources().getColor(R.color.constant_gray));
        avatarImage = (CornerImageView) findViewById(R.id.iv_avatar_edit);
        nameEdit = (EditText) findViewById(R.id.et_name);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        clearButton.setColorFilter(getResources().getColor(R.color.constant_gray50));
        saveButton = (TextView) findViewById(R.id.btn_save);
        backButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.rk_activity_edit_profile_title));
        avatarImage.setMaskColor(getResources().getColor(R.color.constant_black50));
        // Keeps clear and save in step with the name text on every edit, including the
        // programmatic setText calls in onCreate and on clear.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Trimming makes a whitespace-only name count as empty. For example "  " trims to
                // "", so clear is hidden and save is disabled, while " Bo " keeps both active.
                final boolean hasText = !TextUtils.isEmpty(charSequence.toString().trim());
                clearButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                saveButton.setEnabled(hasText);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatReporter.reportWithSpmClick(getEvct(), "biu.profile.edit.name", null, null);
            }
        });
        inputMethodManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both uris start equal, so save skips the upload until a cropped image replaces
        // avatarUri.
        if (getIntent() != null) {
            initialAvatarUri = getIntent().getStringExtra("avatar_uri");
            avatarUri = initialAvatarUri;
            originalName = getIntent().getStringExtra("name");
            ImageHelper.newRequest(initialAvatarUri).placeholder(getResources().getDrawable(R.drawable.icon_avatar_default))
                    .into(avatarImage, null);
            if (!TextUtils.isEmpty(originalName)) {
                nameEdit.setText(originalName);
                // Puts the cursor after the prefilled name, for example at index 3 for "Ann".
                nameEdit.setSelection(nameEdit.getText() != null ? nameEdit.getText().length() : 0);
            }
        }
        // setText above fires the watcher and enables save. Disabling it here afterwards means
        // save stays off until the name is edited or a new avatar comes back from cropping.
        saveButton.setEnabled(false);
    }

    /**
     * Page identifiers used by the stat calls. getEvct's value tags each reportWithSpmClick in
     * this class.
     */
    @Override
    public String getCurrentSpm() {
        return "biu.profile.0.0";
    }

    @Override
    protected String getEvct() {
        return "105";
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // One throttle check guards every button, so a quick double tap cannot start two
        // permission requests or two saves.
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        if (v == backButton) {
            onBackPressed();
        } else if (v == avatarImage) {
            final PermissionManager manager = PermissionManager.getInstance();
            // The picker is only launched from the callback, and only when STORAGE is granted. A
            // denial does nothing beyond the permission flow.
            PermissionManager.PermissionRequest request = new PermissionManager.PermissionRequest(PermType.STORAGE, false, new PermissionManager.IPermRequestCallBack() {
                @Override
                public final void onRequestDone(PermType permType, boolean granted, boolean alwaysDenied) {
                    switch (permType) {
                        case STORAGE:
                            if (granted) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Reuses request code 100, so onActivityResult treats a RESULT_OK
                                // with this code as a picked image to crop.
                                EditProfileActivity.this.startActivityForResult(intent, REQUEST_EDIT_AVATAR);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            manager.addRequest(request);
            manager.start(this);
            StatReporter.reportWithSpmClick(getEvct(), "biu.profile.edit.image", null, null);
        } else if (v == clearButton) {
            // The empty text triggers the watcher, which also disables save.
            nameEdit.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (v == saveButton) {
            if (!NetworkUtil.isConnected()) {
                ToastDispatcher.showShort(EditProfileActivity.this, getResources().getString(R.string.network_no_connection));
            } else {
                // The loading dialog stays up until saveProfile's callback or the upload's
                // onFailed hides it.
                showLoadingDialog(getResources().getString(R.string.edit_profile_save_uploading));
                // Equal uris mean no new cropped image since the last upload, so the image upload
                // is skipped.
                if (StringUtil.isEqual(initialAvatarUri, avatarUri)) {
                    saveProfile();
                } else {
                    // The avatar changed: upload the new image first, then save the profile with its url
                    UploadImageTask task = new UploadImageTask();
                    UploadImageTask.UploadCallBack callBack = new UploadImageTask.UploadCallBack() {
                        @Override
                        public void onSuccess(final UploadImageBean result) {
                            // The upload callback posts its work through ThreadUtil before
                            // touching the fields and dialogs.
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    // Setting both fields to the uploaded url makes saveProfile
                                    // send it. It also makes a retry after a failed profile save
                                    // skip the upload, since the uris now match.
                                    avatarUri = result.data.src;
                                    initialAvatarUri = avatarUri;
                                    saveProfile();
                                }
                            });
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            ThreadUtil.post(2, new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    ToastDispatcher.showShort(EditProfileActivity.this,
                                            getResources().getString(R.string.edit_profile_save_fail_tips));
                                }
                            });
                        }
                    };
                    // The same task and callback go to both the action and the observer, so either
                    // can report through onSuccess or onFailed.
                    AsyTask asyTask = AsyTask.create(new UploadImageAction(task, avatarUri, callBack));
                    asyTask.observer = new UploadObserver(task, callBack);
                    asyTask.start();
                }
                // Reported for each save attempt made while connected, before the upload or
                // request completes.
                StatReporter.reportWithSpmClick(getEvct(), "biu.profile.edit.save", null, null);
            }
        }
    }

    final void saveProfile() {
        // A name equal to originalName becomes null, so no "nickname" key is sent. For example,
        // original "Ann" with text "Ann" sends only the avatar, while text "Bo" sends nickname
        // "Bo".
        String nickName = StringUtil.isEqual(originalName, nameEdit.getText().toString()) ? null : nameEdit.getText().toString();
        UserProfileRepository.IUploadCallBack callBack = new UserProfileRepository.IUploadCallBack() {
            @Override
            public void onSuccess(RocketResponseBean result, int resultCode) {
                if (resultCode == 200000) {
                    // The result carries initialAvatarUri, which after an upload holds the
                    // uploaded url, and the current text as the name.
                    if (getIntent() != null) {
                        getIntent().putExtra("avatar_uri", initialAvatarUri);
                        getIntent().putExtra("name", nameEdit.getText().toString());
                        setResult(RESULT_OK, getIntent());
                    }
                    hideLoadingDialog();
                    finish();
                } else if (resultCode == 400203) {
                    // nickname already taken
                    hideLoadingDialog();
                    ToastDispatcher.showShort(EditProfileActivity.this,
                            getResources().getString(R.string.edit_profile_save_duplicate_name_tips));
                } else {
                    // Any other code reuses the generic failure path: the dialog is hidden, the
                    // fail toast is shown, and the screen stays open.
                    onFailed(new Exception());
                }
            }

            @Override
            public void onFailed(Exception exception) {
                hideLoadingDialog();
                ToastDispatcher.showShort(EditProfileActivity.this,
                        getResources().getString(R.string.edit_profile_save_fail_tips));
            }
        };
        // The account id and server ticket are read from AccountManager at save time. avatar_url
        // is always present: either the unchanged starting uri or the uploaded url.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", AccountManager.getInstance().getAccountId());
        params.put("service_ticket", AccountManager.getInstance().getServerTicket());
        params.put("avatar_url", avatarUri);
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nickname", nickName);
        }
        // The url gets the common query params appended, and the map goes in the body as JSON
        // bytes. UploadResponseCallback routes the reply to the callback above.
        ByteArrayRequest.Builder builder = new ByteArrayRequest.Builder(HttpClient2.with(AppGlobals.getContext()))
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.updateUserInfoUrl));
        builder.content = JsonDataBuilder.toJsonBytes(params);
        builder.build().enqueue(new UploadResponseCallback(callBack));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        return new Class[0];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick or crop leaves avatarUri
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_AVATAR) {
                // data is dereferenced without a check, so a RESULT_OK for these codes must come
                // with an intent.
                Uri uri = data.getData();
                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    // The picked image is not shown yet. Only the cropped path returned under
                    // request 200 updates the avatar.
                    RocketAvatarCropActivity.start(EditProfileActivity.this, uri.toString());
                }
            } else if (requestCode == 200) {
                String savedUri = data.getStringExtra("save_uri");
                if (!TextUtils.isEmpty(savedUri)) {
                    // Making avatarUri differ from initialAvatarUri is what triggers the upload
                    // branch on the next save.
                    avatarUri = savedUri;
                    ImageHelper.newRequest(avatarUri).placeholder(getResources().getDrawable(R.drawable.icon_avatar_default))
                            .into(avatarImage, null);
                    // Save is enabled for any non-empty untrimmed text, so a new avatar alone is
                    // enough to allow saving.
                    if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                        saveButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the two uris are equal, FileUtil.delete runs on avatarUri in a background AsyTask
        // after the activity is destroyed.
        if (StringUtil.isEqual(initialAvatarUri, avatarUri)) {
            AsyTask.create(new AsyAction() {
                @Override
                public final Object run() {
                    FileUtil.delete(avatarUri);
                    return null;
                }
            }).start();
        }
    }
}
