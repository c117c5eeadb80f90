/*
 * Holds one vCard URL value and writes it as a grouped itemN.URL line, followed by an
 * itemN.X-ABLabel line that names its label.
 */
package unnamed;

public final class UrlEntry extends VCardProperty {

	private static String[] LABEL_KEYWORDS;
	private String label;
	private boolean hasCustomLabel;
	public int itemIndex;

	static {
		UrlEntry.LABEL_KEYWORDS = new String[] { "homepage", "ftp", "blog", "profile" };
	}

	public UrlEntry() {
		this.label = "\u672a\u5b9a\u4e49";
		this.propertyName = ".URL";
		this.setValueCount(1);
		this.allocateFlags(4);
	}

	/**
	 * The first keyword found in the lower-cased type sets its flag, and any non-empty type also
	 * becomes the custom label in upper case. Example: Blog sets flag 2 and the label BLOG.
	 */
	protected final void parseTypes(final String s) {
		if (!s.equals("")) {
			final String upperCase = s.toUpperCase();
			final String lowerCase = s.toLowerCase();
			for (int i = 0; i < UrlEntry.LABEL_KEYWORDS.length; ++i) {
				if (lowerCase.indexOf(UrlEntry.LABEL_KEYWORDS[i]) != -1) {
					this.typeFlags[i] = true;
					break;
				}
			}
			this.hasCustomLabel = true;
			this.label = upperCase;
		}
	}

	/**
	 * With no flag set, the choice falls through to index 3, profile.
	 */
	protected final String getParams() {
		int n;
		if (this.typeFlags[0]) {
			n = 0;
		}
		else if (this.typeFlags[1]) {
			n = 1;
		}
		else if (this.typeFlags[2]) {
			n = 2;
		}
		else {
			n = 3;
		}
		return this.hasCustomLabel ? this.label : UrlEntry.LABEL_KEYWORDS[n];
	}

	/**
	 * propertyName starts with a dot, so itemIndex 2 yields item2.URL:value and then
	 * item2.X-ABLabel:BLOG for a parsed Blog type.
	 */
	public final String toVCardString() {
		return this.hasCustomLabel ? ("item" + this.itemIndex + this.propertyName + ":" + this.getFirstValue() + foldSeparator + "item" + this.itemIndex + ".X-ABLabel" + ":" + this.label + foldSeparator) : ("item" + this.itemIndex + this.propertyName + ":" + this.getFirstValue() + foldSeparator + "item" + this.itemIndex + ".X-ABLabel" + ":" + this.getParams() + foldSeparator);
	}
}
