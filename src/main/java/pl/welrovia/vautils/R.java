package pl.welrovia.vautils;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        } 
        public static final int action_settings = 0x7f0e002f;
        public static final int app_name = 0x7f0e0069;
        public static final int hello_world = 0x7f0e0132;
    }

    public static final class drawable {
        private drawable() {
        } 
        public static final int ic_launcher = 0x7f08014f;
        public static final int options_icon = 0x7f0801a4;
    }

    public static final class dimen {
        private dimen() {
        } 
        public static final int activity_horizontal_margin = 0x7f07004b;
        public static final int activity_vertical_margin = 0x7f07004d;
    }
}
