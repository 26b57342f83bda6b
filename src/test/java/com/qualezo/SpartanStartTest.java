/*
 * Checks SpartanConfig loading and the guard's start path. Settings are read in process, and the
 * start runs in a separate JVM through the GameServer entry point. start() runs that JVM with this
 * test's class path in a chosen working directory, and the directory decides which settings and
 * licence files are found. The tests expect exit code 0 even when the licence is refused, so
 * outcomes are judged only by the merged output text.
 */
package com.qualezo;

import static org.junit.Assert.*;

import com.dream.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SpartanStartTest {

    private static String start(File dir) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GameServer.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so the child cannot block on a full pipe;
        // stderr is merged into it.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void loadsShippedSettings() {
        SpartanConfig.load();
        assertTrue(SpartanConfig.SPARTAN_ENABLED);
        assertEquals("kick", SpartanConfig.ON_HACK_ATTEMPT);
        // The test's working directory holds the shipped settings, so these are the shipped
        // values.
        assertEquals(120, SpartanConfig.PROTECT_KEY);
    }

    @Test
    public void missingSettingsKeepDefaultsAndLeaveGuardOff() throws Exception {
        // An empty temporary directory has no settings file, so loading fails, SPARTAN_ENABLED
        // keeps its default and the licence step is never reached.
        String out = start(Files.createTempDirectory("spartan").toFile());
        assertTrue(out, out.contains("Spartan:  Failed to Load"));
        assertFalse(out, out.contains("Checking License Key"));
    }

    @Test
    public void licenceRefusedStopsTheStart() throws Exception {
        // The working directory with the shipped settings turns the guard on, so the licence check
        // runs; it is refused and the manager never starts.
        String out = start(new File("."));
        assertTrue(out, out.contains("Spartan Checking License Key"));
        assertTrue(out, out.contains("'STEP 01' NULL"));
        assertTrue(out, out.contains("WARNING: NOT POSSIBLE TO LOAD LICENSE KEY"));
        assertFalse(out, out.contains("guard manager"));
    }
}
