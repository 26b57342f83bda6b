// Stand-in for the game server's link to the login server: records the access levels sent.
package com.dream.game.network;

import java.util.HashMap;
import java.util.Map;

public class AuthServerThread {

    private static final AuthServerThread _instance = new AuthServerThread();
    public final Map<String, Integer> accessLevels = new HashMap<>();

    public static AuthServerThread getInstance() {
        return _instance;
    }

    public void sendAccessLevel(String account, int level) {
        accessLevels.put(account, level);
    }
}
