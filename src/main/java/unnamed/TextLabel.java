/*
 * Draws one line or a wrapped block of text, optionally beside an icon, inside a widget of set
 * width. layoutText and setIcon measure the text with the current font and adjust width and
 * height, either shrinking to fit, wrapping into lines through CommonUtils.wrapText, or cutting
 * the text and appending "..". paint draws through drawContent, either directly or through an
 * offscreen image built on the first paint when useOffscreen is set. The label is not focusable,
 * and its show, hide, update and onEnter do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLabel extends Widget {
  private String text;
  /**
   * Lines from wrapText; once set, later layouts keep them instead of replacing them.
   */
  private String[] wrappedLines;
  private boolean wrap;
  private Font font;
  private int customColor;
  /**
   * When set, customColor is used in place of the default textColor.
   */
  private boolean hasCustomColor;
  private int textColor;
  /**
   * Anchor passed to drawString and drawLines; 20 is Graphics.TOP | Graphics.LEFT.
   */
  private int textAnchor;
  public boolean useOffscreen;
  public Image background;
  private Image cachedImage;
  public Image icon;

  /**
   * Lays out without wrapping, so text wider than the label is cut.
   */
  public final void setText(String text) {
    this.layoutText(text, false, 0);
  }

  public final void setFont(Font font, int color) {
    this.hasCustomColor = true;
    this.font = font;
    this.customColor = color;
  }

  public final void setTextColor(int color) {
    this.hasCustomColor = true;
    this.customColor = color;
  }

  public final void setDefaultAnchor(int anchor) {
    this.textAnchor = anchor;
  }

  /**
   * The third argument is not read. With wrap requested, the label either shrinks to the text
   * width and drops wrapping, or keeps wrapping when the text is wider than the space available.
   */
  public final void layoutText(String text, boolean wrap, int unused) {
    this.wrap = wrap;
    this.text = text;
    int textWidth = this.font.stringWidth(text);
    if (this.wrap) {
      // With an icon, the icon width is taken off the available width before comparing.
      if (this.icon != null) {
        if (textWidth > this.width - this.icon.getWidth()) {
          this.wrap = true;
        } else {
          this.width = textWidth + this.icon.getWidth() + 2;
          this.wrap = false;
        }
      } else if (textWidth > this.width) {
        this.wrap = true;
      } else {
        this.width = textWidth;
        this.wrap = false;
      }
      String[] displayLines = CommonUtils.wrapText(this.text, this.font, this.width);
      // Lines are stored only while the field is still null, so earlier wrapped lines stay.
      if (this.wrap && this.wrappedLines == null) {
        this.wrappedLines = displayLines;
      }
      if (this.wrappedLines != null) {
        // Height is line count times font height plus 4; three lines of a 12-pixel font give 40.
        this.height = this.wrappedLines.length * this.font.getHeight();
        this.height += 4;
      }
    } else if (textWidth > this.width) {
      // The character count is estimated from the width of one full-width glyph; for width 100 and
      // glyph width 12, the first 8 characters are kept and ".." is appended.
      int fitChars = this.width / this.font.charWidth('\u56fd'); // '国', a full-width character
      this.text = new StringBuffer(String.valueOf(text.substring(0, fitChars))).append("..").toString();
      this.height = this.font.getHeight();
    }
  }

  public final void setIcon(Image icon) {
    // Width is capped at the screen width right of x, less the icon width when there is an icon;
    // screen 240, x 10, icon 20 and text 250 give width 210.
    this.icon = icon;
    int textWidth = 0;
    if (this.text != null) {
      textWidth = this.font.stringWidth(this.text);
    }
    if (this.icon != null) {
      if (textWidth == 0) {
        this.width = this.icon.getWidth();
      } else {
        if (textWidth > PagedCanvas.screenWidth - this.x - this.icon.getWidth()) {
          this.width = PagedCanvas.screenWidth - this.x - this.icon.getWidth();
        } else {
          this.width = textWidth;
        }
      }
    } else {
      if (textWidth > PagedCanvas.screenWidth - this.x) {
        this.width = PagedCanvas.screenWidth - this.x;
      } else {
        this.width = textWidth;
      }
    }
  }

  public TextLabel(int x, int y) {
    super(x, y);
    this.font = MainCanvas.fontSmall;
    this.font.stringWidth("国");
    this.textColor = 0x32679D;
    this.textAnchor = 20;
    this.useOffscreen = false;
    this.cachedImage = null;
    this.focusable = false;
    this.enabled = false;
    this.layoutMode = 1;
    // Default width leaves a margin of x on both sides; screen width 240 and x 5 give 230.
    this.width = PagedCanvas.screenWidth - (x << 1);
    this.height = this.font.getHeight();
  }

  public TextLabel(int x, int y, Image icon) {
    super(x, y);
    this.font = MainCanvas.fontSmall;
    this.font.stringWidth("国");
    this.textColor = 0x32679D;
    this.textAnchor = 20;
    this.useOffscreen = false;
    this.cachedImage = null;
    this.focusable = false;
    this.enabled = false;
    this.layoutMode = 1;
    // The width setIcon computes is then replaced by the icon's own size, so the icon must not be
    // null.
    this.setIcon(icon);
    this.width = icon.getWidth();
    this.height = icon.getHeight();
  }

  public final void paint(Graphics g) {
    if (this.visible != true) {
      return;
    }
    // The first offscreen paint renders into the cache, with the translation cancelling x and y,
    // and draws nothing to g; later paints copy the cache. The cache is built only once, so
    // content changed afterwards does not appear while it exists.
    if (this.cachedImage == null && this.useOffscreen) {
      this.cachedImage = Image.createImage(this.width, this.getTotalHeight());
      Graphics newG = this.cachedImage.getGraphics();
      newG.translate(-this.x, -this.y);
      this.drawContent(newG);
    } else if (this.useOffscreen) {
      // The clip is widened to the full screen before copying the cached image.
      g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
      g.drawImage(this.cachedImage, this.x, this.y, 20);
    } else {
      this.drawContent(g);
    }
  }

  private void drawContent(Graphics g) {
    // Wraps on demand when wrapping is set but no lines were stored yet.
    if (this.wrap && this.wrappedLines == null) {
      this.wrappedLines = CommonUtils.wrapText(this.text, this.font, this.width);
    }
    if (this.background != null) {
      ImageUtil.tileHorizontal(g, this.background, this.x, this.y, this.width, this.background.getHeight());
    }
    // A backgroundColor of -1 means no fill; the fill reaches 10 pixels below the total height.
    if (this.backgroundColor != -1) {
      g.setColor(this.backgroundColor);
      g.fillRect(this.x, this.y, this.width, this.getTotalHeight() + 10);
    }
    if (this.icon != null) {
      // Centres the icon vertically; height 20 and icon height 12 give an offset of 4.
      int iconY = this.y + (this.height - this.icon.getHeight() >> 1);
      int textX = this.x + 10;
      // With no text at all, the icon is drawn at the label's own corner rather than at the offset
      // position.
      if (this.wrappedLines != null || this.text != null) {
        if (this.wrap && this.wrappedLines != null) {
          g.drawImage(this.icon, textX, iconY, 20);
          if (this.hasCustomColor) {
            g.setColor(this.customColor);
            g.setFont(this.font);
            CommonUtils.drawLines(g, this.wrappedLines, textX + 8, this.y, this.textAnchor);
          } else {
            g.setFont(this.font);
            g.setColor(this.textColor);
            CommonUtils.drawLines(g, this.wrappedLines, textX + 8, this.y, this.textAnchor);
          }
        } else if (this.text != null) {
          g.drawImage(this.icon, textX, iconY, 20);
          if (this.hasCustomColor) {
            g.setColor(this.customColor);
            g.setFont(this.font);
            int centeredY = this.height - this.font.getHeight() >> 1;
            // Single-line text starts 8 pixels right of the icon and is centred vertically the
            // same way.
            g.drawString(this.text, textX + this.icon.getWidth() + 8, this.y + centeredY, this.textAnchor);
          } else {
            g.setFont(this.font);
            int centeredY = this.height - this.font.getHeight() >> 1;
            g.setColor(this.textColor);
            g.drawString(this.text, textX + this.icon.getWidth() + 8, this.y + centeredY, this.textAnchor);
          }
        }
        return;
      }
      g.drawImage(this.icon, this.x, this.y, 20);
      return;
    }
    // Without an icon, wrapped lines start at x and single-line text is centred vertically.
    if (this.wrap && this.wrappedLines != null) {
      if (this.hasCustomColor) {
        g.setColor(this.customColor);
        g.setFont(this.font);
        CommonUtils.drawLines(g, this.wrappedLines, this.x, this.y, this.textAnchor);
      } else {
        g.setFont(this.font);
        g.setColor(this.textColor);
        CommonUtils.drawLines(g, this.wrappedLines, this.x, this.y, this.textAnchor);
      }
    } else if (this.text != null) {
      if (this.hasCustomColor) {
        g.setColor(this.customColor);
        g.setFont(this.font);
        int centeredY = this.height - this.font.getHeight() >> 1;
        g.drawString(this.text, this.x, this.y + centeredY, this.textAnchor);
      } else {
        g.setFont(this.font);
        int centeredY = this.height - this.font.getHeight() >> 1;
        g.setColor(this.textColor);
        g.drawString(this.text, this.x, this.y + centeredY, this.textAnchor);
      }
    }
  }

  public final void onEnter() {
  }

  public final void show() {
  }

  public final void hide() {
  }

  public final void update() {
  }
}
