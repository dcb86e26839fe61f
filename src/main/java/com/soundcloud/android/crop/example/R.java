package com.soundcloud.android.crop.example;

public final class R {

    public static final class attr {
        public static final int cropImageStyle = 2130772156;
        public static final int highlightColor = 2130772157;
        public static final int showHandles = 2130772159;
        public static final int showThirds = 2130772158;
    }

    public static final class color {
        public static final int crop__button_bar = 2131296303;
        public static final int crop__button_text = 2131296304;
        public static final int crop__selector_focused = 2131296306;
        public static final int crop__selector_pressed = 2131296305;
        public static final int highlight = 2131296302;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int crop__bar_height = 2131035005;
    }

    public static final class drawable {
        public static final int crop__divider = 2130837676;
        public static final int crop__ic_cancel = 2130837677;
        public static final int crop__ic_done = 2130837678;
        public static final int crop__selectable_background = 2130837679;
        public static final int crop__texture = 2130837680;
        public static final int crop__tile = 2130837681;
        public static final int ic_launcher = 2130837738;
        public static final int texture = 2130838004;
        public static final int tile = 2130838005;
    }

    public static final class id {
        public static final int action_select = 2131428002;
        public static final int always = 2131427363;
        public static final int btn_cancel = 2131427547;
        public static final int btn_done = 2131427548;
        public static final int changing = 2131427385;
        public static final int crop_image = 2131427546;
        public static final int done_cancel_bar = 2131427545;
        public static final int never = 2131427366;
        public static final int result_image = 2131427466;
    }

    public static final class layout {
        public static final int activity_main = 2130903066;
        public static final int crop__activity_crop = 2130903085;
        public static final int crop__layout_done_cancel = 2130903086;
    }

    public static final class menu {
        public static final int activity_main = 2131558400;
    }

    public static final class string {
        public static final int action_select = 2131099775;
        public static final int app_name = 2131099648;
        public static final int crop__cancel = 2131099780;
        public static final int crop__done = 2131099779;
        public static final int crop__pick_error = 2131099778;
        public static final int crop__saving = 2131099776;
        public static final int crop__wait = 2131099777;
        public static final int message = 2131099782;
        public static final int ok = 2131099781;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int Crop = 2131165346;
        public static final int CustomTheme = 2131165352;
        public static final int Widget_CropImageView = 2131165353;
        public static final int Crop_DoneCancelBar = 2131165347;
        public static final int Crop_ActionButton = 2131165348;
        public static final int Crop_ActionButtonText = 2131165349;
        public static final int Crop_ActionButtonText_Done = 2131165350;
        public static final int Crop_ActionButtonText_Cancel = 2131165351;
    }

    public static final class styleable {
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showHandles = 2;
        public static final int CropImageView_showThirds = 1;
        public static final int[] CropImageView = {2130772157, 2130772158, 2130772159};
    }
}
