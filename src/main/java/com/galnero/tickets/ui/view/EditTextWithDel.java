package com.galnero.tickets.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galnero.tickets.R;

/**
 * An EditText with a clear icon at its right, shown while it has focus and text. Tapping the icon
 * empties it. The view is its own touch listener; a caller that sets another touch listener calls
 * onTouch by hand to keep the icon working.
 */
public class EditTextWithDel extends EditText implements View.OnTouchListener {

    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable set in the layout is used as the icon; otherwise the default one.
        delDrawable = getCompoundDrawables()[2];
        if (delDrawable == null) {
            delDrawable = getResources().getDrawable(R.drawable.login_edit_delete);
        }
        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        setOnTouchListener(this);
        setDelIconVisible(false);
    }

    private void setDelIconVisible(boolean visible) {
        // onTextChanged also runs from the super constructor, before init.
        if (delDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? delDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - delDrawable.getIntrinsicWidth()) {
            setText("");
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDelIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setDelIconVisible(isFocused() && text.length() > 0);
    }
}
