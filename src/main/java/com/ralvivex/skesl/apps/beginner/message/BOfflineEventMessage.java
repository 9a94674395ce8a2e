/*
 * Wraps an event id, optionally with a data object, by passing them unchanged to the
 * OfflineEventMessage constructors.
 */
package com.ralvivex.skesl.apps.beginner.message;

import com.ralvivex.skesl.message.OfflineEventMessage;

public class BOfflineEventMessage extends OfflineEventMessage {

    public BOfflineEventMessage(int id) {
        super(id);
    }

    public BOfflineEventMessage(int id, Object data) {
        super(id, data);
    }
}
