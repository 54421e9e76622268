package callalert;

/**
 * The after-call alert's configuration, and the number handed to MarkSpamActivity.
 */
public final class CallAssistant {
    private static final CallAssistant instance = new CallAssistant();
    private final CallAssistantConfig config = new CallAssistantConfig();
    public String spamNumber;

    public static CallAssistant getInstance() {
        return instance;
    }

    public CallAssistantConfig getConfig() {
        return config;
    }
}
