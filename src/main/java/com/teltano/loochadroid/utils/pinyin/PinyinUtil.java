/*
 * Turns a string into a lowercase, space-separated search key built from pinyin tokens, as long as
 * the platform's Collator supports the Chinese locale. toPinyinList checks that support once and
 * caches the answer in static flags. Without support, the key is simply the input with spaces
 * removed.
 */
package com.teltano.loochadroid.utils.pinyin;

import com.teltano.loochadroid.utils.StringUtils;

import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 拼音工具，可以转成拼音，或取首字母
 * 
 */
public class PinyinUtil
{
	private static String tag = "PinyinComparatorUtil";
	private static boolean chineseAvailable = false;
	private static boolean checked = false;

	private static List<PinyinConverter.Token> toPinyinList(String str)
	{
		// The locale check runs only on the first call; the outcome is kept in chineseAvailable
		// for all later calls.
		if (!checked)
		{
			List<Locale> localeList = Arrays.asList(Collator.getAvailableLocales());
			chineseAvailable = localeList.contains(Locale.CHINESE);
			checked = true;
		}
		if (!chineseAvailable)
		{
			return null;
		}
		return PinyinConverter.getInstance().convert(str);
	}

	/**
	 * 转换拼音
	 */
	public static String toPinyin(String str)
	{
		String result = "";
		if (StringUtils.isBlank(str))
		{
			return result;
		}
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb3 = new StringBuilder();
		List<PinyinConverter.Token> pyList = toPinyinList(str);
		if (null != pyList)
		{
			for (int i = 0; i < pyList.size(); i++)
			{
				PinyinConverter.Token pyrst = pyList.get(i);
				sb1.append(pyrst.target);
				sb1.append(' ');
				sb2.append(pyrst.target);
				sb3.append(pyrst.target.charAt(0));
				// Tokens of type 2 also get their source text appended after the target. For
				// targets "ab" (type 2, source "Q") and "cd" (another type), the result is "ab q
				// cd abcd ac".
				if (2 == pyrst.type)
				{
					sb1.append(pyrst.source);
					sb1.append(' ');
				}
			}
		}
		else
		{
			sb2.append(str);
		}
		// Appends the concatenated targets without spaces, followed by the initials. When no
		// tokens are available this reduces to the input with spaces removed, so "A b" becomes
		// "ab".
		sb1.append(sb2.toString().replace(" ", ""));
		if (sb3.length() > 0)
		{
			sb1.append(' ');
			sb1.append(sb3);
		}
		result = sb1.toString();
		return result.toLowerCase();
	}
}
