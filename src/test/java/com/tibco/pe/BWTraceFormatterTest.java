/*
 * Feeds a small engine trace to the formatter and compares the CSV report it writes, line by line.
 */
package com.tibco.pe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BWTraceFormatterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void timesEachActivityFromItsEntryAndExitLines() throws Exception {
        File in = tmp.newFile("engine.trc");
        Files.write(in.toPath(), Arrays.asList(
            "2016 Jun 24 10:00:00:000 GMT +0 BW.Sample Info [BW-Core] BWENGINE-300001 started",
            "2016 Jun 24 10:00:01:000 GMT +0 BW.Sample Debug [BW-Core] => Processes/Main.process/Log.eval(Job-1)",
            "2016 Jun 24 10:00:01:250 GMT +0 BW.Sample Debug [BW-Core]  <= Processes/Main.process/Log.eval(Job-1) DONE",
            "2016 Jun 24 10:00:02:000 GMT +0 BW.Sample Debug [BW-Core] => A.process/Call>P/Sub.process/Wait.eval(Job-2)",
            "2016 Jun 24 10:00:02:100 GMT +0 BW.Sample Debug [BW-Core]  <= A.process/Call>P/Sub.process/Wait.eval(Job-2) STAY_HERE",
            "2016 Jun 24 10:00:03:000 GMT +0 BW.Sample Debug [BW-Core] => A.process/Call>P/Sub.process/Wait.postEval(Job-2)",
            "2016 Jun 24 10:00:03:400 GMT +0 BW.Sample Debug [BW-Core]  <= A.process/Call>P/Sub.process/Wait.postEval(Job-2) DONE",
            "2016 Jun 24 10:00:04:000 GMT +0 BW.Sample Debug [BW-Core]  <= Processes/Main.process/Gone.eval(Job-3) DONE"),
            StandardCharsets.UTF_8);
        File out = new File(tmp.getRoot(), "report.csv");

        // The constructor alone reads the arguments, parses the trace and writes the report named
        // with -o.
        new BWTraceFormatter(new String[] {"-o", out.getPath(), in.getPath()});

        List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        // Times are milliseconds after the first line (10:00:00:000), so Job-1 starts at 1000 and
        // spends 250 ms in its one call. Job-2's eval (100 ms) and postEval (400 ms) make one row:
        // execution time 500, elapsed time 3400 - 2000 = 1400, and the first call's return code.
        // Its name is split at '>' into call stack and process. Job-3 has only a return line, so
        // it is reported ahead of the header.
        assertEquals(Arrays.asList(
            "*** Job-3 return, but no call: Processes/Main.process/Gone",
            "startTime, elapsedTime, executionTime, jobId, activityName, processName, callStack, returnCode",
            "1000, 250, 250, Job-1, Log, Processes/Main.process, , DONE",
            "2000, 1400, 500, Job-2, Wait, P/Sub.process, A.process/Call, STAY_HERE"), lines);
    }
}
