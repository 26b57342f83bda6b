package com.qualezo;

import static org.junit.Assert.*;

import com.dream.L2DatabaseFactory;
import com.dream.game.Announcements;
import com.dream.game.model.L2Player;
import com.dream.game.network.AuthServerThread;
import com.dream.game.network.L2GameClient;
import com.dream.game.network.serverpackets.GameGuardQuery;
import com.dream.game.network.serverpackets.LeaveWorld;
import com.dream.game.network.serverpackets.NpcHtmlMessage;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameGuardManagerTest {

    /**
     * Licence key installed before every test; the tests expect a reply whose flags carry it, such
     * as KEY | 0x12, to pass, and flags without it, such as 0x1100, to be refused.
     */
    private static final int KEY = 0x5A5A00;

    /**
     * Collects every line logged under the watched logger for the whole class, so a test can find
     * the start message even if an earlier test created the manager.
     */
    private static final StringWriter LOG = new StringWriter();

    private L2Player player;
    private L2GameClient client;

    /**
     * Runs once before any test, so the appender is in place before the manager can first log its
     * start message; SpartanLogo and the start message log under this same logger name.
     */
    @BeforeClass
    public static void watchLog() {
        // the manager logs its start once, on whichever test first asks for it
        Logger.getLogger("com.dream.Config").addAppender(new WriterAppender(new SimpleLayout(), LOG));
    }

    @Before
    public void setUp() {
        SpartanConfig.SPARTAN_KEY = KEY; // as a granted licence would set it
        // Reset each time so an announcement from one test cannot leak into the next; the other
        // switches set inside tests are not reset here.
        SpartanConfig.ANNOUNCE_HACK_ATTEMPT = false;
        // The player's char id is what the hwid ban is expected to store with the machine id.
        player = new L2Player("Hero", 268435457);
        // The account name "hero" is the key under which a ban's access level is recorded.
        client = new L2GameClient("hero", player);
    }

    /**
     * Builds the four-int reply the manager reads, with the machine id at index 0, the flags at
     * index 3 and zeros between; reply(0xABC001, KEY | 0x12) sends {0xABC001, 0, 0, KEY | 0x12}.
     */
    private boolean reply(int hwid, int flags) {
        return GameGuardManager.checkGameGuardQuery(client, new int[] {hwid, 0, 0, flags});
    }

    @Test
    public void startsAndAsksForTheGuardReply() throws Exception {
        GameGuardManager.getInstance();
        assertTrue(LOG.toString().contains("guard manager..........Ok."));

        // The client is new for this test, so the query is the first packet sent.
        GameGuardManager.sendRequest(client);
        assertTrue(client.sent.get(0) instanceof GameGuardQuery);
    }

    @Test
    public void acceptsTheLicensedKey() {
        assertTrue(reply(0xABC001, KEY | 0x12));
        // The machine id comes back as upper-case hex without a prefix, 0xABC001 giving "ABC001",
        // and is also kept as the session's client key.
        assertEquals("ABC001", GameGuardManager.getHWId());
        assertEquals(0xABC001, client.getSessionId().clientKey);
        assertFalse(client.closed);
    }

    @Test
    public void refusesOtherKeysAndShortReplies() {
        SpartanConfig.LOG_INVALID_LOGONS = true;
        SpartanConfig.ANNOUNCE_NON_PROTECT = true;
        // Flags 0x1100 lack the key, so the reply is refused; with both switches on, the client
        // gets a page before it is closed and the refusal is announced by player name.
        assertFalse(reply(0xABC002, 0x1100));
        assertTrue(((NpcHtmlMessage) client.sent.get(0)).html.contains("Some files are missing"));
        assertTrue(client.closed);
        assertTrue(Announcements.getInstance().announced.contains("Player Hero try to log in with invalid system."));

        // A missing reply or one shorter than four ints is refused before any field is read.
        assertFalse(GameGuardManager.checkGameGuardQuery(client, null));
        assertFalse(GameGuardManager.checkGameGuardQuery(client, new int[] {1, 2, 3}));
    }

    /**
     * The same client is reused through four modes, and each step asserts only its own effect.
     * Flag 0x4 counts as a hack attempt even alongside the valid key. Kick closes the client with
     * LeaveWorld, jail marks the player, ban sends access level -100 for the account, and hwid
     * stores the machine id with the char id.
     */
    @Test
    public void punishesHackAttempts() throws Exception {
        SpartanConfig.ON_HACK_ATTEMPT = "kick";
        assertFalse(reply(0xABC003, KEY | 0x4));
        assertTrue(client.closedWith instanceof LeaveWorld);

        SpartanConfig.ON_HACK_ATTEMPT = "jail";
        assertFalse(reply(0xABC003, 0x4));
        assertTrue(player.inJail);

        SpartanConfig.ON_HACK_ATTEMPT = "ban";
        assertFalse(reply(0xABC003, 0x4));
        assertEquals(Integer.valueOf(-100), AuthServerThread.getInstance().accessLevels.get("hero"));

        SpartanConfig.ON_HACK_ATTEMPT = "hwid";
        assertFalse(reply(0xABC004, 0x4));
        try (Connection con = L2DatabaseFactory.getInstance().getConnection();
             PreparedStatement st = con.prepareStatement("SELECT charId FROM ban_hwid WHERE hwid=?")) {
            st.setString(1, "ABC004");
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            assertEquals(player.getCharId(), rs.getInt(1));
        }
    }

    @Test
    public void punishesHackAttemptsBeforeACharacterIsChosen() {
        // With no character chosen, the punishment must fall back to the account; a new client is
        // made for the second mode because the first one is already closed.
        client = new L2GameClient("lobby", null);
        SpartanConfig.ON_HACK_ATTEMPT = "ban";
        assertFalse(reply(0xABC006, 0x4));
        assertEquals(Integer.valueOf(-100), AuthServerThread.getInstance().accessLevels.get("lobby"));
        assertTrue(client.closed);

        client = new L2GameClient("lobby", null);
        SpartanConfig.ON_HACK_ATTEMPT = "hwid";
        assertFalse(reply(0xABC006, 0x4));
        assertTrue(client.closed);
    }

    @Test
    public void closesBannedMachines() throws Exception {
        // The row is written straight into ban_hwid, so any later reply from machine ABC005 is
        // closed with LeaveWorld even though it carries the valid key.
        try (Connection con = L2DatabaseFactory.getInstance().getConnection();
             PreparedStatement st = con.prepareStatement("INSERT INTO ban_hwid (hwid,charId) VALUES (?,?)")) {
            st.setString(1, "ABC005");
            st.setInt(2, 1);
            st.execute();
        }
        reply(0xABC005, KEY);
        assertTrue(client.closedWith instanceof LeaveWorld);
    }

    @Test
    public void countsSessionsPerClientKey() throws Exception {
        // Counts are kept per client key: 1, then 2, then closing by key gives 1, then closing
        // through the client, which reads the session's client key, gives 0, and the next start
        // gives 1.
        GameGuardManager manager = GameGuardManager.getInstance();
        assertEquals(1, manager.startSession(0x77));
        assertEquals(2, manager.startSession(0x77));
        manager.closeSession(0x77);
        client.getSessionId().clientKey = 0x77;
        GameGuardManager.closeSession(client);
        assertEquals(1, manager.startSession(0x77));
    }
}
