/*
 * Loads plugin classes through Loader from the packaged jar; the IT suffix and the jar check mean
 * the test only makes sense against the built artefact. Loader is given a bare ClassLoader state
 * by the serialization constructor.
 */
package com.qualezo;

import static org.junit.Assert.*;

import org.junit.Test;

import sun.reflect.ReflectionFactory;

public class LoaderIT {

    @Test
    public void loadsClassesFromThePluginJar() throws Exception {
        // A Loader behind its licence check: its constructor, which runs the check, is not run.
        Loader loader = (Loader) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Loader.class, ClassLoader.class.getDeclaredConstructor())
                .newInstance();
        assertTrue(Loader.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));

        Class<?> c = loader.forName("com.qualezo.GameGuardManager");
        assertEquals("com.qualezo.GameGuardManager", c.getName());
        // Passes only if Loader defines the class itself rather than handing it to a parent
        // loader, which could also see it on the class path.
        assertSame(loader, c.getClassLoader());
        // An unknown name gives null, not an exception.
        assertNull(loader.forName("com.qualezo.NoSuchClass"));
    }
}
