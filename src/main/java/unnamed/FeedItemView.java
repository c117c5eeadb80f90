/*
 * Lays out and draws one feed entry. bind stores the title, body, content and counts, wraps the
 * body into wrappedLines, picks displayLines for the current viewMode and computes height.
 * setLayoutMode later switches the mode and recomputes height from the same displayLines, so bind
 * must run first. paint reads these fields. It draws a header layout with title, content, optional
 * icon, a counts row and the body, or, for modes 3 and 4 when not compact, the body first with the
 * content below it. Mode 1 draws only the first body line.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Widget that renders a single feed entry: title, time, comment and praise counts and the wrapped text.
 */
public final class FeedItemView extends Widget {
    /**
     * Values 0 to 4 pick the height formula in bind and setLayoutMode and the branch taken in
     * paint.
     */
    public int viewMode;
    private boolean isRefreshDisabled;
    private boolean verified;
    private String title;
    private String content;
    private int contentWidth;
    /**
     * wrappedLines holds every wrapped body line. displayLines holds the subset actually drawn,
     * which is at most three lines outside modes 0 and 3.
     */
    private Vector wrappedLines;
    private Vector displayLines;
    private Font titleFont;
    private Font bodyFont;
    private Font contentFont;
    private Font countsFont;
    private int imageCount;
    /**
     * Added after the mode height together with the fixed 10-pixel top offset. It is 15 by default
     * and 10 once a compact bind has run.
     */
    private int bottomSpace;
    private String praiseLabel = null;
    private String commentLabel = null;
    public boolean compact;
    /**
     * Left inset for all text in paint. bind subtracts it on both sides when it works out
     * charsPerLine.
     */
    private int padding = 5;

    /**
     * When skip is true the stored count is kept. A count of 1 picks one icon in paint, anything
     * above 1 picks the other, and 0 or less draws no icon.
     */
    public final void setImageCount(int count, boolean skip) {
        if (!skip) {
            this.imageCount = count;
        }
    }

    /**
     * Must be set before bind, which measures character width, wraps lines and, when compact,
     * derives height from this font.
     */
    public final void setBodyFont(Font font) {
        this.bodyFont = font;
    }

    /**
     * The item starts disabled and unfocusable. With viewMode at 2 the body is clipped to three
     * lines, and bottomSpace adds 15 to every computed height.
     */
    public FeedItemView(int x, int y) {
        super(x, y);
        this.isRefreshDisabled = false;
        this.bottomSpace = 15;
        this.titleFont = MainCanvas.fontSmall;
        this.bodyFont = MainCanvas.fontSmall;
        this.contentFont = MainCanvas.fontMedium;
        this.countsFont = MainCanvas.fontMedium;
        this.compact = false;
        this.enabled = false;
        this.focusable = false;
        this.setImageCount(0, false);
        this.layoutMode = 1;
        this.viewMode = 2;
    }

    public final void update() {
    }

