// Stand-in for the game server's player: records whether it is jailed.
package com.dream.game.model;

public class L2Player {

    public boolean inJail;
    public int jailMinutes;
    private final String _name;
    private final int _objectId;

    public L2Player(String name, int objectId) {
        _name = name;
        _objectId = objectId;
    }

    public String getName() {
        return _name;
    }

    public int getCharId() {
        return _objectId;
    }

    public int getObjectId() {
        return _objectId;
    }

    public void setInJail(boolean state, int minutes) {
        inJail = state;
        jailMinutes = minutes;
    }
}
