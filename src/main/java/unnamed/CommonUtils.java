/*
 * Static helpers for a MIDP app: formatting timestamps, wrapping and drawing text with a Font,
 * editing strings, building an ID string, checking user input, and looking up zodiac and star-sign
 * names. The two describeTimeSince methods call formatDateTime and then cut its output at fixed
 * character positions, so they rely on its type 0 layout. wrapText feeds drawLines, which stacks
 * the lines one font height apart. The validators share one pattern: on the first failed rule they
 * show a message through MessageBox.show (validateDate only when asked) and return false. The
 * static fields hold the most recent formatting results and are shared by every call.
 */
package unnamed;

import com.sun.cldc.util.j2me.CalendarImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 常用工具类
 */

public final class CommonUtils {

  /**
   * Replaced with a new buffer on each formatDateTime call; it holds the last formatted text.
   */
  private static StringBuffer formatBuffer;
  /**
   * Last "current time" string built by a describeTimeSince method, kept so the catch block can
   * log it.
   */
  private static String timeStr = "";
  private static String tempTimeStr = "";

  /**
   * Gives "刚刚" for a time now or in the future; otherwise it formats both times as yyyy-MM-dd
   * HH:mm:ss. On the same calendar day it returns the stored time's "HH:mm" (for example "08:15"),
   * and on a different day it returns the stored time's date.
   */
  public static String describeTimeSinceMillis(long timeMillis) {
    long currTime = System.currentTimeMillis();
    long elapsedTime = currTime - timeMillis;
    //换算耗时：距离现在已经多久了
    if (elapsedTime <= 0) {
      return "刚刚";
    }

    timeStr = formatDateTime(currTime, (byte) 0);
    tempTimeStr = formatDateTime(timeMillis, (byte) 0);
    try {
      // The first 10 characters are the date part only while the year has four digits; a shorter
      // string throws in substring and falls into the catch, which returns "".
      if (timeStr.substring(0, 10).equals(tempTimeStr.substring(0, 10))) {
        return tempTimeStr.substring(11, 16);
      } else {
        return tempTimeStr.substring(0, 10);
      }
    } catch (Exception ex) {
      if (timeStr.length() < 10) {
        System.out.println("curTimeStr........:" + timeStr);
      }
      if (tempTimeStr.length() < 10) {
        System.out.println("timeStr.........:" + tempTimeStr);
      }
      return "";
    }
  }

  /**
   * Same as describeTimeSinceMillis, but for a Unix time in seconds; it is multiplied by 1000 both
   * for the elapsed test and for formatting.
   */
  public static String describeTimeSinceSeconds(long timeSeconds) {
    long currTime = System.currentTimeMillis();
    long timeMillis = timeSeconds * 1000;
    long elapsedTime = currTime - timeMillis;
    //换算耗时：距离现在已经多久了
    if (elapsedTime <= 0) {
      return "刚刚";
    }

    timeStr = formatDateTime(currTime, (byte) 0);
    tempTimeStr = formatDateTimeFromSeconds(timeSeconds, (byte) 0);
    try {
      if (timeStr.substring(0, 10).equals(tempTimeStr.substring(0, 10))) {
        return tempTimeStr.substring(11, 16);
      } else {
        return tempTimeStr.substring(0, 10);
      }
    } catch (Exception ex) {
      if (timeStr.length() < 10) {
        System.out.println("curTimeStr........:" + timeStr);
      }
      if (tempTimeStr.length() < 10) {
        System.out.println("timeStr.........:" + tempTimeStr);

      }
      return "";
    }
  }

