/*
 * Final subclass of OfflineEventMessage whose constructors pass the event type, and optional
 * payload object, unchanged to the superclass.
 */
package com.ralvivex.skesl.apps.speaking.message;

import com.ralvivex.skesl.message.OfflineEventMessage;

public final class SOfflineEventMessage extends OfflineEventMessage
{
	public SOfflineEventMessage(int eventType)
	{
		super(eventType);
	}

	public SOfflineEventMessage(int eventType, Object object)
	{
		super(eventType, object);
	}
}
