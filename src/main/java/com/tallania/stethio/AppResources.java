/*
 * Holds fixed int identifiers in nested classes grouped by resource kind. Each nested class is
 * final with a private constructor, so none can be instantiated. The fields are public static but
 * not final, so any code can reassign them at runtime.
 */
package com.tallania.stethio;

public final class AppResources {
    private AppResources() {
    }

    public static final class color {
        public static int colorAccent = 2131099783;
        public static int colorPrimary = 2131099785;
        public static int colorPrimaryDark = 2131099786;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231694;
        public static int ic_launcher_foreground = 2131231695;

        private drawable() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131558478;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2132017433;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132082736;

        private style() {
        }
    }

}
