/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native decoder
 * loads only on a device. An ImageView that plays an animated GIF resource given to
 * setImageResource, frame by frame with android.graphics.Movie; a resource that is no GIF (or
 * cannot be decoded) is shown as a plain image.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF resource through Movie, redrawing every frame, and always fits and centres it,
 * ignoring scaleType, which the library honours.
 */
public class GifImageView extends ImageView {

    private static final String TAG = "GifImageView";
    private Movie movie;
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * A GIF set as android:src in XML stays still here; the library animates it.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        movie = decodeGif(resId);
        movieStart = 0;
        if (movie != null) {
            // getDrawable() gives null while a GIF plays, unlike the library, which sets a
            // GifDrawable.
            setImageDrawable(null);
            requestLayout();
            invalidate();
        } else {
            super.setImageResource(resId);
        }
    }

    private Movie decodeGif(int resId) {
        InputStream stream = null;
        try {
            stream = getResources().openRawResource(resId);
            byte[] header = new byte[3];
            stream.mark(8);
            if (stream.read(header) != 3 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                return null;
            }
            stream.reset();
            Movie decoded = Movie.decodeStream(stream);
            return decoded != null && decoded.duration() > 0 ? decoded : null;
        } catch (Exception e) {
            Log.w(TAG, "not an animated GIF: " + resId, e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        movie.setTime((int) ((now - movieStart) % movie.duration()));
        // Scaled to fit the view, centred.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
