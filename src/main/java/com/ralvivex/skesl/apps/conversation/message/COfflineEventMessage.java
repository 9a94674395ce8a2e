/*
 * Offline event message for this module that hands an event code and optional value to
 * OfflineEventMessage.
 */
package com.ralvivex.skesl.apps.conversation.message;

import com.ralvivex.skesl.message.OfflineEventMessage;

public final class COfflineEventMessage extends OfflineEventMessage {

    public COfflineEventMessage( int what ) {
        super(what);
    }

    public COfflineEventMessage(int what, Object value) {
        super(what, value);
    }

}
