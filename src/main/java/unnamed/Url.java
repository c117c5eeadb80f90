/*
 * A vCard URL property with a single value and nine type flags. parseTypes sets only the first
 * type name contained in the parameter string. getParams writes the set flags in the style chosen
 * by paramStyle.
 */
package unnamed;

public final class Url extends VCardProperty{

	private static String[] typeNames = { 
		"home", 
		"work", 
		"other", 
		"homepage",
		"ftp",
		"blog",
		"profile",
		"weibo.com",
		"t.qq.com"
	};
	
	public Url(){
		propertyName="URL";
		setValueCount(1);
		
		allocateFlags(typeNames.length);
	}
	
	public String getValue(){
		return getFirstValue();
	}
	
	public void unescape(String url){
		setFirstValue(url);
	}
	
	public void parseTypes(String paramString){
		if(paramString.equals("")) return;
		for (int i = 0; i < typeNames.length; i++) {
			// The match is a case-sensitive substring test. "WORK" matches nothing, and "homepage"
			// matches "home" at index 0 first, so parsing never sets the homepage flag.
			if (paramString.indexOf(typeNames[i]) != -1) {
				typeFlags[i] = true;
				return;
			}
		}
	}
	
	protected String getParams(){
		StringBuffer buff=new StringBuffer();
		int count = 0, i;
		// Style 0 gives ";home;blog" and style 1 gives ";TYPE=home,blog". Any other style returns
		// an empty string.
		switch(paramStyle){
		case 0:
			for(i = 0; i < typeNames.length; i++) {
				if(this.typeFlags[i]) {
					buff.append(';').append(typeNames[i]);
				}
			}
			break;
		case 1:
			for(i = 0; i < typeNames.length; i++) {
				if(this.typeFlags[i]) {
					if(count == 0) {
						buff.append(";TYPE=");
						count = 1;
					} else {
						buff.append(",");
					}
					buff.append(typeNames[i]);
				}
			}
			break;
		}
		return buff.toString();
	}
}
