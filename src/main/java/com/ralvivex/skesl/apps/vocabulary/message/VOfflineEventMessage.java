package com.ralvivex.skesl.apps.vocabulary.message;

import com.ralvivex.skesl.message.OfflineEventMessage;

/**
 * This class provides a message object 
 * for communication between fragments and activities
 */
public final class VOfflineEventMessage extends OfflineEventMessage {

    public VOfflineEventMessage(int messageId) {
        super(messageId);
    }

    /**
     * Same as the one-argument form, plus a payload handed to OfflineEventMessage.
     */
    public VOfflineEventMessage(int messageId, Object obj) {
        super(messageId, obj);
    }

}
