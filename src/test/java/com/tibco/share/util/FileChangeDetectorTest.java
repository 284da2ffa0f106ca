/*
 * Checks that a * wildcard in a FileChangeDetector pattern matches a file name that has a dot
 * before the suffix, on the first poll.
 */
package com.tibco.share.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A path pattern: the files its wildcards match are reported on the first poll. */
public class FileChangeDetectorTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void starMatchesNamesThatHaveAnEarlierDot() throws Exception {
      tmp.newFile("order.v2.xml");
      // This name ends in .bak, so *.xml must not match it.
      tmp.newFile("order.xml.bak");
      final List<String> seen = new ArrayList<String>();
      FileChangeDetector detector = new FileChangeDetector(tmp.getRoot().getPath() + File.separator + "*.xml", 60000,
            new FileChangeListener() {
               public void fileChanged(File f) {
                  seen.add(f.getName());
               }
            }, false, true);
      // Polls once by hand instead of waiting for the interval.
      detector.itsTime(null, System.currentTimeMillis());
      assertEquals("[order.v2.xml]", seen.toString());
   }
}
