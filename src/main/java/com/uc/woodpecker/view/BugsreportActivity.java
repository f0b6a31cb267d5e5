/*
 * Runs a bug-report form made of a comment editor, a strip of screenshot thumbnails, and extras
 * that depend on the edition: a bug/proposal choice with a name field, or contact fields. The
 * report is sent through an uploader picked from the configured edition. Drafts, screenshot paths
 * and the bug/proposal choice are written to PrefUtils on stop or back and read again in onCreate.
 * UI changes go through MessageHandler on the main looper: a worker thread builds thumbnails and
 * posts code 18, the permission check posts 19, statistics travel as 17, and upload outcomes
 * arrive on the same handler. The uploader reads what to send through the IUploaderCallbacks
 * getters.
 */
package com.uc.woodpecker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.woodpecker.BugsReportController;
import com.uc.woodpecker.ResourceIds;
import com.uc.woodpecker.config.BidEdition;
import com.uc.woodpecker.editor.ContentEditor;
import com.uc.woodpecker.innerbusiness.UserAccountHelper;
import com.uc.woodpecker.innerbusiness.VerifyHelper;
import com.uc.woodpecker.uploader.AbstractUploader;
import com.uc.woodpecker.uploader.CommunityUploader;
import com.uc.woodpecker.uploader.FeedbackUploader;
import com.uc.woodpecker.uploader.IssueUploader;
import com.uc.woodpecker.uploader.NameValuePair;
import com.uc.woodpecker.uploader.UploadParams;
import com.uc.woodpecker.utils.BitmapUtils;
import com.uc.woodpecker.utils.ContextManager;
import com.uc.woodpecker.utils.DeviceInfo;
import com.uc.woodpecker.utils.ErrorReporter;
import com.uc.woodpecker.utils.FileUtils;
import com.uc.woodpecker.utils.NetworkUtils;
import com.uc.woodpecker.utils.PrefUtils;
import com.uc.woodpecker.thread.ThreadDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the uploader callbacks, the title-bar listener, the more-menu switch listener and the
 * thumbnail callbacks, so user actions and upload results all land in this one object.
 */
public class BugsreportActivity extends Activity implements View.OnClickListener, AbstractUploader.IUploaderCallbacks, ITitleBarListener, MoreMenuDialog.IContextMenuSwitchListener, ThumbNailView.IThumbCallBack {

    /**
     * Edition read from BugsReportController in onCreate. It picks the uploader, decides which
     * optional inputs are built, and sets the screenshot cap. Being static, it holds the value
     * from the most recently created instance.
     */
    private static BidEdition.EditionInfo woodPeckerEdition;
    /**
     * Screenshot folder under FileUtils.getDataDir(), assigned in onCreate; it stays empty until
     * an instance has been created.
     */
    public static String screenshotDir = "";
    /**
     * Sub-folder of screenshotDir; names held in interceptPacketFiles are resolved against it
     * before they are handed to the uploader.
     */
    private static String customDir = "";
    /**
     * Trace log offered to the uploader by getLogFileList, only on a Wi-Fi connection and only
     * when the file exists.
     */
    protected static String logFilePath = "";

    /**
     * Upper bound on screenshotPaths and on rendered thumbnails: 4 by default, lowered to 3 in
     * onCreate for the feedback edition. Being static, it is shared by all instances.
     */
    private static int maxScreenshots = 4;
    private static boolean feedbackFlag = false;

    private Boolean woodpeckShow;

    /**
     * Bird switch icon; it is created only when the isShowSwitch parameter is not "0".
     */
    ImageView switchImage;

    private BugsReportTitleBar titleBar;
    private MoreMenuDialog moreMenuDialog;

    /**
     * Bug/proposal pair, created only for the AONE edition. Both stay null otherwise, which
     * updateCheckBoxes and submitFeedback check for.
     */
    private CheckBox bugCheckBox;
    private CheckBox proposalCheckBox;
    private SendButton sendButton;

    /**
     * Saved values restored from PrefUtils in onCreate and used to prefill the matching inputs.
     */
    private String bugInfo;
    private String userName;
    private String uid;
    /**
     * nameEdit exists only in the AONE edition. uidEdit exists only once message 19 has run and
     * the name container is present. saveState, fillDefaultAccount and submitFeedback all test
     * them for null.
     */
    private EditText nameEdit;
    private EditText uidEdit;
    private String qqEmail;
    private String contactInfo;

    private EditText commentEdit;
    private LinearLayout contentLayout;
    /**
     * Comment editor whose inner EditText is commentEdit. Its content is the report text, saved as
     * bugInfo and submitted on send.
     */
    private ContentEditor commentPanel;
    private LinearLayout nameInfoContainer;
    private HorizontalScrollView thumbScrollView;
    private LinearLayout thumbContainer;
    private SeqLineView topLine;
    private SeqLineView bottomLine;
    private LinearLayout hiddenContainer;
    /**
     * Picker button. Message 18 adds it back after the thumbnails whenever fewer than
     * maxScreenshots thumbnails were built.
     */
    private ImageView addThumbButton;

    /**
     * Contact and email inputs, built only in the feedback edition. submitFeedback reads both into
     * the tel and contact keys of the upload bundle.
     */
    private KeyInputView contactInput;
    private KeyInputView emailInput;
    private ScrollView scrollView;

    /**
     * Set by the thumbnail worker when the screenshot passed in the intent never appears on disk.
     * After that the worker stops waiting for it, and message 18 drops its path from
     * screenshotPaths.
     */
    private boolean screenshotMissing = false;
    /**
     * Limits the screenshot-failure toast to one showing per activity instance.
     */
    private boolean failureToastShown = false;

    private boolean isSending = false;

    private boolean canAddThumb = true;
    /**
     * Paths of attached images in insertion order. Every add in this class keeps the list at or
     * below maxScreenshots. Thumbnail ids are indexes into this list, and onClickDelBtn uses them
     * to remove entries.
     */
    private ArrayList<String> screenshotPaths = new ArrayList<String>();
    /**
     * Bare file names under customDir; getCompressedFilesList and getInterceptPacketnFilesList
     * both prefix them with customDir.
     */
    private ArrayList<String> interceptPacketFiles = new ArrayList<String>();

    /**
     * Created on the main looper, so handleMessage always runs on the UI thread whichever thread
     * sends the message.
     */
    MessageHandler messageHandler = null;

    /**
     * Path passed in the launching intent under screenShotName. It is the one file the thumbnail
     * worker waits for and the one entry message 18 may drop.
     */
    private String screenShotName = "";

    /**
     * Views built by the latest refreshThumbs run. The worker replaces this list, and message 18
     * copies it into thumbContainer.
     */
    private ArrayList<View> thumbViews = new ArrayList<View>();
    /**
     * true selects bug, false selects proposal; restored from and saved to the chooseBug
     * preference.
     */
    boolean chooseBug=true;

    /**
     * Turned on only by message 19 after the permission check succeeds; it gates the missing-name
     * dialog in submitFeedback.
     */
    private boolean needNameReplenish = false;

