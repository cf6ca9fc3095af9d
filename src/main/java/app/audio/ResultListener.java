/*
 * Callback interface that receives two strings in one call.
 */
package app.audio;

public interface ResultListener {
    void onResult(String str, String str2);
}
