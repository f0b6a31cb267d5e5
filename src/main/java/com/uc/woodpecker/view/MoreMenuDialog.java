/*
 * Shows a small popup holding one on/off row made of a text label and a clickable icon. The
 * constructor stores the starting state, and init builds the row, styles the window and makes an
 * outside touch close it. Each icon tap flips switchOn and shows the icon resource for the new
 * state. It then reports that state to switchListener if one is assigned.
 */
package com.uc.woodpecker.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public final class MoreMenuDialog extends Dialog {
    TextView label;
    LinearLayout container;

    Context dialogContext;

    /**
     * Drawable resource ids for the on and off states; getCurrentIconRes picks between them by
     * switchOn.
     */
    int iconOnRes;
    int iconOffRes;

    /**
     * item image
     */
    ImageView switchIcon;

    /**
     * On/Off Flag
     */
    private boolean switchOn;
    /**
     * Package-private, like label and the icon ids, so code in this package can assign it. While
     * it is null, taps still toggle the state but nothing is told.
     */
    IContextMenuSwitchListener switchListener;

    /**
     * click switch item listener
     */
    public interface IContextMenuSwitchListener {
        void onSwitchItemClick(boolean switchResult);
    }

    int getCurrentIconRes() {
        return switchOn ? iconOnRes : iconOffRes;
    }

    /**
     * The theme comes from the contextmenu style; switchOn is the state the first tap will flip
     * from.
     */
    public MoreMenuDialog(Context context, boolean switchOn) {
        super(context, ResourceIds.Style.contextmenu);
        dialogContext = context;
        this.switchOn = switchOn;
        init();
    }

    private void init() {
        Context ctx = getContext();
        // Horizontal padding for the label and icon, and the vertical margin around the label,
        // both come from dimension resources.
        int padding = dialogContext.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_left);
        int paddingv =dialogContext.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_switcher_margin_top);
        container = new LinearLayout(ctx);
        LinearLayout.LayoutParams lp;

        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        label = new TextView(dialogContext);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogContext.getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, paddingv, padding, paddingv);
        label.setTextColor(dialogContext.getResources().getColor(ResourceIds.ColorRes.bugs_reportor_window_input_text_color));
        container.addView(label,lp);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        switchIcon = new ImageView(dialogContext);
        switchIcon.setClickable(true);
        lp.setMargins(0, 0, padding, 0);
        switchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with switchOn true, a tap sets it to false, the icon becomes iconOffRes
                // and the listener receives false.
                switchOn = !switchOn;
                switchIcon
                        .setImageDrawable(dialogContext.getResources().getDrawable(getCurrentIconRes()));
                if (switchListener != null) {
                    switchListener.onSwitchItemClick(switchOn);
                }
            }
        });
        container.addView(switchIcon,lp);
        container.setBackgroundDrawable(dialogContext.getResources().getDrawable(ResourceIds.DrawableRes.pecker_menu_bg));

        setContentView(container);
        setCanceledOnTouchOutside(true);
        // Enter and exit animations come from the contextmenu_anim style.
        getWindow().setWindowAnimations(ResourceIds.Style.contextmenu_anim);
    }
}
