// Stand-in for the game server's Disconnection: ends the client's connection.
package com.dream.game.network;

public class Disconnection {

    private final L2GameClient _client;

    public Disconnection(L2GameClient client) {
        _client = client;
    }

    public void defaultSequence(boolean toLoginScreen) {
        _client.close(null);
    }
}
