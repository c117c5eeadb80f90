package unnamed;

/**
 * 昵称字段
 */
public final class NicknameField extends VCardProperty {
	public NicknameField() {
		propertyName = "NICKNAME";
		// There is one value slot. getNickname and unescape both use the first.
		setValueCount(1);
	}

	/**
	 * 昵称
	 * 
	 * @return 昵称
	 */
	public String getNickname() {
		return getFirstValue();
	}

	/**
	 * 设置昵称
	 * 
	 * @param line
	 *            昵称内容
	 */
	public void unescape(String line) {
		setFirstValue(line);
	}
}
