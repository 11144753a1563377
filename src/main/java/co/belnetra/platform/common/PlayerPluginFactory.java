/*
 * Plugin factory contract whose only member returns the factory's identifier string.
 */
package co.belnetra.platform.common;

public interface PlayerPluginFactory {
    String id();
}
