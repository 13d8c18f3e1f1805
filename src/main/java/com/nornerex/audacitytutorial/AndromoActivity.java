package com.nornerex.audacitytutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base class of the app's screens: sets the content view, makes the layout's Toolbar the action
 * bar and offers the app's other entries in the options menu.
 */
public abstract class AndromoActivity extends Activity {
    // the group of the options menu items that open the app's other entries
    private static final int NAVIGATION_GROUP = 1;

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * @return the class names of this screen's hierarchy, relative to the package, root first.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setActionBar(findViewById(R.id.toolbar));
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /**
     * Titles the screen and its action bar.
     * @param resId The string resource of the title.
     */
    protected void setToolbarTitle(int resId) {
        setTitle(resId);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] classNames = getResources().getStringArray(R.array.navigation_classes);
        String[] titles = getResources().getStringArray(R.array.navigation_titles);
        String ownName = getClass().getName();

        for (int i = 0; i < classNames.length; ++i) {
            if (!ownName.equals(getPackageName() + "." + classNames[i])) {
                menu.add(NAVIGATION_GROUP, i, Menu.NONE, titles[i]);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves this screen for its parent
            finish();
            return true;
        }
        if (item.getGroupId() == NAVIGATION_GROUP) {
            String className = getResources().getStringArray(R.array.navigation_classes)[item.getItemId()];
            openEntry(className);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens one of the app's entries through the interstitial helper: an Activity by intent, any
     * other class by runIntent(Context) on a new instance of it.
     * @param className The class name, relative to the package.
     */
    private void openEntry(String className) {
        final Class<?> entryClass;
        try {
            entryClass = Class.forName(getPackageName() + "." + className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        AdHelper.showInterstitial(this, new Runnable() {
            @Override
            public void run() {
                if (Activity.class.isAssignableFrom(entryClass)) {
                    startActivity(new Intent(AndromoActivity.this, entryClass));
                    return;
                }
                try {
                    entryClass.getMethod("runIntent", Context.class)
                            .invoke(entryClass.getDeclaredConstructor().newInstance(), AndromoActivity.this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Tells whether a screen can navigate up to a parent.
     */
    public static class ParentNavHelper {
        /**
         * @param activity The screen.
         * @param navigationType The navigation style of the app.
         * @return true when the screen's class follows another entry (its parent) in its
         * getParentClassNamesArray().
         */
        public boolean isReachable(AndromoActivity activity, String navigationType) {
            String[] classNames = activity.getParentClassNamesArray();
            String className = activity.getClass().getName();

            for (int i = 1; i < classNames.length; ++i) {
                if (className.equals(activity.getPackageName() + "." + classNames[i])) {
                    return true;
                }
            }
            return false;
        }
    }
}
