/*
 * Stand-in for the slide-and-drag list view, a library that no registry here serves. A ListView
 * whose rows slide open to show their menu buttons and can be dragged to another place:
 * - a horizontal slide on a row opens its menu (direction -1: slid to the left, the buttons at the
 *   row's right end; 1: slid to the right, the buttons at its left end), reported open and closed;
 * - a tap on a menu button calls onMenuItemClick; a result of 1 means the row was deleted, and
 *   onItemDeleteAnimationFinished follows; the menu closes;
 * - after startDrag(position), moving the finger moves that item within the handed list to the row
 *   under the finger, and the release reports the final position.
 * Drags move items of the handed list, so they are offered only while the rows show that list (a
 * filtered list, for one, does not drag). Slides report the row's position in the adapter.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SlideAndDragListView<T> extends ListView {

    public interface OnDragListener {
        void onDragViewStart(int position);

        void onDragViewMoving(int position);

        void onDragViewDown(int position);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    private Menu mMenu;
    private List<T> mDataList;
    private OnDragListener mOnDragListener;
    private OnSlideListener mOnSlideListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemDeleteListener mOnItemDeleteListener;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSliding;
    private boolean mIgnoreGesture;
    private boolean mChildrenCancelled;
    private int mDragPosition = INVALID_POSITION;
    private int mOpenPosition = INVALID_POSITION;
    private int mOpenDirection;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    public void setOnDragListener(OnDragListener onDragListener, List<T> dataList) {
        mOnDragListener = onDragListener;
        mDataList = dataList;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        mOnItemDeleteListener = onItemDeleteListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeMenu();
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    public void startDrag(int position) {
        if (mDataList == null || !rowsShowDataList() || mOnDragListener == null || mDragPosition != INVALID_POSITION) return;
        closeMenu();
        mDragPosition = position;
        mOnDragListener.onDragViewStart(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mChildrenCancelled = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                // A touch outside the open row only closes its menu.
                mIgnoreGesture = mOpenPosition != INVALID_POSITION && mDownPosition != mOpenPosition;
                if (mIgnoreGesture) {
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIgnoreGesture) return true;
                if (mDragPosition != INVALID_POSITION) {
                    cancelChildren(ev);
                    dragTo((int) ev.getX(), (int) ev.getY());
                    return true;
                }
                if (!mSliding && mMenu != null && mDownPosition != INVALID_POSITION
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSliding = true;
                    cancelChildren(ev);
                }
                if (mSliding) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIgnoreGesture) return true;
                if (mDragPosition != INVALID_POSITION) {
                    cancelChildren(ev);
                    int position = mDragPosition;
                    mDragPosition = INVALID_POSITION;
                    mOnDragListener.onDragViewDown(position);
                    return true;
                }
                if (mSliding) {
                    mSliding = false;
                    slide(dx < 0 ? -1 : 1);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean rowsShowDataList() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() != mDataList.size()) return false;
        for (int i = 0; i < mDataList.size(); i++) {
            if (!mDataList.get(i).equals(adapter.getItem(i))) return false;
        }
        return true;
    }

    /**
     * The rows stop seeing a gesture that the list has taken over.
     */
    private void cancelChildren(MotionEvent ev) {
        if (mChildrenCancelled) return;
        mChildrenCancelled = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void dragTo(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || position == mDragPosition) return;
        mDataList.add(position, mDataList.remove(mDragPosition));
        mDragPosition = position;
        invalidateViews();
        mOnDragListener.onDragViewMoving(position);
    }

    private void slide(int direction) {
        if (mOpenPosition == mDownPosition) {
            if (direction != mOpenDirection) closeMenu();
            return;
        }
        closeMenu();
        Row row = rowAt(mDownPosition);
        List<MenuItem> items = mMenu.itemsFor(direction);
        if (row == null || items.isEmpty()) return;
        row.open(items, direction);
        mOpenPosition = mDownPosition;
        mOpenDirection = direction;
        if (mOnSlideListener != null) mOnSlideListener.onSlideOpen(row, this, mOpenPosition, direction);
    }

    private void closeMenu() {
        if (mOpenPosition == INVALID_POSITION) return;
        int position = mOpenPosition;
        mOpenPosition = INVALID_POSITION;
        Row row = rowAt(position);
        if (row != null) row.close();
        if (mOnSlideListener != null) mOnSlideListener.onSlideClose(row, this, position, mOpenDirection);
    }

    private Row rowAt(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        return view instanceof Row ? (Row) view : null;
    }

    private void menuItemClicked(Row row, int position, int buttonPosition, int direction) {
        int result = mOnMenuItemClickListener == null ? 0
                : mOnMenuItemClickListener.onMenuItemClick(row, position, buttonPosition, direction);
        closeMenu();
        // No deletion animation runs here: onItemDeleteAnimationFinished is called at once, as
        // soon as the click handler returns 1. The library first animates the row's removal and
        // only then reports that the animation finished.
        if (result == 1 && mOnItemDeleteListener != null) {
            mOnItemDeleteListener.onItemDeleteAnimationFinished(row, position);
        }
    }

    /**
     * A row: the caller's view over a bar of menu buttons that shows while the row is open.
     */
    private static class Row extends FrameLayout {
        private SlideAndDragListView<?> list;
        private View content;
        private LinearLayout menuBar;
        private int position;

        Row(SlideAndDragListView<?> list) {
            super(list.getContext());
            this.list = list;
            menuBar = new LinearLayout(getContext());
            menuBar.setVisibility(GONE);
            addView(menuBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(View newContent, int newPosition) {
            if (newContent != content) {
                if (content != null) removeView(content);
                if (newContent.getParent() != null) ((ViewGroup) newContent.getParent()).removeView(newContent);
                addView(newContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                content = newContent;
            }
            position = newPosition;
            close();
        }

        void open(List<MenuItem> items, final int direction) {
            menuBar.removeAllViews();
            int width = 0;
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                final int buttonPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.menuItemClicked(Row.this, position, buttonPosition, direction);
                    }
                });
                menuBar.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
                width += item.width;
            }
            ((LayoutParams) menuBar.getLayoutParams()).gravity = direction == -1 ? Gravity.RIGHT : Gravity.LEFT;
            menuBar.setVisibility(VISIBLE);
            // The row jumps straight to its open offset here, with no animation. The library
            // slides the row open gradually instead.
            content.setTranslationX(direction * width);
            requestLayout();
        }

        void close() {
            content.setTranslationX(0);
            menuBar.removeAllViews();
            menuBar.setVisibility(GONE);
        }
    }

    /**
     * Puts each of the caller's row views into a Row; everything else is the caller's adapter.
     */
    private class RowAdapter extends BaseAdapter {
        private ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(SlideAndDragListView.this);
            row.bind(adapter.getView(position, row.content, row), position);
            return row;
        }
    }
}
