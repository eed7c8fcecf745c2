/*
 * Collects feedback text, selected tags and image attachments and hands them to a FeedbackManager
 * that sends them. feedbackManager and attachmentAdapter are built once, on the first initView,
 * and kept on later calls, so picked images survive a layout rebuild on rotation. The submit
 * button stays disabled until the input holds at least five non-whitespace characters. Image
 * picking goes out through FeedbackManager, and the result comes back in onActivityResult, which
 * appends the image and refreshes the attachment list. A send result opens a FeedbackDialog.
 * applyTo styles views by their theme tag.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.clip.RoundClipper;
import app.event.Theme;
import app.event.ViewThemer;
import app.feedback.FeedbackManager;
import app.feedback.ToolbarTinter;
import app.feedback.attachment.AttachmentAdapter;
import app.feedback.dialog.FeedbackDialog;
import app.feedback.tag.FeedbackTagSelector;
import app.theme2.ThemeConfig;

import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import utils.EditTextUtils;
import app.util.Logger2;
import utils.ReceiverRegistrar;
import app.util.ResultCallbacks;
import utils.StatusBarHelper;
import utils.ViewUtils;

import net.calrorex.notes.activity.base.BaseActivity;

import ui.listener.ItemClickListener;

import util.taskqueue.TaskQueue;

public class ActivityFeedback extends BaseActivity implements ViewThemer {
    private EditText inputEdit;
    private TextView submitButton;
    private AttachmentAdapter attachmentAdapter;
    private RecyclerView attachmentRecycler;
    private FeedbackTagSelector tagsHelper;
    private FeedbackManager feedbackManager;

    /**
     * The current text is pushed into the manager just before sendFeedback, so what is sent
     * matches what is on screen at the moment of the tap.
     */
    private void submitFeedback() {
        String content = EditTextUtils.getText(inputEdit, true);
        feedbackManager.setContent(content);
        feedbackManager.sendFeedback();
    }

    /**
     * Called through handlePickResult in onActivityResult. The manager's image list is the one
     * source of data for the adapter, so the uri is added there and the adapter is reloaded from
     * it. It then scrolls to the last adapter position, itemCount - 1, so the new attachment is
     * visible.
     */
    private final ResultCallbacks.ResultCallback<Uri> attachmentPickListener = uri -> {
        feedbackManager.getImages().add(uri);
        attachmentAdapter.setData(feedbackManager.getImages());
        attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
    };

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Spaces and line breaks don't count. "a b c d" gives 4 and keeps the button disabled,
            // while "hello" gives 5 and enables it. Input made only of whitespace never enables
            // it.
            int validCount = countNonWhitespace(s);
            submitButton.setEnabled(validCount >= 5);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        // Returns 0 for null and otherwise counts the characters for which Character.isWhitespace
        // is false.
        private int countNonWhitespace(CharSequence source) {
            if (source == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < source.length(); i++) { // 遍历每个字符
                char c = source.charAt(i);
                if (!Character.isWhitespace(c)) { // 检查字符是否是空白字符
                    count++; // 非空白字符计数+1
                }
            }
            return count;
        }
    };

    private final ItemClickListener<Uri> attachmentItemListener = new ItemClickListener<Uri>() {
        @Override
        public void onItemClick(Uri value, View v, int position) {
            // ADD_URI is a marker value for the add tile; any other value is a real attachment,
            // and tapping it removes that attachment.
            if (AttachmentAdapter.ADD_URI.equals(value)) {
                // Below API 33 the pick runs only after runAfterPermissionGrantAlt calls back;
                // from API 33 on it starts straight away.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    runAfterPermissionGrantAlt(new Runnable() {
                        @Override
                        public void run() {
                            feedbackManager.pickImages();
                        }
                    });
                } else {
                    feedbackManager.pickImages();
                }
            } else {
                // 删除附件
                feedbackManager.getImages().remove(value);
                // The adapter is reloaded from the manager's list so the two stay in step after
                // the removal.
                attachmentAdapter.setData(feedbackManager.getImages());
            }
        }
    };

    public static void start(Activity activity) {
        ReceiverRegistrar.startActivity(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // attachmentAdapter is null until initView has created it, hence the check; the reset
        // makes existing rows bind again and pick up the new theme.
        super.onThemeChanged(theme);
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Each call looks up views in the given root again, but the manager and the adapter are
        // created only when still null, so their state carries over to a new layout.
        StatusBarHelper.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));

        // Setup toolbar
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.feedback);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Setup banner
        RoundClipper.clipToRoundRect(root.findViewById(R.id.feedback_banner), DensityUtils.dp2px(this, 10f));

        // Initialize FeedbackManager
        if (feedbackManager == null) {
            feedbackManager = new FeedbackManager(this)
                    .setAppName(getString(R.string.app_name))
                    .setAppVersion("7.1.0")
                    .setFileProviderAuthority(getString(R.string.file_provider_authorities))
                    .setEmail(ThemeConfig.getFeedbackEmail());
        }
        // Setup tags
        tagsHelper = new FeedbackTagSelector(
                feedbackManager,
                root.findViewById(R.id.feedback_tags),
                root.findViewById(R.id.feedback_flex_selected_tags));
        tagsHelper.bindTags();

        submitButton = root.findViewById(R.id.feedback_submit);
        // Starts disabled; only inputWatcher turns it on, once there are five non-whitespace
        // characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submitFeedback());
        inputEdit = root.findViewById(R.id.feedback_input);
        inputEdit.addTextChangedListener(inputWatcher);
        // Setup attachments
        attachmentRecycler = root.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // setData(null) sets the initial state before any image is picked; the listener is
        // attached only once, together with the adapter.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setData(null);
            attachmentAdapter.setOnItemClickListener(attachmentItemListener);
        }
        // The adapter is attached on every call, because a rebuilt layout brings a new
        // RecyclerView.
        attachmentRecycler.setAdapter(attachmentAdapter);
    }

    @Override
    protected int getLayoutId() {
        // The layout is chosen from the current orientation, so rotation needs a different layout
        // file.
        return isLandscape ? R.layout.activity_feedback_land : R.layout.activity_feedback;
    }

    /**
     * Returns true for each tag it styles and false for any other tag.
     */
    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {
        if ("tagItemText".equals(tag)) {
            int textColor = theme.getHintColor();
            ((TextView) view).setTextColor(ColorUtils2.createColorStateList(textColor, -1));
            // Both drawables in the selector use a 48dp corner radius; the second one is filled
            // with the theme's link color.
            int selectRadius = DensityUtils.dp2px(view.getContext(), 48f);

            view.setBackground(ColorUtils2.createSelector(
                    ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0D000000 : 0x0DFFFFFF, theme.isLightMode() ? 0x14000000 : 0x1AFFFFFF, selectRadius),
                    ColorUtils.createRoundedDrawable(theme.getLinkColor(), 0x33FFFFFF, selectRadius),
                    null
            ));
            return true;
        }
        if ("editBackground".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 10f);
            view.setBackground(ColorUtils.createRoundedDrawable(radius, theme.isLightMode() ? -1 : 0x0DFFFFFF));
            return true;
        } else if ("inputEdit".equals(tag)) {
            EditTextUtils.tintEditText((EditText) view, theme.getHintColor(), theme.getLinkColor());
            return true;
        } else if ("tagDisplay".equals(tag)) {
            ((TextView) view).setTextColor(theme.getLinkColor());
            return true;
        } else if ("toolbar".equals(tag)) {
            ToolbarTinter.tintToolbar((Toolbar) view, theme, false, null);
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            int linkColor = theme.getLinkColor();
            // The second drawable is the link color with alpha 128 out of 255, which is about half
            // opacity.
            view.setBackground(ColorUtils2.createPressedDrawable(
                    ColorUtils.createRoundedDrawable(linkColor, 0x33000000, 1000f),
                    ColorUtils.createRoundedDrawable(1000f, androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getLinkColor(), 128))
            ));
            ((TextView) view).setTextColor(ColorUtils2.createEnabledColorList(-1, -2130706433 /*0x80FFFFFF*/));
            return true;
        } else if ("itemTextColor".equals(tag)) {
            // TextViews get the hint color as text color and ImageViews get it as a tint. Any
            // other view gets it as a background. Only clickable images also get a ripple
            // background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getHintColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getHintColor()));
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, ColorUtils.createRipple(0, theme.getAccentColor()));
                }
            } else {
                view.setBackgroundColor(theme.getHintColor());
            }
            return true;
        } else if ("activityBackgroundColor".equals(tag)) {
            ViewUtils.setBackground(view, new ColorDrawable(theme.isLightMode() ? 0xFFF8F8F8 : 0xFF202225));
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            view.setBackgroundColor(theme.isLightMode() ? 0xFFF8F8F8 : 0xFF202225);
            return true;
        }
        return false;
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // The reused adapter is detached from the old RecyclerView before the new layout attaches
        // it again in initView.
        attachmentRecycler.setAdapter(null);
        // The Editable is kept before the rebuild and set back after it. setText fires
        // inputWatcher, so the submit button's enabled state is worked out again for the restored
        // text.
        Editable editable = inputEdit.getText();
        setupContentView(new Bundle());
        inputEdit.setText(editable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger2.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }

        // Pick results are handled first and end here. The picked uri reaches
        // attachmentPickListener.
        if (feedbackManager.handlePickResult(requestCode, resultCode, data, attachmentPickListener)) {
            return;
        }

        // A send result shows the thank-you dialog through a keyed task. Any result that is
        // neither a pick nor a send goes to the base class.
        if (feedbackManager.isSendResult(requestCode, resultCode, data)) {
            runTask(new TaskQueue.KeyedTask("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackDialog.newInstance().show(getSupportFragmentManager(), null);
                }
            }, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
