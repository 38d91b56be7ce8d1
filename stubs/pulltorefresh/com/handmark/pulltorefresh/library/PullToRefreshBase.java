// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): a small working replacement, not the library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical box that holds the refreshable view between two hidden indicator lines. A touch drag
 * down by at least 48dp that starts while the list shows its top fires the pull-down refresh; a
 * drag up that starts while the list shows its end fires the pull-up refresh; each only when the
 * mode allows it and no refresh is running. The indicator of a running refresh shows until
 * {@link #onRefreshComplete()}. The refreshable view is built from the same XML attributes, as in
 * the library, so list attributes in a layout (divider, selector ...) reach the list.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeaderIndicator;
    private final TextView mFooterIndicator;
    private final int mPullDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;

    private float mDownY;
    private boolean mReadyForStart;
    private boolean mReadyForEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The padding from the layout belongs to the list, which was built from the same attributes.
        setPadding(0, 0, 0, 0);
        mPullDistance = (int) (48 * getResources().getDisplayMetrics().density);

        mHeaderIndicator = createIndicator(context, "正在刷新…");
        mFooterIndicator = createIndicator(context, "正在加载…");
        mRefreshableView = createRefreshableView(context, attrs);
        // The layout's id and visibility are this view's, not the inner one's.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);

        addView(mHeaderIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView createIndicator(Context context, String text) {
        TextView indicator = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setText(text);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Ends the running refresh: the indicator hides and the next pull may fire again. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderIndicator.setVisibility(View.GONE);
        mFooterIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Where the list stands is read before the drag moves it.
                mDownY = ev.getY();
                mReadyForStart = isReadyForPullStart();
                mReadyForEnd = isReadyForPullEnd();
                // Keeps the rest of the gesture coming even when no child took the touch.
                return handled || mMode != Mode.DISABLED;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (!mRefreshing && isEnabled()) {
                    if (dy >= mPullDistance && mReadyForStart
                            && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
                        startRefresh(true);
                    } else if (-dy >= mPullDistance && mReadyForEnd
                            && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)) {
                        startRefresh(false);
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        (fromStart ? mHeaderIndicator : mFooterIndicator).setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** True when the list shows its first row at the top, or has no rows laid out yet. */
    private boolean isReadyForPullStart() {
        if (!(mRefreshableView instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) mRefreshableView;
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** True when the list shows its last row at the bottom, or has no rows laid out yet. */
    private boolean isReadyForPullEnd() {
        if (!(mRefreshableView instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) mRefreshableView;
        if (list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