  /**
   * 将时间毫秒数按输入的输出格式转换成时间日期
   *
   * @param timeMillis 时间毫秒数
   * @param type       0:返回标准时间格式 1:返回无日期时间部分
   * @return String 时间日期
   */
  public static String formatDateTime(long timeMillis, byte type) {
    Date localDate = new Date(timeMillis);
    Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
    localCalendar.setTime(localDate);
    // MONTH is zero-based, hence the +1.
    int year = localCalendar.get(Calendar.YEAR);
    int month = localCalendar.get(Calendar.MONTH) + 1;
    int day = localCalendar.get(Calendar.DAY_OF_MONTH);
    // HOUR runs from 0 to 11, so adding 12 on PM yields 0–23; for example 3 PM reads HOUR 3 and
    // becomes 15.
    int hour = localCalendar.get(Calendar.HOUR);
    int minute = localCalendar.get(Calendar.MINUTE);
    int second = localCalendar.get(Calendar.SECOND);
    int pm = localCalendar.get(Calendar.AM_PM);

    if (pm == Calendar.PM) {
      hour += 12;
    }

    formatBuffer = new StringBuffer();
    // Every field except the year gets zero-padded to two digits; a type outside 0–4 appends
    // nothing and returns "".
    if (type == 0) //标准时间格式
    {
      formatBuffer.append(year).append("-");
      formatBuffer.append(month < 10 ? "0" : "").append(month).append("-");
      formatBuffer.append(day < 10 ? "0" : "").append(day).append(" ");
      formatBuffer.append(hour < 10 ? "0" : "").append(hour).append(":");
      formatBuffer.append(minute < 10 ? "0" : "").append(minute).append(":");
      formatBuffer.append(second < 10 ? "0" : "").append(second);
    } else if (type == 1) //时间部分
    {
      formatBuffer.append(hour < 10 ? "0" : "").append(hour).append(":");
      formatBuffer.append(minute < 10 ? "0" : "").append(minute).append(":");
      formatBuffer.append(second < 10 ? "0" : "").append(second);
    } else if (type == 2) //时间部分，无秒
    {
      formatBuffer.append(hour < 10 ? "0" : "").append(hour).append(":");
      formatBuffer.append(minute < 10 ? "0" : "").append(minute);
    } else if (type == 3) //日期和时间，无秒
    {
      formatBuffer.append(year).append("-");
      formatBuffer.append(month < 10 ? "0" : "").append(month).append("-");
      formatBuffer.append(day < 10 ? "0" : "").append(day).append(" ");
      formatBuffer.append(hour < 10 ? "0" : "").append(hour).append(":");
      formatBuffer.append(minute < 10 ? "0" : "").append(minute);
    } else if (type == 4) //日期部分
    {
      formatBuffer.append(year).append("-");
      formatBuffer.append(month < 10 ? "0" : "").append(month).append("-");
      formatBuffer.append(day < 10 ? "0" : "").append(day);
    }
    return formatBuffer.toString();
  }

  /**
   * 将unix时间转换为时间字符格式
   *
   * @param timeSeconds 时间秒数
   * @param type        格式类型
   * @return String 时间字符
   */

  public static String formatDateTimeFromSeconds(long timeSeconds, byte type) {
    long timeMillis = timeSeconds * 1000;
    return formatDateTime(timeMillis, type);
  }

  /**
   * 字符串的替换
   *
   * @param original 原始字符
   * @param regex    将要替换的字符
   * @param replace  替换后的字符
   * @return 替换后的字串
   */
  public static String replaceAll(String original, String regex, String replace) {
    // The match is a literal substring, not a pattern: replaceAll("a.b.c", ".", "-") gives
    // "a-b-c". Any null argument returns original unchanged.
    if (original == null || regex == null || replace == null) {
      return original;
    }

    StringBuffer result = new StringBuffer();

    int index;
    // Each pass copies the text before the match plus the replacement, then keeps only what
    // follows the match, so a replacement is never searched again.
    while ((index = original.indexOf(regex)) != -1) {
      result.append(original.substring(0, index) + replace);
      original = original.substring(index + regex.length());
    }
    result.append(original);
    return result.toString();
  }

