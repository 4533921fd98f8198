/*
 * Converts Chinese text to pinyin through pinyin4j, using one shared output format: lower case, no
 * tone marks, and ü written as v. Every text method funnels into build. build asks toPinyin for
 * each character and appends either the whole reading or only its first letter. toDialNumber can
 * then map such letters onto phone keypad digits.
 */
package cn.com.evrevia.toast;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：全拼、首字母、排序键，以及拼音字母到拨号键盘数字的转换。
 * Characters that are not Chinese are kept as they are (letters lower-cased).
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Set once in the constructor and read by every toPinyin call, so all results share the same
	 * spelling rules.
	 */
	private final HanyuPinyinOutputFormat format;

	public CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 单个字符的拼音；非汉字返回null
	 */
	private String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A character with several readings contributes only the first reading pinyin4j
			// returns; a null or empty array means the character has no pinyin.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 全拼，如 "张三" -> "zhangsan"
	 */
	public String getPinyin(String text) {
		return build(text, false);
	}

	/**
	 * 全拼（同 getPinyin）
	 */
	public String getSpelling(String text) {
		return build(text, false);
	}

	/**
	 * 拼音首字母，如 "张三" -> "zs"
	 */
	public String getPinyinInitials(String text) {
		return build(text, true);
	}

	/**
	 * 拼音首字母（同 getPinyinInitials）
	 */
	public String getPinyinHead(String text) {
		return build(text, true);
	}

	/**
	 * 排序键：大写全拼
	 */
	public String getSortKey(String text) {
		// The whole result is upper-cased after building, so non-Chinese letters are upper-cased
		// too: "张a" gives "ZHANGA".
		return build(text, false).toUpperCase();
	}

	/**
	 * 字母转为拨号键盘上的数字，如 "zs" -> "97"；数字保留，其它字符去掉
	 */
	public String toDialNumber(String letters) {
		if (letters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The input is lower-cased first, so 'Z' maps like 'z'. Digits pass through and anything
		// else is dropped, e.g. "a1-b" gives "212".
		for (char c : letters.toLowerCase().toCharArray()) {
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else if (c >= 'a' && c <= 'z') {
				// c - 'a' indexes KEYPAD, which holds 26 digits, one per letter a..z; e.g. 's' is
				// index 18, which gives '7'.
				sb.append(KEYPAD.charAt(c - 'a'));
			}
		}
		return sb.toString();
	}

	/**
	 * 同 toDialNumber
	 */
	public String getNumberHead(String letters) {
		return toDialNumber(letters);
	}

	/** keypad digit of a..z */
	private static final String KEYPAD = "22233344455566677778889999";

	private String build(String text, boolean initialsOnly) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String pinyin = toPinyin(c);
			if (pinyin != null && pinyin.length() > 0) {
				// substring(0, 1) cannot fail because the length was checked above; in initials
				// mode "张三" gives "zs".
				sb.append(initialsOnly ? pinyin.substring(0, 1) : pinyin);
			} else {
				// Characters without pinyin are kept, lower-cased, so "Tom张" gives "tomzhang".
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
