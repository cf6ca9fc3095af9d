/* Stand-in for the exception of an ffmpeg wrapper library that is not served: a command is still running. */
package d.a.a.r;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
