/*
 * Flipper network plugin stand-in: NetworkFlipperPlugin (no Flipper desktop connection here).
 */
package com.facebook.flipper.plugins.network;

public class NetworkFlipperPlugin {
    public NetworkFlipperPlugin() {
    }
}
