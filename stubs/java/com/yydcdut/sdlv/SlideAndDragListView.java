// Stand-in for the SlideAndDragListView library (not served by any registry): a ListView whose rows are reordered by long press and drag; see README.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows can be dragged: a long press on a row (once a drag listener is set)
 * starts the drag and calls onDragViewStart; moving the finger over another row moves the
 * dragged item to that position in the data list, redraws the adapter and calls
 * onDragViewMoving; lifting the finger calls onDragViewDown with the final position. The dragged
 * row is drawn half transparent meanwhile.
 */
public class SlideAndDragListView extends ListView {

    public interface OnDragListener {
        void onDragViewStart(int beginPosition);

        void onDragViewMoving(int position);

        void onDragViewDown(int position);
    }

    private final int touchSlop;
    private OnDragListener dragListener;
    private List<?> dataList;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
    }

    /** dataList must be the list the adapter shows: a drag reorders it. */
    public void setOnDragListener(OnDragListener listener, List<?> dataList) {
        this.dragListener = listener;
        this.dataList = dataList;
    }

    private void startDrag() {
        int position = pointToPosition((int) downX, (int) downY);
        if (position == INVALID_POSITION) {
            return;
        }
        dragging = true;
        dragPosition = position;
        // The rows and the list itself stop handling this gesture.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        requestLayout();
        dragListener.onDragViewStart(position);
    }

    private void moveTo(int position) {
        if (position == INVALID_POSITION || position == dragPosition) {
            return;
        }
        move(dataList, dragPosition, position);
        dragPosition = position;
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        dragListener.onDragViewMoving(position);
    }

    private static <T> void move(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (dragListener != null) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                    return true;
                }
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    dragging = false;
                    requestLayout();
                    dragListener.onDragViewDown(dragPosition);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            boolean dragged = dragging && getFirstVisiblePosition() + i == dragPosition;
            getChildAt(i).setAlpha(dragged ? 0.5f : 1f);
        }
    }
}
