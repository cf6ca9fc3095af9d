/*
 * Checks FileUtils against the Robolectric application context: folder codes map to named folders,
 * file names and extensions are screened, and deleteFiles removes a file, reports through its
 * callback and deletes it from the media store.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachCodeHasItsOwnFolder() {
        String alarm = FileUtils.getFolderPath(context, 160);
        // The folder is created on request, not just named.
        assertTrue(alarm.endsWith("/Alarm/") && new File(alarm).isDirectory());
        assertTrue(FileUtils.getFolderPath(context, 163).endsWith("/Ringtone/"));
        assertTrue(FileUtils.getFolderPath(context, 164).endsWith("/Video/"));
    }

    @Test
    public void namesAndExtensions() {
        assertFalse(FileUtils.isValidFileName("a/b"));
        assertFalse(FileUtils.isValidFileName("a?"));
        // An empty name passes this check.
        assertTrue(FileUtils.isValidFileName(""));
        // Extension matching ignores case.
        assertTrue(FileUtils.isSupportedFile("song.MP3", context));
        assertFalse(FileUtils.isSupportedFile("clip.mp4", context));
    }

    @Test
    public void deleteDropsTheFileAndReports() throws Exception {
        File file = new File(FileUtils.getFolderPath(context, 161) + "x.mp3");
        file.createNewFile();
        // Registered before deleteFiles so that its delete call is counted.
        FakeMediaStore store = FakeMediaStore.register();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        boolean[] reported = {false};
        // The callback's first argument is the status the test records.
        FileUtils.deleteFiles(context, (status, code, list) -> reported[0] = status, paths);
        assertFalse(file.exists());
        assertEquals(true, reported[0]);
        assertEquals(1, store.deleted);
    }
}
