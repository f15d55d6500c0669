package com.a.a.a.a_2;

import android.app.Activity;

/**
 * Plain stand-in for a rate-prompt library whose name was shrunk (no package serves it): the
 * builder MainActivity calls. It keeps what it is given and shows nothing.
 */
public class b_2 {

    private final Activity activity;
    private final String packageName;
    private int launchesBeforePrompt;
    private String feedbackMail;

    public b_2(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    public b_2 e() {
        return this;
    }

    public b_2 d(int launchesBeforePrompt) {
        this.launchesBeforePrompt = launchesBeforePrompt;
        return this;
    }

    public b_2 f(String feedbackMail) {
        this.feedbackMail = feedbackMail;
        return this;
    }

    /** Shows nothing: the prompt is not rebuilt. */
    public void b() {
    }
}
