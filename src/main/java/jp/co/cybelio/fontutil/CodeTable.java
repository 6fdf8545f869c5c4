/*
 * Builds a table between the hex codes of a character set and their Unicode values. The
 * constructor expands each "start,end" range into every code in it and converts each one through
 * convUnicodeChar. The results fill an ordered code list, a parallel Unicode list and a
 * code-to-Unicode map, which the getters read by index or by key. A separate list of low-byte
 * values backs isDeadCode.
 */
package jp.co.cybelio.fontutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CodeTable {

	/**
	 * convUnicodeChar compares the alias with this ignoring case; on a match it takes the hex code
	 * as the character value itself, with no decoding.
	 */
	public static String ALIAS_UNICODE = "Unicode";

	private ArrayList hexCodeArray      = new ArrayList(); // 文字コード(16進文字列)
	private ArrayList hexUnicodeArray   = new ArrayList(); // 対応するUnicode(16進文字列)
	/**
	 * Keys are lower-case hex with no leading zeros, as Integer.toHexString writes them: 0x81A0 is
	 * stored under "81a0". A value is null when its conversion threw.
	 */
	private HashMap hashMap = new HashMap();

	// 無効とする下位1バイトの値
	private ArrayList deadUnderBitCode = new ArrayList();

	// rangeArray, deadArray の各要素は "開始,終了" 形式の16進範囲
	public CodeTable(String encodeAlias, ArrayList rangeArray,ArrayList deadArray) {
		// Example: the range "8140,8142" adds "8140", "8141" and "8142" to both lists and the map
		// in the same step, so index i in hexCodeArray matches index i in hexUnicodeArray.
		for(int i = 0; i < rangeArray.size(); i++) {
			StringTokenizer st = new StringTokenizer((String)rangeArray.get(i), ",");
			int start = Integer.parseInt(st.nextToken(), 16);
			int end   = Integer.parseInt(st.nextToken(), 16);
			for(int j = start; j <= end; j++) {
				hexCodeArray.add(Integer.toHexString(j));
				hexUnicodeArray.add(getUnicode(Integer.toHexString(j), encodeAlias));
				hashMap.put(Integer.toHexString(j), convUnicodeString(Integer.toHexString(j), encodeAlias));
			}
		}
		for (int i = 0; i < deadArray.size(); i++) {
			StringTokenizer st = new StringTokenizer((String)deadArray.get(i), ",");
			int start = Integer.parseInt(st.nextToken(), 16);
			int end   = Integer.parseInt(st.nextToken(), 16);
			for (int j = start; j <= end; j++) {
				this.deadUnderBitCode.add(new Integer(j));
			}
		}
	}

	public boolean isDeadCode(int code) {
		boolean rt = false;

		// 下位1バイトのみで判定する
		int target = code & 0x000000FF;

		// Codes 0x817F and 0x827F both reduce to 0x7F and match the same dead entry. The list is
		// scanned in order until the first match.
		for (int i = 0; i < this.deadUnderBitCode.size(); i++) {
			Integer tmp = (Integer)this.deadUnderBitCode.get(i);
			if (target == tmp.intValue()) {
				rt = true;
				break;
			}
		}
		return rt;
	}

	public int getSize() {
		return hexCodeArray.size();
	}

	public String getCodeString(int index) {
		return (String)hexCodeArray.get(index);
	}

	public String getUnicodeString(int index) {
		return (String)hexUnicodeArray.get(index);
	}

	public String getUnicodeString(String s) {
		// Lower-cases the key to match the stored form but keeps any leading zero, so "0041" finds
		// nothing while "41" does.
		return (String)hashMap.get(s.toLowerCase());
	}

	public int getCodeInt(int index) {
		return Integer.parseInt((String)hexCodeArray.get(index), 16);
	}

	/**
	 * 16進で指定された文字コードを指定の文字セットからUnicodeの文字へ変換する
	 * @param hexCode 16進の文字コード
	 * @param encodeAlias 変換元の文字セット名
	 * @return 変換後の文字(失敗時は0)
	 */
	public char convUnicodeChar(String hexCode, String encodeAlias) {
		if(encodeAlias.compareToIgnoreCase(ALIAS_UNICODE) == 0) {
			int i = Integer.parseInt(hexCode, 16);
			return (char)i;
		}
		try {
			// Two hex digits make one byte: "8140" gives {0x81, 0x40}, and an odd-length code is
			// read with a leading 0: "5" gives {0x05}.
			byte[] b = asByteArray(hexCode);
			String s = new String(b, encodeAlias);
			// If decoding gives an empty string, charAt throws; the catch below handles it and the
			// method returns 0.
			return s.charAt(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ((char)0x0000);
	}

	public int indexOf(Object obj) {
		return hexCodeArray.indexOf(obj);
	}

	/**
	 * Returns false both for unknown codes and for codes whose stored conversion is null. Unlike
	 * getUnicodeString, the key is not lower-cased.
	 */
	public boolean isExist(Object obj) {
		if(hashMap.get(obj) == null) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * 16進で指定された文字コードを指定の文字セットからUnicodeの16進文字列へ変換する
	 * @param hexCode 16進の文字コード
	 * @param encodeAlias 変換元の文字セット名
	 * @return 変換後のUnicodeの16進文字列
	 */
	private String convUnicodeString(String hexCode, String encodeAlias) {
		try {
			char c = convUnicodeChar(hexCode, encodeAlias);
			// Gives "3042" for U+3042 and "0" when convUnicodeChar failed. It gives null only on
			// the exception path, such as a non-hex code under the Unicode alias.
			return Integer.toHexString(c);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getUnicode(String hexCode, String encodeAlias) {
		return convUnicodeString(hexCode, encodeAlias);
	}

	private byte[] asByteArray(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int index = 0; index < bytes.length; index ++) {
			bytes[index] =
				(byte)Integer.parseInt(hex.substring(index * 2, (index + 1) * 2), 16);
		}
		return bytes;
	}

	private String asHex(byte[] bytes) {
		StringBuffer strbuf = new StringBuffer(bytes.length * 2);
		for (int index = 0; index < bytes.length; index ++) {
			int bt = bytes[index] & 0xff;
			if (bt < 0x10) {
				strbuf.append("0");
			}
			strbuf.append(Long.toString(bt, 16));
		}
		return strbuf.toString();
	}
}
