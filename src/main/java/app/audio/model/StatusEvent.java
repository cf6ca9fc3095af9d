package app.audio.model;

/**
 * The converters post it with whether the run succeeded and, as message, the output path.
 */
public class StatusEvent {
    public boolean success;
    public String message;

    public StatusEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
