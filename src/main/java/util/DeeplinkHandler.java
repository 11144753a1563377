package util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import config.ConfigHelper;

import java.util.EnumSet;
import java.util.Set;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.main.MainActivity;

/**
 * Opens the screen a link names. A link of the app's own (the configuration's internalLinkName,
 * "tucano://vod") names a section of home by its host: a logged-in user gets home on that section
 * (on home for any other link), anyone else the login screen, which they may leave.
 */
public final class DeeplinkHandler {
    private static final Set<NavigationEntry> SECTIONS = EnumSet.of(NavigationEntry.HOME, NavigationEntry.LIVE,
            NavigationEntry.EPG, NavigationEntry.VOD, NavigationEntry.CATCHUP, NavigationEntry.MY_PROFILES);

    private DeeplinkHandler() {
    }

    public static void route(Activity activity, Uri uri, boolean isLoggedIn, ConfigHelper configHelper) {
        if (!isLoggedIn) {
            LoginActivity.startLogin(activity, true, false);
        } else {
            MainActivity.startWithView(activity, section(uri, configHelper.getConfig()), new Bundle());
        }
    }

    private static NavigationEntry section(Uri uri, Config config) {
        String internalLink = config != null && config.getEnvironment() != null ? config.getEnvironment().getInternalLinkName() : null;
        if (internalLink != null && uri.toString().startsWith(internalLink) && uri.getHost() != null) {
            for (NavigationEntry entry : SECTIONS) {
                if (entry.name().equalsIgnoreCase(uri.getHost())) {
                    return entry;
                }
            }
        }
        return NavigationEntry.HOME;
    }
}
