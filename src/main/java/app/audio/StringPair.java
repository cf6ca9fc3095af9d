/*
 * Holds two strings side by side and has no behaviour of its own.
 */
package app.audio;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String str, String str2) {
        this.first = str;
        this.second = str2;
    }
}
