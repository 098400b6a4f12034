// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

/** A text message. */
public class TIMMessage {
    private static long lastSeq;
    private final String sender;
    private final String text;
    private final long timestamp = System.currentTimeMillis() / 1000;
    /** Order of arrival across the whole IM, finer than the timestamp's seconds. */
    final long seq = ++lastSeq;

    /**
     * This is package-private here; the SDK's TIMMessage has a public constructor and holds
     * elements added with addElement.
     */
    TIMMessage(String sender, String text) {
        this.sender = sender;
        this.text = text;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    /** Whether the logged-in user sent it. */
    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }
}
