package com.telrotor.sl.ane.push;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int icon=0x7f0200eb;
    }
    public static final class id {
        public static final int action_settings=0x7f0b02a4;
        public static final int btn=0x7f0b0134;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001a;
    }
    public static final class menu {
        public static final int main=0x7f0d0002;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