  /**
   * 字符根据font自动换行
   *
   * @param message 要转换的文字
   * @param font    字体
   * @param width   宽度
   * @return 返回string数组
   */
  public static String[] wrapText(String message, Font font, int width) {
    // Copies the Vector from wrapTextToVector into an array, in the same line order.
    Vector vec = wrapTextToVector(message, font, width);
    String[] strArray = new String[vec.size()];
    for (int i = 0; i < strArray.length; i++) {
      strArray[i] = (String) vec.elementAt(i);
    }
    return strArray;
  }

  /**
   * 字符根据font自动换行
   *
   * @param content 要转换的文字
   * @param font    字体
   * @param width   宽度
   * @return 返回vector
   */
  public static Vector wrapTextToVector(String content, Font font, int width) {

    // Because this is empty, the connection-symbol back-off below is skipped and lines break
    // purely by width.
    String separators = "";
    Vector vector = new Vector();

    int index = 1;
    int curIndex;
    int MoveType;

    String regex = "\n"; //换行 实现段换行
    String text = content;
    // Newlines are removed before wrapping, so the result contains only width-based breaks; a null
    // content throws here, outside the try.
    text = removeChar(text, '\n');
    String connectionSymbol = separators; //断词，连接符
    try {

      // With zero width, the original content, newlines included, comes back as a single element.
      if (width == 0) {
        System.out.println("getSubsectionVector:内容宽度不能为0");
        vector.addElement(content);
        return vector;
      }

      // index carries over from the previous line as a starting guess, then steps by one toward
      // the break point.
      while (!text.equals("")) {
        //超出剩余长度时取全部剩余字符
        if (index > text.length()) {
          index = text.length();
        } else {
          //根据当前宽度决定增减方向
          if (font.stringWidth(text.substring(0, index)) > width) {
            MoveType = -1;
          } else {
            MoveType = 1;
          }
          if (index < text.length()) {
            // Stops at the largest prefix that fits: with 12-pixel characters and width 100, 8
            // characters (96) fit and 9 (108) do not, so index ends at 8. Reaching the end of the
            // text also stops it, so the whole remainder is taken.
            while (!((font.stringWidth(text.substring(0, index)) <= width) && (font.stringWidth(text.substring(0, index + 1)) > width))) {
              index += MoveType;
              if (index == text.length()) {
                break;
              }
            }
          }
        }
        // A first character wider than the width still makes a line of its own, so the text
        // always shrinks.
        if (index == 0) {
          index = 1;
        }
        curIndex = index;
        // With a non-empty symbol set, the break moves back to just after the nearest symbol
        // character; when none is found before the start, the width-based break point is restored.
        if (!connectionSymbol.equals("")) {
          if (index < text.length()) {
            //向前查找连接符，找不到则保持原位置
            while ((connectionSymbol.indexOf(text.substring(index - 1, index)) == -1)) {
              index = index - 1;
              if (index == 0) {
                index = curIndex;
                break;
              }
            }
          }
        }
        vector.addElement(text.substring(0, index));
        if (index == text.length()) {
          text = "";
        } else {
          text = text.substring(index);
          if (text.substring(0, 1).equals(regex)) {
            text = text.substring(1);
          }
        }
      }
    } catch (Exception ex) {
      System.out.println("getSubsection:" + ex);
    }

    return vector;
  }

  /**
   * 绘制多行文字
   *
   * @param graphics 图形环境
   * @param str      多行文字
   * @param x        绘制起始点x坐标
   * @param y        绘制起始点y坐标
   * @param anchor   文字锚向
   */
  public final static void drawLines(Graphics graphics, String[] str, int x, int y, int anchor) {
    // A null array is drawn as a single placeholder line rather than throwing.
    if (str == null) {
      str = new String[1];
      str[0] = "内容为null";
    }
    // Line spacing is the current font's height, so line i is drawn at y + height * i with the
    // same anchor.
    int height = graphics.getFont().getHeight();
    for (int i = 0; i < str.length; i++) {
      graphics.drawString(str[i], x, y + height * i, anchor);
    }
  }

