package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds a cached image together with its URL.
 */
public final class ImageCacheEntry {
    public Image image;
    public String url;

    public ImageCacheEntry() {
        super();
    }
}
