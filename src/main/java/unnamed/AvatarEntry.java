package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds an avatar image together with its name.
 */
public final class AvatarEntry {
    public Image image;
    public String name;

    public AvatarEntry() {
        super();
    }
}
