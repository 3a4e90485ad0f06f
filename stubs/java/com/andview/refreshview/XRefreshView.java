// Stand-in for the XRefreshView library (not served by any registry): pull to refresh and load more; see README.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a RecyclerView, list or scroll view). A downward drag that starts
 * while the child is at its top and goes at least 80dp calls onRefresh(true); an upward drag with
 * the child at its end, or (auto load more) a RecyclerView scrolled down to its end, calls
 * onLoadMore. A plain text bar shows at the top or bottom meanwhile, until stopRefresh /
 * stopLoadMore.
 */
public class XRefreshView extends FrameLayout {

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private final int touchSlop;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadMore = true;
    private boolean silenceLoadMore;
    private boolean moveForHorizontal;
    private int pinnedTime;
    private XRefreshViewListener listener;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private float downX;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (80 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar(context, Gravity.TOP);
        footer = bar(context, Gravity.BOTTOM);
    }

    private TextView bar(Context context, int gravity) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, touchSlop, 0, touchSlop);
        bar.setBackgroundColor(0xFFEEEEEE);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public interface XRefreshViewListener {
        /** isPullDown is true: a refresh here always comes from pulling down. */
        void onRefresh(boolean isPullDown);

        /** isSilence is true after setSilenceLoadMore (no footer is shown then). */
        void onLoadMore(boolean isSilence);
    }

    /** A listener with empty methods, to override what is needed. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Load more is off until this enables it. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** When on (the default), a RecyclerView child scrolled to its end loads more without a drag. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Load more shows no footer and reports isSilence = true. */
    public void setSilenceLoadMore() {
        silenceLoadMore = true;
    }

    /** When set, a drag more sideways than vertical is left to the child and never pulls. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /** How long, in ms, the header stays after stopRefresh. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        header.setText("Refreshed");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !pulling) {
                    header.setVisibility(GONE);
                }
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    /** The wrapped child: the first one that is not the header or footer bar. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void show(TextView bar, String text) {
        bar.setText(text);
        bar.setVisibility(VISIBLE);
        bar.bringToFront();
    }

    private void loadMore() {
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        if (!silenceLoadMore) {
            show(footer, "Loading...");
        }
        if (listener != null) {
            listener.onLoadMore(silenceLoadMore);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean vertical = !moveForHorizontal || Math.abs(dy) > Math.abs(dx);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && pullRefreshEnable && !refreshing && vertical && dy > touchSlop
                        && content != null && !content.canScrollVertically(-1)) {
                    // The pull takes over: the child is told its gesture ended.
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    content.setTranslationY(Math.max(0, dy / 2));
                    show(header, dy >= threshold ? "Release to refresh" : "Pull down to refresh");
                    return true;
                }
                boolean handled = super.dispatchTouchEvent(ev);
                if (vertical && dy < -touchSlop && content != null && !content.canScrollVertically(1)) {
                    loadMore();
                }
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    content.setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= threshold) {
                        refreshing = true;
                        show(header, "Refreshing...");
                        if (listener != null) {
                            listener.onRefresh(true);
                        }
                    } else {
                        header.setVisibility(GONE);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
