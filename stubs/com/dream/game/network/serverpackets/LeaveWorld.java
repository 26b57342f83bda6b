// Stand-in for the game server's packet that sends a client out of the game.
package com.dream.game.network.serverpackets;

public class LeaveWorld extends L2GameServerPacket {
}
