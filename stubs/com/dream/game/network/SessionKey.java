// Stand-in for the game server's session key of a client.
package com.dream.game.network;

public class SessionKey {

    public int clientKey;
}
