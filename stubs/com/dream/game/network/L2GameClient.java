// Stand-in for the game server's client connection: records the packets it is sent and how it is closed.
package com.dream.game.network;

import com.dream.game.model.L2Player;
import com.dream.game.network.serverpackets.L2GameServerPacket;

import java.util.ArrayList;
import java.util.List;

public class L2GameClient {

    public final List<L2GameServerPacket> sent = new ArrayList<>();
    public boolean closed;
    public L2GameServerPacket closedWith;
    private final SessionKey _sessionId = new SessionKey();
    private final String _accountName;
    private final L2Player _activeChar;

    public L2GameClient(String accountName, L2Player activeChar) {
        _accountName = accountName;
        _activeChar = activeChar;
    }

    /**
     * Only records the packet in this stub; the host's client writes it to the connection.
     */
    public void sendPacket(L2GameServerPacket packet) {
        sent.add(packet);
    }

    public void close(L2GameServerPacket packet) {
        closed = true;
        closedWith = packet;
    }

    public SessionKey getSessionId() {
        return _sessionId;
    }

    public L2Player getActiveChar() {
        return _activeChar;
    }

    public String getAccountName() {
        return _accountName;
    }

    @Override
    public String toString() {
        return "[Account: " + _accountName + "]";
    }
}
