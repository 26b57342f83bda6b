// Stand-in for the game server's html page packet: records the page it carries.
package com.dream.game.network.serverpackets;

public class NpcHtmlMessage extends L2GameServerPacket {

    public final int npcObjId;
    public String html;

    public NpcHtmlMessage(int npcObjId) {
        this.npcObjId = npcObjId;
    }

    public void setHtml(String text) {
        html = text;
    }
}
