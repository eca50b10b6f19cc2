package com.sellarel.layout;

public final class R {
    private R() {}

    public static final class attr {

        public static final int ratioTarget = 2130969402;

        public static final int ratioX = 2130969403;

        public static final int ratioY = 2130969404;

        private attr() {}
    }

    public static final class styleable {

        public static final int RatioImageView_ratioTarget = 0;

        public static final int RatioImageView_ratioX = 1;

        public static final int RatioImageView_ratioY = 2;

        public static final int[] RatioImageView = new int[] {
            2130969402, 2130969403, 2130969404
        };

        private styleable() {}
    }
}
