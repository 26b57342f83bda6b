// Stand-in for the game server's Announcements: records what is announced.
package com.dream.game;

import java.util.ArrayList;
import java.util.List;

public class Announcements {

    private static final Announcements _instance = new Announcements();
    public final List<String> announced = new ArrayList<>();

    public static Announcements getInstance() {
        return _instance;
    }

    public void announceToAll(String text) {
        announced.add(text);
    }
}
