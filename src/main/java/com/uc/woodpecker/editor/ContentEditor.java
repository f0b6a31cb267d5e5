package com.uc.woodpecker.editor;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.uc.woodpecker.ResourceIds;

/**
 * The multi-line comment box of the report screen. The caller adds panelView to its layout and
 * styles editText.
 */
public final class ContentEditor {
    public final EditText editText;
    public final LinearLayout panelView;

    public ContentEditor(Context context) {
        int padding = context.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_nameinfo_container_padding_left);
        panelView = new LinearLayout(context);
        panelView.setOrientation(LinearLayout.VERTICAL);
        panelView.setPadding(padding, padding, padding, padding);
        panelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMinLines(5);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
        editText.setTextColor(context.getResources().getColor(ResourceIds.ColorRes.bugs_reportor_window_input_text_color));
        editText.setHintTextColor(context.getResources().getColor(ResourceIds.ColorRes.pecker_window_input_tips_text_color));
        editText.setHint(ResourceIds.StringRes.pecker_input_default_tips);
        panelView.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return the text, never null
     */
    public String getContent() {
        return editText.getText().toString();
    }

    public void setContent(String content) {
        editText.setText(content != null ? content : "");
        editText.setSelection(editText.getText().length());
    }
}
