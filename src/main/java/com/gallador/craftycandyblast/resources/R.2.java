package com.gallador.craftycandyblast.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int notification = 2131165451;

        private drawable() {
        }
    }

    public static final class string {
        public static final int achievement_century = 2131689511;
        public static final int achievement_cookie_treats = 2131689512;
        public static final int achievement_gold_medallist = 2131689513;
        public static final int achievement_magic_mastery = 2131689514;
        public static final int achievement_sibling_rivalry = 2131689515;
        public static final int app_id = 2131689516;
        public static final int appcenter_app_secret = 2131689519;
        public static final int appcenter_initial_log_level = 2131689520;
        public static final int appcenter_startup_type = 2131689521;
        public static final int appcenter_use_crashes = 2131689522;
        public static final int package_name = 2131689787;

        private string() {
        }
    }
}
