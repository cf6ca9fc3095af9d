/*
 * Draws a horizontal bar with two handle bitmaps that mark a start and an end time within a
 * duration, and lets the user drag either handle. setDuration sets the span and resets the range
 * to its full length. setRange clamps both ends, redraws and reports the new range to the
 * listener. toX maps times to pixels over the track width, which is the view width less one
 * handle's width, so a handle at the end still fits. onTouchEvent picks a handle on touch down and
 * moves it as the finger moves.
 */
package audio.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A range bar over a duration: SelectOption's KIND_FIRST handle marks the start and KIND_SECOND
 * the end, each dragged along the bar.
 */
public class RangeBarView extends View {

    public interface RangeListener {
        void onRangeChanged(long startMs, long endMs);
    }

    public List<SelectOption> options;
    public Paint paint = new Paint();
    public long durationMs;
    public long startMs;
    public long endMs;
    public int draggedKind = -1;
    public float downX;
    public RangeListener listener;

    public RangeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        options = SelectOption.loadOptions(getResources());
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(8);
    }

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        setRange(0, durationMs);
    }

    /**
     * Keeps both ends inside the duration and the start before the end.
     */
    public void setRange(long start, long end) {
        // Start is clamped to the span first and end then to between start and the duration: with
        // a duration of 10000, setRange(8000, 3000) gives start 8000 and end 8000.
        startMs = Math.max(0, Math.min(start, durationMs));
        endMs = Math.max(startMs, Math.min(end, durationMs));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(startMs, endMs);
        }
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    private float trackWidth() {
        return getWidth() - SelectOption.firstWidth(options);
    }

    private float toX(long ms) {
        // A zero duration puts both handles at 0 instead of dividing by zero.
        return durationMs == 0 ? 0 : trackWidth() * ms / durationMs;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one handle's height, whatever the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                SelectOption.firstHeight(options));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = SelectOption.firstWidth(options) / 2f;
        // The line runs between the handle centres at the two ends, half a handle in from each
        // edge.
        canvas.drawLine(half, getHeight() / 2f, getWidth() - half, getHeight() / 2f, paint);
        options.get(SelectOption.KIND_FIRST).setOffsetX(toX(startMs));
        options.get(SelectOption.KIND_SECOND).setOffsetX(toX(endMs));
        for (SelectOption option : options) {
            canvas.drawBitmap(option.getBitmap(), option.getOffsetX(), 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - SelectOption.firstWidth(options) / 2f;
        // Example: with a 1000 px track and a duration of 60000, x = 250 maps to 15000 ms; a touch
        // left of the track gives a negative time, which setRange clamps to 0.
        long ms = trackWidth() <= 0 ? 0 : (long) (x / trackWidth() * durationMs);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            // Equal start and end leave no handle chosen yet; otherwise the handle nearer the
            // touch wins, and a tie goes to the start handle.
            draggedKind = startMs == endMs ? -1 : Math.abs(x - toX(startMs)) <= Math.abs(x - toX(endMs))
                    ? SelectOption.KIND_FIRST : SelectOption.KIND_SECOND;
        }
        // Where the handles meet, the drag's direction picks the one that can go that way.
        if (draggedKind == -1 && x != downX) {
            draggedKind = x < downX ? SelectOption.KIND_FIRST : SelectOption.KIND_SECOND;
        }
        // The start handle is held at or before the end, and the end handle at or after the start,
        // so the handles can't cross.
        if (draggedKind == SelectOption.KIND_FIRST) {
            setRange(Math.min(ms, endMs), endMs);
        } else if (draggedKind == SelectOption.KIND_SECOND) {
            setRange(startMs, Math.max(ms, startMs));
        }
        return true;
    }
}
