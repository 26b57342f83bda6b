// Stand-in for the game server's packet that asks a client for its guard reply.
package com.dream.game.network.serverpackets;

public class GameGuardQuery extends L2GameServerPacket {
}
