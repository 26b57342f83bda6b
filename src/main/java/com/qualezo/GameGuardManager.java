/*
 * Checks each client's reply to a protection query and keeps a count of open sessions for each
 * client key. After sendRequest sends the query packet, checkGameGuardQuery reads the reply array.
 * If bit 0x4 of reply[3] is set, the configured punishment runs. Otherwise reply[0] becomes a hex
 * hardware id, which is stored in a shared static field and checked against the ban_hwid table by
 * initHWID. The low byte of reply[3] is then cleared and the result compared with the
 * license-derived SPARTAN_KEY. startSession and closeSession raise and lower the per-key counter
 * while holding the map's lock.
 */
package com.qualezo;

import com.dream.Config;
import com.dream.L2DatabaseFactory;
import com.dream.game.Announcements;
import com.dream.game.network.AuthServerThread;
import com.dream.game.network.Disconnection;
import com.dream.game.network.L2GameClient;
import com.dream.game.network.serverpackets.GameGuardQuery;
import com.dream.game.network.serverpackets.LeaveWorld;
import com.dream.game.network.serverpackets.NpcHtmlMessage;
import com.dream.util.CloseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

import org.apache.log4j.Logger;

public class GameGuardManager {

    /**
     * The logger is registered under the Config class name, so these messages appear under that
     * logger rather than one named for this class.
     */
    protected static Logger _log = Logger.getLogger(Config.class.getName());

    /**
     * One static value shared by all clients; each reply without the hack bit overwrites it, so it
     * holds only the most recent id.
     */
    private static String _hwid;
    private static GameGuardManager _instance = null;
    /**
     * Maps a client key to its number of open sessions; every read and write is done inside a
     * block synchronized on this map.
     */
    private final Map<Integer, Integer> _sessions = new FastMap<>();

    /**
     * Creates the single instance on the first call; it declares Exception only because the
     * constructor does.
     */
    public static GameGuardManager getInstance() throws Exception {
        if (_instance == null)
            _instance = new GameGuardManager();
        return _instance;
    }

    private GameGuardManager() throws Exception {
        _log.info("Spartan: guard manager..........Ok.");
    }

    public static void sendRequest(L2GameClient cl) {
        cl.sendPacket(new GameGuardQuery());
    }

    public static String getHWId() {
        return _hwid;
    }

    public static void setHWID(String value) {
        _hwid = value;
    }

    /**
     * A missing key is first set to 0 so the increment never unboxes null. Returns the new count:
     * the first call for a key returns 1, the second returns 2.
     */
    public int startSession(int key) {
        synchronized (_sessions) {
            if (_sessions.get(key) == null)
                _sessions.put(key, 0);
            _sessions.put(key, _sessions.get(key) + 1);
            return _sessions.get(key);
        }
    }

    /**
     * An unknown key is set to 0 instead of being lowered, and a count of 0 stays at 0, so the
     * counter never goes negative; only a real decrement is logged.
     */
    public void closeSession(int key) {
        synchronized (_sessions) {
            if (_sessions.get(key) == null)
                _sessions.put(key, 0);
            else if (_sessions.get(key) > 0) {
                _sessions.put(key, _sessions.get(key) - 1);
                _log.info("Spartan: session " + String.format("%X", key) + " closed, player logged out.");
            }
        }
    }

    /**
     * Uses the clientKey that checkGameGuardQuery stored on the client's session id; any
     * exception, including one from getInstance, is ignored.
     */
    public static void closeSession(L2GameClient cl) {
        try {
            GameGuardManager.getInstance().closeSession(cl.getSessionId().clientKey);
        } catch (Exception e) {
        }
    }

    /**
     * Looks for an exact row in ban_hwid and disconnects the client on a match; a null hwid is
     * only logged. The finally block closes the statement and connection on every path, including
     * the early return.
     */
    public static void initHWID(String hwid, L2GameClient cl) {
        Connection con = null;
        PreparedStatement stm = null;

        try {
            if (hwid != null) {
                con = L2DatabaseFactory.getInstance().getConnection();
                stm = con.prepareStatement("select hwid from ban_hwid WHERE hwid=?");
                stm.setString(1, hwid);
                ResultSet rs = stm.executeQuery();
                while (rs.next()) {
                    String ban = rs.getString("hwid");
                    // The query already filters on hwid; this check repeats the comparison with
                    // Java's case-sensitive equals.
                    if (ban.equals(hwid)) {
                        _log.info("HWiD: " + ban + " banned, Connection Close");
                        cl.close(new LeaveWorld());
                        return;
                    }
                }
                rs.close();
            } else
                _log.info("Result=null");
        } catch (Exception e) {

        } finally {
            try {
                if (stm != null)
                    stm.close();
            } catch (Exception e) {
            }
            CloseUtil.close(con);
        }
    }

