package com.gallador.craftycandyblast.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int notification = 2131165461;
    }

    public static final class string {
        private string() {}

        public static final int achievement_century = 2131689499;
        public static final int achievement_cookie_treats = 2131689500;
        public static final int achievement_gold_medallist = 2131689501;
        public static final int achievement_magic_mastery = 2131689502;
        public static final int achievement_sibling_rivalry = 2131689503;
        public static final int app_id = 2131689504;

        public static final int appcenter_app_secret = 2131689507;
        public static final int appcenter_initial_log_level = 2131689508;
        public static final int appcenter_startup_type = 2131689509;
        public static final int appcenter_use_crashes = 2131689510;


        public static final int package_name = 2131689776;
    }
}
