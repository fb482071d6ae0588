package com.eltator.gamesdk.manager;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class ChannelControlManager {
    /**
     * True when the app is packaged for the platform's own channel, id 1.
     */
    public static boolean isEltator() {
        return "1".equals(TwBaseInfo.gChannelId);
    }
}
