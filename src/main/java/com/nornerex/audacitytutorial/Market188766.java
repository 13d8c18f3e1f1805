package com.nornerex.audacitytutorial;

import android.content.Context;
import android.widget.Toast;

public class Market188766 {
    /**
     * Opens the configured market link.
     *
     * @param context The context that this method is being called from
     */
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market188766_sublink);

        // The Amazon check comes first, then the alternate store, then the market scheme; only the
        // first match is used.
        if (LinkUtils.isAmazonStore()) {
            // open the app page in the Amazon store
            String appId = LinkUtils.extractAppId(sublink);

            // When no app id can be extracted, a toast is shown and no link is opened.
            if (appId.length() > 0) {
                LinkUtils.openLink(context, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/"
                        + appId
                );
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (LinkUtils.isAlternateStore()) {
            String link = LinkUtils.resolveLink(context, sublink);

            // A null or empty resolved link does nothing, and no toast is shown.
            if (link != null && !link.equals("")) {
                LinkUtils.openLink(context, link, link);
            }
        } else {
            // the app is being run in an environment where the market:// protocol should work
            LinkUtils.openLink(
                    context,
                    "market://" + sublink,
                    // details and developer pages live under the apps path
                    (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                            ? "http://play.google.com/store/apps/" + sublink
                            : (sublink.startsWith("dev?") ?
                            "https://play.google.com/store/apps/" + sublink :
                            "http://play.google.com/store/" + sublink));
        }
    }
}
