/*
 * Single callback for a changed extra, with its id, text and bundle.
 */
package com.eltator.gamesdk.callbackadapter;

import android.os.Bundle;

public interface ExtraChangedCallBackAdapter {
    void onExtraChanged(int extraId, String extra, Bundle bundle);
}
