/*
 * Plugin contract: a plugin is linked to a player interface and later unlinked.
 */
package co.belnetra.platform.common;

public interface PlayerPlugin {
    void linkPlayer(PlayerInterface player);

    void unlinkPlayer();
}
