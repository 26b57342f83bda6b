// Stand-in for the game server's base of the packets it sends to a client.
package com.dream.game.network.serverpackets;

public abstract class L2GameServerPacket {
}
