/*
 * Inflates the base_titlebar layout into this RelativeLayout and keeps references to its left
 * icon, title, right icon, right text and divider. Each setter changes one of these views, and
 * setting the right icon or right text also makes that view visible. setTitleBarDefaultStyle
 * applies a fixed look in one call and leaves the title text and click listeners as they are.
 */
package com.calnovo.baselibrary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnovo.baselibrary.R;

/**
 * Title bar: left icon, centred title, right icon or right text, and a divider at the bottom.
 * The right icon and right text stay hidden until set.
 */
public class CustomTitlebar extends RelativeLayout {

    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private TextView tvRight;
    private View line;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.base_titlebar, this, true);
        ivLeft = (ImageView) findViewById(R.id.base_iv_left);
        tvTitle = (TextView) findViewById(R.id.base_tv_title);
        ivRight = (ImageView) findViewById(R.id.base_iv_right);
        tvRight = (TextView) findViewById(R.id.base_tv_right);
        line = findViewById(R.id.base_line);
    }

    public void setTilte(String title) {
        tvTitle.setText(title);
    }

    public void setTitle_textColor(int color) {
        tvTitle.setTextColor(color);
    }

    /**
     * @param size text size in pixels
     */
    public void setTitleTextSize(int size) {
        // COMPLEX_UNIT_PX uses size as raw pixels; a size in sp has to be converted first, for
        // example with DisplayUtil.sp2px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleBarBackground(int color) {
        setBackgroundColor(color);
    }

    public void setLeftIcon(int resId) {
        ivLeft.setImageResource(resId);
    }

    public void setLeftListener(View.OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    public void setShow_left_button(boolean show) {
        // GONE removes the icon from layout as well as hiding it, so it takes up no space.
        ivLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightIcon(int resId) {
        ivRight.setImageResource(resId);
        // Visibility is set here because the right icon starts hidden, so setting its image is
        // enough to show it.
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightListener(View.OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setTvRight(String text, View.OnClickListener listener) {
        tvRight.setText(text);
        tvRight.setOnClickListener(listener);
        // Setting text and listener also reveals the right text, which starts hidden.
        tvRight.setVisibility(VISIBLE);
    }

    public void setTvRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setLineGone() {
        line.setVisibility(GONE);
    }

    /**
     * House style: theme primary colour, white 18sp title, white back icon, no divider.
     * Title text and listeners are left as they are.
     */
    public void setTitleBarDefaultStyle() {
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme does not define colorPrimary, and the
        // background then stays unchanged. With resolveRefs true, tv.data holds the resolved
        // colour value.
        if (getContext().getTheme().resolveAttribute(R.attr.colorPrimary, tv, true)) {
            setBackgroundColor(tv.data);
        }
        tvTitle.setTextColor(Color.WHITE);
        // Unlike setTitleTextSize, this size is in sp, so it scales with the user's font setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ivLeft.setImageResource(R.drawable.base_ic_back);
        ivLeft.setVisibility(VISIBLE);
        line.setVisibility(GONE);
    }
}
