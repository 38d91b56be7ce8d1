/*
 * The constructor reads the child ids from the attributes, and onFinishInflate finds both children
 * and hides the content. onMeasure gives the handle its own size and the content the rest of the
 * height. onLayout then places both according to opened. open and close change the content's
 * visibility and request a new layout, and they call a listener only when the state actually
 * changes. onFinishInflate uses both ids without a null check, so both attributes must name views
 * inside the drawer.
 */
package com.galnero.tickets.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.tickets.R;

/**
 * A vertical drawer of two children named by the attributes handle and content. Opened, the handle
 * sits at the top with the content below it; closed, only the handle shows, at the bottom edge. A
 * tap on the handle opens or closes it (allowSingleTap, default true); it moves at once, without
 * animation.
 */
public class SlidingDrawer extends ViewGroup {

    /**
     * 0 when the handle attribute is absent, because getResourceId falls back to its default.
     */
    private final int handleId;
    private final int contentId;
    private final boolean allowSingleTap;

    private View handle;
    private View content;
    private boolean opened;
    private OnDrawerOpenListener onDrawerOpenListener;
    private OnDrawerCloseListener onDrawerCloseListener;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer);
        handleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.SlidingDrawer_content, 0);
        allowSingleTap = a.getBoolean(R.styleable.SlidingDrawer_allowSingleTap, true);
        // The TypedArray goes back to the system here and must not be read after this line.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
        // The drawer starts closed.
        content.setVisibility(View.GONE);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When allowSingleTap is false, handle clicks are taken but ignored; code can
                // still open the drawer with open, close or toggle.
                if (allowSingleTap) {
                    toggle();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        // For example, a height of 600 and a handle of 80 leave 520 for the content; max keeps the
        // result at 0 when the handle is taller than the drawer.
        int contentHeight = Math.max(0, height - handle.getMeasuredHeight());
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        // The drawer takes the full size of both specs whatever their mode, so with wrap_content
        // it fills all the room it is offered.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();
        // When closed with a height of 600 and a handle of 80, the handle's top is 520, so it
        // rests on the bottom edge; the content then starts at 600, outside the drawer.
        int handleTop = opened ? 0 : height - handleHeight;
        // Centres the handle horizontally; only the content spans the full width.
        int handleLeft = (width - handleWidth) / 2;
        handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
        int contentTop = handleTop + handleHeight;
        content.layout(0, contentTop, content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
    }

    public void open() {
        content.setVisibility(View.VISIBLE);
        // Visibility and layout are set before the check, so calling open on an open drawer still
        // lays it out again but does not call the listener a second time.
        requestLayout();
        if (opened) {
            return;
        }
        opened = true;
        if (onDrawerOpenListener != null) {
            onDrawerOpenListener.onDrawerOpened();
        }
    }

    public void close() {
        content.setVisibility(View.GONE);
        // As in open, this runs even when the drawer is already closed; only the listener call is
        // skipped.
        requestLayout();
        if (!opened) {
            return;
        }
        opened = false;
        if (onDrawerCloseListener != null) {
            onDrawerCloseListener.onDrawerClosed();
        }
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        this.onDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        this.onDrawerCloseListener = onDrawerCloseListener;
    }
}
