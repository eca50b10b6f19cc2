package com.d.lib.slidelayout;

public final class R {
    private R() {}

    public static final class attr {

        public static final int sl_duration = 2130969399;

        public static final int sl_enable = 2130969400;

        public static final int sl_slideSlop = 2130969401;

        private attr() {}
    }

    public static final class styleable {

        public static final int SlideLayout_sl_duration = 0;

        public static final int SlideLayout_sl_enable = 1;

        public static final int SlideLayout_sl_slideSlop = 2;

        public static final int[] SlideLayout = new int[] {
            2130969399, 2130969400, 2130969401
        };

        private styleable() {}
    }
}
