package com.nornerex.audacitytutorial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens links outside the app: in the browser, in the store app and in other apps.
 */
public final class LinkUtils {
    // The store this build is published in: Google Play, unless one of these says otherwise.
    static boolean amazonStore = false;
    // the link prefix of an alternate store, to which an app id is added; null for none
    static String alternateStoreLinkPrefix = null;

    private LinkUtils() {
    }

    public static boolean isAmazonStore() {
        return amazonStore;
    }

    public static boolean isAlternateStore() {
        return alternateStoreLinkPrefix != null;
    }

    /**
     * @return true when the URL is an http or https URL.
     */
    public static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Opens the URL in an app that views it.
     * @throws ActivityNotFoundException when no app takes it.
     */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the link in an app; when none takes it, opens the fallback link in the browser, and when
     * that fails too, says so in a toast.
     */
    public static void openLink(Context context, String link, String fallbackLink) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            try {
                openInBrowser(context, fallbackLink);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a Google Play web page in the store app.
     * @return true when the link was handled here, false when the caller should handle it.
     */
    public static boolean handleLink(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"play.google.com".equalsIgnoreCase(uri.getHost()) || path == null || !path.startsWith("/store/")) {
            return false;
        }

        // the sublink follows /store/apps/ for app pages and /store/ for the others
        String prefix = path.startsWith("/store/apps/") ? "/store/apps/" : "/store/";
        String sublink = url.substring(url.indexOf(prefix) + prefix.length());
        openLink(activity, "market://" + sublink, url);
        return true;
    }

    /**
     * @return the value of the sublink's id parameter, "" when it has none.
     */
    public static String extractAppId(String sublink) {
        String appId = Uri.parse(sublink).getQueryParameter("id");
        return appId != null ? appId : "";
    }

    /**
     * @return the alternate store's link to the sublink's app, or null when no app can open it.
     */
    public static String resolveLink(Context context, String sublink) {
        String link = alternateStoreLinkPrefix + extractAppId(sublink);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return intent.resolveActivity(context.getPackageManager()) != null ? link : null;
    }
}
