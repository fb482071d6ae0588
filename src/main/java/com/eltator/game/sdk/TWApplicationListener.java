/*
 * Application-level hooks, one each for base-context attachment, creation and configuration
 * changes.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface TWApplicationListener {
    void onTwProxyAttachBaseContext(Context base);

    void onTwProxyCreate();

    void onTwProxyConfigurationChanged(Configuration newConfig);
}
