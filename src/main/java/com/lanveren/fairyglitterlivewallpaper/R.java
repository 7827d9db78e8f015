package com.lanveren.fairyglitterlivewallpaper;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 0x7f050003;

        // Wallpaper Styles - Backgrounds
        public static int bg_blue = 0x7f050004;
        public static int bg_orange = 0x7f050006;
        public static int bg_pink = 0x7f050007;
        public static int bg_purple = 0x7f050008;
        public static int bg_red = 0x7f050009;
        public static int bg_green = 0x7f050005;
        public static int bg_yellow = 0x7f05000A;

        // Wallpaper Styles - Glitters
        public static int glitter_diamond = 0x7f05001E;
        public static int glitter_star = 0x7f050020;
        public static int glitter_soft = 0x7f05001F;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f0a0000;
    }

    public static final class xml {
        private xml() {}

        public static int fairy_glitter_wallpaper = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static int wallpaper_name = 0x7f090038;
        public static int wallpaper_description = 0x7f090037;
        public static int app_name = 0x7f090002;
        public static int app_description = 0x7f090001;
        public static int settings_title = 0x7f090035;
    }
}