  /**
   * 将字符串中的指定的字符去掉
   *
   * @param str  字符串
   * @param cSub 将要去掉的字符
   * @return 返回去掉该字符串中的所有指定字符后的字串
   */
  public static String removeChar(String str, char cSub) {
    // Keeps every char except cSub, in order; a null str throws.
    StringBuffer sb = new StringBuffer();
    char[] cArray = str.toCharArray();
    for (int i = 0; i < cArray.length; ++i) {
      if (cArray[i] != cSub) {
        sb.append(cArray[i]);
      }
    }
    return sb.toString();
  }

  /**
   * 去掉字符串中的相应的字符（多个）
   *
   * @param str    字符串
   * @param strSub 要去除的字符串
   * @return 去除后的字串
   */
  public static String removeAllOccurrences(String str, String strSub) {
    StringBuffer strNewBuffer;
    String strNew;

    int intFirstPos = 0;

    // The search restarts from the beginning after each removal, so new matches formed by joining
    // also go: removing "ab" from "aabb" gives "ab" and then "".
    intFirstPos = str.indexOf(strSub);
    while (intFirstPos != -1) {
      strNew = str.substring(0, intFirstPos);

      strNewBuffer = new StringBuffer(strNew);

      strNew = str.substring(intFirstPos + strSub.length());

      strNewBuffer.append(strNew);
      str = new String(strNewBuffer.toString());

      intFirstPos = str.indexOf(strSub);
    }

    return str;
  }

