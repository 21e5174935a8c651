package com.seldanor;

public final class R {
    public static final class attr {
        public static final int bottom_height = 2130771975;
        public static final int bottom_width = 2130771974;
        public static final int during = 2130771980;
        public static final int indicator_height = 2130771979;
        public static final int indicator_width = 2130771978;
        public static final int left_height = 2130771969;
        public static final int left_width = 2130771968;
        public static final int normal_indicator = 2130771977;
        public static final int right_height = 2130771971;
        public static final int right_width = 2130771970;
        public static final int selectd_indicator = 2130771976;
        public static final int speed = 2130771981;
        public static final int top_height = 2130771973;
        public static final int top_width = 2130771972;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837627;
        public static final int image_indicator = 2130837629;
        public static final int image_indicator_focus = 2130837630;
    }

    public static final class id {
        public static final int pager_indicator = 2131493348;
        public static final int super_pager = 2131493347;
    }

    public static final class layout {
        public static final int spuerpager_layout = 2130903144;
    }

    public static final class string {
        public static final int app_name = 2131165187;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class styleable {
        public static final int[] SuperPager = new int[] {
            2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981
        };
        public static final int SuperPager_during = 4;
        public static final int SuperPager_indicator_height = 3;
        public static final int SuperPager_indicator_width = 2;
        public static final int SuperPager_normal_indicator = 1;
        public static final int SuperPager_selectd_indicator = 0;
        public static final int SuperPager_speed = 5;
        public static final int[] spuertextview = new int[] {
            2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
            2130771974, 2130771975
        };
        public static final int spuertextview_bottom_height = 7;
        public static final int spuertextview_bottom_width = 6;
        public static final int spuertextview_left_height = 1;
        public static final int spuertextview_left_width = 0;
        public static final int spuertextview_right_height = 3;
        public static final int spuertextview_right_width = 2;
        public static final int spuertextview_top_height = 5;
        public static final int spuertextview_top_width = 4;
    }
}
