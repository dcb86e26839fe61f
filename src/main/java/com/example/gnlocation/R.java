package com.example.gnlocation;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837738;
    }

    public static final class id {
        public static final int action_settings = 2131428004;
    }

    public static final class layout {
        public static final int activity_main = 2130903066;
    }

    public static final class menu {
        public static final int main = 2131558402;
    }

    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
