package com.lordanor.memory;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int about=0x7f030001;
        public static final int app_name=0x7f030000;
        public static final int created_by=0x7f030005;
        public static final int fullscreen=0x7f030002;
        public static final int go_to_site=0x7f030007;
        public static final int my_apps=0x7f030006;
        public static final int off=0x7f030003;
        public static final int on=0x7f030004;
        public static final int review_app=0x7f030009;
        public static final int thanks=0x7f030008;
    }
}
