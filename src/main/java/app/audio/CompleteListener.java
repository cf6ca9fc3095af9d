/*
 * Callback the converters call with whether a run succeeded and the output path it wrote.
 */
package app.audio;

public interface CompleteListener {
    void onComplete(boolean success, String output);
}
