package com.selvarix.easeticket;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int activity=0x7f020000;
        public static final int cinema=0x7f020001;
        public static final int custom_btn_beige=0x7f020002;
        public static final int custom_btn_black_pearl=0x7f020003;
        public static final int custom_btn_breaker_bay=0x7f020004;
        public static final int custom_btn_orange=0x7f020005;
        public static final int ic_action_about=0x7f020006;
        public static final int ic_action_help=0x7f020007;
        public static final int ic_action_settings=0x7f020008;
        public static final int ic_action_share=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int ic_launcher_ticket=0x7f02000b;
        public static final int movie=0x7f02000c;
        public static final int splash=0x7f02000d;
        public static final int user=0x7f02000e;
    }
    public static final class id {
        public static final int action_about=0x7f08000d;
        public static final int action_help=0x7f08000e;
        public static final int action_settings=0x7f08000b;
        public static final int action_share=0x7f08000c;
        public static final int btnCinema=0x7f080003;
        public static final int btnEvent=0x7f080004;
        public static final int btnHome=0x7f080002;
        public static final int btnUser=0x7f080005;
        public static final int cancel=0x7f080008;
        public static final int image=0x7f08000a;
        public static final int message=0x7f080007;
        public static final int pb=0x7f080000;
        public static final int sure=0x7f080009;
        public static final int title=0x7f080006;
        public static final int wap=0x7f080001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int splash_screen=0x7f030002;
        public static final int title=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int aboutUsMessage=0x7f050015;
        public static final int aboutUsTitle=0x7f050014;
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int btnCinema=0x7f050004;
        public static final int btnEvent=0x7f050005;
        public static final int btnHome=0x7f050003;
        public static final int btnUser=0x7f050006;
        public static final int cinemaURL=0x7f05000e;
        public static final int dialogExitBtn=0x7f05000a;
        public static final int dialogMessage=0x7f050009;
        public static final int dialogRetryBtn=0x7f05000b;
        public static final int dialogSettingsBtn=0x7f050007;
        public static final int dialogTitle=0x7f050008;
        public static final int eventURL=0x7f05000f;
        public static final int exitAppMsg=0x7f05000c;
        public static final int homeURL=0x7f05000d;
        public static final int menuAbout=0x7f050011;
        public static final int menuExit=0x7f050012;
        public static final int menuShare=0x7f050013;
        public static final int title_activity_main=0x7f050002;
        public static final int userURL=0x7f050010;
    }
    public static final class style {
        public static final int AlertDialogTheme=0x7f060002;
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int DialogWindowTitle=0x7f060005;
        public static final int PauseDialog=0x7f060003;
        public static final int PauseDialogTitle=0x7f060004;
        public static final int btnStyleBeige=0x7f060008;
        public static final int btnStyleBlackpearl=0x7f060009;
        public static final int btnStyleBreakerBay=0x7f060007;
        public static final int btnStyleOrange=0x7f060006;
    }
}
