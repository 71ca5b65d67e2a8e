package com.gartatra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatra.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's runner, not a test (start.sh runs it by name; it asserts nothing): launches
 * MainActivity in Robolectric and prints the texts that the screen shows. The system properties
 * uid, upload and language, when given, are first stored as the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        if (System.getProperty("uid") != null) {
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "uid", System.getProperty("uid"));
        }
        for (String key : new String[]{"upload", "language"}) {
            if (System.getProperty(key) != null) {
                SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), key, Integer.parseInt(System.getProperty(key)));
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
