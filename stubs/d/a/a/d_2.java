/* Stand-in for the handler interface of an ffmpeg wrapper library that is not served (see j). */
package d.a.a;

public interface d_2 {
    /** Called last, after onSuccess or onFailure. */
    void a();

    /** Called for each line that ffmpeg prints. */
    void b(String line);

    void onFailure(String output);

    void onStart();

    void onSuccess(String output);
}
