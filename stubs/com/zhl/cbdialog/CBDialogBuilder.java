// Stand-in for com.zhl.cbdialog.CBDialogBuilder (CBDialog library): builds a Dialog from the app's layout.
// The layout holds TextViews with ids dialog_title, dialog_message, dialog_posi_btn and dialog_neg_btn
// (looked up by name in the app's package; any of them may be left out). Both buttons dismiss by default.
package com.zhl.cbdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class CBDialogBuilder {
    public static final int DIALOG_ANIM_NORMAL = 0;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 1;
    /** The location the app passes: the middle of the screen. Any other value puts it at the bottom. */
    public static final int DIALOG_LOCATION_CENTER = 10;

    private final Context context;
    private final int layoutRes;
    private final float widthRatio;
    private boolean touchOutSideCancelable = true;
    private boolean cancelable = true;
    private boolean showCancelButton = true;
    private int location = DIALOG_LOCATION_CENTER;
    private int animation = DIALOG_ANIM_NORMAL;
    private String title;
    private String message;
    private Integer messageTextColor;
    private String confirmText;
    private String cancelText;

    /** widthRatio: dialog width as a share of the screen width. */
    public CBDialogBuilder(Context context, int layoutRes, float widthRatio) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.widthRatio = widthRatio;
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        this.touchOutSideCancelable = cancelable;
        return this;
    }

    /** false: neither the back key nor a touch outside closes the dialog. */
    public CBDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        this.showCancelButton = show;
        return this;
    }

    public CBDialogBuilder setDialoglocation(int location) {
        this.location = location;
        return this;
    }

    /** null hides the title. */
    public CBDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /** A colour resource id or a colour value. */
    public CBDialogBuilder setMessageTextColor(int color) {
        try {
            if ("color".equals(context.getResources().getResourceTypeName(color))) {
                color = context.getResources().getColor(color);
            }
        } catch (Resources.NotFoundException notAResource) {
            // a plain colour value
        }
        this.messageTextColor = color;
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        this.confirmText = text;
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(int resId) {
        return setConfirmButtonText(context.getString(resId));
    }

    public CBDialogBuilder setCancelButtonText(String text) {
        this.cancelText = text;
        return this;
    }

    public CBDialogBuilder setCancelButtonText(int resId) {
        return setCancelButtonText(context.getString(resId));
    }

    public CBDialogBuilder setDialogAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    /** Builds the dialog (not shown) from the current settings; may be called again. */
    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(content);

        TextView titleView = find(content, "dialog_title");
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
        TextView messageView = find(content, "dialog_message");
        if (messageView != null) {
            messageView.setText(message);
            if (messageTextColor != null) {
                messageView.setTextColor(messageTextColor);
            }
        }
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        TextView confirm = find(content, "dialog_posi_btn");
        if (confirm != null) {
            if (confirmText != null) {
                confirm.setText(confirmText);
            }
            confirm.setOnClickListener(dismiss);
        }
        TextView cancel = find(content, "dialog_neg_btn");
        if (cancel != null) {
            if (cancelText != null) {
                cancel.setText(cancelText);
            }
            cancel.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(dismiss);
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && touchOutSideCancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        lp.gravity = location == DIALOG_LOCATION_CENTER ? Gravity.CENTER : Gravity.BOTTOM;
        window.setAttributes(lp);
        if (animation == DIALOG_ANIM_SLID_BOTTOM) {
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        return dialog;
    }

    private TextView find(View root, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : (TextView) root.findViewById(id);
    }
}
