/*
 * Lists the device's audio files so the user can search and sort them, then acts on a tapped song
 * according to a mode taken from the launching intent's action. In cut mode the song's path goes
 * to the editor screen. In merge mode rows are checked and the checked copies go to the merge
 * screen through a sticky EventBus post. Any other mode asks for conversion settings, runs
 * AudioConverter with a progress fragment, and on success opens the result screen. allSongs keeps
 * every loaded song, and songs is the list the adapter shows, refilled in place.
 */
package ringtone.maker.mp3.mp3cutter.audio.video.videocutter.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.audio.CompleteListener;
import app.audio.AudioConverter;
import app.audio.ProgressListener;
import app.audio.SongItem;
import app.audio.model.SongEvent;
import app.audio.model.SongList;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.data.AudioLoader;
import audio.adapter.SongListAdapter;
import app.dialog.DialogHelper;
import app.media.history.ui.ChangeIndexFragment;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.ActionCallback;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.ui.ads.AdManager;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.utils.FileUtils;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;
import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.service.MyService;

/**
 * Tap and long-press on rows, the converter's completion result and the progress fragment's cancel
 * and run-in-background callbacks all arrive here through the implemented interfaces.
 */
public class AudioSelectActivity extends AppCompatActivity implements SongListAdapter.SongListListener, CompleteListener, ChangeIndexFragment.ChangeIndexFragmentListener {
    public static final int requestCode = 1;
    /**
     * Intent extra key under which cut mode passes the chosen file's path to
     * RingdroidEditActivity.
     */
    public static final String extraFilePath = "FILE_PATH";
    public RecyclerView recyclerView;
    public EditText searchEdit;
    /**
     * The adapter holds this exact list object, so every refill goes through copySongs into it
     * instead of assigning a new list.
     */
    public ArrayList<SongItem> songs;
    /**
     * Filled once in loadSongs and never filtered. Search falls back to it when the query is
     * cleared or no earlier result is saved.
     */
    public ArrayList<SongItem> allSongs;
    /**
     * Rebuilt on each merge click from the checked rows, as unchecked copies.
     */
    public ArrayList<SongItem> selectedSongs = new ArrayList<>();
    public SongListAdapter adapter;
    public TextView titleView;
    public TextView emptyView;
    public Button mergeButton;
    public Context appContext;
    public ProgressListener progressListener;
    public ChangeIndexFragment convertFragment;
    /**
     * Defaults to cut mode when the intent has no action. The click handlers send any value other
     * than "merge_audio" or "cut_audio" to the convert dialog.
     */
    public String mode = "cut_audio";
    public FrameLayout adContainer;
    public AdView adView;
    /**
     * Count of checked rows in merge mode. The merge button acts only when it is at least 2.
     */
    public int selectedCount = 0;
    public boolean fragmentDetached = false;
    /**
     * Holds the list the previous keystroke filtered from, so deleting a character can search a
     * wider set again.
     */
    public ArrayList<SongItem> searchResults;
    /**
     * Query length at the previous afterTextChanged call. A shorter new length means the user
     * deleted text.
     */
    public int searchLength = 0;
    /**
     * Set to 1 to 4 by the sort menu: name, size, duration, type. The same value is the index
     * passed to getMenu().getItem when the popup opens.
     */
    public int sortOption = 1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        appContext = getApplicationContext();

        // Read-only and shared storage are checked before the general not-mounted test, so the
        // user sees the specific message. Each case returns before setContentView, and the
        // dialog's button closes the activity.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // Show alert dialog about sdcard state.
            showErrorDialog(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            // Show alert dialog about sdcard state.
            showErrorDialog(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            // Show alert dialog about sdcard state.
            showErrorDialog(getResources().getText(R.string.no_sdcard));
            return;
        }

        String action = getIntent().getAction();
        if (action != null) {
            mode = action;
        }
        // The layout must be set before initAd and initViews, because both look up views by id.
        setContentView(R.layout.activity_select_audio);
        initAd();
        initViews();
        clearImageCache();
    }

