/*
 * Shows one arranged bus line: its departure time, start and end site names, a list of boarding
 * and alighting sites, and the route drawn by the embedded map fragment. onCreate reads the line
 * from the "info" extra, binds the views, then initData shows any cached site JSON for the line
 * and requests fresh path data. onSuccess redraws the list and map only when the server's path
 * differs from what the fragment already shows, and it stores every successful response as the new
 * cache. The sliding drawer's open or closed state decides whether the map takes gestures, and
 * tapping a list row picks a site and moves the map camera to it.
 */
package com.galnero.tickets.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.OnAndOffSiteInfo;
import com.galnero.tickets.entity.SingleArrangementLineInfo;
import com.galnero.tickets.network.UrlHttpManager;
import com.galnero.tickets.network.parser.OnAndOffSiteListParser;
import com.galnero.tickets.network.parser.ResultData;
import com.galnero.tickets.ui.adapter.SiteListAdapter;
import com.galnero.tickets.ui.base.SecondaryActivity;
import com.galnero.tickets.ui.fragment.OnAndOffSiteFragment;
import com.galnero.tickets.ui.view.SlidingDrawer;
import com.galnero.tickets.utils.Utils;

/**
 * 线路详情
 */
public class LineDetailActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Comes from the "info" intent extra and must be present, since onCreate dereferences it at
     * once; its start and end site ids mark the preselected sites in the list.
     */
    SingleArrangementLineInfo singleArrangementLineInfo;

    private TextView tvTime;
    private TextView tvStart;
    private TextView tvStop;

    private TextView tvArrangement;

    private static final int RESULT_LOGIN = 1;

    private RelativeLayout flExtra;
    private ListView siteListView;
    private SlidingDrawer slidingDrawer;
    private TextView ivHandleIcon;

    private View siteContentLayout;
    private OnAndOffSiteFragment onAndOffSiteFragment;

    /**
     * The line id as text; it keys both the cache entry and the path request.
     */
    private String lineCode;

    private static final int LINE_DETAIL_TOKEN = 1;
    private static final int REQUEST_GET_LINE_PATH = 5;
    private static final int REQUEST_GET_LINE_BASE_BY_SITE_ID = 6;
    /**
     * These request codes are compared with incoming activity results; only FINISH_UI_CODE
     * triggers any action.
     */
    private final int RESULT_PAY = 1;
    private final int FINISH_UI_CODE = 2;

    private SiteListAdapter siteListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is written by startThisActivity under the same key "info".
        singleArrangementLineInfo = (SingleArrangementLineInfo) getIntent().getSerializableExtra("info");
        lineCode = singleArrangementLineInfo.together_line_id + "";
        // Views must be bound before initData, because setData writes straight into the text
        // views.
        findView();
        initData();
    }


    private void findView() {
        setTitleView("线路详情", null);
        // Setting the content view is what makes the fragment and the views below findable;
        // setTitleView is called before it.
        setContentView(R.layout.activity_line_class_detail);

        onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager().findFragmentById(R.id.onAndOffSiteFragment);
        siteContentLayout = findViewById(R.id.siteContentLayout);
        siteListView = (ListView) findViewById(R.id.siteListView);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        ivHandleIcon = (TextView) findViewById(R.id.ivHandleIcon);
        flExtra = (RelativeLayout) findViewById(R.id.flExtra);

        tvTime = (TextView) findViewById(R.id.tvTime);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvStop = (TextView) findViewById(R.id.tvStop);

        tvArrangement = (TextView) findViewById(R.id.tvArrangement);
        // Closing the drawer hands touch gestures back to the map; opening it takes them away, so
        // one drag cannot move both the drawer and the map.
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ivHandleIcon.setText("查看线路");
                onAndOffSiteFragment.setGesturesEnabled(true);
                ivHandleIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        getResources().getDrawable(R.drawable.icon_bottom_orange));
            }
        });

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ivHandleIcon.setText("收起线路");
                ivHandleIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        getResources().getDrawable(R.drawable.icon_up_orange));
                onAndOffSiteFragment.setGesturesEnabled(false);
            }
        });
        // The drawer starts open, so the site list shows first.
        slidingDrawer.open();
        onAndOffSiteFragment.setUpdateLocation(true);
        // Offsets the fragment's map content by 50 dp, converted to pixels for this screen.
        onAndOffSiteFragment.setYOffset(Utils.dipToPx(this, 50));
        onAndOffSiteFragment.setOperationBtnLayout(true);
        // The adapter gets the content layout and the drawer, so its rows can act on them.
        siteListAdapter = new SiteListAdapter(this, siteContentLayout, slidingDrawer);
        siteListView.setAdapter(siteListAdapter);
        siteListView.setOnItemClickListener(siteListOnItemEvent);
    }

    private void initData() {
        setData(singleArrangementLineInfo);
        // With an empty line id neither the cache read nor the network request runs, leaving only
        // the header text filled in.
        if (!TextUtils.isEmpty(lineCode)) {
            // The cached copy is shown first so the screen has sites before the network answers;
            // the request is sent right after, without waiting for the cache.
            CacheFromSDUtil.getCache("pref.line.on.and.off.site.json" + lineCode, new CacheFromSDUtil.CacheListener() {
                @Override
                public void onGetCache(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        OnAndOffSiteListParser p = new OnAndOffSiteListParser();
                        p.parser(content);
                        // Start and end site ids are set before the list is refreshed so the rows
                        // draw with the right picks.
                        siteListAdapter.setOnOffSiteId(singleArrangementLineInfo.start_site_id, singleArrangementLineInfo.end_site_id);
                        siteListAdapter.refreshList(p.onAndOffList);
                        onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList);
                        onAndOffSiteFragment.showFullRouteView();
                    }
                }
            });
            requestLinePathData();
        }
    }

    private void requestLinePathData() {
        UrlHttpManager.getInstance().getLinePath(this, lineCode, REQUEST_GET_LINE_PATH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setData(SingleArrangementLineInfo info) {
        tvTime.setText(info.start_time);
        tvStart.setText(info.start_site_name);
        tvStop.setText(info.end_site_name);
        tvArrangement.setVisibility(View.GONE);
    }

    public static void startThisActivity(Context context, SingleArrangementLineInfo lineInfo) {
        Intent intent = new Intent(context, LineDetailActivity.class);
        intent.putExtra("info", lineInfo);
        context.startActivity(intent);
    }

    /**
     * Retrying runs the whole load again: the header text, the cache read and the path request.
     */
    @Override
    public void onRetryClick() {
        initData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(ResultData data, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_LINE_PATH: {
                OnAndOffSiteListParser parser = (OnAndOffSiteListParser) data.inflater();
                if (data.isSuccess()) {
                    // If the fresh path matches what is already shown (for example the cached
                    // copy), the list and map are left as they are, which avoids a redraw.
                    if (onAndOffSiteFragment.isDifferencePath(parser.onAndOffList, parser.pathList)) {
                        onAndOffSiteFragment.setPathData(parser.onAndOffList, parser.pathList);
                        siteListAdapter.setOnOffSiteId(singleArrangementLineInfo.start_site_id, singleArrangementLineInfo.end_site_id);
                        siteListAdapter.refreshList(parser.onAndOffList);
                        onAndOffSiteFragment.showFullRouteView();
                    }
                    // The raw response text is saved whether or not it differed, so the next visit
                    // starts from the newest data.
                    CacheFromSDUtil.saveCache("pref.line.on.and.off.site.json" + lineCode, data.getDataStr());
                }
            }
            break;
        }
    }

    @Override
    public void onFailure(int responseCode, String message, int taskId, int token) {

    }

    /**
     * Only the request code is checked: a result for FINISH_UI_CODE (2) closes this screen
     * whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FINISH_UI_CODE:
                finish();
                break;
        }
    }

    private AdapterView.OnItemClickListener siteListOnItemEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            OnAndOffSiteInfo info = (OnAndOffSiteInfo) siteListAdapter.getItem(position);
            // Type 0 rows are boarding sites and set the on-site pick, type 1 rows set the
            // off-site pick; a row of any other type only moves the camera. Example: tapping a
            // type 1 row with id 7 makes 7 the off site, then centers the map on it.
            if (info.type == 0) {
                siteListAdapter.setOnSiteId(info.id);
                siteListAdapter.notifyDataSetChanged();
            } else if (info.type == 1) {
                siteListAdapter.setOffSiteId(info.id);
                siteListAdapter.notifyDataSetChanged();
            }
            onAndOffSiteFragment.moveCameraToSite(info);
        }
    };

}
