/*
 * Final subclass of OfflineEventMessage that passes an event code, and optionally a data object,
 * straight to the parent constructors.
 */
package com.ralvivex.skesl.apps.listening.message;

import com.ralvivex.skesl.message.OfflineEventMessage;

public final class LOfflineEventMessage extends OfflineEventMessage {
    public LOfflineEventMessage(int eventCode) {
        super(eventCode);
    }

    public LOfflineEventMessage(int eventCode, Object data) {
        super(eventCode, data);
    }
}
