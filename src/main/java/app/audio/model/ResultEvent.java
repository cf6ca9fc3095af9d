/*
 * Carries a success flag and a message string, with setters that allow both to be changed.
 */
package app.audio.model;

public class ResultEvent {
    /**
     * The defaults are overwritten by the only constructor, so message ends up null whenever null
     * is passed in.
     */
    public boolean success = false;
    public String message = "";

    public ResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
