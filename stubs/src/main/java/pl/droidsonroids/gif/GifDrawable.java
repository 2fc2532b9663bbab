// Stand-in for the android-gif-drawable library (GifDrawable), whose decoder is native code: this one
// decodes through Android's own decoders (ImageDecoder plays an animated GIF; BitmapFactory gives the
// first frame where ImageDecoder cannot run).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** A GIF image that starts playing as soon as it is decoded. */
public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {
    private Drawable frames;

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file), true);
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    /**
     * The library's InputStream constructor throws IllegalArgumentException for a stream without
     * mark support; this one reads any stream to its end and does not close it.
     */
    public GifDrawable(InputStream stream) throws IOException {
        this(stream, false);
    }

    private GifDrawable(InputStream stream, boolean close) throws IOException {
        byte[] data;
        try {
            data = readAll(stream);
        } finally {
            if (close) {
                stream.close();
            }
        }
        frames = decode(data);
        frames.setCallback(this);
        frames.setBounds(0, 0, frames.getIntrinsicWidth(), frames.getIntrinsicHeight());
        start();
    }

    /**
     * Decodes all frames with ImageDecoder; where that decoder cannot run (as on a JVM host without
     * native graphics) the first frame is decoded with BitmapFactory.
     */
    private static Drawable decode(byte[] data) throws IOException {
        try {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
        } catch (RuntimeException e) {
            Bitmap first = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (first == null) {
                throw new IOException("not a decodable image", e);
            }
            // BitmapDrawable is not Animatable, so on this path start and stop do nothing and
            // isRunning is false, whereas the library animates every frame itself.
            return new BitmapDrawable(Resources.getSystem(), first);
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Stops playing and lets the frames go; the drawable draws nothing afterwards. */
    protected void release() {
        stop();
        if (frames != null) {
            frames.setCallback(null);
            frames = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames != null) {
            frames.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (frames != null) {
            frames.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frames != null ? frames.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames != null ? frames.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (frames != null) {
            frames.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (frames != null) {
            frames.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        }
    }

    @Override
    public void stop() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return frames instanceof Animatable && ((Animatable) frames).isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