    /**
     * Builds everything paint and setLayoutMode rely on: displayLines, contentWidth, both count
     * labels and height.
     */
    public final void bind(boolean isVerified, String titleText, String bodyText, String contentText, int commentCount, int praiseCount) {
        this.verified = isVerified;
        this.title = titleText;
        this.content = contentText;
        // This width positions the image icon just left of the right-aligned content text in the
        // header layout, and just right of it in modes 3 and 4.
        this.contentWidth = MainCanvas.fontMedium.stringWidth(this.content);
        // A single character's width is used as the per-character width. With width 240, padding 5
        // and charWidth 12, charsPerLine is (240 - 10) / 12 = 19.
        int charWidth = this.bodyFont.stringWidth("\u54c8");
        this.displayLines = new Vector();
        int charsPerLine = (this.width - (this.padding << 1)) / charWidth;
        // The wrap width of width - 10 equals width minus twice the default padding, so wrapped
        // lines and charsPerLine agree.
        this.wrappedLines = CommonUtils.wrapTextToVector(bodyText, this.bodyFont, this.width - 10);
        // Outside modes 0 and 3 at most three lines are shown, the last one cut with an ellipsis
        if (this.viewMode != 0 && this.viewMode != 3) {
            if (this.wrappedLines.size() > 3) {
                this.displayLines.addElement(this.wrappedLines.elementAt(0));
                this.displayLines.addElement(this.wrappedLines.elementAt(1));
                // With more than three lines, the third line loses its last three characters and
                // gains "...". A 19-character line becomes 16 characters plus the ellipsis.
                this.displayLines.addElement(((String)this.wrappedLines.elementAt(2)).substring(0, ((String)this.wrappedLines.elementAt(2)).length() - 3).concat("..."));
            } else if (this.wrappedLines.size() == 3) {
                this.displayLines.addElement(this.wrappedLines.elementAt(0));
                this.displayLines.addElement(this.wrappedLines.elementAt(1));
                // With exactly three lines, the third is trimmed only when it holds exactly
                // charsPerLine characters, meaning it fills a full row. A shorter third line is
                // kept as it is.
                if (((String)this.wrappedLines.elementAt(2)).length() == charsPerLine) {
                    this.displayLines.addElement(((String)this.wrappedLines.elementAt(2)).substring(0, ((String)this.wrappedLines.elementAt(2)).length() - 3).concat("..."));
                } else {
                    this.displayLines.addElement(this.wrappedLines.elementAt(2));
                }
            } else {
                for(int index = 0; index < this.wrappedLines.size(); ++index) {
                    this.displayLines.addElement(this.wrappedLines.elementAt(index));
                }
            }
        } else {
            for(int index = 0; index < this.wrappedLines.size(); ++index) {
                this.displayLines.addElement(this.wrappedLines.elementAt(index));
            }
        }

        // Each label starts with a space so it sits apart from the word drawn before it in paint.
        this.praiseLabel = (new StringBuffer(" ")).append(praiseCount).toString();
        this.commentLabel = (new StringBuffer(" ")).append(commentCount).toString();
        // For modes 0 and 2 the height is lines × medium height + small height + bold height. For
        // example, 3 lines with heights 16, 14 and 16 give 48 + 14 + 16 = 78, and then 103 after
        // the final 10 + 15 is added.
        if (this.viewMode == 0) {
            if (this.praiseLabel == null && this.commentLabel == null) {
                this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight;
            } else {
                this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
            }
        } else if (this.viewMode == 2) {
            if (this.praiseLabel == null && this.commentLabel == null) {
                this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight;
            } else {
                this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
            }
        } else if (this.viewMode == 4) {
            this.height = this.displayLines.size() * MainCanvas.fontSmallHeight + 5;
        } else if (this.viewMode == 1) {
            if (this.praiseLabel == null && this.commentLabel == null) {
                // Mode 1 counts at most one body line, which matches paint drawing only the first.
                this.height = (this.displayLines.size() > 1 ? 1 : this.displayLines.size()) * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight;
            } else {
                this.height = (this.displayLines.size() > 1 ? 1 : this.displayLines.size()) * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
            }
        } else if (this.viewMode == 3) {
            // The height setLayoutMode gives mode 3, so a repeated bind does not grow the old one.
            this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + 5;
        }

        // Compact overrides the mode height and lowers bottomSpace to 10. The lower value stays for
        // later setLayoutMode calls.
        if (this.compact) {
            this.bottomSpace = 10;
            this.height = this.displayLines.size() * this.bodyFont.getHeight() + MainCanvas.fontSmallHeight + 5;
        }

        // The 10 matches paint starting its text at y + 10, and bottomSpace leaves room below the
        // last line.
        this.height += 10 + this.bottomSpace;
    }

    /**
     * Recomputes height for the new mode from the displayLines bind built, so it needs a prior
     * bind. It ignores compact, and always counts the bold-height counts row for modes 0, 1 and 2.
     */
    public final void setLayoutMode(int mode) {
        this.viewMode = mode;
        if (this.viewMode == 0) {
            this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
        } else if (this.viewMode == 2) {
            this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
        } else if (this.viewMode == 4) {
            this.height = this.displayLines.size() * MainCanvas.fontSmallHeight + 5;
        } else if (this.viewMode == 1) {
            this.height = (this.displayLines.size() > 1 ? 1 : this.displayLines.size()) * MainCanvas.fontMediumHeight + MainCanvas.fontSmallHeight + MainCanvas.fontBoldHeight;
        } else if (this.viewMode == 3) {
            this.height = this.displayLines.size() * MainCanvas.fontMediumHeight + 5;
        }

        this.height += 10 + this.bottomSpace;
    }

