package com.galnero.tickets.ui.base;

import android.content.Context;
import android.view.View;

/**
 * A list row's view holder: builds its view once (initHolderView, called from this constructor,
 * before the subclass's own fields are set) and tags the view with itself, so an adapter gets the
 * holder back from a recycled view with getTag().
 */
public abstract class BaseHolder<T> {

    protected Context context;
    public View holderView;

    public BaseHolder(Context context) {
        this.context = context;
        holderView = initHolderView();
        holderView.setTag(this);
    }

    protected abstract View initHolderView();

    public abstract void refreshUI(T data);
}
