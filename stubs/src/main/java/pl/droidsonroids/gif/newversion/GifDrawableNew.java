// Stand-in for the android-gif-drawable library (GifDrawableNew), whose decoder is native code: the
// GIF drawable whose frames can be let go of; GifDrawable does the decoding.
package pl.droidsonroids.gif.newversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;

/** The GIF drawable whose frames can be let go of before it is dropped. */
public class GifDrawableNew extends GifDrawable {
    public GifDrawableNew(File file) throws IOException {
        super(file);
    }

    public GifDrawableNew(String filePath) throws IOException {
        super(filePath);
    }

    public GifDrawableNew(InputStream stream) throws IOException {
        super(stream);
    }

    public void recycle() {
        release();
    }
}