    /**
     * The header layout is used for modes 0 to 2, and for any mode when compact is set. Otherwise
     * modes 3 and 4 take the body-first branch.
     */
    public final void paint(Graphics g) {
        if (this.viewMode != 4 && this.viewMode != 3 || this.compact) {
            int textX = this.x + this.padding;
            int textY = this.y + 10;
            g.setFont(this.titleFont);
            g.setColor(3237787);
            g.drawString(this.title, textX, textY, 20);
            if (this.verified) {
                // The verified icon sits 5 pixels right of the title. The title is measured with
                // fontSmall, which is the default titleFont.
                g.drawImage(ImageResources.getInstance().loadImage("97"), textX + 5 + MainCanvas.fontSmall.stringWidth(this.title), textY, 20);
            }

            g.setFont(this.contentFont);
            g.setColor(264978);
            if (this.compact) {
                // Anchor 24 is TOP|RIGHT, so the content text ends at the x given. That x is the
                // full width when compact, or 10 pixels in from the edge otherwise.
                g.drawString(this.content, this.width, textY, 24);
            } else {
                g.drawString(this.content, this.width - 10, textY, 24);
            }

            if (this.imageCount == 1) {
                // The icon is also right-anchored, and ends 2 pixels left of where the
                // right-aligned content text begins, using contentWidth from bind.
                g.drawImage(ImageResources.getInstance().loadImage("81"), this.width - 10 - this.contentWidth - 2, textY, 24);
            } else if (this.imageCount > 1) {
                g.drawImage(ImageResources.getInstance().loadImage("82"), this.width - 10 - this.contentWidth - 2, textY, 24);
            }

            textY += this.titleFont.getHeight();
            boolean countsDrawn = false;
            if (!this.compact) {
                textY += 3;
                countsDrawn = true;
                g.setColor(10263965);
                g.setFont(this.countsFont);
                g.drawString("\u8bc4\u8bba", textX, textY, 20);
                // The counts row is drawn left to right: label, comment count, second label,
                // praise count. textX advances by each string's width so the parts do not overlap.
                g.drawString(this.commentLabel, textX += this.countsFont.stringWidth("\u8bc4\u8bba"), textY, 20);
                textX += this.countsFont.stringWidth(this.commentLabel);
                g.setColor(10263965);
                g.drawString(" \u8d5e", textX, textY, 20);
                g.drawString(this.praiseLabel, textX + this.countsFont.stringWidth(" \u8d5e"), textY, 20);
            }

            if (countsDrawn) {
                textY += this.countsFont.getHeight();
            }

            textX = this.x + this.padding;
            textY += 3;
            // lastLine sets where the loop breaks. It is 0 in mode 1, so one line is drawn;
            // otherwise it is size, so every display line is drawn.
            int lastLine = this.displayLines.size();
            if (this.viewMode == 1) {
                lastLine = 0;
            }

            g.setColor(264978);
            g.setFont(this.bodyFont);

            for(int lineIndex = 0; lineIndex < this.displayLines.size(); ++lineIndex) {
                g.drawString((String)this.displayLines.elementAt(lineIndex), textX, textY, 20);
                textY += this.bodyFont.getHeight();
                if (lineIndex >= lastLine) {
                    break;
                }
            }

            g.setFont(MainCanvas.fontSmall);
            if (this.compact) {
                g.setColor(3301770);
                g.setStrokeStyle(Graphics.DOTTED);
                // Compact items draw their dotted separator along the bottom edge across the full
                // screen width. Other items draw it along the top edge within their own width.
                g.drawLine(0, this.y + this.height, PagedCanvas.screenWidth, this.y + this.height);
                g.setStrokeStyle(Graphics.SOLID);
            } else {
                g.setColor(3301770);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(this.x, this.y, this.x + this.width, this.y);
                g.setStrokeStyle(Graphics.SOLID);
            }
        } else {
            // In modes 3 and 4 without compact, no title, counts row or header is drawn. Only the
            // body, the content and the icon appear.
            int textX = this.x + this.padding;
            int textY = this.y + 10;
            g.setColor(264978);
            g.setFont(this.bodyFont);
            int lastLine = this.displayLines.size();
            if (this.viewMode == 1) {
                lastLine = 0;
            }

            for(int lineIndex = 0; lineIndex < this.displayLines.size(); ++lineIndex) {
                g.drawString((String)this.displayLines.elementAt(lineIndex), textX, textY, 20);
                // Advances by fontSmallHeight, the same step the mode 4 height uses, rather than
                // by the bodyFont height.
                textY += MainCanvas.fontSmallHeight;
                if (lineIndex >= lastLine) {
                    break;
                }
            }

            g.setFont(this.contentFont);
            g.setColor(264978);
            // The content is drawn left-aligned just below the last body line, and the icon is
            // placed directly to its right at contentWidth.
            g.drawString(this.content, textX, textY, 20);
            if (this.imageCount == 1) {
                g.drawImage(ImageResources.getInstance().loadImage("81"), textX + this.contentWidth, textY, 20);
            } else if (this.imageCount > 1) {
                g.drawImage(ImageResources.getInstance().loadImage("82"), textX + this.contentWidth, textY, 20);
            }

            g.setColor(8303070);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(this.x, this.y, this.x + this.width, this.y);
            g.setStrokeStyle(Graphics.SOLID);
        }
    }

    public final void onEnter() {
    }

    public final void show() {
    }

    public final void hide() {
    }
}
