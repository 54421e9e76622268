package callalert;

/**
 * An id for each ringing call, and the call that was last rejected from the screen flash.
 */
public final class CallInfo {
    private static int lastId;
    private static CallInfo current = new CallInfo(0);
    private static CallInfo rejected = current;
    public final int callId;

    private CallInfo(int callId) {
        this.callId = callId;
    }

    static synchronized void newCall() {
        current = new CallInfo(++lastId);
    }

    static synchronized void markRejected() {
        rejected = current;
    }

    public static synchronized CallInfo getInstance() {
        return current;
    }

    public static synchronized CallInfo getRejectInfo() {
        return rejected;
    }
}
