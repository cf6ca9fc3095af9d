/*
 * Describes two selectable images decoded from drawable resources. Each keeps its index and pixel
 * size, plus a scale and x/y offsets that callers set for drawing. loadOptions builds both in
 * index order. firstWidth and firstHeight read the size of entry 0.
 */
package audio.select;

import androidx.annotation.NonNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;
import java.util.Vector;

import ringtone.maker.mp3.mp3cutter.audio.video.videocutter.R;

public class SelectOption {

    /**
     * These match the loop indices in loadOptions and decide which drawable each option gets.
     */
    public static final int KIND_FIRST = 0;

    public static final int KIND_SECOND = 1;

    public Bitmap bitmap;

    public int index;

    public int height;

    public int width;

    /**
     * Scale stays 0 until a caller sets it, and both offsets also start at 0.
     */
    public float scale;

    public float offsetX = 0;

    public float offsetY = 0;

    @NonNull
    public static List<SelectOption> loadOptions(Resources resources) {

        // Vector is a synchronized List. The loop always adds exactly two options, with index 0
        // and then 1.
        List<SelectOption> options = new Vector<>();

        for (int i = 0; i < 2; i++) {

            SelectOption option = new SelectOption();
            option.setIndex(i);

            if (i == KIND_FIRST) {
                option.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_select_one));
            }
            if (i == KIND_SECOND) {

                option.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_select_two ));
            }
            options.add(option);
        }
        return options;
    }

    /**
     * Takes a non-null bitmap and copies its width and height into the fields once, at load time.
     */
    private void setBitmap(@NonNull Bitmap bitmapArg) {
        bitmap = bitmapArg;
        width = bitmapArg.getWidth();
        height = bitmapArg.getHeight();
    }

    private void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Both helpers read entry 0, so they throw on an empty list.
     */
    public static int firstWidth(@NonNull List<SelectOption> options) {
        return options.get(0).getWidth();
    }

    public static int firstHeight(@NonNull List<SelectOption> options) {
        return options.get(0).getHeight();
    }
}
