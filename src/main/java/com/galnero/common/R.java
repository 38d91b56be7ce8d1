package com.galnero.common;

public final class R {
    public static final class attr {
        public static final int layout_heightPercent = 2130771975;
        public static final int layout_marginBottomPercent = 2130771980;
        public static final int layout_marginEndPercent = 2130771982;
        public static final int layout_marginLeftPercent = 2130771977;
        public static final int layout_marginPercent = 2130771976;
        public static final int layout_marginRightPercent = 2130771979;
        public static final int layout_marginStartPercent = 2130771981;
        public static final int layout_marginTopPercent = 2130771978;
        public static final int layout_widthPercent = 2130771974;
    }

    public static final class styleable {

        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        public static final int[] PercentLayout_Layout = new int[]{
            2130771974,
            2130771975,
            2130771976,
            2130771977,
            2130771978,
            2130771979,
            2130771980,
            2130771981,
            2130771982
        };
    }

    public static final class string {
        public static final int app_name = 2131099655;
        public static final int rc_info_forbidden_to_talk = 2131099672;
        public static final int rc_info_not_in_chatroom = 2131099673;
        public static final int rc_info_not_in_discussion = 2131099674;
        public static final int rc_info_not_in_group = 2131099675;
        public static final int rc_notification_contact = 2131099676;
        public static final int rc_notification_msg = 2131099677;
        public static final int rc_notification_new_msg = 2131099678;
        public static final int rc_notification_new_plural_msg = 2131099679;
        public static final int rc_notification_send = 2131099680;
        public static final int rc_notification_ticker_text = 2131099681;
        public static final int rc_rejected_by_blacklist_prompt = 2131099682;
        public static final int rc_voice_cancel = 2131099683;
        public static final int rc_voice_failure = 2131099684;
        public static final int rc_voice_rec = 2131099685;
        public static final int rc_voice_short = 2131099686;
    }

}
