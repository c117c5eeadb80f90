/*
 * A vCard related-name property written in the grouped "itemN." form, with a companion X-ABLabel
 * line. parseTypes sets at most one flag, the first type name found in the lowercased parameters,
 * and also stores the uppercased parameter string as a custom label. getParams and toVCardString
 * use that custom label instead of the flag name whenever it has been set.
 */
package unnamed;

public final class RelatedName extends VCardProperty {

	public int itemIndex;
	private static String[] typeNames = { 
		"spouse", 
		"child", 
		"father", 
		"mother", 
		"parent", 
		"brother", 
		"sister", 
		"friend", 
		"relative", 
		"domestic_partner", 
		"manager", 
		"assistant", 
		"partner", 
		"referred_by", 
		"other" 
	};
	/**
	 * The default text is never written. toVCardString uses customLabel only after parseTypes sets
	 * hasCustomLabel.
	 */
	private String customLabel = "未定义";
	private boolean hasCustomLabel;

	public RelatedName(){
		propertyName=".X-ABRELATEDNAMES";
		setValueCount(1);
		allocateFlags(typeNames.length);
	}

	public void parseTypes(String paramString){
		// An empty string leaves the flags and label untouched, so the output falls back to a type
		// name.
		if(paramString.equals("")) return;
		paramString = paramString.toUpperCase();
		// Matching uses a lowercase copy and substring search. "type=Father" sets flag 2 and
		// stores "TYPE=FATHER". "domestic_partner" stops at index 9 before reaching "partner".
		String lowerCase = paramString.toLowerCase();
		for (int i = 0; i < typeNames.length; i++) {
			if (lowerCase.indexOf(typeNames[i]) != -1) {
				typeFlags[i] = true;
				break;
			}
		}
		// The label is stored even when no type name matched.
		customLabel = paramString;
		hasCustomLabel = true;

	}

	public void setName(String name) {
		setFirstValue(name);
	}

	/**
	 * Returns the custom label when set. Otherwise it returns the first flagged type, or "other"
	 * when no flag is set.
	 */
	protected String getParams() {
		// For example, with flags 3 and 7 both set, the chain picks index 3 and returns "mother".
		int index = 14;
		if(typeFlags[0]){
			index=0;
		}else if (typeFlags[1]){
			index=1;
		}else if(typeFlags[2]){
			index=2;
		}else if(typeFlags[3]){
			index=3;
		}else if(typeFlags[4]){
			index=4;
		}else if(typeFlags[5]){
			index=5;
		}else if(typeFlags[6]){
			index=6;
		}else if(typeFlags[7]){
			index=7;
		}else if(typeFlags[8]){
			index=8;
		}else if(typeFlags[9]){
			index=9;
		}else if(typeFlags[10]){
			index=10;
		}else if(typeFlags[11]){
			index=11;
		}else if(typeFlags[12]){
			index=12;
		}else if(typeFlags[13]){
			index=13;
		}else if(typeFlags[14]){
			index=14;
		}
		String paramType="";
		if(!hasCustomLabel){
			paramType=typeNames[index];
		}else{
			paramType=customLabel;
		}
		return paramType;
	}

	/**
	 * The output is two lines sharing the group prefix. For itemIndex 2, name "Ann" and the father
	 * flag, it writes "item2.X-ABRELATEDNAMES:Ann" and then "item2.X-ABLabel:father", each
	 * followed by foldSeparator.
	 */
	public String toVCardString() {
		if(!hasCustomLabel){
			return new StringBuffer()
			.append("item").append(this.itemIndex).append(this.propertyName)
			.append(":").append(this.getFirstValue()).append(foldSeparator)
			.append("item").append(this.itemIndex).append(".X-ABLabel")
			.append(":").append(this.getParams()).append(foldSeparator)
			.toString();
		}else{
			return new StringBuffer()
			.append("item").append(this.itemIndex).append(this.propertyName)
			.append(":").append(this.getFirstValue()).append(foldSeparator)
			.append("item").append(this.itemIndex).append(".X-ABLabel")
			.append(":").append(this.customLabel).append(foldSeparator)
			.toString();
		}
	}
}