  /**
   * 判断输入字符串是否是英文单词或者数字，可以任意组合
   *
   * @param str 要判断的字符串
   * @return 是返回true，反之返回false
   */
  public static boolean isAlphanumeric(String str) {
    // Only ASCII letters and digits pass; null or empty gives false.
    if ((str == null) || (str.length() == 0)) {
      return false;
    } else {
      char[] ch = str.toCharArray();
      for (int i = 0; i < ch.length; i++) {
        if ((ch[i] < 'a' || ch[i] > 'z') && (ch[i] < 'A' || ch[i] > 'Z') && (ch[i] < '0' || ch[i] > '9')) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Expects at least 8 chars laid out as yyyyMMdd; fewer throws an index exception, and
   * non-numeric fields throw NumberFormatException. It clamps the year to 1601–2200, the month to
   * 1–12, and the day to 1 and the month's limit.
   */
  public static char[] normalizeDateChars(char[] dateChars) {
    StringBuffer nyearSb = new StringBuffer();
    nyearSb.append(dateChars[0]).append(dateChars[1]).append(dateChars[2]).append(dateChars[3]);
    String nyear = nyearSb.toString();

    StringBuffer nmonthSb = new StringBuffer();
    nmonthSb.append(dateChars[4]).append(dateChars[5]);
    String nmonth = nmonthSb.toString();

    StringBuffer ndaySb = new StringBuffer();
    ndaySb.append(dateChars[6]).append(dateChars[7]);
    String nday = ndaySb.toString();

    int lyear = Integer.parseInt(nyear);
    int lmonth = Integer.parseInt(nmonth);
    int lday = Integer.parseInt(nday);

    //验证年份
    if (lyear < 1601 || lyear > 2200) {
      if (lyear < 1601) {
        nyear = "1601";
      } else if (lyear > 2200) {
        nyear = "2200";
      }
    }

    //验证月份
    if (lmonth <= 0 || lmonth > 12) {
      if (lmonth <= 0) {
        nmonth = "01";
      } else if (lmonth > 12) {
        nmonth = "12";
      }
    }
    //验证日期
    if (lday <= 0) {
      nday = "01";
    }

    // The day caps test the month and year as clamped.
    lyear = Integer.parseInt(nyear);
    lmonth = Integer.parseInt(nmonth);
    if ((lmonth == 1 || lmonth == 3 || lmonth == 5 || lmonth == 7 || lmonth == 8 || lmonth == 10 || lmonth == 12) && lday > 31) {
      nday = "31";
    }

    if ((lmonth == 4 || lmonth == 6 || lmonth == 9 || lmonth == 11) && lday > 30) {
      nday = "30";
    }

    // The day test uses the original lday, not the clamped nday, so "20230230" first becomes day
    // 29 here and then 28 below, giving "20230228".
    if (lmonth == 2 && lday > 29) {
      nday = "29";
    }

    //非闰年二月最多28天
    int a = lyear % 400;
    int b = lyear % 100;
    int c = lyear % 4;
    // A year is a leap year when divisible by 4 and not by 100, or divisible by 400; 1900 fails (b
    // == 0, a == 300) and gets 28, while 2000 passes because a == 0.
    if ((b == 0 || c != 0) && lmonth == 2 && lday >= 29 && a != 0) {
      nday = "28";
    }

    StringBuffer result = new StringBuffer(0);
    result.append(nyear);
    result.append(nmonth);
    result.append(nday);
    return result.toString().toCharArray();
  }

  private static String readImei() {
    String[] keysIMEI = {
        "IMEI",
        "com.imei",
        "phone.IMEI", "com.nokia.IMEI", "com.nokia.mid.imei",
        "imei",
        "com.motorola.IMEI",             // Motorola
        "com.samsung.imei",              // Samsung
        "com.sonyericsson.imei",         // Sony Ericsson
        "com.siemens.IMEI"               // Siemens
    };
    String imei = null;
    try {
      //取第一个非空的系统属性
      for (int i = 0; i < keysIMEI.length && ((imei = System.getProperty(keysIMEI[i])) == null || imei.equals("")); ++i) {
      }
      return imei;
    } catch (Exception e) {
    }
    return imei;
  }

  /**
   * Seed: AppConfig.userId (or "6"), then the device property (or a random hex int), then the
   * current time in hex, then another random hex int. The seed is passed to Md5.md5Hex, and the
   * result is cut at 8, 12, 16 and 20 into five dash-separated groups, so that result must be at
   * least 20 characters.
   */
  public static String generateUuid() {
    StringBuffer sb = new StringBuffer("");
    String pcSeed = readImei();
    Random rand = new Random();
    if (AppConfig.userId != null && !AppConfig.userId.equals("")) {
      sb.append(AppConfig.userId);
    } else {
      sb.append("6");
    }
    if (pcSeed != null && !pcSeed.equals("")) {
      sb.append(pcSeed);
    } else {
      sb.append(Integer.toHexString(rand.nextInt()));
    }
    sb.append(Long.toString(System.currentTimeMillis(), 16));    //Time string.
    sb.append(Integer.toHexString(rand.nextInt()));
    String md5Str = Md5.md5Hex(sb.toString());
    //8-4-4-4-12
    String uuid = new StringBuffer(md5Str.substring(0, 8)).append("-")
        .append(md5Str.substring(8, 12)).append("-").append(md5Str.substring(12, 16)).append("-").append(md5Str.substring(16, 20)).append("-").append(md5Str.substring(20)).toString();
    return uuid;
  }

  public static boolean validateChineseName(String cname) {
    if (cname == null) {
      MessageBox.show(0, "姓名不能为空", null, null, "确定", "");
      return false;
    }
    String sur = "王李张刘陈杨 赵吴周徐孙马朱胡郭何高林罗郑梁谢宋唐许韩冯邓曹彭曾萧田董潘袁于蒋蔡余杜叶程苏魏吕丁任沈姚卢姜崔钟谭陆汪范金石廖贾夏韦傅方白邹孟熊秦邱江尹薛闫段雷侯龙史陶黎贺顾毛郝龚邵万钱严覃武戴莫孔向汤欧司";
    if (cname.length() < 2) {
      MessageBox.show(0, "姓名长度不正确", null, null, "确定", "");
      return false;
    }

    if (cname.length() > 4) {
      MessageBox.show(0, "姓名长度过长", null, null, "确定", "");
      return false;
    }

    if (sur.indexOf(cname.charAt(0)) == -1) {
      MessageBox.show(0, "姓名不正确", null, null, "确定", "");
      return false;
    }

    char[] cc = cname.toCharArray();
    for (int i = 1; i < cc.length; i++) {
      if (Character.isDigit(cc[i])) {
        MessageBox.show(0, "姓名不能包含数字", null, null, "确定", "");
        return false;
      }
      if (cc[i] < '\u00ff') {
        MessageBox.show(0, "姓名不能包含英文字符或特殊字符", null, null, "确定", "");
        return false;
      }
    }
    return true;
  }

  public static boolean validateDate(String birthday, boolean isShow) {
    try {
      if (birthday == null) {
        if (isShow) {
          MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
        }
        return false;
      } else {
        if (birthday != null) {
          String sepChar = "-";
          String inData = birthday;
          StringBuffer currentBuffer = new StringBuffer();

          Vector result = new Vector();

          // Splits on '-' by hand; an empty field between two dashes counts as 0, while a trailing
          // dash adds no field, so "2000-01-" has two parts and is rejected.
          char[] chArray = inData.toCharArray();
          for (int i = 0; i < chArray.length; ++i) {
            if (sepChar.indexOf(chArray[i]) != -1) {
              result.addElement(currentBuffer.toString());
              currentBuffer.setLength(0);
            } else {
              currentBuffer.append(chArray[i]);
            }
          }
          if (currentBuffer.length() > 0) {
            result.addElement(currentBuffer.toString());
          }

          String[] strArray = new String[result.size()];
          for (int i = 0; i < strArray.length; ++i) {
            strArray[i] = (String) result.elementAt(i);
          }
          String[] strArr = strArray;

          // Exactly three fields are required; any NumberFormatException from the parsing below
          // lands in the catch and also returns false.
          if (strArr.length != 3) {
            if (isShow) {
              MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
            }
            return false;
          }

          int intYear = 0;
          if (strArr[0].length() != 0) {
            intYear = Integer.parseInt((strArr[0]));

          }
          int intMonth = 0;
          if (strArr[1].length() != 0) {
            intMonth = Integer.parseInt((strArr[1]));

          }
          int intDay = 0;
          if (strArr[2].length() != 0) {
            intDay = Integer.parseInt((strArr[2]));
          }

          Calendar entered = new CalendarImpl();
          entered.set(Calendar.YEAR, intYear);
          entered.set(Calendar.MONTH, intMonth - 1);
          entered.set(Calendar.DAY_OF_MONTH, intDay);
          entered.get(Calendar.DAY_OF_WEEK);
          Calendar current = Calendar.getInstance(TimeZone.getDefault());

          // A date after the current moment is rejected before the range checks.
          if (entered.after(current)) {
            if (isShow) {
              MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
            }
            return false;
          } else {
            entered.set(Calendar.MONTH, intMonth);
            current.set(Calendar.MONTH, current.get(Calendar.MONTH) + 1);
            int maxYear = current.get(Calendar.YEAR);
            // The year has to be from 1000 to the current year, the month 1–12 and the day 1–31;
            // day counts per month are not checked here.
            if (intYear < 1000 || intYear > maxYear) {
              if (isShow) {
                MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
              }
              return false;
            }
            if (intMonth <= 0 || intMonth > 12) {
              if (isShow) {
                MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
              }
              return false;
            }
            if (intDay <= 0 || intDay > 31) {
              if (isShow) {
                MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
              }
              return false;
            }
          }
        }
      }
    } catch (Exception de) {
      if (isShow) {
        MessageBox.show(0, "请输入有效的日期", null, null, "确定", null);
      }
      return false;
    }
    return true;
  }

  /**
   * Passes any string Long.parseLong accepts, so a leading minus sign passes, while an empty
   * string or one too large for a long fails.
   */
  public static boolean validatePhoneNumber(String phoneNumber) {
    if (phoneNumber == null) {
      MessageBox.show(0, "手机号不能为空", null, null, "确定", "");
      return false;
    }
    try {
      Long.parseLong(phoneNumber);
    } catch (Exception ex) {
      MessageBox.show(0, "手机号码不能包含非数字字符", null, null, "确定", "");
      return false;
    }
    return true;
  }

  public static boolean validateEmail(String strEmail) {
    if (strEmail == null) {
      MessageBox.show(0, "邮箱不能为空", null, null, "确定", "");
      return false;
    }
    int pos = strEmail.indexOf("@");
    if (pos == -1) {
      MessageBox.show(0, "邮箱格式不正确", null, null, "确定", "");
      return false;
    }
    String en = strEmail.substring(pos + 1);
    pos = en.indexOf(".");
    if (pos <= 0) {
      MessageBox.show(0, "邮箱格式不正确", null, null, "确定", "");
      return false;
    }
    if (en.length() == 0 ||
        (en.indexOf(".com") == -1 && en.indexOf(".cn") == -1)) {
      MessageBox.show(0, "邮箱格式不正确", null, null, "确定", "");
      return false;
    }

    return true;
  }

  public static String getChineseZodiac(int iYear, int iMonth, int iDay) {
    //获取生肖
    Calendar date = Calendar.getInstance();
    Calendar birthDay = new CalendarImpl();
    birthDay.set(Calendar.YEAR, iYear);
    birthDay.set(Calendar.MONTH, iMonth - 1);
    birthDay.set(Calendar.DAY_OF_MONTH, iDay);
    // The year, month and day are set on a CalendarImpl and its time is copied into a default
    // Calendar, because LunarCalendar is built from that.
    date.setTime(birthDay.getTime());
    LunarCalendar lunar;
    lunar = new LunarCalendar(date);

    int lunarYear = lunar.getYear();
    // Java's remainder keeps the sign of the dividend, so years after 1901 give negative indexes;
    // hence each animal checks two values. A year of 2000 gives -99 % 12 = -3 (龙), and 1900 gives
    // 1 (鼠).
    int zodiacIndex = (1901 - lunarYear) % 12;
    String zodiac = "";

    if (zodiacIndex == 1 || zodiacIndex == -11) {
      zodiac = "鼠";
    }
    if (zodiacIndex == 0) {
      zodiac = "牛";
    }
    if (zodiacIndex == 11 || zodiacIndex == -1) {
      zodiac = "虎";
    }
    if (zodiacIndex == 10 || zodiacIndex == -2) {
      zodiac = "兔";
    }
    if (zodiacIndex == 9 || zodiacIndex == -3) {
      zodiac = "龙";
    }
    if (zodiacIndex == 8 || zodiacIndex == -4) {
      zodiac = "蛇";
    }
    if (zodiacIndex == 7 || zodiacIndex == -5) {
      zodiac = "马";
    }
    if (zodiacIndex == 6 || zodiacIndex == -6) {
      zodiac = "羊";
    }
    if (zodiacIndex == 5 || zodiacIndex == -7) {
      zodiac = "猴";
    }
    if (zodiacIndex == 4 || zodiacIndex == -8) {
      zodiac = "鸡";
    }
    if (zodiacIndex == 3 || zodiacIndex == -9) {
      zodiac = "狗";
    }
    if (zodiacIndex == 2 || zodiacIndex == -10) {
      zodiac = "猪";
    }

    return zodiac;
  }

  /**
   * The ranges do not overlap, so at most one branch sets star. Capricorn spans the year end, so
   * January 19 matches only the last test. A month outside 1–12 returns "".
   */
  public static String getConstellation(int month, int day) {
    //获取星座
    String star = "";
    if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
      star = "水瓶座";
    }
    if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
      star = "双鱼座";
    }
    if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
      star = "白羊座";
    }
    if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
      star = "金牛座";
    }
    if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
      star = "双子座";
    }
    if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
      star = "巨蟹座";
    }
    if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
      star = "狮子座";
    }
    if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
      star = "处女座";
    }
    if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
      star = "天秤座";
    }
    if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
      star = "天蝎座";
    }
    if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
      star = "射手座";
    }
    if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
      star = "摩羯座";
    }
    return star;

  }


}
