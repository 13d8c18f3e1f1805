package com.nornerex.audacitytutorial;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity that displays the HTML archive pages in a WebView.
 */
public class Html68462 extends AndromoActivity {
    // Navigation:

    // helper used to check whether the parent activity can be reached
    private static AndromoActivity.ParentNavHelper parentNavHelper = new AndromoActivity.ParentNavHelper();
    // the current index of this activity in the navigation hierarchy - this translates directly into
    // an array index into parentClassNamesArray
    int parentIndex = -1;
    private int templatePageIndex = -1;

    // Views:

    // the web view that will be used to display content
    WebView webView;
    // the menu item that is the action bar refresh button
    MenuItem refreshMenuItem;
    // flag that controls whether links are opened in an external web browser
    private boolean openExternally = false;
    // true while the page is loading, false otherwise
    private boolean isLoading = false;
    // should we allow geolocation?
    private boolean geolocationEnabled = true;
    // whether zooming is supported in the web view
    private boolean zoomEnabled = true;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html68462_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavHelper.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calls the specified no-argument WebView method via reflection, if the WebView instance is not null.
     * @param methodName The name of the WebView method to call.
     */
    private void invokeWebViewMethod (String methodName) {
        // Skipped while webView is null. Every reflection failure is swallowed, so a missing or
        // failing method is a silent no-op.
        if (webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included, and here only the
                // overload with no parameters.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // the method is not available, nothing to do
            } catch (IllegalAccessException e) {
                // the method is not accessible, nothing to do
            } catch (InvocationTargetException e) {
                // the method failed, nothing to do
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused after the activity's own onPause, and cookie syncing stops with
        // it; onResume undoes both in the same order.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parentIndex starts at -1, so this lookup runs once per instance; a class missing from
        // the array leaves it at -1.
        if (parentIndex == -1) {
            String[] parentClassNamesArray = getResources().getStringArray(R.array.activity_000_classes);

            String className = getClass().getName();
            String packageName = getPackageName() + ".";

            // find the position of this activity in the list of class names; -1 if it is not listed
            for (int i = 0; i < parentClassNamesArray.length; ++i) {
                // Entries are relative to the application package name: with package "p", the
                // entry "X" matches the class "p.X".
                if (className.equals(packageName + parentClassNamesArray[i])) {
                    this.parentIndex = i;
                    break;
                }
            }
        }

        setToolbarTitle(R.string.Html68462_activity_title);

        // CookieSyncManager.getInstance() in onPause, onResume and onPageFinished needs this
        // instance to exist first.
        CookieSyncManager.createInstance(this);

        // Every call below assumes the layout from setContentView() contains webView1.
        webView = findViewById(R.id.webView1);

        // The chrome client must be set for geolocation prompts to reach
        // onGeolocationPermissionsShowPrompt below; the setting after it alone does not answer
        // those prompts.
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //noinspection deprecation
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, e.g. package "p" gives
        // "/data/data/p/databases/".
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and the per-WebView third-party cookie setting exist only from API
        // 21, so older versions skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // enable plugins on API levels above 7
            //noinspection deprecation
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // All zoom-related settings follow zoomEnabled, so pinch zoom, overview mode and the wide
        // viewport switch on or off together.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // disable the on-screen zoom controls that are enabled by setBuiltInZoomControls
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to another app through ACTION_VIEW with the reported MIME type. If no app
        // accepts that, the URL is opened in the browser instead.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exc) {
                    LinkUtils.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // the page within the app to load in this WebView - blank by default
        String startPage = "";


        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the check below treats
            // that like an empty page.
            startPage = intent.getStringExtra("com.nornerex.audacitytutorial.NAVIGATION_PAGE");
        }

        String pageUrl = null;
        if (startPage != null && !startPage.equals("")) {
            pageUrl = "file:///android_asset/Html68462" + startPage;
            // A rejected path falls back to the saved state or the contents page, as if no page
            // had been passed.
            if (!staysInAssetFolder(pageUrl)) {
                pageUrl = null;
            }
        }

        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
        } else {
            // A valid navigation extra takes priority over saved state; restoreState runs only
            // when no start page was accepted.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // load the contents page
                webView.loadUrl(getString(R.string.Html68462_webview_content));
            }
        }

        AdHelper.showContentAd(this, findViewById(R.id.contentAdLayout), AdUnits.Placement.CONTENT);
    }

    /**
     * Checks that the path of the given asset URL does not step out of its folder.
     * @param pageUrl The URL to check.
     * @return true if no path segment refers to a parent folder, false otherwise.
     */
    private static boolean staysInAssetFolder(String pageUrl) {
        Uri uri = Uri.parse(pageUrl);
        // getPathSegments() decodes each segment, so an encoded "%2E%2E" is also seen as "..".
        for (String segment : uri.getPathSegments()) {
            // Splitting on both slash kinds also catches a segment such as "..\secret", which
            // splits into ".." and "secret".
            for (String part : segment.split("[\\\\/]")) {
                if (part.equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu to add items to the action bar if it is present
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        // store the menu item for later
        refreshMenuItem = menu.findItem(R.id.refresh);

        // the page could be already loading before this menu was created, so start the animation if needed
        if (isLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        // Back walks the WebView history first; the activity only handles it once there is no page
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // go back one page
                webView.goBack();
                processed = true;
            }
        }

        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // reload this page
                    webView.reload();
                }
                processed = true;
                break;
        }

        if (!processed) {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE_WVA:
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    // pass the user's answer on to the pending geolocation request
                    boolean granted = grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The last argument, false, keeps WebView from remembering the answer, so the
                    // origin is asked again on its next request.
                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                    // Both pending fields are cleared together, so a later result with this
                    // request code goes to super.
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
                // no pending request: fall through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // store the state of the web view when the state of the activity is being saved
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Starts the animation for the refresh button.  This will only work if the menu has already been
     * created.
     */
    protected final void startRefreshAnimation() {
        // refreshMenuItem is null until onCreateOptionsMenu runs, and that method starts the
        // animation itself if a load is already in progress.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
        }
    }

    // request code used when asking for the location permission
    private static final int LOCATION_REQUEST_CODE_WVA = 1;

    /**
     * Stores the geolocation origin of a permission request, and the callback response. This can then
     * be retrieved when
     * {@link #onRequestPermissionsResult(int, String[], int[])} is called
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    /**
     * Set together with pendingGeoCallback. Only one request is held, so a newer prompt replaces
     * an older unanswered one.
     */
    private String pendingGeoOrigin = null;

    private final class GeolocationChromeClient extends WebChromeClient {
        /**
         * Handles a request to display a geolocation permissions prompt.
         *
         * @param origin The origin of the permission request
         * @param callback The callback used when the permission is accepted or denied
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {

            if (geolocationEnabled) {
                // make sure the permission is granted
                if (ContextCompat.checkSelfPermission(
                        Html68462.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // store the request so it can be completed in onRequestPermissionsResult,
                    // since that method is called asynchronously
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    Html68462.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                        String rationale =
                                getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // the user doesn't want to allow the permission
                                                pendingGeoCallback.invoke(pendingGeoOrigin,
                                                        false, false);
                                                break;

                                            case DialogInterface.BUTTON_POSITIVE:
                                                // the user wants to allow the permission
                                                ActivityCompat.requestPermissions(
                                                        Html68462.this,
                                                        new String[]{android.Manifest.permission
                                                                .ACCESS_FINE_LOCATION},
                                                        LOCATION_REQUEST_CODE_WVA);
                                                break;
                                        }
                                    }
                                };

                        // callback for the dialog in case the user cancels
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface
                                .OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // the user doesn't want to allow the permission
                                pendingGeoCallback.invoke(pendingGeoOrigin,
                                        false, false);
                            }
                        };

                        // show the explanation with OK and Cancel buttons
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(Html68462.this).setMessage(rationale);
                        builder.setPositiveButton(android.R.string.ok, listener);
                        builder.setNegativeButton(android.R.string.cancel, listener);
                        builder.setOnCancelListener(cancelListener);
                        builder.create().show();

                    } else {
                        ActivityCompat.requestPermissions(
                                        Html68462.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_REQUEST_CODE_WVA);
                    }
                } else {
                    // if the permission is already granted, just pass true to the callback
                    callback.invoke(origin, true, false);
                }
            } else {
                // this WebView has geolocation disabled, it cannot be accepted
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Each overflow grants twice the estimated size, e.g. an estimate of 5 MB yields a 10
            // MB quota, leaving headroom above the estimate.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Internal class to handle clicks in the web view
     */
    private final class PageWebViewClient extends WebViewClient {
        /**
         * The URL last requested to be loaded
         */
        String lastUrl = "";

        private PageWebViewClient() {
            super();
        }

        /**
         * Called after the page loads. Allows the page "loading" animation to be hidden
         *
         * @param view The WebView instance displaying the page
         * @param url  The URL of the page, which in this case can be ignored
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // isLoading is cleared before the animation stops, so a menu created afterwards does
            // not restart it.
            isLoading = false;
            // end the rotating action bar "refresh" animation when the page loads
            if (refreshMenuItem != null) {
                MenuItemCompat.setActionView(refreshMenuItem, null);
            }
            // Cookies are flushed after every finished page, not only when the activity pauses.
            CookieSyncManager.getInstance().sync();
        }

        /**
         * Called when the page begins to load and allows the page "loading" animation to be shown
         *
         * @param view The WebView instance beginning the page load
         * @param url  The URL of the page, which in this case can be ignored
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // isLoading is set before the animation starts, so onCreateOptionsMenu can start it if
            // the menu does not exist yet.
            isLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onLoadResource (WebView view, String url) {
        }

        /**
         * Called when the WebView fails to load a page. Errors are ignored.
         *
         * @param view        The WebView instance beginning the page load
         * @param errorCode   The error code provided by the system
         * @param description Description of the error
         * @param failingUrl  The URL of the page that failed to load
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Called when the WebView is asked to load a URL or link. Allows the WebView to decide
         * whether to load the page and also allows us to launch the target page in an outside
         * web browser if desired
         *
         * @return true if the link has been handled and "overridden" to cancel the WebView action, false if
         * the WebView should move to the next URL
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme handling only runs for a non-empty URL.
            if ((url != null) && (!url.equals(""))) {
                Uri parsedUri = Uri.parse(url);
                String scheme = null;

                if (parsedUri != null) {
                    scheme = parsedUri.getScheme();
                }

                // check if we can load the link using normal app behavior
                if (LinkUtils.isWebUrl(url) && LinkUtils.handleLink(Html68462.this, url)) {
                    // the link is handled in app
                    return true;
                }

                if (scheme != null) {
                    // check for protocol specific handling
                    if (scheme.equals("tel")) {
                        //This will use the default dialer app which is the best practice
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            //In case the default dialer app fails, a Toast will be shown.
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available,
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo")
                            || scheme.equals("market")) {
                        // handle mailto, geo and market links
                        try {
                            // An installed app is preferred for these schemes; with none
                            // available, the WebView tries to load the URL itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    } else if (scheme.equals("vnd.youtube")) {
                        // handle YouTube app links
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }

            // the link was not handled locally above
            if (openExternally) {
                // URL should be opened in a web browser
                try {
                    // load URLs in a new browser window as long as they're not "file:///android_asset"
                    // URLs
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            LinkUtils.openInBrowser(view.getContext(), url);
                            lastUrl = url;
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    } else {
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
                    }
                } catch (Exception ex) {
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }
            } else {
                // URL should be opened in WebView
                if (!url.equals("file:///android_asset/webkit/")) {
                    // about:blank is replaced by lastUrl, the last URL this client loaded or
                    // handed off.
                    if (!url.equals("about:blank")) {
                        view.loadUrl(url);
                        lastUrl = url;
                    } else {
                        view.loadUrl(lastUrl);
                    }

                    // Returning true after loadUrl() cancels the original navigation, so the page
                    // is not loaded twice.
                    return true;
                }
            }

            return false;
        }
    }
}
