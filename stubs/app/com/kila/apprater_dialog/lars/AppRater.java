package com.kila.apprater_dialog.lars;

import android.content.Context;

/**
 * Plain stand-in for the rate-prompt library (apprater-dialog), which no registry here serves:
 * the builder MainActivity calls. It keeps what it is given and shows nothing.
 */
public class AppRater {

    public static class StarBuilder {

        private final Context context;
        private final String packageName;
        private int minimumNumberOfStars;
        private String email;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        public StarBuilder showDefault() {
            return this;
        }

        public StarBuilder minimumNumberOfStars(int minimumNumberOfStars) {
            this.minimumNumberOfStars = minimumNumberOfStars;
            return this;
        }

        public StarBuilder email(String email) {
            this.email = email;
            return this;
        }

        /** Shows nothing: the prompt is not rebuilt. */
        public void appLaunched() {
        }
    }
}
