package unnamed;

/**
 * 行级读取器。
 * 将 JSON 字符串解析为 JsonArray，
 * 再通过内部游标逐项提取字符串值，以行为单位读取数据。
 */
public final class LineReader
{
	/** 内部 JSON 数组对象，持有原始数据 */
	private JsonArray source;
	/** 当前读取指针，指向下一个待读取的元素索引 */
	private int cursor;
	/** 字符串总行数（由 JSON 数组元素数量决定） */
	public int count;

	/**
	 * 构造方法。
	 * 接收 JSON 格式的字符串，解析为 JsonArray 并初始化指针。
	 *
	 * @param json_string JSON 数组格式的字符串
	 */
	public LineReader(final String json_string)
	{
		try
		{
			this.source = new JsonArray(json_string);
			this.count = this.source.size();
			System.out.println(this.source.size());
			this.cursor = 0;
		}
		catch (final Exception ex)
		{
			// DataTransferException escapes unchanged. Any other failure leaves source null and
			// count 0, so nextLine returns null at once.
			if (ex instanceof DataTransferException)
			{
				// 构造器未声明该异常，原样向上抛出
				throw LineReader.<RuntimeException>rethrow(ex);
			}
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * 读取下一行。
	 * 若数据为空或游标已到达末尾则返回 null，否则返回对应索引的字符串并推进游标。
	 *
	 * @return 下一个字符串值，无更多行时返回 null
	 */
	public final String nextLine() throws DataTransferException
	{
		if (this.source == null || this.cursor >= this.source.size())
		{
			return null;
		}
		final String result = this.source.get(this.cursor);
		++this.cursor;
		return result;
	}

	/**
	 * The generic cast lets a checked exception leave undeclared; the return type lets callers
	 * write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
