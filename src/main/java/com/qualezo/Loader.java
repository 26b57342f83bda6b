/*
 * Fetches a license key at construction, then loads classes from this code's own jar, decrypting
 * them with that key. The constructor sends the Base64-encoded username as the query string and
 * reads response lines until it finds "Key=" followed by hex, which it stores in SPARTAN_KEY
 * shifted left by 8. If the connection fails or no key is found, the process exits. forName
 * depends on that key, so getInstance must run first.
 */
package com.qualezo;

import com.dream.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

public class Loader extends ClassLoader {

    protected static Logger _log = Logger.getLogger(Config.class.getName());

    private static Loader _instance = null;

    public static Loader getInstance() {
        if (_instance == null)
            _instance = new Loader();

        return _instance;
    }

    public static void ErrorMessage() {
        _log.info(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        _log.info("WARNING: NOT POSSIBLE TO LOAD LICENSE KEY");
        _log.info("REASON 01 : Your license has expired...");
        _log.info("REASON 02 : Your user is wrong...");
        _log.info("REASON 03 : Your licensed IP is wrong...");
        _log.info("WARNING: You can buy new license in http://www.license-shop.example/forum ");
        _log.info(" - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
    }

    /**
     * Both entries hold the same URL, so the loop below tries it twice before giving up.
     */
    private static final String[] _sites = {SpartanConfig.SHIELD_URL, SpartanConfig.SHIELD_URL};

    private Loader() {

        SpartanLogo.info();

        BufferedReader reader = null;
        // The first URL whose stream opens is used; reader stays null only if every attempt threw.
        for (String s : _sites) {
            try {
                _log.info("- Spartan Checking License Key...");
                URL url = new URL(s + "?" + com.dream.tools.codec.Base64.encodeBytes(SpartanConfig.SPARTAN_USERNAME.getBytes()));
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
                break;
            } catch (Exception e2) {
                reader = null;
            }
        }

        if (reader == null) {
            _log.info("- Spartan: Check License file in 'STEP 01' NULL....");
            ErrorMessage();
            System.exit(0);
            return;
        }

        try {
            String line;
            // Lines without the "Key=" prefix are skipped, except for the test username, where the
            // first such line ends the constructor with the key still -1.
            while ((line = reader.readLine()) != null) {
                if (!(line.startsWith("Key="))) {
                    if (SpartanConfig.SPARTAN_USERNAME.equals("L2JDREAM")) {
                        _log.info("Spartan: LOCALHOST TESTING LICENSE KEY");
                        _log.info("Spartan: TEST USERNAME: L2JDREAM");
                        _log.info("Spartan: LIMITED TO RUN ON 127.0.0.1");
                        _log.info("Spartan: LIMITED TO 10 MAX PLAYERS");
                        return;
                    }
                    continue;
                }
                // For example, "Key=ABCD" gives 0xABCD << 8 = 0xABCD00. Text that is not hex
                // throws NumberFormatException, which the catch below turns into an exit.
                SpartanConfig.SPARTAN_KEY = Integer.parseInt(line.substring(4).trim(), 16) << 8;
                _log.info("Spartan: SPARTAN USER LICENSE KEY");
                _log.info("Spartan: USERNAME: " + SpartanConfig.SPARTAN_USERNAME);
                _log.info("Spartan: LICENSED IP: " + Config.EXTERNAL_HOSTNAME);
                _log.info("Spartan: MAX PLAYERS: " + Config.MAXIMUM_ONLINE_USERS);
                break;
            }
            // The value is still -1 only when the stream ended with no Key line; a parsed key
            // always has a zero low byte, so it can never be -1.
            if (SpartanConfig.SPARTAN_KEY == -1)
                throw new Exception();
            return;

        } catch (Exception e) {
            ErrorMessage();
            System.exit(0);
            return;
        }
    }

    public Class<?> forName(String className) {
        try {
            if (SpartanConfig.SPARTAN_KEY == -1) ;

            // For example, "a.b.C" becomes "a/b/C". Entries are matched by prefix, so the first
            // entry in jar order whose name starts with this path is loaded.
            String classFile = className.replace(".", "/");

            // Opens as a zip the jar or file this class itself was loaded from.
            ZipFile z = new ZipFile(new File(Loader.class.getProtectionDomain().getCodeSource().getLocation().toURI()));

            Enumeration<? extends ZipEntry> list = z.entries();
            while (list.hasMoreElements()) {
                ZipEntry ze = list.nextElement();
                if (!ze.getName().startsWith(classFile))
                    continue;

                InputStream _is = z.getInputStream(ze);
                // The buffer is sized from the entry's recorded uncompressed size.
                byte[] data = new byte[(int) ze.getSize()];
                _is.read(data);
                _is.close();

                // entries without the class file magic are encrypted with the license key
                if (data[0] != (byte) 0xCA || data[1] != (byte) 0xFE) {
                    // The key is formatted as uppercase hex for the cipher, so 0xABCD00 becomes
                    // "ABCD00".
                    com.dream.tools.security.NewCrypt nc = new com.dream.tools.security.NewCrypt(String.format("%X", SpartanConfig.SPARTAN_KEY));
                    data = nc.decrypt(data);
                }

                try {
                    // If the bytes are not a valid class, the ClassFormatError ends the process;
                    // other failures fall to the outer catch and return null.
                    Class<?> result = defineClass(className, data, 0, data.length);
                    z.close();
                    return result;
                }
                catch (ClassFormatError e) {
                    _log.warn("Spartan: Unable to load protection components 1");
                    z.close();
                    System.exit(0);
                    return null;
                }
            }
            // No entry matched the class path, so the outer catch makes forName return null.
            throw new Exception();
        } catch (Exception e) {
            return null;
        }

    }
}
