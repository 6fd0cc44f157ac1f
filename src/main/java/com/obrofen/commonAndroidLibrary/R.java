package com.obrofen.commonAndroidLibrary;

public final class R {

    public static final class attr {
        public static final int backgroundColor = 0x7f010001;
        public static final int isGoneWithoutAd = 0x7f010005;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
        public static final int testing = 0x7f010000;
        public static final int textColor = 0x7f010002;
    }
    public static final class drawable {
        public static final int checked2 = 0x7f020000;
        public static final int ic_arrow_down = 0x7f020001;
        public static final int ic_arrow_up = 0x7f020002;
        public static final int icon = 0x7f020003;
        public static final int minitab = 0x7f020004;
        public static final int minitab_default = 0x7f020005;
        public static final int minitab_pressed = 0x7f020006;
        public static final int minitab_selected = 0x7f020007;
        public static final int minitab_unselected = 0x7f020008;
        public static final int uncheck2 = 0x7f020009;
    }
    public static final class id {
        public static final int BottomActionButton = 0x7f060005;
        public static final int SDCardActivityDetails = 0x7f060002;
        public static final int SDCardActivityNameColumn = 0x7f060003;
        public static final int SDCardActivitySizeColumn = 0x7f060004;
        public static final int UninstallActivityNameColumn = 0x7f060007;
        public static final int UninstallActivitySizeColumn = 0x7f060008;
        public static final int adView = 0x7f060001;
        public static final int checkbox = 0x7f06000a;
        public static final int home_root = 0x7f060000;
        public static final int list_description = 0x7f060006;
        public static final int rowItemIcon = 0x7f06000b;
        public static final int rowItemMainText = 0x7f06000c;
        public static final int rowItemSize = 0x7f06000d;
        public static final int tab_label = 0x7f060009;
    }
    public static final class layout {
        public static final int activity_main_tab = 0x7f030000;
        public static final int activity_sdcard = 0x7f030001;
        public static final int activity_uninstall = 0x7f030002;
        public static final int main = 0x7f030003;
        public static final int tab_indicator = 0x7f030004;
        public static final int view_row_item = 0x7f030005;
        public static final int view_tablet_row_item = 0x7f030006;
    }
    public static final class string {
        public static final int actions = 0x7f040002;
        public static final int app_name = 0x7f040001;
        public static final int appdetails = 0x7f040004;
        public static final int appname = 0x7f040003;
        public static final int hello = 0x7f040000;
        public static final int name = 0x7f040005;
        public static final int refresh = 0x7f040006;
        public static final int size = 0x7f040007;
        public static final int system_memory = 0x7f040008;
        public static final int uninstall = 0x7f040009;
    }
    public static final class style {
        public static final int BottomButton = 0x7f050003;
        public static final int BottomFooterLayout = 0x7f050004;
        public static final int CheckAllImage = 0x7f050002;
        public static final int LayoutWrapContent = 0x7f050001;
        public static final int Theme = 0x7f050000;
        public static final int TextColumn = 0x7f050005;
        public static final int TitleBarProgressIndicator = 0x7f050006;
        public static final int TitleBarSpring = 0x7f050007;       
    }
    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_textColor = 2;
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
    }
}
