package com.tibco.pe.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

public class EnginePropertiesTest {

    private static EngineProperties props() {
        Properties defaults = new Properties();
        defaults.setProperty("Engine.ThreadCount", "8");
        EngineProperties p = new EngineProperties(defaults);
        Properties file = new Properties();
        file.setProperty("Engine.ThreadCount", "4");
        file.setProperty("Engine.Database.Timeout", " 30 ");
        file.setProperty("EngineX.Other", "1");
        file.setProperty("Engine", "bare");
        p.mergeProperties(file);
        return p;
    }

    @Test
    public void branchStripsPrefixAndHoldsValuesAsDefaults() {
        EngineProperties branch = props().getBranch("Engine");
        assertEquals(4, branch.getInt("ThreadCount", 8));
        assertNull(branch.getProperty("Other"));
        assertNull(branch.getProperty(""));
        // callers read a branch through getDefaults (RepoLoader, JDBCPool, TraceProperties)
        assertTrue(branch.isEmpty());
        assertEquals("4", branch.getDefaults().getProperty("ThreadCount"));
        // a branch of a branch sees the values held as defaults
        assertEquals(30, branch.getBranch("Database").getInt("Timeout", 0));
    }

    @Test
    public void typedGettersFallBackToDefault() {
        EngineProperties p = props();
        p.setProperty("Bad", "x");
        p.setProperty("On", "TRUE");
        assertEquals(7, p.getInt("Missing", 7));
        assertEquals(7, p.getInt("Bad", 7));
        assertEquals(5L, p.getLong("Bad", 5L));
        assertTrue(p.getBoolean("On", false));
        assertTrue(p.getBoolean("Missing", true));
        assertFalse(p.getBoolean("Bad", true));
        assertEquals("dflt", p.getString("Missing", "dflt"));
    }

    @Test
    public void stringArraysAndPasswords() {
        assertArrayEquals(new String[] {"a", "b", "c"}, EngineProperties.parseToStrArray("a, b,,c"));
        assertNull(EngineProperties.parseToStrArray(""));
        EngineProperties p = props();
        assertEquals(0, p.getStringArray("Engine.Lib").length);
        p.setProperty("tibco.clientVar.pw", "secret");
        p.setPasswordProperty("tibco.clientVar.pw");
        StringWriter out = new StringWriter();
        p.list(new PrintWriter(out, true));
        assertFalse(out.toString().contains("secret"));
        assertTrue(out.toString().contains("Engine.ThreadCount=4"));
    }
}
