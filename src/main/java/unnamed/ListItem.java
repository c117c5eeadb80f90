/*
 * A non-focusable list row that draws a title, a right-aligned subtitle and body text wrapped to
 * the row width, optionally framed by corner images and filled bands. setTexts has to run before
 * paint: it wraps the content into displayLines and derives the row height from the line count.
 * paint then draws only from those fields. Unless multiline is set, the body is cut to two lines,
 * with an ellipsis when the text is longer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItem extends Widget {
    public boolean highlighted = false;

    private boolean showIcon;

    public boolean multiline;

    private boolean flagged;

    private String title;

    private String subtitle;

    public boolean focused;

    private String[] wrappedLines;

    /**
     * Two slots, made afresh by each setTexts with content, so the two-line truncation can fill
     * index 0 and 1. The multiline and short-content branches replace it with an array of exactly
     * the right size.
     */
    private String[] displayLines = new String[2];

    /**
     * Extra inset used only by bordered rows. setTexts also subtracts it, twice, from the wrap
     * width.
     */
    private int padding = 5;

    public boolean bordered = false;

    /**
     * Rows are disabled and not focusable, so they only display content. layoutMode is set to 1.
     */
    public ListItem(final int width, final int height) {
        super(width, height);
        flagged = false;
        focused = false;
        enabled = false;
        focusable = false;
        layoutMode = 1;
    }

    /**
     * A null title or subtitle keeps the previous value. A null content keeps the previous
     * displayLines, but height is still recomputed from them.
     */
    public final void setTexts(final boolean showIcon, final String title, final String content,
            final String subtitle) {
        this.showIcon = showIcon;
        if (title != null) {
            this.title = title;
        }
        if (subtitle != null) {
            this.subtitle = subtitle;
        }
        if (content != null) {
            // Wrap width is width minus 10 minus twice the padding. For example, width 200 with
            // padding 5 gives 180.
            int itemMaxWidth = width - 5 * 2 - 2 * padding;
            wrappedLines = CommonUtils.wrapText(content, MainCanvas.fontMedium, itemMaxWidth);
            displayLines = new String[2];
            if (multiline) {
                displayLines = new String[wrappedLines.length];
                for (int i = 0; i < displayLines.length; i++) {
                    displayLines[i] = wrappedLines[i];
                }
            } else if (wrappedLines.length > 2) {
                // only two lines are shown; the second one is cut and ends with an ellipsis
                displayLines[0] = wrappedLines[0];
                // Three characters are removed from the second line to make room for the "..."
                // that marks the cut text.
                displayLines[1] = wrappedLines[1].substring(0,
                        wrappedLines[1].length() - 3)
                        .concat("...");
            } else if (wrappedLines.length == 2) {
                displayLines[0] = wrappedLines[0];
                // With exactly two lines, the second is cut only if it is wider than width - 10.
                if (MainCanvas.fontMedium.stringWidth(wrappedLines[1]) > (width - 10)) {
                    displayLines[1] = wrappedLines[1].substring(
                            0,
                            wrappedLines[1].length()
                                    - 3).concat(
                            "...");
                } else {
                    displayLines[1] = wrappedLines[1];
                }
            } else {
                displayLines = new String[wrappedLines.length];
                for (int i = 0; i < displayLines.length; i++) {
                    displayLines[i] = wrappedLines[i];
                }
            }
        }

        // Height is one medium-font line per display slot, plus a small-font line and 15 pixels.
        // For example, 2 slots, medium height 16 and small height 12 give 32 + 12 + 5 + 10 = 59.
        height = displayLines.length * MainCanvas.fontMediumHeight
                + MainCanvas.fontSmallHeight + 5;
        height = height + 10;
    }

    public final void update() {
    }

    /**
     * Bordered rows first draw three bands in colour 12111594 and then the four corner images over
     * them. Every right-hand edge is pulled in by borderThickness * 2, which is 10 pixels.
     */
    public final void paint(final Graphics g) {
        if (bordered) {
            final Image topLeft = ImageResources.getInstance().loadImage("68");
            final Image topRight = ImageResources.getInstance().loadImage("69");
            final Image bottomLeft = ImageResources.getInstance().loadImage("71");
            final Image bottomRight = ImageResources.getInstance().loadImage("72");

            int innerLeft, innerTop;
            int innerWidth, innerHeight;
            int borderThickness = 5;

            // top horizontal band
            innerLeft = this.x + topLeft.getWidth();
            innerTop = this.y + borderThickness;
            innerWidth = this.width - topLeft.getWidth() - topRight.getWidth() - borderThickness * 2;
            innerHeight = topLeft.getHeight();
            g.setColor(12111594);
            g.fillRect(innerLeft, innerTop, innerWidth, innerHeight);

            // center vertical band
            innerLeft = this.x;
            innerTop = this.y + topLeft.getHeight();
            innerWidth = this.width - borderThickness * 2;
            innerHeight = this.height - topLeft.getHeight() - bottomLeft.getHeight();
            g.setColor(12111594);
            g.fillRect(innerLeft, innerTop, innerWidth, innerHeight);

            // bottom horizontal band
            innerLeft = this.x + bottomLeft.getWidth();
            innerTop = this.y + this.height - bottomLeft.getHeight();
            innerWidth = this.width - bottomLeft.getWidth() - bottomRight.getWidth() - borderThickness * 2;
            innerHeight = bottomLeft.getHeight() - 1;
            g.setColor(12111594);
            g.fillRect(innerLeft, innerTop, innerWidth, innerHeight);

            // corners
            g.drawImage(topLeft, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(topRight, this.x + this.width - topRight.getWidth() - borderThickness * 2,
                    this.y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(bottomLeft, this.x,
                    this.y + this.height - bottomLeft.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(bottomRight, this.x + this.width - bottomRight.getWidth() - borderThickness
                    * 2, this.y + this.height - bottomRight.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        // Text starts 5 pixels inside the row. A border moves it 5 pixels further down and padding
        // further right.
        int textX = this.x + 5;
        int textY = this.y + 5;
        if (bordered) {
            textY = this.y + 5 + 5;
        }

        if (bordered) {
            textX += padding;
        }

        g.setFont(MainCanvas.fontMedium);
        g.setColor(3237787);
        if (highlighted) {
            g.setColor(264978);
        }
        if(title != null){
            g.drawString(this.title, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
        // The icon is drawn 5 pixels after the end of the title, measured with the title's width.
        if (showIcon) {
            g.drawImage(ImageResources.getInstance().loadImage("97"),
                    (textX + 5) + MainCanvas.fontMedium.stringWidth(title), textY, Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(MainCanvas.fontMedium);
        g.setColor(264978);
        if(subtitle != null){
            g.drawString(this.subtitle, this.width - 10, textY, Graphics.TOP | Graphics.RIGHT);
        }
        // The body starts one medium line lower only when a title or subtitle was drawn.
        if (title != null || subtitle != null) {
            textY += MainCanvas.fontMediumHeight;
        }
        g.setColor(264978);
        for (int i = 0; i < displayLines.length; i++) {
            // Null slots are skipped, which covers the two-slot array when no content has been
            // set.
            if (displayLines[i] != null) {
                g.drawString(displayLines[i], textX, textY, Graphics.TOP | Graphics.LEFT);
                textY += MainCanvas.fontMediumHeight;
            }
        }
        g.setFont(MainCanvas.fontSmall);

        // Rows without a border get a solid bottom separator. A focused row draws a dotted line
        // over it and then restores the SOLID stroke.
        if (!bordered) {
            g.setColor(11654134);
            g.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
        }
        if (focused) {
            g.setColor(14346231);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
            g.setStrokeStyle(Graphics.SOLID);
        }
    }

    public final void show() {
    }

    public final void hide() {
    }


    public final void onEnter() {
    }

}
