// Stand-in for the process designer palette's message bundle: the display names of the settings
// that the confirm activity and the timeout event sources report as missing.
package com.tibco.ae.tools.palettes.processpalette;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
                { "activity.confirm.ConfirmEvent.property.display.name", "Confirm Event" },
                { "ae.activities.onEventTimeout.EventSource.property.display.name", "Event Source" },
                { "ae.activities.onNotificationTimeout.EventSource.property.display.name", "Notification Configuration" } };
    }
}
