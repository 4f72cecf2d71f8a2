/*
 * Builds a title-less spinner dialog from the base_progress_dialog layout. The constructor is
 * private, so the Builder is the only way to get one.
 */
package com.calnovo.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.calnovo.baselibrary.R;

/**
 * Small spinner dialog shown while a request runs.
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProgressDialog create() {
            // The no-argument form dims the screen behind the dialog.
            return create(true);
        }

        /**
         * @param isBack whether the screen behind the dialog is dimmed
         */
        public ProgressDialog create(boolean isBack) {
            ProgressDialog dialog = new ProgressDialog(context);
            // The no-title feature must be requested before setContentView, because Android
            // rejects feature requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.base_progress_dialog);
            Window window = dialog.getWindow();
            // A transparent window background leaves only what the layout draws itself visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!isBack) {
                // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full brightness.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
