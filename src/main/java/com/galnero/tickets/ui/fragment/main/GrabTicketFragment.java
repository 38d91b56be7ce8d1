/*
 * Hosts a two-page ViewPager with GrabFragment on page 0 and CompleteFragment on page 1, switched
 * by two tab labels and tracked by a sliding indicator view. Tab clicks and showCompleteFragment
 * turn the pager, and its onPageSelected callback restyles the tabs; selecting page 1 also posts a
 * CompleteFragmentSelectEvent on EventBus. onPageScrolled shifts the indicator by a left margin
 * scaled from the first tab's width, which is measured once after the first layout. A
 * showCompleteFragment call that arrives before initView is remembered in completePending and
 * replayed once the pager exists.
 */
package com.galnero.tickets.ui.fragment.main;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.tickets.Global;
import com.galnero.tickets.R;
import com.galnero.tickets.event.CompleteFragmentSelectEvent;
import com.galnero.tickets.ui.base.BaseFragment;
import com.galnero.tickets.ui.base.BaseFragment_v2;
import com.galnero.tickets.ui.fragment.grab.CompleteFragment;
import com.galnero.tickets.ui.fragment.grab.GrabFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GrabTicketFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tvTab1, tvTab2;

    private View moveView;

    private ViewPager vpContent;

    private List<BaseFragment_v2> fragmentList = new ArrayList<>();

    /**
     * Width of the first tab in pixels, read after the first layout pass. It stays 0 until then,
     * so any scroll before layout leaves the indicator at margin 0.
     */
    private int basicWidth;

    /**
     * Set when showCompleteFragment runs before the pager exists. initView checks it, and the next
     * showCompleteFragment call that finds a pager clears it.
     */
    private boolean completePending;

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.fragment_grab_ticket, null);
        tvTab1 = (TextView) view.findViewById(R.id.tvTab1);
        tvTab2 = (TextView) view.findViewById(R.id.tvTab2);
        moveView = view.findViewById(R.id.moveView);
        vpContent = (ViewPager) view.findViewById(R.id.vpContent);
        fragmentList.add(new GrabFragment());
        fragmentList.add(new CompleteFragment());
        // Runs only once: the listener removes itself on the first layout pass, when the tab width
        // is known.
        moveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older platforms use the
                // older name for the same call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    moveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    moveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                basicWidth = tvTab1.getWidth();
                ViewGroup.LayoutParams params = moveView.getLayoutParams();
                // The indicator is sized to half the screen width, separately from the measured
                // tab width that sets its offset.
                params.width = Global.screenWidth / 2;
                moveView.setLayoutParams(params);
            }
        });
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);

        vpContent.setAdapter(new MainFragmentPagerAdapter(getChildFragmentManager()));
        vpContent.addOnPageChangeListener(this);
        // A fresh pager already shows item 0, so this call reports no page selection and the tabs
        // are styled directly below.
        vpContent.setCurrentItem(0);
        setSelect(0);
        if (completePending) {
            // After the pager's first layout, so the 已完成 page exists to get its event.
            vpContent.post(new Runnable() {
                @Override
                public void run() {
                    showCompleteFragment();
                }
            });
        }
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab1:
                vpContent.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                vpContent.setCurrentItem(1);
                break;
        }
    }

    /**
     * The offset is one whole tab per page passed plus the scrolled fraction of a tab, rounded to
     * nearest by the +0.5F. Example: basicWidth 540, currentItem 0, percent 0.5 gives 0 +
     * (int)(270.5) = 270; settling on page 1 gives 540.
     */
    private void setMoveViewLeftMargin(int currentItem, float percent) {
        int leftMargin = basicWidth * currentItem + (int) (basicWidth * percent + 0.5F);
        // The cast requires moveView to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
        params.leftMargin = leftMargin;
        moveView.setLayoutParams(params);
    }

    /**
     * The chosen tab gets the selected state and 18dip text, and the other gets 16dip. Only index
     * 1 posts the event, so CompleteFragment hears of each selection of its page; other indices
     * change nothing.
     */
    private void setSelect(int index) {
        switch (index) {
            case 0:
                tvTab1.setSelected(true);
                tvTab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tvTab2.setSelected(false);
                tvTab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                break;
            case 1:
                tvTab1.setSelected(false);
                tvTab1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvTab2.setSelected(true);
                tvTab2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                EventBus.getDefault().post(new CompleteFragmentSelectEvent());
                break;
        }
    }

    /**
     * Styles the tab and posts the event once: through the page callback when the pager turns,
     * itself when the page is already shown.
     */
    public void showCompleteFragment() {
        // Before the tab is first shown its pager is not made yet; initView turns to the page then.
        if (vpContent == null) {
            completePending = true;
            return;
        }
        completePending = false;
        boolean turning = vpContent.getCurrentItem() != 1;
        vpContent.setCurrentItem(1);
        if (!turning) {
            setSelect(1);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from the pager so no page callback reaches it after destroy.
        vpContent.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float percent, int i1) {
        setMoveViewLeftMargin(i, percent);
    }

    @Override
    public void onPageSelected(int i) {
        setSelect(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }



//////////////////////////////////////viewPager适配器///////////////////////////////////////////////

    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Constructor.
         *
         * @param fm the FragmentManager that will interact with this adapter
         */
        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when the child FragmentManager holds no
            // fragment for that position yet.
            return fragmentList == null ? null : fragmentList.get(position);
        }
    }
}
