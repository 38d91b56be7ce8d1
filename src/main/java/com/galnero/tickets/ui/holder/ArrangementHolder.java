/*
 * Binds one ArrangementLineInfo to a list row: initHolderView inflates adapter_arrangement and
 * keeps its child views in fields, and refreshUI, which needs those fields set first, writes the
 * line ID, plate, status, start time and both end stops. The row and its arrangement label are
 * enabled only when line_status is 1.
 */
package com.galnero.tickets.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnero.tickets.R;
import com.galnero.tickets.entity.ArrangementLineInfo;
import com.galnero.tickets.ui.base.BaseHolder;
import com.galnero.tickets.utils.UIUtil;

public class ArrangementHolder extends BaseHolder<ArrangementLineInfo> {


    /**
     * Kept as a plain View because only its enabled state is changed.
     */
    View            rlArrangement;
    TextView        tvArrangement,  tvLineID, tvBusNumber,
                    tvStatus,       tvTime,
                    tvStart,        tvStop;


    public ArrangementHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {

        View rootView = View.inflate(UIUtil.getContext(), R.layout.adapter_arrangement, null);

        rlArrangement   = rootView.findViewById(R.id.rlArrangement);
        tvLineID        = (TextView) rootView.findViewById(R.id.tvLineID);
        tvBusNumber     = (TextView) rootView.findViewById(R.id.tvBusNumber);
        tvStatus        = (TextView) rootView.findViewById(R.id.tvStatus);
        tvTime          = (TextView) rootView.findViewById(R.id.tvTime);
        tvStart         = (TextView) rootView.findViewById(R.id.tvStart);
        tvStop          = (TextView) rootView.findViewById(R.id.tvStop);
        tvArrangement   = (TextView) rootView.findViewById(R.id.tvArrangement);

        return rootView;
    }

    @Override
    public void refreshUI(ArrangementLineInfo arrangementLineInfo) {

        /**
         * 上架的时候 才能点击
         */
        rlArrangement.setEnabled(1 == arrangementLineInfo.line_status);

        tvLineID.setText("线路ID：" + arrangementLineInfo.together_line_id);
        // When plate is null or empty, the fallback text is set but the next line hides the view,
        // so only a nonempty plate is ever seen.
        tvBusNumber.setText(TextUtils.isEmpty(arrangementLineInfo.plate) ? "粤B88888" : arrangementLineInfo.plate);
        tvBusNumber.setVisibility(TextUtils.isEmpty(arrangementLineInfo.plate) ? View.GONE : View.VISIBLE);
        // Only status 1 shows 上架; every other value, not just 0, shows 下架.
        tvStatus.setText(1 == arrangementLineInfo.line_status ? "上架" : "下架");
        // A null or empty start_time shows 00:00 instead of a blank.
        tvTime.setText(TextUtils.isEmpty(arrangementLineInfo.start_time) ? "00:00" : arrangementLineInfo.start_time);
        tvStart.setText(arrangementLineInfo.start_site_name);
        tvStop.setText(arrangementLineInfo.end_site_name);
        // Follows the same rule as the row container, so both are enabled or disabled together.
        tvArrangement.setEnabled( 1 ==  arrangementLineInfo.line_status);
    }
}
