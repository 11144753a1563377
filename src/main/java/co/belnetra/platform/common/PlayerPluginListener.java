/*
 * Marker interface for plugin listeners; it declares no methods.
 */
package co.belnetra.platform.common;

public interface PlayerPluginListener {
}
