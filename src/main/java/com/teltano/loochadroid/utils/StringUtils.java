/*
 * Collects string helpers: blank checks, zero-padded time text, truncation that counts multi-byte
 * characters as two units, and removal of tabs and line breaks. It also escapes text for SQL LIKE
 * patterns and converts density-independent pixels. Each method stands alone as a static function.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String NONCHARACTER = String.valueOf((char) 65535);
    public static final String NUL_CHAR = String.valueOf((char) 0);
    private static Pattern chinesePattern = Pattern.compile("/[\\u4e00-\\u9fa5]+");
    private static Pattern lowerCasePattern = Pattern.compile("/[a-z]+");

    private static boolean enabled = false;

    private static boolean initialized = false;

    /**
     * 是否为空或者处理完空白之后为空
     */
    @Deprecated
    public static boolean isBlank(String original) {
        // trim() strips every character up to U+0020, so strings of spaces, tabs or control
        // characters count as blank.
        return original == null || original.trim().equals("");
    }

    public static boolean isNotBlank(String original) {
        return !isBlank(original);
    }

    public static boolean allBlank(String... value) {
        boolean result = true;
        // With no arguments the result is true; the loop stops at the first non-blank value.
        for (String va : value) {
            if (!isBlank(va)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 拷贝字符串 将字符串拷贝到内存中的另一个位置
     */
    public static String copyString(String original) {
        // new String always yields a distinct object equal to the original, so an identity
        // comparison with the input is false.
        return original == null ? null : new String(original);
    }

    /**
     * equals 失败但是两个对象都是空字符串，返回true
     */
    public static boolean equalsOrBothBlank(String oneVal, String anotherVal) {
        // null, "" and whitespace-only values all count as equal to each other; otherwise this is
        // a plain case-sensitive equals.
        return StringUtils.isBlank(oneVal) ? StringUtils.isBlank(anotherVal) : oneVal.equals(anotherVal);
    }

    /**
     * ***************************************************************************
     * 格式化时间
     *
     * @param hour   小时
     * @param minute 分钟
     * @param second 秒
     */
    public static String formatTime(int hour, int minute, int second) {
        StringBuilder builder = new StringBuilder();
        // Each part is padded to two digits, so (9, 5, 30) gives "09:05:30"; values of 100 or more
        // print in full.
        if (hour < 10) {
            builder.append(0);
        }
        builder.append(hour).append(":");
        if (minute < 10) {
            builder.append(0);
        }
        builder.append(minute).append(":");
        if (second < 10) {
            builder.append(0);
        }
        builder.append(second);
        return builder.toString();
    }

    /**
     * *******************************************************************************************************************************
     * 提取tag 的值
     */
    public static List<String> extractTagContents(StringBuffer content, String tag, String endTag) {
        List<String> result = new ArrayList<String>();

        String regexp = "<" + tag + ">([^</" + tag + ">]*)";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(content);
        while (m.find()) {
            result.add(m.group(1));
        }
        return result;
    }

    /**
     * ******************************************************************************
     * <p/>
     * 去除制表符和换行符
     * <p/>
     * *******************************************************************************
     */
    public static String removeLineBreaks(String content) {
        if (content != null) {
            // Removes only tab, carriage return and line feed; null input becomes "".
            content = Pattern.compile("\t|\r|\n").matcher(content).replaceAll("");
        } else {
            content = "";
        }
        return content;
    }

    public static int dipToPixels(Context context, int paramInt) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by the display density and
        // rounded: 10 dp at density 2.0 gives 20.
        return Math.round(TypedValue.applyDimension(1, paramInt, context.getResources().getDisplayMetrics()));
    }

    public static float dipToPixelsFloat(Context context, float paramFloat) {
        return TypedValue.applyDimension(1, paramFloat, context.getResources().getDisplayMetrics());
    }

    /**
     * 字符串的截取方法，超过截取位置的+后缀后缀
     *
     * @param str      字符传
     * @param truncate 截取位置
     * @param suffix   后缀
     * @param force    true 强制在后面追加后缀
     */
    public static String truncateBytes(String str, int truncate, String suffix, boolean force) {
        if (!TextUtils.isEmpty(str)) {
            int chinese = 0;
            int maxLenght = 0;
            boolean needTruncate = false;
            // A character counts as two units when its encoding in the platform default charset
            // takes more than one byte, otherwise as one. The loop stops at the first character
            // that pushes the count past truncate.
            for (int i = 0; i < str.length(); i++) {
                String single = str.substring(i, i + 1).toString();
                if (single.getBytes().length > 1) { // for chinese
                    maxLenght += 1;
                    maxLenght += 1;
                    if (maxLenght > truncate) { // 判断是否大于truncate
                        chinese = i;
                        needTruncate = true;
                        break;
                    }
                } else {
                    maxLenght += 1;
                    if (maxLenght > truncate) { // 判断是否大于truncate
                        chinese = i;
                        needTruncate = true;
                        break;
                    }
                }
            }
            // The string is cut just before that character and the suffix added; the suffix itself
            // is not counted against the limit. For example, "ab中文" with truncate 4 and suffix
            // "..." counts 1, 2, 4, then 6 at 文, giving "ab中...". With force and no cut, the
            // suffix is appended to the whole string.
            if (needTruncate) {
                str = str.substring(0, chinese) + suffix;
            } else if (force) {
                str += suffix;
            }
        } else {
            // null or empty input gives "", even when force is true.
            str = "";
        }
        return str;
    }

    public static String escapeSqlLike(String origin) {
        // "/" is doubled first so the escape slashes added by later replacements are not doubled
        // again. The output only acts as escaped when the LIKE clause declares ESCAPE '/'. Single
        // quotes are doubled for use inside a quoted SQL literal.
        return origin.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /**
     * A conversation text that is only the ":" between an empty sender name and an empty message
     * shows nothing, as in the conversation list.
     */
    public static boolean shouldHide(Context context, String content) {
        // Only the exact string ":" is hidden, and context is not used.
        return ":".equals(content);
    }
}
