package com.torsano.accesscontrol;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 2131689590;
    }
    public static final class dimen {
        private dimen() {}
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
    }
    public static final class color {
        private color() {}
        public static final int colorAccent = 2131099727;
        public static final int colorPrimary = 2131099728;
        public static final int colorPrimaryDark = 2131099729;
    }
}
