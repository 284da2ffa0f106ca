/*
 * Drives Trace through JobPoolCreator.createTrace and checks the log file and the captured
 * standard output. engineProps builds the engine properties, points the log folder at the
 * temporary root and stores them in the static Engine.props, which both tests share. read returns
 * a log file from that root. The first test shows routing to terminal and file by role; the second
 * sets the static Trace.log4j flag and checks that a message goes through a log4j appender.
 */
package com.tibco.share.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobPoolCreator;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes keys and values in turns; an odd count reads past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private EngineProperties engineProps(String... keyValues) {
        EngineProperties p = new EngineProperties();
        p.setProperty("Engine.Log.Dir", tmp.getRoot().getPath());
        p.setProperty("Quiet", "true");
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        Engine.props = p;
        return p;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    @Test
    public void codedMessageReachesTerminalAndLogFileAsConfigured() throws Exception {
        // Info goes to terminal and file, and Warn and Error to the file only. Debug has Term and
        // Log on but Trace.Debug.* off, and the test expects its message to stay out of the log.
        EngineProperties p = engineProps(
                "Trace.Info.*", "true", "Trace.Info.Term", "true", "Trace.Info.Log", "true",
                "Trace.Warn.*", "true", "Trace.Warn.Term", "false", "Trace.Warn.Log", "true",
                "Trace.Debug.*", "false", "Trace.Debug.Term", "true", "Trace.Debug.Log", "true",
                "Trace.Error.*", "true", "Trace.Error.Term", "false", "Trace.Error.Log", "true");
        ByteArrayOutputStream term = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(term, true));
        try {
            // The engine name eng becomes the log file eng.log and the BW.eng field of each line.
            Trace info = JobPoolCreator.createTrace("infoRole", p.getBranch("Trace.Info"), "eng");
            Trace warn = JobPoolCreator.createTrace("warnRole", p.getBranch("Trace.Warn"), "eng");
            Trace debug = JobPoolCreator.createTrace("debugRole", p.getBranch("Trace.Debug"), "eng");
            Trace error = JobPoolCreator.createTrace("errorRole", p.getBranch("Trace.Error"), "eng");
            info.trace(TraceMessageBW.build("BWENGINE-300002", "eng"));
            warn.trace(TraceMessageBW.build("BWENGINE-200001", "p1"));
            debug.trace(new TraceMessageBW("", "not shown", "BW-Core", "debugRole"));
            // An unknown code: the test expects the log line to carry BWENGINE-100001 with the
            // text, followed by the cause's class and message.
            error.trace("NO-SUCH-CODE", "boom", new IllegalStateException("cause"), null);
        } finally {
            // Runs in finally, so tracing is torn down and System.out is given back even when a
            // trace call throws.
            Trace.destroy();
            System.setOut(stdout);
        }
        String log = read("eng.log");
        assertTrue(log, log.contains(" GMT ") && log.contains(" BW.eng Info [BW-Core] BWENGINE-300002 Engine eng started"));
        assertTrue(log, log.contains(" BW.eng Warn [BW-Core] BWENGINE-200001 Partition p1 not loaded"));
        assertTrue(log, log.contains(" BW.eng Error [BW-Core] BWENGINE-100001 boom") && log.contains("IllegalStateException: cause"));
        assertFalse(log, log.contains("not shown"));
        assertTrue(term.toString(), term.toString().contains("BWENGINE-300002 Engine eng started"));
        assertFalse(term.toString(), term.toString().contains("BWENGINE-200001"));
    }

    @Test
    public void underLog4jTheMessageGoesThroughTheConfiguredAppender() throws Exception {
        EngineProperties p = engineProps("Trace.Info.*", "true");
        File config = tmp.newFile("log4j.properties");
        FileWriter w = new FileWriter(config);
        w.write("log4j.appender.tibco_bw_log=com.tibco.share.util.BWLogFileAppender\n"
                + "log4j.appender.tibco_bw_log.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.tibco_bw_log.layout.ConversionPattern=%X{engine} %X{role} %m%n\n"
                + "log4j.logger.bw.logger=INFO, tibco_bw_log\n"
                + "log4j.logger.tibco.bw=INFO, tibco_bw_log\n");
        w.close();
        // A static flag, reset in finally so later tests don't trace through log4j. The appender
        // is configured before the trace is created.
        Trace.log4j = true;
        try {
            PropertyConfigurator.configure(config.getPath());
            Trace info = JobPoolCreator.createTrace("infoRole", p.getBranch("Trace.Info"), "eng4");
            info.trace(TraceMessageBW.build("BWENGINE-300002", "eng4"));
            assertArrayEquals(new String[] { "infoRole" }, info.listRoles());
        } finally {
            Trace.log4j = false;
            // Drops the configured appenders so the next test does not inherit this log4j setup.
            LogManager.resetConfiguration();
        }
        String log = read("eng4.log");
        // With the pattern %X{engine} %X{role} %m%n, the MDC gives BW.eng4 and Info, and the
        // message is [BW-Core] BWENGINE-300002 Engine eng4 started.
        assertTrue(log, log.contains("BW.eng4 Info [BW-Core] BWENGINE-300002 Engine eng4 started"));
    }
}
