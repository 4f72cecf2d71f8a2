/*
 * Gives business screens a set of preset looks for the title bar held in the inherited
 * mCustomTitlebar field. Every preset sets the bar's background, left icon, title text and title
 * colour. Most presets also set an 18 sp title size, converted to pixels with DisplayUtil.sp2px,
 * and a left listener that finishes the activity. Each preset does nothing when mCustomTitlebar is
 * null, so it only takes effect once the inherited bar exists. Presets overwrite what earlier
 * calls set, so for each property a preset touches, the last call wins.
 */
package com.norvorix.ecg.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norvorix.ecg.R;
import com.calnovo.baselibrary.base.BaseActivity;
import com.calnovo.baselibrary.util.DisplayUtil;

public abstract class BaseBusinessActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * @param name 设置顶部栏
     */
    protected void setTitleBar(String name)
    {
        // Default preset: white bar, dark title and a back icon whose click finishes the activity,
        // so back navigation works without the caller supplying a listener.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#ffffff"));
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);//返回按钮
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }

    /**
     * @param name 设置顶部栏
     */
    protected void setTitleBar(String name, View.OnClickListener listener)
    {
        // Same as the one-argument preset except that the left click goes to the given listener,
        // which must call finish itself if the screen should close.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#ffffff"));
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);//返回按钮
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(listener);
        }
    }


    /**
     * @param name 设置顶部栏 自定义 返回图标 文字颜色
     */
    protected void setTitleBar(String name, int iconRes, int textColor)
    {
        // The background is a fixed colour whatever the arguments are, and the divider line is
        // hidden. iconRes is a drawable id and textColor a colour int, not a colour string.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#dd4b39"));
            mCustomTitlebar.setLeftIcon(iconRes);//返回按钮
            mCustomTitlebar.setTitle_textColor(textColor);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }



    /**
     * Transparent bar with the left button hidden. The back icon and the finish listener are still
     * installed, so they only act if the button is shown again.
     */
    protected void setTitleBarTrans(String name)
    {
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);//返回按钮
            mCustomTitlebar.setShow_left_button(false);//默认不显示返回按钮
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }


    /**
     * Like setTitleBarTrans but with white title text and the divider line hidden.
     */
    protected void setTitleBarTrans1(String name)
    {
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);//返回按钮
            mCustomTitlebar.setShow_left_button(false);//默认不显示返回按钮
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }


    /**
     * The left button finishes the activity while the caller's listener goes to the right side.
     * This preset sets no right icon or text itself, and it leaves the left button visible.
     */
    protected void setTitleBarTrans2(String name,View.OnClickListener listener)
    {
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.TRANSPARENT);
            mCustomTitlebar.setLeftIcon(R.drawable.return_blue);//返回按钮
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setLineGone();
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));

            mCustomTitlebar.setRightListener(listener);


            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }



    /**
     * 设置不显示返回按钮的Titlebar
     *
     * @param name
     */
    protected void setTitleBarNoLeft(String name)
    {
        // White preset with the back button hidden. The icon and the finish listener are still
        // wired in case the button is shown later.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#ffffff"));
            mCustomTitlebar.setLeftIcon(R.drawable.ic_left);//返回按钮
            mCustomTitlebar.setShow_left_button(false);//默认不显示返回按钮
            mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setTitleTextSize(DisplayUtil.sp2px(activity, 18));
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
        }
    }

    /**
     * @param name
     * @param rightName
     * @param listener
     */
    protected void setTitleBarAndRightText(String name, String rightName, View.OnClickListener listener)
    {
        // Unlike most presets this one sets no title size, so the bar keeps its own. The right
        // side gets text in a fixed colour, with the caller's listener attached through
        // setTvRight.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.BLUE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_back);//返回按钮
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setLeftListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.finish();
                }
            });
            mCustomTitlebar.setTvRightTextColor(Color.parseColor("#579BFF"));
            mCustomTitlebar.setTvRight(rightName, listener);
        }
    }

    /**
     * @param name
     * @param leftListener
     * @param rightListener
     */
    protected void setTitleBarAndRightImg(String name, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
        // Both click actions come from the caller, so neither button finishes the activity unless
        // leftListener does. The title size is left unset, as in setTitleBarAndRightText.
        if (mCustomTitlebar != null)
        {
            mCustomTitlebar.setTitleBarBackground(Color.WHITE);
            mCustomTitlebar.setLeftIcon(R.drawable.ic_biao);//左侧图标
            mCustomTitlebar.setRightIcon(R.drawable.ic_can);//右侧图标
            mCustomTitlebar.setTitle_textColor(Color.BLACK);
            mCustomTitlebar.setTilte(name);
            mCustomTitlebar.setLeftListener(leftListener);
            mCustomTitlebar.setRightListener(rightListener);
        }
    }

    /**
     * Only forwards to BaseActivity; subclasses that start activities for a result override this
     * to read it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
