package tv.norvalix.delta;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background=2131099825;
        public static int splashBackground=2131100686;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background=2131231095;
        public static int ic_launcher_foreground=2131231096;
        public static int splash=2131231394;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main=2131558428;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=2131689472;
        public static int ic_launcher_background=2131689473;
        public static int ic_launcher_foreground=2131689474;
        public static int ic_launcher_round=2131689475;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name=2131886109;
        public static int custom_url_scheme=2131886199;
        public static int package_name=2131886591;
        public static int title_activity_main=2131886606;
        private string() {}
    }

    public static final class style {
        public static int AppTheme=2131951627;
        public static int AppTheme_NoActionBar=2131951628;
        public static int AppTheme_NoActionBarLaunch=2131951629;
        private style() {}
    }

    public static final class xml {
        public static int config=2132082688;
        public static int file_paths=2132082689;
        private xml() {}
    }
}
