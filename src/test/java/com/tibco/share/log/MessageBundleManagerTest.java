/*
 * Checks that MessageBundleManager resolves codes through registered bundles. An engine code gets
 * its text with its arguments, its role and its category, and an old code listed in a message map
 * gets the new text.
 */
package com.tibco.share.log;

import static org.junit.Assert.assertEquals;

import com.tibco.pe.plugin.TraceMessageBW;

import org.junit.Test;

public class MessageBundleManagerTest {

    @Test
    public void engineMessageGetsItsTextArgumentsRoleAndCategory() {
        // The bundle shares its name with the class com.tibco.pe.MessageCode.
        MessageBundleManager.addResourceBundle("BWENGINE", "com.tibco.pe.MessageCode");

        TraceMessageBW msg = TraceMessageBW.build("BWENGINE-300011", "TestVM", "1.0");

        assertEquals("Java VM TestVM version 1.0", msg.getMsgText());
        assertEquals("infoRole", msg.getMsgRole());
        assertEquals("BW-Core", msg.getMsgCategory());
    }

    @Test
    public void mappedOldCodeTakesTheNewTextWithMappedArguments() {
        // The third argument is the map file, given as a resource path.
        MessageBundleManager.addResourceBundle("RandomName", "com.tibco.share.log.test",
                "/com/tibco/share/log/sample_message_map.xml");

        assertEquals("New message with b and a (arguments swapped by the map)",
                MessageBundleManager.getMessage("OLD-1003", "a", "b"));
    }
}
