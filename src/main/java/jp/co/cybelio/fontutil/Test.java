/*
 * Command-line dump of the soft font file named by the first argument, opened through
 * NewSoftFontFile with mode "r". It prints the header values, then checks each code from 0 to
 * 65535 against the encode-code flag table. It also checks each code against the character flag
 * table for both directions and the four decorations. With a second argument of "1", it lists each
 * flagged code in hex, adding its width for the character tables; otherwise it prints only how
 * many codes each table flags.
 */
package jp.co.cybelio.fontutil;

import java.io.File;

public class Test {

	public static void main(String args[]) {
		// With no arguments, it prints a usage note for the two parameters and exits.
		if(args.length==0) {
			System.out.println("param1：sftファイルフルパス");
			System.out.println("param2：省略＞フラグテーブル・ONになってるコードの数を表示");
			System.out.println("           1＞フラグテーブル・ONになってる全てのコードを表示");
			return;
		}
		String path = args[0];
		File f1 = new File(path);
		// A path that does not exist ends the program without any message.
		if(!f1.exists()) return;	
		
		try{
			NewSoftFontFile sftFile = new NewSoftFontFile(path, "r");
			System.out.println("-------------------");
			System.out.println("FileVersion    : "+sftFile.getFileVersion());
			System.out.println("Title          : ["+sftFile.getTitle()+"]");		
			System.out.println("Locale         : ["+sftFile.getLocale()+"]");
			System.out.println("Encode         : ["+sftFile.getEncode()+"]");
			System.out.println("Font           : ["+sftFile.getFontName()+"]");
			System.out.println("BaseSizeWidth  : "+sftFile.getBaseSizeWidth());
			System.out.println("BaseSizeHeight : "+sftFile.getBaseSizeHeight());
			System.out.println("ExtraSizeWidth : "+sftFile.getExtraSizeWidth());
			System.out.println("ExtraSizeHeight: "+sftFile.getExtraSizeHeight());
			System.out.println("rangeSwitch    : "+sftFile.getRangeSwitch());
			System.out.println("rangeFrom      : ["+sftFile.getRangeFrom()+"]");
			System.out.println("rangeTo        : ["+sftFile.getRangeTo()+"]");
			System.out.println("Ascent         : ["+sftFile.getAscent()+"]");
			System.out.println("Desecnt        : ["+sftFile.getDesecnt()+"]");
			

		// フラグがONのコードを全て出力
		if(args.length>1 && args[1].equals("1")) {
			// Holds one width table per decoration for each direction; the loop below replaces
			// each inner array with the one that getCharWidthTable returns.
			byte [][] bCharWidthTableW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
			byte [][] bCharWidthTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
			for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++){
				bCharWidthTableW[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
				bCharWidthTableH[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_VERTICAL, deco);
			}
			System.out.println("EncodeCodeFlagTable:");
			int code;
			// Covers every 16-bit value; matching codes print in hex without padding, so code 10
			// prints as "a".
			for(code=0; code<=65535; code++){
				if(sftFile.checkEncodeCodeFlagTable(code)){
					System.out.println(Integer. toHexString(code));
				}
			}
			System.out.println("FlagTable:");
			System.out.println("---横--------------");
			System.out.println("Normal: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_NORMAL, code)){
					// Width entries are read at offset code * 4, and only that byte is printed, as
					// a signed value. Index 0 is the table fetched for deco 0 in the loop above.
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableW[0][code*4]);
				}
			}
			System.out.println("Bold: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_BOLD, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableW[1][code*4]);
				}
			}
			System.out.println("Italic: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_ITALIC, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableW[2][code*4]);
				}
			}
			System.out.println("BoldItalic: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_BOLDITALIC, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableW[3][code*4]);
				}
			}
			// The vertical lists repeat the horizontal ones, using TYPE_VERTICAL and the
			// bCharWidthTableH tables.
			System.out.println("---縦--------------");
			System.out.println("Normal: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_NORMAL, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableH[0][code*4]);
				}
			}
			System.out.println("Bold: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_BOLD, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableH[1][code*4]);
				}
			}
			System.out.println("Italic: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_ITALIC, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableH[2][code*4]);
				}
			}
			System.out.println("BoldItalic: ");
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_BOLDITALIC, code)){
					System.out.println(Integer. toHexString(code)+": charWidth:"+bCharWidthTableH[3][code*4]);
				}
			}

		} else {
			int code, count;
			System.out.println("EncodeCodeFlagTable:");
			count=0;
			for(code=0; code<=65535; code++){
				if(sftFile.checkEncodeCodeFlagTable(code)) count++;
			}
			System.out.println(""+count+"個");
			
			// Slots 0–3 count the horizontal Normal, Bold, Italic and BoldItalic flags, and slots
			// 4–7 count the vertical ones, all in a single pass over the codes.
			int [] counts = new int[8];
			for(code=0; code<=65535; code++){
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_NORMAL, code)) counts[0]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_BOLD, code)) counts[1]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_ITALIC, code)) counts[2]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, NewSoftFontFile.DECORATE_BOLDITALIC, code)) counts[3]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_NORMAL, code)) counts[4]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_BOLD, code)) counts[5]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_ITALIC, code)) counts[6]++;
				if(sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, NewSoftFontFile.DECORATE_BOLDITALIC, code)) counts[7]++;
			}
			System.out.println("FlagTable:");
			System.out.println("---横--------------");
			System.out.println("Normal: "+counts[0]+"個");
			System.out.println("Bold: "+counts[1]+"個");
			System.out.println("Italic: "+counts[2]+"個");
			System.out.println("BoldItalic: "+counts[3]+"個");
			System.out.println("---縦--------------");
			System.out.println("Normal: "+counts[4]+"個");
			System.out.println("Bold: "+counts[5]+"個");
			System.out.println("Italic: "+counts[6]+"個");
			System.out.println("BoldItalic: "+counts[7]+"個");
		}

		System.out.println("-------------------");


		} catch(Exception e) {
			// Errors from opening or reading the file are printed here, and the program then ends
			// normally.
			e.printStackTrace();
		}

	}
}