    /**
     * Chosen by edition in onCreate; submitFeedback hands it the text, the user name and the extra
     * bundle.
     */
    AbstractUploader uploader;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceIds.Layout.pecker_layout);
        ContextManager.init(getApplicationContext());

        // Read before loadScreenshots, so the feedback edition's cap of 3 already applies when the
        // persisted list is trimmed.
        woodPeckerEdition = BugsReportController.getInstance().getWoodPeckerEdition();
        if (woodPeckerEdition == BidEdition.EditionInfo.FEEDBACK_EDITION) {
            maxScreenshots = 3;
        }

        bugInfo = PrefUtils.getString("bugInfo", "");
        userName = PrefUtils.getString("userName", "");
        uid = PrefUtils.getString("uid", "");
        qqEmail = PrefUtils.getString("QQEmail", "");
        contactInfo = PrefUtils.getString("contactInfo", "");
        woodpeckShow = BugsReportController.getInstance().isWoodpeckShow();
        // The field's initial true is the default, so a first run starts on bug.
        chooseBug = PrefUtils.getBoolean("chooseBug", chooseBug);

        // Bound to the main looper because worker threads and the permission callback post to it
        // and it must touch views.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        // customDir is built from screenshotDir, so these assignments must stay in this order.
        screenshotDir = FileUtils.getDataDir() + "CatchBugsBird"
                + File.separator;
        customDir = screenshotDir + "custom" + File.separator;
        logFilePath = FileUtils.getDataDir() + "handlerTraceLog.txt";

        // Fills screenshotPaths before any thumbnail view exists; refreshThumbs further down
        // renders the result.
        loadScreenshots();

        // Any edition other than these three falls back to the community uploader.
        if (woodPeckerEdition == BidEdition.EditionInfo.AONE_EDITION) {
            uploader = new IssueUploader(this);
        } else if (woodPeckerEdition == BidEdition.EditionInfo.COMMUNITY_EDITION) {
            uploader = new CommunityUploader(this);
        } else if (woodPeckerEdition == BidEdition.EditionInfo.FEEDBACK_EDITION) {
            maxScreenshots = 3;
            uploader = new FeedbackUploader(this);
        } else {
            uploader = new CommunityUploader(this);
        }

        final Resources res = getResources();
        final LinearLayout rootView = (LinearLayout) findViewById(ResourceIds.Id.rootview);
        final LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(ResourceIds.Dimen.pecker_titlebar_height));

        titleBar = new BugsReportTitleBar(this);
        titleBar.setTitleText(getResources().getString(ResourceIds.StringRes.pecker_app_name));
        // The title bar goes into the root first; the scroll view added at the end of onCreate
        // sits below it.
        rootView.addView(titleBar, titleBarParams);
        titleBar.setTitleBarListener(this);

        // create main scroll view
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(res.getColor(ResourceIds.ColorRes.pecker_window_container_bg_color));

        int scrollViewPaddingBottom = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_window_container_padding_bottom);

        // create main container
        contentLayout = new LinearLayout(this);

        contentLayout.setBackgroundColor(res.getColor(ResourceIds.ColorRes.pecker_window_container_bg_color));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, scrollViewPaddingBottom);

        // Only the exact string "0" hides the switch; a missing parameter (null) still shows it.
        String isShowSwitch = UploadParams.getInstance().getParam("isShowSwitch");
        if (!"0".equals(isShowSwitch)) {
            final LinearLayout.LayoutParams helpBtnSwitchParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_send_btn_height));
            helpBtnSwitchParam.gravity = Gravity.CENTER_VERTICAL;

            LinearLayout switchLayout = new LinearLayout(this);
            switchLayout.setGravity(Gravity.CENTER_VERTICAL);
            switchLayout.setOrientation(LinearLayout.HORIZONTAL);
            switchLayout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.pecker_window_container_bg_color));

            LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Label and icon both have weight 1, so they split the spare width evenly.
            switchParams.weight = 1;
            switchParams.leftMargin = getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_title_checkbox_margin);

            TextView switchText = new TextView(this);
            switchText.setText(getString(ResourceIds.StringRes.pecker_switch_key));
            switchText.setTextColor(getResources().getColor(ResourceIds.ColorRes.pecker_common_textcolor));
            switchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.Dimen.common_button_text_size));

            switchImage = new ImageView(this);
            Boolean isShow = BugsReportController.getInstance().isWoodpeckShow();
            switchImage.setImageDrawable(getResources().getDrawable(getSwitchIcon(isShow)));
            switchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current state from the controller on each click rather than
                    // caching it, so a change made through the more-menu switch is respected.
                    final boolean visibility = !BugsReportController.getInstance().isWoodpeckShow();
                    switchImage.setImageDrawable(getResources().getDrawable(getSwitchIcon(visibility)));
                    onSwitchItemClick(visibility);
                }
            });
            switchImage.setClickable(true);
            switchLayout.addView(switchText, switchParams);
            switchLayout.addView(switchImage, switchParams);
            contentLayout.addView(switchLayout, helpBtnSwitchParam);
        }

        if (woodPeckerEdition == BidEdition.EditionInfo.AONE_EDITION) {
                    final LinearLayout.LayoutParams helpBtnSwitchParam = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_send_btn_height));
                    helpBtnSwitchParam.gravity = Gravity.CENTER_VERTICAL;
                    LinearLayout switchLayout = new LinearLayout(this);
                    switchLayout.setGravity(Gravity.CENTER_VERTICAL);
                    switchLayout.setOrientation(LinearLayout.HORIZONTAL);
                    final LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    switchParams.weight = 1;
                    switchParams.leftMargin = getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_title_checkbox_margin);

                    bugCheckBox = new CheckBox(this);
                    bugCheckBox.setText(getString(ResourceIds.StringRes.pecker_bug));
                    bugCheckBox.setTextColor(getResources().getColor(ResourceIds.ColorRes.pecker_common_textcolor));
                    bugCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.Dimen.common_button_text_size));
                    bugCheckBox.setButtonDrawable(getResources().getDrawable(ResourceIds.DrawableRes.pecker_choice_checkbox_selector));
                    bugCheckBox.setPadding(getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_title_checkbox_padding), 0, 0, 0);

                    proposalCheckBox = new CheckBox(this);
                    proposalCheckBox.setText(getString(ResourceIds.StringRes.pecker_proposal));
                    proposalCheckBox.setTextColor(getResources().getColor(ResourceIds.ColorRes.pecker_common_textcolor));
                    proposalCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.Dimen.common_button_text_size));
                    proposalCheckBox.setButtonDrawable(getResources().getDrawable(ResourceIds.DrawableRes.pecker_choice_checkbox_selector));
                    proposalCheckBox.setPadding(getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_title_checkbox_padding), 0, 0, 0);

                    switchLayout.addView(bugCheckBox, switchParams);
                    switchLayout.addView(proposalCheckBox, switchParams);
                    bugCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Either box flips the choice, even a tap on the box that is already
                            // checked; updateCheckBoxes then checks exactly one. Example: with
                            // chooseBug true, tapping the bug box sets it to false and checks the
                            // proposal box.
                            chooseBug = !chooseBug;
                            updateCheckBoxes();
                            sendStatistics("CLICK_CHECKBOX_BUG");
                        }
                    });
                    proposalCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseBug = !chooseBug;
                            updateCheckBoxes();
                            sendStatistics("CLICK_CHECKBOX_PROPOSAL");
                        }
                    });
            // Applies the restored chooseBug to the pair before it is shown.
            updateCheckBoxes();
                    contentLayout.addView(switchLayout, helpBtnSwitchParam);
        }

        final int functionBtnHeight = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_height);
        FrameLayout.LayoutParams functionBtnParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, functionBtnHeight);
        functionBtnParam.gravity = Gravity.CENTER;

        commentPanel = new ContentEditor(this);

        commentEdit = commentPanel.editText;
        // Restores the saved draft text into the editor.
        commentPanel.setContent(bugInfo);
        commentEdit.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.pecker_input_comment_edit_bg));
        commentPanel.panelView.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.pecker_input_comment_edit_bg));
        contentLayout.addView(commentPanel.panelView);
        // Divider directly under the comment panel. createSeqLine appends to contentLayout, so the
        // divider's position depends on call order.
        topLine = createSeqLine();

        // AONE only: a name entry with a divider beneath it. Message 19 may later append a uid
        // entry to the same container.
        if (woodPeckerEdition == BidEdition.EditionInfo.AONE_EDITION) {
            final Resources resources = getResources();
            final int nameInfoPadding_left = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_left);
            final int nameInfoPadding_top = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_top);
            final int nameInfoPadding_right = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_right);
            final int nameInfoPadding_bottom = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_bottom);
            nameInfoContainer = new LinearLayout(this);
            nameInfoContainer.setBackgroundColor(resources.getColor(ResourceIds.ColorRes.pecker_input_comment_edit_bg));
            nameInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
            nameInfoContainer.setOrientation(LinearLayout.VERTICAL);
            nameInfoContainer.setPadding(nameInfoPadding_left, nameInfoPadding_top, nameInfoPadding_right, nameInfoPadding_bottom);
            nameEdit = new EditText(this);
            final String nameHint = getResources().getString(ResourceIds.StringRes.pecker_name_hint);
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
            nameEdit.setBackgroundColor(Color.TRANSPARENT);
            nameEdit.setBackgroundColor(resources.getColor(ResourceIds.ColorRes.pecker_input_comment_edit_bg));
            nameEdit.setPadding(nameInfoPadding_left, 0, 0, 0);
            nameEdit.setText(userName);
            nameEdit.setHint(nameHint);
            nameEdit.setTextColor(resources.getColor(ResourceIds.ColorRes.bugs_reportor_window_input_text_color));
            nameEdit.setHintTextColor(resources.getColor(ResourceIds.ColorRes.pecker_window_input_tips_text_color));
            nameEdit.setGravity(Gravity.CENTER_VERTICAL);
            final FrameLayout.LayoutParams nameInfoContainerContentParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameInfoContainerContentParam.gravity = Gravity.LEFT;
            nameInfoContainer.addView(nameEdit, nameInfoContainerContentParam);
            final SeqLineView seqLine = new SeqLineView(this, 1);
            final int seqLineHeight = getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_seqlineview_height);
            seqLine.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, seqLineHeight));
            nameInfoContainer.addView(seqLine, nameInfoContainerContentParam);
            contentLayout.addView(nameInfoContainer);
            titleBar.changeCommentIconVisibility(View.GONE);
        }

        // Horizontal strip holding the thumbnails and the add button; its row height comes from
        // the thumbcontainer dimension.
        thumbScrollView = new HorizontalScrollView(this);
        thumbScrollView.setBackgroundColor(res.getColor(ResourceIds.ColorRes.pecker_thumbview_container_bg_color));
        thumbScrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        thumbScrollView.setScrollContainer(true);
        thumbScrollView.setHorizontalScrollBarEnabled(false);
        final FrameLayout.LayoutParams thumbScrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbcontainer_height));

        thumbContainer = new LinearLayout(this);
        thumbContainer.setGravity(Gravity.CENTER_VERTICAL);
        final int thumbContainerPadding_left = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbcontainer_padding_left);
        final int thumbContainerPadding_top = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbcontainer_padding_top);
        final int thumbContainerPadding_right = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbcontainer_padding_right);
        final int thumbContainerPadding_bottom = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbcontainer_padding_bottom);
        thumbContainer.setPadding(thumbContainerPadding_left, thumbContainerPadding_top, thumbContainerPadding_right, thumbContainerPadding_bottom);
        thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        thumbContainer.setLayoutParams(thumbScrollParams);

        // addThumb button
        final LinearLayout.LayoutParams addThumbLayoutParam = new LinearLayout.LayoutParams(res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_addthumbview_width),
                res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_addthumbview_height));

        addThumbButton = new ImageView(this);
        // view id 3 identifies the add button in onClick
        addThumbButton.setId(3);
        addThumbButton.setLayoutParams(addThumbLayoutParam);
        addThumbButton.setOnClickListener(this);
        final Drawable addThumbNormalImg = res.getDrawable(ResourceIds.DrawableRes.pecker_add_thumbview_normal);
        addThumbButton.setImageDrawable(addThumbNormalImg);
        thumbContainer.addView(addThumbButton);
        thumbScrollView.addView(thumbContainer, thumbScrollParams);
        contentLayout.addView(thumbScrollView, thumbScrollParams);
        // Divider under the thumbnail strip; its reference is not kept.
        createSeqLine();
        // Runs on a worker thread; the strip is filled in later, when message 18 arrives.
        refreshThumbs(screenshotPaths);
        //create hidden container
        hiddenContainer = new LinearLayout(this);
        // Starts hidden, as does bottomLine below it.
        hiddenContainer.setVisibility(View.GONE);
        hiddenContainer.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout.LayoutParams hiddenContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(hiddenContainer, hiddenContainerParams);

        bottomLine = createSeqLine();
        bottomLine.setVisibility(View.GONE);

        // Feedback edition only: contact and email inputs, prefilled from the saved values.
        if (woodPeckerEdition == BidEdition.EditionInfo.FEEDBACK_EDITION) {
            final Resources resources = getResources();
            final LinearLayout funcContainer = new LinearLayout(this);
            funcContainer.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            funcContainer.setLayoutParams(contentLayoutParams);

            final int padding_left = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_left);
            final int padding_top = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_top);
            final int padding_right = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_right);
            final int padding_bottom = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_bottom);

            contactInput = new KeyInputView(this);
            // The first input gets double top padding, which spaces it further from the content
            // above.
            contactInput.setMargin(padding_left, padding_top * 2, padding_right, 0);
            contactInput.setInputName(resources.getText(ResourceIds.StringRes.pecker_contact_info));
            if (BugsReportController.getInstance().getWoodPeckerEdition() == BidEdition.EditionInfo.AONE_EDITION) {
                contactInput.setEditTextHint(ResourceIds.StringRes.pecker_input_default_tips);
            } else if (BugsReportController.getInstance().getWoodPeckerEdition() == BidEdition.EditionInfo.FEEDBACK_EDITION) {
                contactInput.setEditTextHint(ResourceIds.StringRes.pecker_contact_info_tips);
            }
            contactInput.setText(contactInfo);
            funcContainer.addView(contactInput);

            emailInput = new KeyInputView(this);
            emailInput.setMargin(padding_left, padding_top, padding_right, padding_bottom);
            emailInput.setInputName(resources.getText(ResourceIds.StringRes.pecker_email_or_qq));
            emailInput.setEditTextHint(ResourceIds.StringRes.pecker_email_or_qq_tips);
            emailInput.setText(qqEmail);
            funcContainer.addView(emailInput);

            contentLayout.addView(funcContainer);
        }

        // contentLayout now holds every form section in the order it was appended and becomes the
        // scroll view's single child.
        scrollView.addView(contentLayout);

        rootView.addView(scrollView);

        // Runs after the inputs exist and fills only the fields that are still empty once saved
        // values have been applied.
        fillDefaultAccount();

        // Same rule as isShowSwitch: only "0" skips the permission check.
        String isShowInnerFeature = UploadParams.getInstance().getParam("isShowInnerFeature");
        if (!"0".equals(isShowInnerFeature)) {
            // check the inner-user permission off the main thread
            ThreadDispatcher.post(1, new Runnable() {
                @Override
                public void run() {
                    VerifyHelper.checkPermission(new VerifyHelper.PermissionCheckListener() {
                        @Override
                        public void onCheckSuccess() {
                            // The UI changes for a verified user are deferred to message 19, so
                            // they run on the main thread whatever thread reports success.
                            Message msg = Message.obtain();
                            msg.what = 19;
                            messageHandler.sendMessage(msg);
                        }

                        @Override
                        public void onCheckFail() {
                        }
                    });
                }
            });
        }
        // Recorded through the handler, like every statistic in this class.
        sendStatistics("FEEDBACK_OPEN");
    }

    /**
     * Rebuilds screenshotPaths from the comma-joined screenInfos preference, then appends the
     * intent's screenshot. Empty entries are skipped, existing files are kept until the cap is
     * reached, and files missing on disk are dropped without counting. Example with a cap of 4 and
     * entries a,,b,c,d,e all present: a, b, c and d are kept, and e is deleted from disk.
     */
    private void loadScreenshots() {
        final String lastLoadedScreenInfos = PrefUtils.getString("screenInfos", "");
        String[] lastLoadedScreenInfoArrs = new String[0];
        if (!lastLoadedScreenInfos.equals("")) {
            lastLoadedScreenInfoArrs = lastLoadedScreenInfos.split(",");
        }
        screenshotPaths.clear();
        int existCount = 0;
        for (int i = 0; i < lastLoadedScreenInfoArrs.length; i++) {
            if (!lastLoadedScreenInfoArrs[i].equals("")) {
                final File f = new File(lastLoadedScreenInfoArrs[i]);
                if (existCount < maxScreenshots) {
                    if (f.exists()) {
                        screenshotPaths.add(lastLoadedScreenInfoArrs[i]);
                        existCount++;
                    }
                } else {
                    // drop screenshots beyond the limit
                    f.delete();
                }
            }
        }

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString may return null here; TextUtils.isEmpty below treats null like empty.
            screenShotName = bundle.getString("screenShotName");
        }

        // The intent's screenshot is not checked for existence here, because the thumbnail worker
        // waits for it. When the list is already full, the file is deleted on a dispatcher thread
        // instead of being added.
        if (!TextUtils.isEmpty(screenShotName)) {
            if (screenshotPaths.size() < maxScreenshots) {
                screenshotPaths.add(screenShotName);
            } else {
                ThreadDispatcher.post(1, new Runnable() {

                    @Override
                    public void run() {
                        FileUtils.deleteFile(screenShotName);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. State is saved here and again in
        // onStop, and the second write stores the same values.
        super.onBackPressed();
        saveState();
        finish();
    }

    @Override
    protected void onStop() {
        // Saving on every stop keeps the draft whichever way the user leaves, not only through
        // back.
        saveState();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the context set up by ContextManager.init in onCreate.
        ContextManager.release();
        super.onDestroy();
    }

    /**
     * Writes each input only if it exists in this edition, so absent fields keep their previously
     * stored value. Screenshot paths are joined with commas and the trailing comma is cut, so [a,
     * b] becomes "a,b". An empty list stores "", which loadScreenshots reads as no entries.
     */
    private void saveState() {
        if (nameEdit != null) {
            PrefUtils.putString("userName", nameEdit.getText().toString());
        }
        if (uidEdit!= null) {
            PrefUtils.putString("uid", uidEdit.getText().toString());
        }
        if (emailInput != null) {
            PrefUtils.putString("QQEmail", emailInput.getInputValue().toString());
        }
        if (contactInput != null) {
            PrefUtils.putString("contactInfo", contactInput.getInputValue().toString());
        }
        PrefUtils.putString("bugInfo", commentPanel.getContent());

        StringBuilder curScreenInfos = new StringBuilder();
        String curScreenInfosStr = "";
        if (screenshotPaths.size() > 0) {
            for (int i = 0; i < screenshotPaths.size(); i++) {
                curScreenInfos.append(screenshotPaths.get(i)).append(",");
            }
            curScreenInfosStr = curScreenInfos.toString().substring(0,
                    curScreenInfos.toString().length() - 1);
        }

        PrefUtils.putBoolean("chooseBug", chooseBug);
        PrefUtils.putString("screenInfos", curScreenInfosStr);
    }

    /**
     * Maps the visibility flag to the on or off bird drawable.
     */
    static int getSwitchIcon(final boolean isShow) {
        if (isShow) {
            return ResourceIds.DrawableRes.pecker_bird_on;
        } else {
            return ResourceIds.DrawableRes.pecker_bird_off;
        }
    }

    /**
     * Statistics go through message 17 so that BugsReportController.setStatisticsData runs on the
     * main thread; each event counts as 1.
     */
    private void sendStatistics(String key) {
        Message msg = new Message();
        msg.what = 17;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putInt("value", 1);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Checks exactly one box to mirror chooseBug. Only bugCheckBox is tested for null because both
     * boxes are created together in the AONE branch.
     */
    final void updateCheckBoxes() {
        if( bugCheckBox!=null ){
            if( chooseBug) {
                bugCheckBox.setChecked(true);
                proposalCheckBox.setChecked(false);
            }
            else {
                bugCheckBox.setChecked(false);
                proposalCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Fills only empty name and uid fields: the name from UserAccountHelper, the uid from the
     * userId preference that the long-press dialog writes. Message 20 calls this again after that
     * dialog saves.
     */
    private void fillDefaultAccount() {
        if (nameEdit != null && TextUtils.isEmpty(nameEdit.getText().toString())) {
            String defaultAcc = UserAccountHelper.getAccount();
            if (!TextUtils.isEmpty(defaultAcc)) {
                nameEdit.setText(defaultAcc);
            }
        }

        if (uidEdit != null && TextUtils.isEmpty(uidEdit.getText().toString())) {
            String defaultUid = PrefUtils.getString("userId", "");
            if (!TextUtils.isEmpty(defaultUid)) {
                uidEdit.setText(defaultUid);
            }
        }
    }

    /**
     * Rebuilds the thumbnail views off the main thread, then posts message 18 so the UI thread
     * swaps them in. The list is copied first, so the worker reads a snapshot while the UI thread
     * keeps changing screenshotPaths. With a null list, only the add button is queued.
     */
    private void refreshThumbs(List<String> list) {

        if (list == null) {
            thumbViews = new ArrayList<View>();
            thumbViews.add(addThumbButton);
            Message msg = new Message();
            msg.what = 18;
            messageHandler.sendMessage(msg);
        } else {

            final List<String> copy = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                copy.add(list.get(i));
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = copy.size();

                    // canAddThumb records whether the snapshot has reached the cap.
                    if (size >= maxScreenshots) {
                           canAddThumb = false;
                    } else {
                        canAddThumb = true;
                    }

                    thumbViews = new ArrayList<View>();
                    // refresh thumb views
                    final Resources res = getResources();
                    final int imgWidth = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbview_width);
                    final int imgHeight = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbview_height);

                    final LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                    // set right margin
                    imgParam.rightMargin = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_screenshot_thumbview_padding_right);
                    // Thumb ids are positions in the snapshot, not in thumbViews, so skipping a
                    // missing file leaves later ids matching their index in screenshotPaths.
                    // Example: [a, missing, c] gives thumbs with ids 0 and 2.
                    for (int i = 0; i < size; i++) {

                        if (i > maxScreenshots - 1) {
                            break;
                        }

                        // single thumbnail
                        ThumbNailImageView thumb = new ThumbNailImageView(BugsreportActivity.this, BugsreportActivity.this);
                        thumb.setLayoutParams(imgParam);

                        if (copy.size() <= i) {
                            break;
                        }

                        final String imgPath = copy.get(i);
                        File f = new File(imgPath);
                        if (!f.exists()) {
                            // Only the intent's screenshot is waited for, and only until it has
                            // once been marked missing; any other missing file is skipped at once.
                            if (imgPath.equals(screenShotName) && !screenshotMissing) {
                                // the new screenshot may still be written; wait for it a little
                                int j = 0;
                                // At most 9 polls of 150 ms, about 1.35 s in all; an interrupt
                                // ends the wait early.
                                while (j < 9) {
                                    try {
                                        Thread.sleep(150);
                                        j++;
                                        f = new File(imgPath);
                                        if (f.exists()) {
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                if (!f.exists()) {
                                    screenshotMissing = true;
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }

                        // The intent's screenshot gets an extra 100 ms pause before decoding, on
                        // every refresh that includes it.
                        if (imgPath.equals(screenShotName)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Decoded within the thumbnail's width and height rather than at full
                        // size.
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imgWidth, imgHeight);
                        thumb.setImageBitmap(bitmap);
                        thumb.setFileName(imgPath);
                        // The id lets onClickDelBtn find this entry in screenshotPaths.
                        thumb.setThumbId(i);

                        thumbViews.add(thumb);
                    }

                    // Posted after every thumb is built, so the strip changes in one step on the
                    // UI thread.
                    Message msg = Message.obtain();
                    msg.what = 18;
                    messageHandler.sendMessage(msg);

                    // shot fail

                    if (!failureToastShown && screenshotMissing) {
                        failureToastShown = true;
                        Looper.prepare();
                        Toast.makeText(BugsreportActivity.this, getResources().getString(ResourceIds.StringRes.pecker_screenshot_failed), Toast.LENGTH_SHORT)
                                .show();
                        Looper.loop();
                    }
                }
            }).start();
        }
    }

    /**
     * Appends a thin divider to the end of contentLayout and returns it; where it lands depends on
     * when it is called.
     */
    private SeqLineView createSeqLine() {
        final SeqLineView seqLine = new SeqLineView(this, 1);
        final int seqLineHeight = getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_seqlineview_height);
        final FrameLayout.LayoutParams seqLineParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, seqLineHeight);
        seqLine.setLayoutParams(seqLineParam);
        contentLayout.addView(seqLine, seqLineParam);
        return seqLine;
    }

    @Override
    public void onClickDelBtn(  ThumbNailView thumb) {
        if (thumb instanceof ThumbNailImageView) {
            sendStatistics("CLICK_DEL_PHOTO");

            final int thumbId = thumb.getThumbId();
            final String fileName = thumb.getFileName();

            try {
                File f = new File(fileName);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
                Log.e("BugsreportActivity", ex.toString());
            }

            if (thumbId < screenshotPaths.size() && thumbId >= 0) {
                screenshotPaths.remove(thumbId);
                if (contentLayout != null)
                    refreshThumbs(screenshotPaths);
            }

        }

    }

    @Override
    public void onCheckThumbView(ThumbNailView thumb) {
        try {
            sendStatistics("CLICK_DOODLE_PHOTO");

            Intent doodleIntent = new Intent(this, SGActivity.class);
            doodleIntent.putExtra("imgpath", thumb.getFileName());
            startActivityForResult(doodleIntent, 24);
        } catch (Exception e) {
            Log.i("BugsreportActivity", "------------------handlerCheckThumbNailView-----error---------------");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 3:
                sendStatistics("CLICK_ADD_PHOTO");

                if (ScreenshotSaver.checkSdcardAvailable()) {
                    Intent gallaryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        Intent i = Intent.createChooser(gallaryIntent,
                                getResources().getString(ResourceIds.StringRes.pecker_choose_pic_from_sysdir));
                        // Request code 23 routes the picked image to onActivityResult.
                        startActivityForResult(i, 23);
                    } catch (Exception e) {
                        ErrorReporter.reportThrowable(e);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // pick photo from sysdir android.provider.MediaStore
            case 23:
                if (data != null) {
                    final Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        String selectedPath = selectedUri.getPath();
                        // MediaStore content URIs, whose path contains /media, are resolved to a
                        // file path before use.
                        if (selectedPath != null && selectedPath.contains("/media")) {
                            selectedPath = FileUtils.getPathFromUri(selectedUri);
                        }
                        if (selectedPath != null && selectedPath.contains("//")) {
                            // A path with a doubled slash keeps only the part from the second
                            // slash of its last "//". Example: in "/x//sdcard/p.jpg" the last "//"
                            // starts at index 2, giving "/sdcard/p.jpg".
                            int index = selectedPath.lastIndexOf("//");
                            if (index + 1 < selectedPath.length()) {
                                selectedPath = selectedPath.substring(index + 1);
                            }
                        }

                        if (selectedPath == null || "".equals(selectedPath.trim())) {
                            Toast.makeText(this,
                                    getResources().getString(ResourceIds.StringRes.pecker_choose_pic_fail),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }

                        Bitmap bitmap = null;
                        try {
                            // Decoded within DeviceInfo's short and long screen sides.
                            // Out-of-memory gets its own toast; any other failure ends the
                            // handling silently.
                            bitmap = BitmapUtils.decodeSampledBitmap(selectedPath, DeviceInfo.getScreenMin(),
                                    DeviceInfo.getScreenMax());
                        } catch (OutOfMemoryError e) {
                            Toast.makeText(this,
                                    getResources().getString(ResourceIds.StringRes.pecker_choose_pic_out_of_memeory),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        } catch (Exception e) {
                            break;
                        }

                        boolean success = false;
                        if (bitmap != null) {
                            // The list stores the path the saver returns, not the picked file's
                            // path, so a later delete acts on the saved file. The entry is added
                            // only below the cap, and only then does the success toast appear.
                            String path = ScreenshotSaver.saveBitmapToFile(bitmap, ScreenshotSaver.getTimestampName());
                            if (path != null && !"".equals(path)) {
                                if (screenshotPaths.size() < maxScreenshots) {
                                    success = true;
                                    screenshotPaths.add(path);
                                }
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(ResourceIds.StringRes.pecker_choose_pic_not_existed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (success) {
                            Toast.makeText(this, getResources().getString(ResourceIds.StringRes.pecker_choose_pic_success),
                                    Toast.LENGTH_SHORT).show();

                        }
                        // Renders the strip again even when nothing was added.
                        if (scrollView != null)
                            refreshThumbs(screenshotPaths);

                    } else {
                        Toast.makeText(this, getResources().getString(ResourceIds.StringRes.pecker_choose_pic_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 24:
                // Thumbnails are decoded again only when the editor returns doodleScreenshot true;
                // result code 2 shows the editor-failure toast.
                if (resultCode == Activity.RESULT_OK) {
                    boolean ischanged = data.getBooleanExtra("doodleScreenshot", false);
                    if (ischanged) {
                        refreshThumbs(screenshotPaths);
                    }
                } else if (resultCode == 2) {
                    Toast.makeText(this,
                            getResources().getString(ResourceIds.StringRes.pecker_into_doodle_failed), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the extra bundle, rejects empty text, then either uploads at once or first asks
     * through a dialog. The dialog appears only in the AONE edition, with an empty name, after a
     * successful permission check. report_type is "1" only when the proposal box exists and is
     * checked, so editions without the boxes always send "0".
     */
    private void submitFeedback(String result, String username) {
        String contentBlock = result.trim();
        Bundle serverPackages = new Bundle();
        serverPackages.putString("report_type", (proposalCheckBox !=null && proposalCheckBox.isChecked()) ? "1" : "0");

        if (woodPeckerEdition == BidEdition.EditionInfo.FEEDBACK_EDITION) {
            String phoneNumber = contactInput.getInputValue();
            String qq = emailInput.getInputValue();

            serverPackages.putString("weixinqq", qq);
            serverPackages.putString("tel", phoneNumber);
        }

        // uid is sent only when the field exists and is non-empty.
        if (uidEdit != null && !TextUtils.isEmpty(uidEdit.getText().toString())) {
            serverPackages.putString("uid", uidEdit.getText().toString());
        }

        // Whitespace-only text trims to empty and is rejected here, before any statistic or
        // upload.
        if (TextUtils.isEmpty(contentBlock)) {
            Toast.makeText(this, getString(ResourceIds.StringRes.pecker_commit_null_tips),
                    Toast.LENGTH_SHORT).show();
        } else {
            sendStatistics("FEEDBACK_SUBMMIT");

            if ((woodPeckerEdition == BidEdition.EditionInfo.AONE_EDITION) && TextUtils.isEmpty(username)
                    && needNameReplenish) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(ResourceIds.StringRes.pecker_replenis));
                dialog.setMessage(getString(ResourceIds.StringRes.pecker_name_null_tips));
                // Confirming uploads without a name; the negative button only closes the dialog so
                // the name can be filled in.
                dialog.setPositiveButton(getString(ResourceIds.StringRes.pecker_determined_not_to_fill), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        showUploading();
                        uploader.upload(contentBlock, username, serverPackages);
                    }
                });

                dialog.setNegativeButton(getString(ResourceIds.StringRes.pecker_replenishment_fill), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });

                dialog.show();

            } else {
                showUploading();
                uploader.upload(contentBlock, username, serverPackages);
            }

            // Runs as soon as the upload starts or the dialog is shown, without waiting for the
            // dialog's answer.
            BugsReportController.getInstance().afterFeedback();
        }
    }

    /**
     * Paired with resetSendText, which handler codes 2, 3, 4, 5 and 16 call once the upload ends.
     */
    public final void showUploading() {
        Toast.makeText(this, getString(ResourceIds.StringRes.pecker_send_btn_uploading), Toast.LENGTH_SHORT).show();
        titleBar.updateSendText(false);
    }

    public final void resetSendText() {
        if( titleBar!=null)
            titleBar.updateSendText(true);
    }

    @Override
    public List<NameValuePair> getWindowParams() {
        return new ArrayList<NameValuePair>();
    }

    @Override
    public List<String> getCompressedFilesList() {
        List<String> result = new ArrayList<String>();

        final int screenshotCount = screenshotPaths.size();
        for (int i = 0; i < screenshotCount; i++) {
            result.add(this.screenshotPaths.get(i));
        }

        for (String file : interceptPacketFiles) {
            result.add(customDir + file);
        }

        return result;
    }

    @Override
    public List<String> getUncompressedFilesList() {

        return new ArrayList<String>();
    }

    @Override
    public Handler getHandler() {
        return messageHandler;
    }

    @Override
    public List<String> getLogFileList() {
        List<String> res = new ArrayList<String>();
        final boolean isWifi = NetworkUtils.getNetworkType().equals("WIFI");
        final boolean logExists = new File(logFilePath).exists();
        if (isWifi && logExists) {
            res.add(logFilePath);
        }

        return res;
    }

    @Override
    public List<String> getImageFileList() {
        List<String> res = new ArrayList<String>();
        int size = screenshotPaths.size();
        for (int i = 0; i < size; i++) {
            res.add(screenshotPaths.get(i));
        }
        return res;
    }

    @Override
    public List<String> getInterceptPacketnFilesList() {
        List<String> res = new ArrayList<String>();
        for (String file : interceptPacketFiles) {
            res.add(customDir + file);
        }
        return res;
    }

    @Override
    public void updateParams() {

    }

    /**
     * Single dispatch point for UI work. Codes 17 to 20 are posted by this activity itself; the
     * rest arrive through the Handler returned by getHandler.
     */
    public final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {

                // Plain success: the form is cleared and the activity closes.
                case 2:
                    sendStatistics("FEEDBACK_SUCCESS");
                    resetSendText();
                    resetForm();
                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_upload_success_tip),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;

                // Success with a link in msg.obj: the form is cleared but the activity stays open,
                // and a dialog offers to open the link.
                case 3: {
                    sendStatistics("FEEDBACK_SUCCESS");
                    resetSendText();
                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_upload_success_tip),
                            Toast.LENGTH_LONG).show();
                    resetForm();
                    String url = (String) msg.obj;
                    showSuccedAlertDialog(getString(ResourceIds.StringRes.pecker_show_see_post_dialog),
                            getString(ResourceIds.StringRes.pecker_show_see_post_dialog_tip), url);
                    break;
                }

                // Upload failure: the send text is restored and the form is kept as it was.
                case 4:
                    sendStatistics("FEEDBACK_FAILED");
                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_show_post_fail_message_dialog_tip), Toast.LENGTH_LONG)
                            .show();
                    resetSendText();
                    break;

                // Network failure is counted under its own statistic, separate from code 4.
                case 5:
                    sendStatistics("FEEDBACK_NETWORK_FAILED");
                    resetSendText();
                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_show_post_network_error_message_dialog_tip), Toast.LENGTH_LONG)
                            .show();
                    break;

                case 7:
                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_entrance_verify_status),
                            Toast.LENGTH_LONG).show();
                    break;

                // Codes 8 to 12 each record the same FEEDBACK_COOKIE_FAILED statistic and differ
                // only in the toast text.
                case 8:
                    sendStatistics("FEEDBACK_COOKIE_FAILED");

                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_entrance_verify_success_message),
                            Toast.LENGTH_LONG).show();

                    break;

                case 9:
                    sendStatistics("FEEDBACK_COOKIE_FAILED");

                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_entrance_need_login_dialog_tip),
                            Toast.LENGTH_LONG).show();

                    break;

                case 10:
                    sendStatistics("FEEDBACK_COOKIE_FAILED");

                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_entrance_not_neice_user_tip),
                            Toast.LENGTH_LONG).show();

                    break;

                case 11:
                    sendStatistics("FEEDBACK_COOKIE_FAILED");

                    Toast.makeText(BugsreportActivity.this, getString(ResourceIds.StringRes.pecker_entrance_verify_server_error),
                            Toast.LENGTH_LONG).show();

                    break;

                case 12:
                    sendStatistics("FEEDBACK_COOKIE_FAILED");

                    Toast.makeText(BugsreportActivity.this,
                            getString(ResourceIds.StringRes.pecker_entrance_verify_network_unavailable_message),
                            Toast.LENGTH_LONG).show();

                    break;

                // Restores the send text without any toast or statistic.
                case 16:
                    resetSendText();
                    break;

                case 17:
                    // Carries the key and count packed by sendStatistics; a message without data
                    // is ignored.
                    Bundle data = msg.getData();
                    if (data != null) {
                        String key = data.getString("key");
                        int value = data.getInt("value");
                        BugsReportController.getInstance().setStatisticsData(key, value);
                    }
                    break;

                case 18:
                    // drop the new screenshot if it never appeared on disk
                    if (screenshotMissing) {
                        for (int i = 0; i < screenshotPaths.size(); i++) {
                            if (screenshotPaths.get(i).equals(screenShotName)) {
                                screenshotPaths.remove(i);
                                break;
                            }
                        }
                    }

                    // Thumbs are added in reverse so the newest comes first: thumbViews [a, b, c]
                    // shows c, b, a. The add button follows only while fewer than maxScreenshots
                    // thumbs were built.
                    thumbContainer.removeAllViews();
                    for (int i = thumbViews.size()-1; i >= 0; i--) {
                        thumbContainer.addView(thumbViews.get(i));
                    }
                    if (thumbViews.size() < maxScreenshots) {
                        thumbContainer.addView(addThumbButton);
                    }

                    contentLayout.invalidate();
                    break;

                case 19:
                    // Enables the missing-name dialog in submitFeedback.
                    needNameReplenish = true;

                    // verified inner users get a uid field and a floating entry button
                    if (nameInfoContainer != null) {
                        final Resources resources = getResources();
                        final int logoPadding_left = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_left);
                        final int logoPadding_top = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_top);
                        final int logoPadding_right = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_right);
                        final int logoPadding_bottom = resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_bottom);
                        uidEdit = new EditText(BugsreportActivity.this);
                        final String uidHint = getResources().getString(ResourceIds.StringRes.pecker_uid_hint);
                        uidEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
                        uidEdit.setBackgroundColor(Color.TRANSPARENT);
                        uidEdit.setBackgroundColor(resources.getColor(ResourceIds.ColorRes.pecker_input_comment_edit_bg));
                        uidEdit.setPadding(logoPadding_left, 0, 0, 0);
                        uidEdit.setText(uid);
                        uidEdit.setHint(uidHint);
                        uidEdit.setTextColor(resources.getColor(ResourceIds.ColorRes.bugs_reportor_window_input_text_color));
                        uidEdit.setHintTextColor(resources.getColor(ResourceIds.ColorRes.pecker_window_input_tips_text_color));
                        uidEdit.setGravity(Gravity.CENTER_VERTICAL);
                        final FrameLayout.LayoutParams uidParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        uidParam.gravity = Gravity.LEFT;
                        nameInfoContainer.addView(uidEdit, uidParam);
                        nameInfoContainer.invalidate();
                    }

                    // A floating button for verified users, added to the form regardless of
                    // edition.
                    CircleImageView fab = new CircleImageView(BugsreportActivity.this);
                    fab.setBackgroundResource(ResourceIds.DrawableRes.pecker_float_bar);
                    fab.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fab.setElevation(10.0f);
                        fab.setTranslationZ(60.0f);
                    }

                    // A fixed 100 px square, 50 px from the top, with its left edge at four fifths
                    // of DeviceInfo.getScreenMin(); a value of 1080 gives 864.
                    final  LinearLayout.LayoutParams   params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = 50;
                   params.height = 100;
                   params.width =  100;
                   params.leftMargin = DeviceInfo.getScreenMin() * 4 / 5;

                    fab.setLayoutParams(params);
                    // A tap opens WebViewActivity with isUpdate false in the
                    // woodpeckerWebviewActivity bundle.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BugsreportActivity.this,WebViewActivity.class);
                            Bundle pntParams = new Bundle();
                            pntParams.putBoolean("isUpdate", false);
                            intent.putExtra("woodpeckerWebviewActivity",pntParams);
                            startActivity(intent);
                                        }
                    });

                    fab.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final EditText inputName = new EditText(BugsreportActivity.this);
                            final EditText inputUid = new EditText(BugsreportActivity.this);
                            // Prefills the account and appends the fixed domain suffix when it has
                            // no "@"; an empty account shows the bare suffix.
                            String defaultAcc = UserAccountHelper.getAccount();
                            if (!TextUtils.isEmpty(defaultAcc)) {
                                if (!defaultAcc.contains("@")) {
                                    defaultAcc = defaultAcc + "@corp.example";
                                }
                                inputName.setText(defaultAcc);
                            } else {
                                inputName.setText("@corp.example");
                            }
                            inputUid.setText(PrefUtils.getString("userId", ""));
                            LinearLayout layout = new LinearLayout(BugsreportActivity.this);
                            layout.setGravity(Gravity.CENTER_VERTICAL);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.weight = 1;
                            layout.addView(inputName, params);
                            layout.addView(inputUid);
                            new AlertDialog.Builder(BugsreportActivity.this).setTitle(ResourceIds.StringRes.confirm_edit_user_account)
                                    .setIcon(ResourceIds.DrawableRes.pecker_confirm_icon).setView(layout)
                                    .setPositiveButton(ResourceIds.StringRes.pecker_dialog_btn_yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Emptiness is checked on the full text, but only
                                                    // the part before the first "@" is stored. Example:
                                                    // "dev" plus the suffix is saved as "dev", while
                                                    // text starting with "@" saves no account at all.
                                                    String account = inputName.getText().toString();
                                                    if (TextUtils.isEmpty(account)) {
                                                        Toast.makeText(BugsreportActivity.this,
                                                               ResourceIds.StringRes.user_account_is_null, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        account = account.split("@", -1)[0];
                                                        String userId = inputUid.getText().toString();
                                                        if (!TextUtils.isEmpty(account)) {
                                                            PrefUtils.putString("userAccount", account);
                                                        }
                                                        if (!TextUtils.isEmpty(userId)) {
                                                            PrefUtils.putString("userId", userId.trim());
                                                        }
                                                        Toast.makeText(BugsreportActivity.this,
                                                                ResourceIds.StringRes.edit_user_account_ok, Toast.LENGTH_LONG).show();
                                                        // Message 20 reruns fillDefaultAccount, which still
                                                        // changes only empty fields.
                                                        Message msg = Message.obtain();
                                                        msg.what = 20;
                                                        messageHandler.sendMessage(msg);
                                                    }
                                                }
                                            })
                                    .setNegativeButton(ResourceIds.StringRes.pecker_dialog_btn_cancel,
                                            null).show();
                            // Returning true consumes the long press, so releasing the touch
                            // does not also fire the click listener and open the web view.
                            return true;
                        }
                    });
                    // Added at the end of contentLayout, below all other form content.
                    contentLayout.addView(fab);
                    contentLayout.invalidate();
                    break;

                case 20:
                    fillDefaultAccount();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears the comment and returns the choice to bug; screenshots and the name or contact fields
     * are left as they are.
     */
    public final void resetForm() {
        if (commentPanel !=null){
            commentPanel.setContent("");
        }
        if (sendButton != null) {
            sendButton.setNormalState();
        }
        chooseBug = true;
        if(woodPeckerEdition == BidEdition.EditionInfo.AONE_EDITION) {
            updateCheckBoxes();
        }
    }

    /**
     * The positive button opens the link with ACTION_VIEW, pinned to the package named by the
     * appKey parameter when one is set; an empty link just closes the dialog. Any launch exception
     * goes to ErrorReporter.handleOutOfMemory.
     */
    private void showSuccedAlertDialog(String title, String msg, final String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setTitle(title);

        alertDialog.setPositiveButton(ResourceIds.StringRes.pecker_show_see_post_dialog_btn_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(url)) {
                            UploadParams param = UploadParams.getInstance();
                            String browser = param.getParam(param.appKey);
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.putExtra("policy", "UCM_NO_NEED_BACK");
                            if (!TextUtils.isEmpty(browser)) {
                                browserIntent.setPackage(browser);
                            }
                            browserIntent.setData(Uri.parse(url));
                            try {
                                BugsreportActivity.this.startActivity(browserIntent);
                            } catch (Exception oom) {
                                ErrorReporter.handleOutOfMemory(oom);
                            }
                        }
                    }
                });

        alertDialog.setNegativeButton(ResourceIds.StringRes.pecker_dialog_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    @Override
    public void onSwitchItemClick(final boolean visibility) {
        if (visibility) {
            BugsReportController.getInstance().changeVisibility(true);
            sendStatistics("CLICK_WOODPECKER_SHOW");
        } else {
            BugsReportController.getInstance().changeVisibility(false);
            sendStatistics("CLICK_WOODPECKER_HIDE");
        }
    }

    @Override
    public void onTitleBarActionItemClick(int actionId) {
        if (actionId == 1) {
            sendStatistics("CLICK_BACK");
            saveState();
            finish();
        } else if (actionId == 2) {
            // The dialog is built and labelled once, then reused on later opens.
            if (moreMenuDialog == null) {
                moreMenuDialog = new MoreMenuDialog(this,
                        BugsReportController.getInstance().isWoodpeckShow());

                MoreMenuDialog dialog = moreMenuDialog;
                String title = getResources().getString(ResourceIds.StringRes.pecker_app_name);
                int iconOn = ResourceIds.DrawableRes.pecker_bird_on;
                int iconOff = ResourceIds.DrawableRes.pecker_bird_off;
                dialog.label.setText(title);
                dialog.iconOnRes = iconOn;
                dialog.iconOffRes = iconOff;
                dialog.switchIcon.setImageDrawable(dialog.dialogContext.getResources().getDrawable(dialog.getCurrentIconRes()));
            }

            // y is the title bar's measured height, so the menu opens just under it, and x places
            // its right edge on the screen's. Example: a width of 1080 and a measured menu width
            // of 400 give x 680.
            int statusBarHeight = titleBar.getMeasuredHeight();
            int desiredTop = statusBarHeight;
            int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

            // measure the menu to place it at the right edge below the title bar
            MoreMenuDialog dialog = moreMenuDialog;
            int menuWidth = dialog.dialogContext.getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_switcher_width);
            dialog.container.setLayoutParams(new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            int screenHeight = dialog.getWindow().getWindowManager().getDefaultDisplay().getHeight();
            dialog.container.measure(View.MeasureSpec.makeMeasureSpec(menuWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            int menuX = screenWidth - dialog.container.getMeasuredWidth();
            WindowManager.LayoutParams attributes = moreMenuDialog.getWindow().getAttributes();
            attributes.x = menuX;
            attributes.y = desiredTop;
            attributes.gravity = Gravity.TOP | Gravity.LEFT;

            // The listener is set on each open so the menu's switch reaches onSwitchItemClick.
            moreMenuDialog.switchListener = this;
            moreMenuDialog.show();
        } else if (actionId == 0) {
            sendStatistics("CLICK_SEND");

            if (!isSending) {

                if (BugsReportController.getInstance().getWoodPeckerEdition() == BidEdition.EditionInfo.AONE_EDITION
                        && nameEdit.getEditableText() != null) {
                    // The AONE edition passes the name field's text. Other editions send an empty
                    // user name, which never triggers the missing-name dialog.
                    String username = nameEdit.getEditableText().toString();
                    submitFeedback(commentPanel.getContent(), username);
                } else {
                    submitFeedback(commentPanel.getContent(), "");
                }
            }
        }
    }

}