    /**
     * Any exception from the call is swallowed, so a failure here never stops onCreate.
     */
    private void clearImageCache() {

        try {
            d.a.a.j.i(this).e();
        } catch (Exception ignore) {
        }

    }

    private void showErrorDialog(final CharSequence message) {
        // The dialog is not cancelable, so its OK button, which finishes the activity, is the only
        // way out.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Sorts songs in place by title, ignoring case. During the first call from loadSongs the
     * adapter does not exist yet, so only the sort happens.
     */
    void sortByName() {
        Collections.sort(songs, new Comparator<SongItem>() {
            @Override
            public int compare(SongItem song1, SongItem song2) {
                return song1.getTitle().compareToIgnoreCase(song2.getTitle());
            }
        });
        // Only songs is reordered. allSongs keeps the loader's order, and that order returns
        // whenever search refills songs from allSongs.
        if (adapter != null) {
            adapter.setSongs(songs);

            recyclerView.scrollToPosition(0);

        }

    }

    void sortByDuration() {
        Collections.sort(songs, new Comparator<SongItem>() {
            @Override
            public int compare(SongItem song1, SongItem song2) {
                // The duration is text in milliseconds, read as in
                // startConversion. A non-numeric value, or one outside the int range, throws
                // NumberFormatException while sorting.
                int k1 = Integer.parseInt(song1.getDuration());

                int k2 = Integer.parseInt(song2.getDuration());


                // Ascending order, so a duration of "90000" comes before "180000".
                return Long.compare(k1, k2);
            }
        });

        if (adapter != null) {
            adapter.setSongs(songs);

            recyclerView.scrollToPosition(0);

        }


    }

    void sortBySize() {
        Collections.sort(songs, new Comparator<SongItem>() {
            @Override
            public int compare(SongItem song1, SongItem song2) {
                // The size is text in bytes, the same field
                // onComplete fills from File.length(). It must parse as an int.
                int k1 = Integer.parseInt(song1.getSize());

                int k2 = Integer.parseInt(song2.getSize());


                // Ascending by byte count, so "500000" comes before "4800000".
                return Long.compare(k1, k2);
            }
        });
        if (adapter != null) {
            adapter.setSongs(songs);

            recyclerView.scrollToPosition(0);

        }

    }

    /**
     * Compares the whole path, not just the extension, so "/a/z.mp3" comes before "/b/a.wav".
     * Folder order comes first.
     */
    void sortByType() {
        Collections.sort(songs, new Comparator<SongItem>() {
            @Override
            public int compare(SongItem song1, SongItem song2) {
                return song1.getPath().compareToIgnoreCase(song2.getPath());
            }
        });
        if (adapter != null) {
            adapter.setSongs(songs);

            recyclerView.scrollToPosition(0);

        }

    }

    /**
     * Clears the target, then fills it with the source's items and returns the same target. songs
     * therefore stays the one list object handed to the adapter, and a mark set on a row stays on
     * that song in every list. The source and target must be different lists, because clearing a
     * shared list first would copy nothing.
     */
    private ArrayList<SongItem> copySongs(ArrayList<SongItem> songs, ArrayList<SongItem> newSongs) {
        newSongs.clear();
        for (SongItem song : songs) {
            newSongs.add(song);
        }
        return newSongs;
    }

    private void attachFragment() {
        // Shows the fragment created by initFragment, so initFragment must run first in convert
        // mode. startConversion keeps that order.
        if (mode.equals("convert_audio")) {
            getSupportFragmentManager().beginTransaction().show(convertFragment).commit();
            fragmentDetached = false;
        }
    }

    private void detachFragment() {
        // Called on cancel, on running in the background, and on failed conversions, to take the
        // progress fragment off the screen.
        if (mode.equals("convert_audio")) {
            getSupportFragmentManager().beginTransaction().detach(convertFragment).commit();
            fragmentDetached = true;
        }
    }

    private void initViews() {
        // The three lists must exist before loadSongs, which appends into allSongs and copies into
        // songs.
        allSongs = new ArrayList<>();
        searchResults = new ArrayList<>();
        songs = new ArrayList<>();

        emptyView = findViewById(R.id.tvAudioEmptySelect);
        emptyView.setVisibility(View.GONE);

        // Runs before the adapter is created below, so loadSongs skips its adapter steps.
        loadSongs();

        updateEmptyView();

        titleView = findViewById(R.id.titleSelectAudio);
        recyclerView = findViewById(R.id.recycler_view);
        searchEdit = findViewById(R.id.edtSearch);
        mergeButton = findViewById(R.id.btnMergeSelectAudio);

        mergeButton.setText(getString(R.string.count_merge, 0));

        // The adapter gets the songs object itself. Later in-place refills followed by
        // notifyDataSetChanged show up without handing over a new list.
        adapter = new SongListAdapter(getApplicationContext(), songs, false);
        adapter.setListener(AudioSelectActivity.this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        // Stays hidden until onItemClick or onItemLongClick checks the first row.
        mergeButton.setVisibility(View.GONE);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCount < 2) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chon_2_ban_nhac), Toast.LENGTH_SHORT).show();
                } else {
                    // Only rows in the current, possibly search-filtered songs list are collected.
                    // Each copy gets the default state, so the merge screen starts with unchecked
                    // items.
                    selectedSongs.clear();
                    for (SongItem song : songs) {
                        if (song.getStateCode() == SongItem.STATE_CHECKED) {
                            SongItem temp = new SongItem(song);
                            temp.setState(SongItem.STATE_DEFAULT);

                            selectedSongs.add(temp);
                        }
                    }

                    AdManager.showAd(new ActionCallback() {
                        @Override
                        public void onAction(Object object, int i) {
                            // A sticky post lets the merge activity receive the list once it
                            // registers, after it starts.
                            EventBus.getDefault().postSticky(new SongList(selectedSongs));
                            Intent intent = new Intent(AudioSelectActivity.this.getApplicationContext(), ChangeIndexMergeAudioActivity.class);
                            startActivity(intent);

                        }
                    });
                }


            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                ArrayList<SongItem> tempSongs = new ArrayList<>();

                boolean searchMode = false;


                if (editable.length() == 0) {
                    //nếu không có từ khóa tìm kiếm thì set lại list nhạc để sau user có xóa bớt từ khóa thì cũng đc nhạc
                    songs = copySongs(allSongs, songs);
                }

                // Example: titles "Em oi", "Hello", "Bad Em". Typing "e" keeps [Em oi, Hello],
                // since "Hello" contains "e". Typing "em" narrows that to [Em oi] and saves [Em
                // oi, Hello]. Deleting back to "e" searches the saved pair again.
                if (editable.length() < searchLength) {
                    if (searchResults.isEmpty()) {
                        songs = copySongs(allSongs, songs);
                    } else {
                        songs = copySongs(searchResults, songs);
                    }
                    searchMode = true;
                } else {
                    if (songs.isEmpty()) {
                        songs = copySongs(allSongs, songs);
                    }

                }

                // True only when the query holds marks that stripAccents removes. Comparing in
                // upper case keeps plain case differences from counting.
                boolean hasAccent = !editable.toString().isEmpty() && !stripAccents(editable.toString()).toUpperCase().equals(editable.toString().toUpperCase());


                if (hasAccent) {
                    //chỉ khớp đầu chuỗi
                    for (SongItem song : songs) {
                        // With accents in the query, the prefix test compares the raw titles in
                        // upper case, so the marks must match exactly.
                        if (song.getTitle().toUpperCase().startsWith(editable.toString().toUpperCase())) {

                            tempSongs.add(song);

                        }
                    }

                    //chỉ khớp 1 phần chuỗi
                    for (SongItem song : songs) {

                        // The substring test compares accent-stripped text with case kept. The
                        // loop below keeps a song already added as a prefix match from appearing
                        // twice.
                        if (stripAccents(song.getTitle()).contains(stripAccents(editable.toString()))) {
                            boolean unique = true;
                            for (SongItem tempSong : tempSongs) {
                                if (tempSong.equals(song)) {
                                    unique = false;
                                    break;
                                }
                            }
                            if (unique) {
                                tempSongs.add(song);
                            }
                        }
                    }
                } else {
                    //chỉ khớp đầu chuỗi
                    for (SongItem song : songs) {
                        // Without accents in the query, both sides are stripped and upper-cased,
                        // so "em" matches a title that starts with "Ém".
                        if (stripAccents(song.getTitle()).toUpperCase().startsWith(stripAccents(editable.toString()).toUpperCase())) {

                            tempSongs.add(song);

                        }
                    }

                    //chỉ khớp 1 phần chuỗi
                    for (SongItem song : songs) {

                        // As in the accent branch, the substring test keeps case, and contains()
                        // skips songs already added.
                        if (stripAccents(song.getTitle()).contains(stripAccents(editable.toString())) && !tempSongs.contains(song)) {

                            tempSongs.add(song);
                        }
                    }

                }

                // This must run before songs is overwritten below, because at this point songs
                // still holds the base list that was just filtered. After a deletion the saved
                // list is dropped, so a second deletion starts from allSongs.
                if (!searchMode) {
                    searchResults = copySongs(songs, searchResults);
                } else {
                    searchResults.clear();
                }


                songs = copySongs(tempSongs, songs);


                if (adapter != null) {


                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }

                updateEmptyView();
                searchLength = editable.length();
            }


        });

        // A mode that matches none of these cases keeps whatever title the layout sets.
        switch (mode) {
            case "cut_audio":
                titleView.setText(getString(R.string.chon_nhac));
                break;
            case "merge_audio":
                titleView.setText(getString(R.string.ghep_nhacc));
                break;
            case "convert_audio":
                titleView.setText(getString(R.string.doi_dinh_dang));
                break;
        }
    }

    private void updateEmptyView() {
        // The empty message shows both for a null list and for an empty one.
        if (songs == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (songs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initFragment() {
        // Each call in convert mode adds a new fragment and takes its progress listener.
        // startConversion calls it once per conversion.
        if (mode.equals("convert_audio")) {
            {
                convertFragment = new ChangeIndexFragment();
                progressListener = convertFragment.getProgressListener();
                getSupportFragmentManager().beginTransaction().add(R.id.layoutSelectSong, convertFragment, ChangeIndexFragment.class.getName())
                        .commit();

            }
        }
    }

    @Override
    public void onItemClick(int position, SongItem song) {
        // Cut and convert modes act on songs.get(position), the row as it sits in the current
        // filtered list.
        if (mode.equals("merge_audio")) {
            // Toggles the row between state 2 and 0. selectedCount tracks how many rows are on,
            // and the button is hidden when the count reaches zero.
            if (songs.get(position).getStateCode() != SongItem.STATE_CHECKED) {
                songs.get(position).setState(SongItem.STATE_CHECKED);
                selectedCount++;
                mergeButton.setVisibility(View.VISIBLE);
                mergeButton.setText(getString(R.string.count_merge, selectedCount));
            } else {
                songs.get(position).setState(SongItem.STATE_DEFAULT);
                selectedCount--;
                if (selectedCount == 0) {
                    mergeButton.setText(getString(R.string.count_merge, 0));
                    mergeButton.setVisibility(View.GONE);
                } else {
                    mergeButton.setVisibility(View.VISIBLE);
                    mergeButton.setText(getString(R.string.count_merge, selectedCount));
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (mode.equals("cut_audio")) {
            // Cut mode sends only the file path to the editor.
            Intent intent = new Intent(appContext, RingdroidEditActivity.class);
            intent.putExtra(extraFilePath, songs.get(position).getPath());
            startActivity(intent);
        } else {
            // Any mode other than merge or cut gets the conversion dialog.
            showConvertDialog(songs.get(position));
        }

    }


    /**
     * The suggested quality comes from the song's average bit rate. Size is cast to long before
     * multiplying by 8, so large byte counts do not overflow. A duration of "0" makes the division
     * throw ArithmeticException.
     */
    private void showConvertDialog(final SongItem song) {
        String name = song.getTitle();
        // average kilobits per second (bytes * 8 per millisecond) picks the suggested quality
        long bitRate = (long) Integer.parseInt(song.getSize()) * 8 / Integer.parseInt(song.getDuration());

        String bitRateText;
        // Example: 4,800,000 bytes over 240,000 ms gives 38,400,000 / 240,000 = 160. That is above
        // 128 but not above 320, so the 128 kbps label is offered.
        if (bitRate > 320) {
            bitRateText = getString(R.string.cl_320kbs);
        } else if (bitRate > 128) {
            bitRateText = getString(R.string.cl_128kbs);
        } else if (bitRate > 64) {
            bitRateText = getString(R.string.cl_64kbs);
        } else {
            bitRateText = getString(R.string.cl_16kbs);
        }

        DialogHelper.showSetupMergeDialog(this, name, new DialogHelper.SetupListener() {
            @Override
            public void onSetupConfirmed(String audioName, String format, String audioQuality, String type) {
                // While MyService reports that it runs in the foreground, a notice is shown and no
                // second conversion starts.
                if (MyService.isForeground) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AudioSelectActivity.this);
                    builder.setTitle(getString(R.string.thong_bao));
                    builder.setMessage(getString(R.string.tien_trinh_dang_chay));
                    builder.setNegativeButton(getString(R.string.alert_ok_button), null);
                    builder.show();
                } else {
                    startConversion(audioName, format, audioQuality, type, song);
                }
            }
        }, null, bitRateText);
    }

    private void startConversion(String fileName, String format, String audioQuality, String type, SongItem song) {
        // A type that matches none of the four strings leaves the code at 0 for getFolderPath.
        int codeType = 0;
        if (type.equals(getString(R.string.type_music))) {
            codeType = 161;
        } else if (type.equals(getString(R.string.type_alarm))) {
            codeType = 160;
        } else if (type.equals(getString(R.string.type_notification))) {
            codeType = 162;
        } else if (type.equals(getString(R.string.type_ringtone))) {
            codeType = 163;
        }

        // A format that matches none of the three strings leaves the extension empty, so the
        // output name has none.
        String extension = "";
        if (format.equals(getString(R.string.mp3))) {
            extension = ".mp3";
        }
        if (format.equals(getString(R.string.wav))) {
            extension = ".wav";
        }
        if (format.equals(getString(R.string.aac))) {
            extension = ".aac";
        }
        String folderPath = FileUtils.getFolderPath(AudioSelectActivity.this, codeType);
        String destinationPath = folderPath + fileName + extension;

        // The fragment is added and shown first, so progressListener is set before the converter
        // gets it.
        initFragment();

        attachFragment();


        AudioConverter audioConverter = new AudioConverter(AudioSelectActivity.this, AudioSelectActivity.this);
        long duration = Integer.parseInt(song.getDuration());
        // onCancel sets this static flag to true, so it is reset before each new run.
        AudioConverter.skipMerge = false;
        audioConverter.convertToMp3(song.getPath(), destinationPath, duration, progressListener, audioQuality);
    }

    @Override
    public void onItemLongClick(int position, SongItem song) {
        if (mode.equals("merge_audio")) {
            if (songs.get(position).getStateCode() != SongItem.STATE_CHECKED) {
                songs.get(position).setState(SongItem.STATE_CHECKED);
                selectedCount++;
                mergeButton.setVisibility(View.VISIBLE);
                mergeButton.setText(getString(R.string.count_merge, selectedCount));
            } else {
                songs.get(position).setState(SongItem.STATE_DEFAULT);
                selectedCount--;
                if (selectedCount == 0) {
                    mergeButton.setText(getString(R.string.count_merge, 0));
                    mergeButton.setVisibility(View.GONE);
                } else {
                    mergeButton.setVisibility(View.VISIBLE);
                    mergeButton.setText(getString(R.string.count_merge, selectedCount));
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (mode.equals("cut_audio")) {
            Intent intent = new Intent(appContext, RingdroidEditActivity.class);
            intent.putExtra(extraFilePath, songs.get(position).getPath());
            startActivity(intent);
        } else {
            showConvertDialog(songs.get(position));
        }
    }

    @Override
    public void onComplete(boolean isSuccess, String destinationPath) {
        if (isSuccess) {
            FileUtils.scanFile(AudioSelectActivity.this, destinationPath);

            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(destinationPath);
                File audioFile = new File(destinationPath);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();

                // The size is stored as text from File.length(), the same form sortBySize and
                // showConvertDialog parse.
                SongItem item = new SongItem(audioFile.getName(), duration, destinationPath, null, String.valueOf(audioFile.length()), 0);

                EventBus.getDefault().postSticky(new SongEvent(item));

                final Intent intent = new Intent(AudioSelectActivity.this, CuttedActivity.class);
                intent.putExtra("URI_SONG", destinationPath);
                AdManager.showAd(new ActionCallback() {
                    @Override
                    public void onAction(Object o, int i2) {
                        startActivity(intent);
                    }
                });
                // finish runs right after the ad is requested, without waiting for the ad callback
                // that starts CuttedActivity.
                finish();

            } catch (Exception e) {
                // An output that cannot be read is told as a failure.
                detachFragment();
                Toast.makeText(AudioSelectActivity.this, getString(R.string.cover_fault), Toast.LENGTH_SHORT).show();
            }
        } else {
            detachFragment();
            Toast.makeText(AudioSelectActivity.this, getString(R.string.cover_fault), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCancel() {
        detachFragment();
        AudioConverter.skipMerge = true;
    }

    public void onBack(View view) {
        finish();
    }

    public void onSort(View view) {
        // Passes the clicked view on, so the popup is anchored to it.
        onSortOption(view);
    }

    public void onSortOption(View v) {
        PopupMenu popup = new PopupMenu(AudioSelectActivity.this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            // The chosen sort is applied right away and remembered in sortOption. Returning false
            // reports the click as not consumed.
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.name_sort:
                        sortByName();
                        sortOption = 1;
                        break;
                    case R.id.size_sort:
                        sortBySize();
                        sortOption = 2;
                        break;
                    case R.id.date_sort:
                        sortByDuration();
                        sortOption = 3;
                        break;
                    case R.id.type_sort:
                        sortByType();
                        sortOption = 4;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.inflate(R.menu.sort_option);
        // The item at index sortOption is shown as checked each time the menu opens.
        popup.getMenu().getItem(sortOption).setChecked(true);
        popup.show();
    }

    private void initAd() {
        // The ad view is created in code and placed in the layout's container, which exists only
        // after setContentView. Its size must be set before loadAd.
        adContainer = findViewById(R.id.adView_container);
        adView = new AdView(this);

        adView.setAdUnitId(getResources().getString(R.string.banner_production));
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    private AdSize computeAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units. For example, 1080
        // pixels at density 3.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * Called once from initViews. It appends the loaded audio to allSongs, copies it into songs
     * and sorts songs by name.
     */
    private void loadSongs() {

        ArrayList<SongItem> audios = AudioLoader.loadAudios(getApplicationContext());
        allSongs.addAll(audios);

        songs = copySongs(allSongs, songs);

        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }

        sortByName();
    }


    /**
     * NFD decomposition splits each accented letter into a base letter plus combining marks, and
     * the regex removes the marks, so "é" becomes "e". Letter case is not changed.
     */
    private String stripAccents(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        String pattern = "\\p{InCombiningDiacriticalMarks}+";
        return Pattern.compile(pattern).matcher(temp).replaceAll("");
    }

    @Override
    public void onRunInBackground() {


        Intent mIntent = new Intent(this, MyService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mIntent);
        } else {
            startService(mIntent);
        }
        detachFragment();


    }
}
