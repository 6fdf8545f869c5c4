/*
 * Builds four character sets (separator, small, rotate, reverse) and four float rates from the
 * Vertical entries of an XmlReader, then classifies a character by which set contains it. The
 * reader must already have loaded a document with readResource, because every lookup in the
 * constructor walks its root element. checkString tests the sets in a fixed order, so a character
 * listed in more than one set gets the first match.
 */
package jp.co.cybelio.fontutil;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VerticalCode{
	/**
	 * Return codes of checkString; the sets are tested separator, small, rotate, reverse, so a
	 * character in several sets gets the lowest of these codes.
	 */
	public final static int SEPARATE= 0;
	public final static int SMALL	= 1;  // 半角英数文字環境依存
	public final static int ALL_ROTATE	= 2;
	public final static int ROTATE_TURN = 3;  // 90度回転
	public static final String VERTICAL_SEPARATOR = "Separator";
	public static final String VERTICAL_SMALL = "Small";
	public static final String VERTICAL_ROTATE = "Rotate";
	public static final String VERTICAL_REVERSE = "Reverse";
	public static final String VERTICAL_RATE_X = "RateX";
	public static final String VERTICAL_RATE_Y = "RateY";
	
	/**
	 * Each string holds the characters of one set joined end to end, and membership is tested with
	 * indexOf.
	 */
	private String sepStr=null;
	private String smallStr=null;
	private String rotateStr=null;
	private String reverseStr=null;
	
	// 分離文字・半角文字の座標変換値
	private float sepRateX;
	/**
	 * The rates come from RateX and RateY attributes of the matching Vertical element, or the
	 * reader's fallback when no such element exists.
	 */
	private float sepRateY;
	private float smallRateX;
	private float smallRateY;
	
	public VerticalCode(XmlReader xmlReader){
		ArrayList codes = null;
		// 分離文字のコードを設定
		codes = xmlReader.getVerticalCode(VERTICAL_SEPARATOR);
		sepStr = makeCodeString(codes);
		// 半角文字チェック用のコードを設定
		codes = xmlReader.getVerticalCode(VERTICAL_SMALL);
		smallStr = makeCodeString(codes);
		// 回転文字のコードを設定
		codes = xmlReader.getVerticalCode(VERTICAL_ROTATE);
		rotateStr = makeCodeString(codes);
		// 反転文字のコードを設定
		codes = xmlReader.getVerticalCode(VERTICAL_REVERSE);
		reverseStr = makeCodeString(codes);
		
		// 分離文字・半角文字の変換値
		sepRateX = xmlReader.getVerticalRate(VERTICAL_SEPARATOR, VERTICAL_RATE_X);
		sepRateY = xmlReader.getVerticalRate(VERTICAL_SEPARATOR, VERTICAL_RATE_Y);
		smallRateX = xmlReader.getVerticalRate(VERTICAL_SMALL, VERTICAL_RATE_X);
		smallRateY = xmlReader.getVerticalRate(VERTICAL_SMALL, VERTICAL_RATE_Y);
	}
	
	public float getSepRateX(){
		return sepRateX;
	}
	
	public float getSepRateY(){
		return sepRateY;
	}
	
	public float getSmallRateX(){
		return smallRateX;
	}
	
	public float getSmallRateY(){
		return smallRateY;
	}
	
	// カンマ区切りの16進コード列を文字列に変換
	private String makeCodeString(ArrayList array){
		String str = "";
		for(int i=0 ; i < array.size() ; ++i){
			int val=0;
			StringTokenizer st = new StringTokenizer((String)array.get(i),",");
			for(int j=0;st.hasMoreTokens();++j){
				String hex = st.nextToken();
				val = Integer.parseInt(hex,16);
				str = str + (char) val;
			}
		}
		return str;
	}
	
	/**
	 * 縦組テキスト用分離文字情報チェック<br>
	 * @param target 対象の文字
	 * @return 0...分離文字／1...半角文字／2...回転文字／3...反転文字 -1...該当無し
	 */
	public int checkString(String target){
		// Because indexOf matches substrings, a multi-character target matches only if it appears
		// as consecutive characters in a set, and an empty target matches the first set at index
		// 0, giving SEPARATE.
		int index=-1;
		if(sepStr.indexOf(target)!=-1)
			return SEPARATE;
		if(smallStr.indexOf(target) != -1)
			return SMALL;
		if(rotateStr.indexOf(target) != -1)
			return ALL_ROTATE;
		if(reverseStr.indexOf(target) != -1)
			return ROTATE_TURN;
			
		return index;
	}
}