    /**
     * Returns true only for a well-formed reply whose masked key matches. Every other path,
     * including any exception, returns false.
     */
    public static boolean checkGameGuardQuery(L2GameClient cl, int[] reply) {
        try {

            // Indexes 0 and 3 are read below, so at least four ints are needed.
            if (reply == null || reply.length < 4)
                return false;

            // For example, reply[0] = 305419896 gives "12345678", and -1 gives "FFFFFFFF", because
            // %X prints the int's two's-complement bits.
            String hwid = String.format("%X", reply[0]);

            if ((reply[3] & 0x4) == 0x4) {
                // The announce-and-close step runs only when announcing is enabled and a character
                // is in the world; the ON_HACK_ATTEMPT branch below runs afterwards either way.
                if (SpartanConfig.ANNOUNCE_HACK_ATTEMPT && cl.getActiveChar() != null) {
                    Announcements.getInstance().announceToAll("Player " + cl.getActiveChar().getName() + " got kicked for try to hack into our server.");
                    cl.close(new LeaveWorld());
                }

                // The mode is matched by prefix. "jail" needs a character in the world; without
                // one, it and any unmatched value such as the default "kick" reach the final plain
                // close.
                if (SpartanConfig.ON_HACK_ATTEMPT.startsWith("jail") && cl.getActiveChar() != null) {
                    Announcements.getInstance().announceToAll("Player:" + cl.getActiveChar().getName() + " got jailed for try to hack into our server.");
                    cl.getActiveChar().setInJail(true, 9999);
                } else if (SpartanConfig.ON_HACK_ATTEMPT.startsWith("ban")) {
                    if (cl.getActiveChar() != null)
                        Announcements.getInstance().announceToAll("Player:" + cl.getActiveChar().getName() + " got banned for try to hack into our server.");
                    // Sends access level -100 for the account to the auth server before closing
                    // the client.
                    AuthServerThread.getInstance().sendAccessLevel(cl.getAccountName(), -100);
                    cl.close(new LeaveWorld());
                } else if (SpartanConfig.ON_HACK_ATTEMPT.startsWith("hwid")) {
                    Connection con = null;
                    PreparedStatement statement = null;
                    try {
                        Announcements.getInstance().announceToAll("Player:" + cl.getActiveChar().getName() + " got banned for try to hack into our server.");
                        con = L2DatabaseFactory.getInstance().getConnection();
                        // Stores the hwid together with the character id, so later calls to
                        // initHWID for that hwid disconnect the client.
                        statement = con.prepareStatement("INSERT INTO ban_hwid (hwid,charId) values(?,?)");
                        statement.setString(1, hwid);
                        statement.setInt(2, cl.getActiveChar().getCharId());
                        statement.execute();
                        _log.warn("Banning CharID: " + cl.getActiveChar().getObjectId() + " HwID " + hwid);
                    } catch (Exception e) {
                        _log.warn("Spartan: failed to ban HwID " + hwid + " of " + cl, e);
                    } finally {
                        try {
                            if (statement != null)
                                statement.close();
                        } catch (Exception e) {
                        }
                        CloseUtil.close(con);
                        // Closing inside finally means the client is disconnected whether or not
                        // the insert succeeded.
                        cl.close(new LeaveWorld());
                    }
                } else
                    cl.close(new LeaveWorld());

                _log.warn("Spartan: " + cl + " attempt to hack!");
                return false;
            }

            setHWID(hwid);
            initHWID(hwid, cl);

            // Clears the low 8 bits so that only the upper 24 are compared. Loader shifts the
            // license key left by 8, so its low byte is always zero. For example, 0x00ABCD12
            // becomes 0x00ABCD00, which matches key "ABCD".
            reply[3] &= ~0x000000FF;
            // Set before the key comparison, so even a rejected client has the key that
            // closeSession(cl) later reads.
            cl.getSessionId().clientKey = reply[0];

            // While no license is loaded, SPARTAN_KEY is -1. Its low byte is set, so a masked
            // reply can never equal it.
            if (SpartanConfig.SPARTAN_KEY == reply[3])
                return true;

            // Logging and the announcement are optional, but the client is disconnected below in
            // every case.
            if (SpartanConfig.LOG_INVALID_LOGONS) {
                if (SpartanConfig.ANNOUNCE_NON_PROTECT && cl.getActiveChar() != null)
                    Announcements.getInstance().announceToAll("Player " + cl.getActiveChar().getName() + " try to log in with invalid system.");
                _log.warn("Spartan: " + cl + " logged in with invalid system");
            }

            final NpcHtmlMessage msg = new NpcHtmlMessage(5);
            final TextBuilder tb = new TextBuilder("");

            tb.append("<html><head><title>Spartan Protection System</title></head><body>");
            tb.append("<center>");
            tb.append("<table width=\"250\" cellpadding=\"5\" bgcolor=\"000000\">");
            tb.append("<tr>");
            tb.append("<td width=\"45\" valign=\"top\" align=\"center\"><img src=\"L2ui_ch3.menubutton4\" width=\"38\" height=\"38\"></td>");
            tb.append("<td><br1>Some files are missing, please full check or download it again !<br1></td>");
            tb.append("</tr>");
            tb.append("</table>");
            tb.append("</center>");
            tb.append("</body></html>");

            msg.setHtml(tb.toString());

            cl.sendPacket(msg);
            new Disconnection(cl).defaultSequence(true);

            return false;
        }
        catch (Exception e) {
            return false;
        }
    }
}
