/*
 * Turns text into search keys. toPinyin maps each CJK character to a letter through a byte table.
 * A character whose table byte is '+' is looked up by binary search in a second list of strings,
 * whose letters are alternatives that joinSyllables expands into every combination. toKeypadCode
 * maps letters to phone keypad digits. Both tables load lazily into static fields on first use,
 * and clearCache nulls them so the next call reloads them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final public class PinyinUtil {
	private static byte[] arrPY = null;
	private static Vector vcPY = null;

	/**
	 * Lowercase letters map to their keypad digit, and digits and '`' stay as they are, so
	 * "zhang`" gives "94264`". Any other character, uppercase letters included, becomes '0'.
	 */
	public static String toKeypadCode(String str)
	{
		String strKeyCode = "";
		for (int i = 0; i < str.length(); i++)
		{
			StringBuffer sb = new StringBuffer(strKeyCode);
			char ch = str.charAt(i);
			char num = 48;
			switch (ch)
			{
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			{
				num = ch;
				break;
			}
			case '`':
			{
				num = 96;
				break;
			}
			case 'a':
			case 'b':
			case 'c':
			{
				num = '2';
				break;
			}
			case 'd':
			case 'e':
			case 'f':
			{
				num = '3';
				break;
			}
			case 'g':
			case 'h':
			case 'i':
			{
				num = '4';
				break;
			}
			case 'j':
			case 'k':
			case 'l':
			{
				num = '5';
				break;
			}
			case 'm':
			case 'n':
			case 'o':
			{
				num = '6';
				break;
			}
			case 'p':
			case 'q':
			case 'r':
			case 's':
			{
				num = '7';
				break;
			}
			case 't':
			case 'u':
			case 'v':
			{
				num = '8';
				break;
			}
			case 'w':
			case 'x':
			case 'y':
			case 'z':
			{
				num = '9';
				break;
			}
			default:
			{
				break;
			}
			}
			sb.append(num);
			strKeyCode = sb.toString();

		}

		return strKeyCode;
	}
	public static void clearCache(){
		arrPY = null;
		vcPY = null;
	}
	public static String toPinyin(String str)
	{
		if (arrPY == null)
		{
			if (arrPY == null)
			{
				InputStream is = PinyinUtil.class.getResourceAsStream("/pinyin");

				if (is != null)
				{
					try
					{
						// one byte per character from \u4e00 to \u9fa5
						arrPY = new byte[20902];
						// The table covers 0x9FA5 - 0x4E00 + 1 = 20902 characters. readFully reads
						// on until all are in; only a shorter resource leaves the rest zero.
						new DataInputStream(is).readFully(arrPY, 0, 20902);
					}
					catch (IOException ex)
					{
					}
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
					}

				}
			}
		}
		char s = 0;

		// Lowercasing here lets ASCII letters pass through in the same case as the table output.
		str = str.toLowerCase();

		Vector vc = new Vector();
		for (int i = 0; i <str.length(); i++)
		{
			s = str.charAt(i);
			// Characters 1 to 127 are kept as they are. Character 0 falls through to the range
			// check below and becomes "0".
			if (s > 0 && s < 128)
			{
				vc.addElement(String.valueOf(s));
				continue;
			}
			if (s > '\u9fa5'||s<'\u4e00')
			{
				vc.addElement("0");
				continue;
			}

			// Indexes the table by offset from U+4E00, so U+4E01 reads byte 1.
			String py = String.valueOf( (char) arrPY[ (s - '\u4e00') ]);
			if (py.compareTo("+") == 0)
			{
				py = lookupPinyin(s);
			}
			vc.addElement(py);
		}


		return joinSyllables(vc);

	}

	/**
	 * A one-letter element is appended to the running string, or to every alternative once any
	 * exist. A longer element multiplies the alternatives, one per letter. Elements "a", "bc", "d"
	 * give "ab", "ac", then "abd", "acd".
	 */
	private static String joinSyllables(Vector elements)
	{
		String strResult = "";
		Vector vecResult = null;
		for (int i = 0; i < elements.size(); i++) {

			String element = (String) elements.elementAt(i);
			if (element == null||element.length()<=0) {
				System.out.println("ERROR:empty pinyin");
			} else if (element.length() == 1)
			{
				if (vecResult != null) {
					for (int j = 0; j < vecResult.size(); j++) {
						String temp = (String) vecResult.elementAt(j);
						vecResult.setElementAt(temp + element, j);
					}
				} else {
					strResult += element;
				}
			}

			else {
				if (vecResult == null) {
					vecResult = new Vector();
					byte[] par = element.getBytes();
					for (int k = 0; k < par.length; k++) {
						vecResult.addElement(strResult + (char) par[k]);
					}

				} else if (vecResult.size() > 0) {
					byte[] par = element.getBytes();
					String[] prev = new String[vecResult.size()];
					vecResult.copyInto(prev);
					vecResult.removeAllElements();
					for (int j = 0; j < prev.length; j++) {
						for (int k = 0; k < par.length; k++) {
							vecResult.addElement(prev[j] +
												 (char) par[k]);
						}

					}
				} else {
					System.out.println(
							"ERROR vecResult is not null but empty!!!");
					return "";
				}
			}
		}
		// With no multi-letter element the plain string is returned. Otherwise each combination is
		// followed by '`', as in "abd`acd`".
		if (vecResult == null) {
			return strResult;
		} else {
			String result = "";
			for(int i=0;i<vecResult.size();i++){
				result += ( (String) vecResult.elementAt(i)) + '`';
			}
			return result;
		}

}

/**
 * Expects /mpy.dat to hold an int count, then that many pairs of a char and a UTF string, sorted
 * ascending by char so that the binary search below works.
 */
private static String lookupPinyin(char c){
	if (vcPY == null)
		{

			if (vcPY == null)
			{

				InputStream is = PinyinUtil.class.getResourceAsStream("/mpy.dat");
				if (is != null) {
					DataInputStream dis = null;
					try {
						vcPY = new Vector();

						dis = new DataInputStream(is);

						int iAmount = dis.readInt();

						for (int iIndex = 0; iIndex < iAmount; iIndex++) {
							CharStringPair entry = new CharStringPair();

							entry.symbol = dis.readChar();

							entry.text = dis.readUTF();


							vcPY.addElement(entry);
						}

					} catch (EOFException ex) {
						// Pairs read before the early end of the stream stay in vcPY.
						System.out.println("资源文件存在问题");
						ex.printStackTrace();
					} catch (IOException ex) {
// Any other read error drops the partial list, so the next call tries to load the file again.
vcPY = null;
					ex.printStackTrace();
					}
					try {
						dis.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

				}


		}
		}
		CharStringPair result;
int left = 0;
int right = vcPY.size() - 1;
int middle = -1;

 result = null;



while (left <= right)
{
middle = (left + right) / 2;
result = ( (CharStringPair) vcPY.elementAt(
middle));
if (result.symbol == c)
{
break;
}
else if (result.symbol < c)
{
left = middle + 1;
}
else right = middle - 1;
}
// left <= right still holds only when the loop ended on a match.
if (left <= right) {
System.out.println(String.valueOf(c) +
				   "在数组中第：" + middle + "位");
	return result.text;
}
System.out.println("里面没有元素" + (int) c);
// "0" is the same value toPinyin uses for characters outside the CJK range.
return "0";
	}





}
