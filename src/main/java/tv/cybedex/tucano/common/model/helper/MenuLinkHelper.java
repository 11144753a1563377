/*
 * Holds one shared map with the single entry "account" to "menu_account_link", built once when the
 * class loads; getMenuLinks hands back that same map instance on every call.
 */
package tv.cybedex.tucano.common.model.helper;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class MenuLinkHelper {

    public static final String MENU_ACCOUNT_KEY = "account";

    private static final String MENU_ACCOUNT_LINK_RES_NAME = "menu_account_link";

    public static final MenuLinkHelper INSTANCE = new MenuLinkHelper();

    private static final Map<String, String> menuLinks = MapsKt.mapOf(
            TuplesKt.to(MENU_ACCOUNT_KEY, MENU_ACCOUNT_LINK_RES_NAME)
    );

    private MenuLinkHelper() {}

    public final Map<String, String> getMenuLinks() {
        return menuLinks;
    }
}
