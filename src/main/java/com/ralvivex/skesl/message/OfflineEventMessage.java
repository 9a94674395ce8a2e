/*
 * Event message carrying an integer type code and an optional payload object. The type codes are
 * grouped by operation: download start, failure, progress, completion and cancel, then delete
 * start, progress and completion. The payload's meaning is up to whoever builds the message.
 */
package com.ralvivex.skesl.message;

public class OfflineEventMessage extends EventMessage {
    public static final int TYPE_DOWNLOAD_STARTED = 1000;
    public static final int TYPE_DOWNLOAD_FAILED = 1001;
    public static final int TYPE_DOWNLOAD_PROGRESS = 1002;
    public static final int TYPE_DOWNLOAD_COMPLETED = 1003;
    public static final int TYPE_DOWNLOAD_CANCELED = 1004;

    public static final int TYPE_DELETE_STARTED = 1005;
    public static final int TYPE_DELETE_PROGRESS = 1006;
    public static final int TYPE_DELETE_COMPLETED = 1007;

    /**
     * One of the TYPE_ constants is expected here, but the constructors accept any int without
     * checking it.
     */
    private int type;
    private Object obj;

    public OfflineEventMessage(int type) {
        this.type = type;
    }

    /**
     * Chains to the single-argument constructor so that the type is set in one place only.
     */
    public OfflineEventMessage(int type, Object obj) {
        this(type);
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null when the message was built without a payload.
     */
    public Object getObj() {
        return obj;
    }
}
