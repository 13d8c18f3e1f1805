/*
 * Launches the activity that the package's launch intent names, adding a page extra when the page
 * system property is set. It then prints the action bar title, the WebView's last loaded URL and
 * the toolbar's menu titles.
 */
package com.nornerex.audacitytutorial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and prints what its screen shows.
 * Not part of the test run: mvn -B test -Dtest=StartApp [-Dpage=/page.html]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the launcher from the manifest instead of naming a class, so the run follows
        // whichever screen is the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String page = System.getProperty("page");
        if (page != null) {
            intent.putExtra("com.nornerex.audacitytutorial.NAVIGATION_PAGE", page);
        }

        // Loads the component's class and narrows it to Activity so Robolectric can build it.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Idling lets posted work, such as the first page load, finish before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title: " + activity.getActionBar().getTitle());
        System.out.println("page:  " + shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); ++i) {
            System.out.println("menu:  " + menu.getItem(i).getTitle());
        }
    }
}
