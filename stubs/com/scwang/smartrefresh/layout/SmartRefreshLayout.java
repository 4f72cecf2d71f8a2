// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.0): a container for
// one scrolling child. Pulling down at the top refreshes, pulling up at the end loads more; the content
// stays shifted over a coloured band until finishRefresh / finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int triggerDistance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean loadmoreWhenContentNotFull = true;
    private boolean refreshing;
    private boolean loading;
    private int primaryColor = Color.LTGRAY;
    private int accentColor = Color.DKGRAY;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private float downY;
    private float pull; // >0 pulled down, <0 pulled up

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setWillNotDraw(false);
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /** false: no load-more while the content does not fill the layout. */
    public SmartRefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        loadmoreWhenContentNotFull = enable;
        return this;
    }

    /** Colour resources: band colour, then text colour. */
    public SmartRefreshLayout setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            primaryColor = getResources().getColor(colorIds[0]);
        }
        if (colorIds.length > 1) {
            accentColor = getResources().getColor(colorIds[1]);
        }
        invalidate();
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Shows the header and starts a refresh as if pulled. */
    public boolean autoRefresh() {
        if (refreshing || loading || !enableRefresh) {
            return false;
        }
        // The content jumps open at once and the listener is called straight away, unlike the
        // library, which animates the header open before the refresh starts.
        startRefresh();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        // The content snaps back at once with no animation, unlike the library, which scrolls the
        // header closed smoothly.
        refreshing = false;
        moveContent(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        // As with finishRefresh, the content snaps back at once instead of animating the footer
        // closed as the library does.
        moveContent(0);
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        moveContent(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        loading = true;
        moveContent(-triggerDistance);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private View content() {
        return getChildAt(0);
    }

    private void moveContent(float distance) {
        pull = distance;
        if (content() != null) {
            content().setTranslationY(distance);
        }
        invalidate();
    }

    private boolean canPullDown() {
        return enableRefresh && content() != null && !content().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View c = content();
        if (!enableLoadmore || c == null || c.canScrollVertically(1)) {
            return false;
        }
        return loadmoreWhenContentNotFull || c.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loading) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return (dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                moveContent(dy > 0 ? (canPullDown() ? dy : 0) : (canPullUp() ? dy : 0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= triggerDistance) {
                    startRefresh();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull <= -triggerDistance) {
                    startLoadmore();
                } else {
                    moveContent(0);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pull == 0) {
            return;
        }
        float top = pull > 0 ? 0 : getHeight() + pull;
        paint.setColor(primaryColor);
        canvas.drawRect(0, top, getWidth(), top + Math.abs(pull), paint);
        // A flat coloured band with fixed text takes the place of the header and footer views that
        // the library draws.
        String text = refreshing ? "\u6b63\u5728\u5237\u65b0..." : loading ? "\u6b63\u5728\u52a0\u8f7d..." : "";
        paint.setColor(accentColor);
        canvas.drawText(text, getWidth() / 2f, top + Math.abs(pull) / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
