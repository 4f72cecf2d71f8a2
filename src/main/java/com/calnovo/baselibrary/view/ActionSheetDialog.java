package com.calnovo.baselibrary.view;

/**
 * Bottom action sheet. Only its item listener is used by the app.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        /**
         * @param which position of the clicked item, counted from 1
         */
        void onClick(int which);
    }
}
