/*
 * Stand-in for the Egret runtime's player interface (the runtime can't be had here): only the
 * handler type that the app registers for the page's calls.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
