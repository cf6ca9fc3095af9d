package app.audio.model;

/**
 * The converters post it with enabled as the success flag and message as the output path.
 */
public class StatusEvent {
    public boolean enabled;
    public String message;

    public StatusEvent(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
