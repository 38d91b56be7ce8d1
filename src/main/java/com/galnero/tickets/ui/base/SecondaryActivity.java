package com.galnero.tickets.ui.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.network.UrlHttpListener;

/**
 * The base of the screens below the main one. It wraps the subclass's layout in
 * R.layout.activity_secondary: a title bar with a back button, and the content with the loading,
 * error and no-data states over it. The content shows first. Subclasses pass themselves to
 * UrlHttpManager as the listener.
 */
public abstract class SecondaryActivity extends BaseActivity implements UrlHttpListener<String> {

    private ViewGroup titleLayout;
    private TextView titleTextView;
    private View titleRightView;
    private ViewGroup contentParentLayout;
    private View loadingLayout;
    private View errorLayout;
    private View noDataLayout;
    private AnimationDrawable loadingAnim;
    private TextView errorTextView;
    private TextView noDataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_secondary);
        titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        contentParentLayout = (ViewGroup) findViewById(R.id.contentParentLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        errorLayout = findViewById(R.id.errorLayout);
        noDataLayout = findViewById(R.id.noDataLayout);
        loadingAnim = (AnimationDrawable) ((ImageView) loadingLayout.findViewById(R.id.loadingImageView)).getDrawable();
        errorTextView = (TextView) errorLayout.findViewById(R.id.errorTextView);
        noDataTextView = (TextView) noDataLayout.findViewById(R.id.noDataTextView);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        };
        errorLayout.findViewById(R.id.retryBtn).setOnClickListener(retryListener);
        noDataLayout.findViewById(R.id.noDataRetryBtn).setOnClickListener(retryListener);
    }

    /**
     * Puts the subclass's layout into the content area, under the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentParentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentParentLayout, true);
    }

    /**
     * Sets the title and puts rightView (or nothing, when null) at the right of the title bar.
     */
    public void setTitleView(String title, View rightView) {
        titleTextView.setText(title);
        if (titleRightView != null) {
            titleLayout.removeView(titleRightView);
        }
        titleRightView = rightView;
        if (rightView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = (int) (12 * getResources().getDisplayMetrics().density);
            titleLayout.addView(rightView, params);
        }
    }

    /**
     * Hides the title bar, for layouts that bring their own.
     */
    public void goneTitleLayout() {
        titleLayout.setVisibility(View.GONE);
    }

    public void showContentLayout() {
        showState(contentParentLayout);
    }

    public void showLoadingLayout() {
        showState(loadingLayout);
    }

    public void showErrorLayout() {
        showState(errorLayout);
    }

    public void showNoDataLayout() {
        showState(noDataLayout);
    }

    public void setErrorLayoutTextView(String text) {
        errorTextView.setText(text);
    }

    public void setNoDataLayoutTextView(String text) {
        noDataTextView.setText(text);
    }

    /**
     * Shows one of the four areas and hides the other three; the loading animation runs only
     * while the loading area shows.
     */
    private void showState(View shown) {
        contentParentLayout.setVisibility(shown == contentParentLayout ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(shown == loadingLayout ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(shown == errorLayout ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(shown == noDataLayout ? View.VISIBLE : View.GONE);
        if (shown == loadingLayout) {
            loadingAnim.start();
        } else {
            loadingAnim.stop();
        }
    }

    /**
     * Called by the retry buttons of the error and no-data states.
     */
    protected abstract void onRetryClick();
}
