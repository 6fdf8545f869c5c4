/*
 * Runs the font utility's command-line operations on SFT soft font files: create a new file,
 * update an existing one, print a file's header, or list installed font families. Each operation
 * reads key=value parameters through searchParamString and joins file names onto startDir. It
 * checks each value in turn, and at the first failure it prints one message and returns. Create
 * and update then share save, which walks a hexadecimal code range. For each code it draws the
 * glyph in every decoration with makeMonochromeImage, or takes it from a CLangMethod when the
 * settings enable one, writes the bitmaps into the file and rewrites the header's flag, offset and
 * width tables.
 */
package jp.co.cybelio.fontutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Holds only startDir between calls, so each public method runs on its own and can be called in
 * any order.
 */
public class Batch {

	/**
	 * Separator between key and value in each parameter; searchParamString tokenizes on it.
	 */
	private final String DLM								= "=";
	private final String EMPTY								= "";

	/**
	 * Parameter keys; searchParamString matches them ignoring case, so "SFT=a.sft" and "sft=a.sft"
	 * are the same.
	 */
	private final String KEY_SFT							= "sft";
	private final String KEY_INI							= "ini";
	private final String KEY_ST								= "st";
	private final String KEY_ED								= "ed";
	private final String KEY_FONT							= "font";
	private final String KEY_MODE							= "mode";
	private final String KEY_SETTING						= "setting";

	/**
	 * Printed with print rather than println, so the progress dots from save continue on the same
	 * output line.
	 */
	private final String MESS_C_MODE						= "...C LANG METHOD MODE...";
	/**
	 * Messages printed to standard output; each failed check prints exactly one of these and then
	 * returns without throwing.
	 */
	private final String MESS00								= "Error: SETTINGFILE was not found.";
	private final String MESS01								= "Error: SftFile is not specified.";
	private final String MESS02								= "Error: IniFile is not specified.";
	private final String MESS03								= "Error: The mistake is found in the specification of the start code.";
	private final String MESS04								= "Error: The mistake is found in the specification of the end code.";
	private final String MESS05								= "Error: Font is not specified.";
	private final String MESS06								= "Error: The specified SftFile already exists.";
	private final String MESS07								= "Error: The specified SftFile was not found.";
	private final String MESS08								= "Error: The specified encode was not found.";
	private final String MESS09								= "Error: The specified unit was not found.";
	private final String MESS10								= "Error: The specified dpi was not found.";
	private final String MESS11								= "Error: The mistake is found in the specification of the xSize.";
	private final String MESS12								= "Error: The mistake is found in the specification of the ySize.";
	private final String MESS13								= "Error: Unit is not specified.";
	private final String MESS14								= "Error: xSize is not specified.";
	private final String MESS15								= "Error: ySize is not specified.";
										
	private final String MESS16								= "Error: Startcode is not specified.";
	private final String MESS17								= "Error: Endcode is not specified.";
	private final String MESS18								= "Error: Dpi is not specified.";
	private final String MESS19								= "Error: The specified font was not found.";
	private final String MESS20								= "Error: The xSize is outside the range.";
	private final String MESS21								= "Error: The ySize is outside the range.";
	/**
	 * Printed when the settings turn on the C language method but CLangMethod.dll is not present
	 * in startDir.
	 */
	private final String MESS22								= "A dll file is not found.";
	
	/**
	 * Prefix joined directly onto every file name from the parameters, onto the default settings
	 * file and onto CLangMethod.dll; no separator is inserted, so a directory prefix must already
	 * end with one.
	 */
	private String startDir = null;

	public Batch(String startDir) {
		this.startDir = startDir;
	}

	/**
	 * 新規作成処理
	 *
	 * @param params					パラメータ（key=value形式: sft, setting, ini, st, ed, font）
	 * @param dummyFrame				ダミー的なフレーム...
	 */
	public void createFunc(String[] params, Frame dummyFrame) {
		String sftFileName = null;
		String settingFile = null;
		String iniXml = null;
		
		// The sft key is required; an empty value ("sft=") is rejected just like a missing key.
		sftFileName = searchParamString(params, KEY_SFT);
		if (sftFileName == null || sftFileName.length() == 0)	{
			System.out.println(MESS01);
			return;
		}

		// 新規作成は同名のファイルがある場合エラー
		File f = null;
		// Create refuses to touch an existing file, so the target is checked before anything else
		// is read or written.
		f = new File(new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString());
		if (f.exists()) {
			System.out.println(MESS06);
			return;
		}

		// Without a setting key the default is "Setting." plus Application.getLocaleChar() plus
		// ".xml" in startDir; a given name is also prefixed with startDir. Either way the message
		// shows the full path that was tried.
		settingFile = searchParamString(params, KEY_SETTING);
		if (settingFile == null || settingFile.length() == 0) {
			settingFile = new StringBuffer(String.valueOf(this.startDir)).
					append("Setting.").
					append(Application.getLocaleChar()).append(".xml").toString();

			f = new File(settingFile);
			if (!f.exists())	{
				System.out.println(new StringBuffer(MESS00).append("\n[").append(settingFile).
							append("]").toString());
				return;
			}
		}
		else {
			settingFile = new StringBuffer(String.valueOf(this.startDir)).append(settingFile).toString();
			
			f = new File(settingFile);
			if (!f.exists())	{
				System.out.println(new StringBuffer(MESS00).append("\n[").append(settingFile).
							append("]").toString());
				return;
			}
		}
		
		// xmlリーダー	
		XmlReader xmlReader = new XmlReader();
		// The settings are read before the ini file because they supply the encode list, the dpi
		// list and the size limits that the ini values are checked against.
		xmlReader.readResource(settingFile);	// Setting.xmlの読み込み

		iniXml = searchParamString(params, KEY_INI);
		if (iniXml == null || iniXml.length() == 0)	{
			System.out.println(MESS02);
			return;
		}

		BatchIniReader br = new BatchIniReader();
		// A negative result from readResource is reported with the same message as a missing ini
		// key.
		if (br.readResource(new StringBuffer(String.valueOf(this.startDir)).append(iniXml).toString()) < 0) {
			System.out.println(MESS02);
			return;
		}

		// The encode from the ini file must match, ignoring case, one of the encodes listed in the
		// settings file; a missing encode matches none.
		String encode = br.getValue("encode");	// エンコード
		
		String[] listEncode = xmlReader.getEncode();		// 設定ファイルに対応するエンコードかをチェック
		boolean flag = false;
		for (int i = 0; i < listEncode.length; i++) {
			if (listEncode[i].equalsIgnoreCase(encode)) {
				flag = true;
				break;
			}
		}

		if (flag == false) {
			System.out.println(MESS08);
			return;
		}

		// Both sizes are set on every path that reaches the code checks: 24 in dot printer mode,
		// otherwise converted from points or parsed as dots.
		int xSize, ySize;
		boolean dotprinter = false;	// ドットプリンタモード
		// Dot printer mode ignores unit, xSize, ySize and dpi from the ini file and always uses a
		// 24 x 24 dot cell. A missing dotprinter key means no dot printer.
		if ("true".equalsIgnoreCase(br.getValue("dotprinter"))) {
			dotprinter = true;
			xSize = 24;
			ySize = 24;
		}
		else {
			
			String unit = br.getValue("unit");	// 単位
	
			if (unit == null)	{
				System.out.println(MESS13);
				return;
			}
			
			String sxSize = br.getValue("xSize");	// xSize
			if (sxSize == null)	{
				System.out.println(MESS14);
				return;
			}
			
			String sySize = br.getValue("ySize");	// ySize
			if (sySize == null)	{
				System.out.println(MESS15);
				return;
			}
			
			// The unit is compared ignoring case and must be point or dot; any other value ends
			// with MESS09.
			if (unit.compareToIgnoreCase("point") == 0) {
	
				String dpi = br.getValue("dpi");	// dpi
				if (dpi == null)	{
					System.out.println(MESS18);
					return;
				}
	
				// 対応するdpiかをチェック
				StringTokenizer st = new StringTokenizer(xmlReader.getResolution(), ",");
				flag = false;
				while (st.hasMoreTokens()) {
					if (dpi.compareToIgnoreCase(st.nextToken()) == 0)	{
						flag = true;
						break;
					}
				}
				if (flag == false) {
					System.out.println(MESS10);
					return;
				}
				
				// These limits come from the settings file; they are parsed outside the try
				// blocks, so a bad value there is not turned into one of the messages.
				float fMin = Float.parseFloat(xmlReader.getElementValue(
						"SpinnerStatus", "Point", "Minimum"));
				float fMax = Float.parseFloat(xmlReader.getElementValue(
						"SpinnerStatus", "Point", "Maximum"));
				
				// xSize
				float fx;
				try{
					fx = Float.parseFloat(sxSize);
					// The range is checked in points before conversion. For example, with limits 6
					// and 72, "10.5" passes and "80" prints MESS20.
					if (fx < fMin || fx > fMax) {
						System.out.println(MESS20);
						return;
					}
					// Only this converted dot count is kept; fx is used just for the range check.
					xSize = Application.convertPointToDot(sxSize, dpi);
				} catch (Exception err){
					System.out.println(MESS11);
					return;
				}
				
				// ySize
				float fy;
				try{
					fy = Float.parseFloat(sySize);
					if (fy < fMin || fy > fMax) {
						System.out.println(MESS21);
						return;
					}
					ySize = Application.convertPointToDot(sySize, dpi);
				} catch (Exception err){
					System.out.println(MESS12);
					return;
				}
				
			} 
			else if (unit.compareToIgnoreCase("dot") == 0) {
				
				// In dot mode the sizes are whole dots and are limited by the Dot spinner values
				// instead of the Point ones.
				int min = Integer.parseInt(xmlReader.getElementValue(
						"SpinnerStatus", "Dot", "Minimum"));
				int max = Integer.parseInt(xmlReader.getElementValue(
						"SpinnerStatus", "Dot", "Maximum"));
				
				// xSize
				try{
					// Integer.parseInt rejects fractions, so "24.5" prints MESS11 rather than
					// being rounded.
					xSize = Integer.parseInt(sxSize);
					if (xSize < min || xSize > max) {
						System.out.println(MESS20);
						return;
					}
				} catch (Exception err) {
					System.out.println(MESS11);
					return;
				}
				
				// ySize
				try {
					ySize = Integer.parseInt(sySize);
					if (ySize < min || ySize > max) {
						System.out.println(MESS21);
						return;
					}
				} catch (Exception err) {
					System.out.println(MESS12);
					return;
				}
			}
			else {
				System.out.println(MESS09);
				return;
			}
		}	// dotprinterかどうか判定の結果


		int startCode;
		int endCode;
			
		// Codes are hexadecimal without a prefix. "8140" parses to 33088, while "0x8140" throws
		// and prints MESS03.
		String stCode = searchParamString(params, KEY_ST);	// start code
			
		if (stCode == null) {
			System.out.println(MESS16);
			return;
		}
		
		try {
			startCode = Integer.parseInt(stCode, 16);			// HEXに変換..
		} catch (Exception err)	{
			System.out.println(MESS03);
			return;
		}

		String edCode = searchParamString(params, KEY_ED);	// end code
			
		if (edCode == null)	{
			System.out.println(MESS17);
			return;
		}

		try {
			endCode = Integer.parseInt(edCode, 16);			// HEXに変換..
		} catch (Exception err)	{
			System.out.println(MESS04);
			return;
		}

		// The font check runs after the size checks, so a bad size is reported even when the font
		// is also wrong.
		String fontName = searchParamString(params, KEY_FONT);
		if (fontName == null || fontName.length() == 0)	{
			System.out.println(MESS05);
			return;
		}

		// コマンドファイルで指定されたフォントが存在するかをチェック
		String[] listFont = GraphicsEnvironment.getLocalGraphicsEnvironment().
		getAvailableFontFamilyNames();

		flag = false;
		for(int i = 0; i < listFont.length; i++)	{
			if(fontName.compareToIgnoreCase(listFont[i]) == 0) {
				flag = true;
				break;
			}
		}

		if (flag == false)	{
			System.out.println(MESS19);
			return;
		}
		
		// 文字コード表の読み込み
		ArrayList rangeList	= xmlReader.getAllCodeRange(encode);
		ArrayList deadList	= xmlReader.getDeadCodeRange(encode);
		CodeTable codeTable = new CodeTable(encode, rangeList, deadList);
		
		// Equal start and end codes are allowed and process a single code.
		if (startCode > endCode) {
			System.out.println(MESS03);
			return;
		}
		
		// start stringをチェック
		if (codeTable.isExist(stCode.toLowerCase()) == false) {
			System.out.println(MESS03);
			return;
		}
		
		// end stringをチェック
		if (codeTable.isExist(edCode.toLowerCase()) == false) {
			System.out.println(MESS04);
			return;
		}
		
		// 得られたパラメータによってSFTファイル作成
		NewSoftFontFile sftFile = Application.createSftFile(
				new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString(), encode, xSize, ySize, dotprinter);
		
		// C言語メソッドの設定
		// usecmethod: 使用フラグ
		// path: Javaのエンコード
		// methodname: 文字セット
		// cE: Cのエンコード
		CLangMethod cMethod = null;
		// The C method is used only when the settings value is exactly "1"; any other value leaves
		// cMethod null and save draws every glyph itself.
		if (xmlReader.getElementValue(
				"UseCLangMethod", "none", "Value").equals("1")) {
			
			File fp = new File(new StringBuffer(String.valueOf(this.startDir)).append("CLangMethod.dll").toString());
			if (!fp.exists()) {
				System.out.println(MESS22);
				// The file already exists at this point, so it is closed before returning.
				close(sftFile);
				return;
			}
			// Stored in a static field of Application, so the path applies to any later
			// CLangMethod use in this process.
			Application.cLangMethodPath = fp.getAbsolutePath();
			String usecmethod = xmlReader.getElementValue("UseCLangMethod", "none", "Value");
			String path = xmlReader.getElementValue("UseCLangMethod", "none", "JavaEncode");
			String methodname = xmlReader.getElementValue("UseCLangMethod", "none", "CharSet");
			String cE = xmlReader.getElementValue("UseCLangMethod", "none", "CEncode");
			cMethod = new CLangMethod(usecmethod, path, methodname, cE);
			System.out.print(MESS_C_MODE);
		}
		
		// save reports its own errors, so close is reached after it whether the save succeeded or
		// not.
		save(dummyFrame, sftFile, fontName, stCode, edCode, codeTable, xmlReader, cMethod);
		close(sftFile);
	}

	/**
	 * 更新処理
	 *
	 * @param params								パラメータ（key=value形式: sft, setting, st, ed, font）
	 * @param dummyFrame							ダミー的なフレーム...
	 */
	public void updateFunc(String[] params, Frame dummyFrame) {
		String sftFileName = null;
		String settingFile = null;
		
		// Update keeps the encode and cell size stored in the existing file. Only the code range,
		// font and settings come from the parameters; no ini file is read.
		sftFileName = searchParamString(params, KEY_SFT);
	
		if (sftFileName == null || sftFileName.length() == 0)	{
			System.out.println(MESS01);
			return;
		}
	
		// 既存ファイルがない場合はエラー
		File f = new File(new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString());
		if (!f.exists()) {
			System.out.println(MESS07);
			return;
		}
		
		// 開始のコードを取得
		int startCode;
		int endCode;
		
		String stCode = searchParamString(params, KEY_ST);	// start code
		
		if (stCode == null) {
			System.out.println(MESS16);
			return;
		}
		
		// The codes are parsed before the file is opened, so a bad code fails without opening
		// anything.
		try {
			startCode = Integer.parseInt(stCode, 16);			// HEXに変換..
		} catch (Exception err) {
			System.out.println(MESS03);
			return;
		}
		
		String edCode = searchParamString(params, KEY_ED);	// end code
		
		if (edCode == null) {
			System.out.println(MESS17);
			return;
		}
		
		try {
			endCode = Integer.parseInt(edCode, 16);			// HEXに変換..
		} catch (Exception err) {
			System.out.println(MESS04);
			return;
		}
		
		// フォントの取得
		String fontName = searchParamString(params, KEY_FONT);
		if (fontName == null || fontName.length() == 0) {
			System.out.println(MESS05);
			return;
		}
		
		// コマンドファイルで指定されたフォントが存在するかをチェック
		String[] listFont = GraphicsEnvironment.getLocalGraphicsEnvironment().
																		getAvailableFontFamilyNames();
	
		// The same case-insensitive family check as in createFunc.
		boolean flag = false;
		for (int i = 0; i < listFont.length; i++) {
			if(fontName.compareToIgnoreCase(listFont[i]) == 0)	{
				flag = true;
				break;
			}
		}
		
		if (flag == false) {
			System.out.println(MESS19);
			return;
		}
		
		// 設定ファイルの取得
		settingFile = searchParamString(params, KEY_SETTING);
		if (settingFile == null || settingFile.length() == 0) {
			settingFile = new StringBuffer(String.valueOf(this.startDir)).
							append("Setting.").
							append(Application.getLocaleChar()).append(".xml").toString();
			f = new File(settingFile);
			if (!f.exists()) {
				System.out.println(new StringBuffer(MESS00).append("\n[").append(settingFile).append("]").toString());
				return;
			}
		}
		else {
			settingFile = new StringBuffer(String.valueOf(this.startDir)).append(settingFile).toString();
			f = new File(settingFile);
			if (!f.exists())	{
				System.out.println(new StringBuffer(MESS00).append("\n[").append(settingFile).append("]").toString());
				return;
			}
		}
	
		NewSoftFontFile sftFile = null;
		try {
			// ソフトフォントファイルの読み込み
			sftFile = new NewSoftFontFile(
					new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString(), "rw");
	
			// 設定ファイルxmlの読み込み
			XmlReader xmlReader = new XmlReader();
	
			xmlReader.readResource(settingFile);	// Setting.xmlを読む
	
			// 対応するエンコードを取得
			String encode = sftFile.getEncode();
	
			// 文字コード表情報の読み込み
			ArrayList rangeList	= xmlReader.getAllCodeRange(encode);
			ArrayList deadList	= xmlReader.getDeadCodeRange(encode);
			CodeTable codeTable = new CodeTable(encode, rangeList, deadList);
		
			// These checks sit inside the try, so returning here still passes the file to close in
			// the finally block.
			if (startCode > endCode) {
				System.out.println(MESS03);
				return;
			}
		
			// start stringをチェック
			if (codeTable.isExist(stCode.toLowerCase()) == false) {
				System.out.println(MESS03);
				return;
			}
		
			// end stringをチェック
			if (codeTable.isExist(edCode.toLowerCase()) == false) {
				System.out.println(MESS04);
				return;
			}

			// C言語メソッドの設定
			// usecmethod: 使用フラグ
			// path: Javaのエンコード
			// methodname: 文字セット
			// cE: Cのエンコード
			CLangMethod cMethod = null;
			if (xmlReader.getElementValue("UseCLangMethod", "none", "Value").equals("1")) {
				File fp = new File(new StringBuffer(String.valueOf(this.startDir)).append("CLangMethod.dll").toString());
				if (!fp.exists()) {
					System.out.println(MESS22);
					// Unlike createFunc, there is no explicit close here; the finally block closes
					// the file.
					return;
				}
				Application.cLangMethodPath = fp.getAbsolutePath();
				String usecmethod = xmlReader.getElementValue("UseCLangMethod", "none", "Value");
				String path = xmlReader.getElementValue("UseCLangMethod", "none", "JavaEncode");
				String methodname = xmlReader.getElementValue("UseCLangMethod", "none", "CharSet");
				String cE = xmlReader.getElementValue("UseCLangMethod", "none", "CEncode");
				cMethod = new CLangMethod(usecmethod, path, methodname, cE);
				System.out.print(MESS_C_MODE);
			}
			
			// フォント焼き付け
			save(dummyFrame, sftFile, fontName, stCode, edCode, codeTable, xmlReader, cMethod);
		} catch (Exception e) {
			// Any failure while opening or saving is printed as text and not rethrown.
			System.out.println(Application.getExceptionString(e));
	   } finally {
			close(sftFile);
	   }
	}

	/**
	 * ソフトフォント情報表示
	 * <ul>
	 * <li>	ファイルバージョン</li>
	 * <li>	タイトル</li>
	 * <li>	ロケール</li>
	 * <li>	文字コード（エンコード）</li>
	 * <li>	フォント情報</li>
	 * <li>	サイズ・範囲情報</li>
	 * </ul>
	 * @param params		パラメータ
	 */
	public void statusFunc(String[] params) {

		// ファイル名を取得
		String sftFileName = searchParamString(params, KEY_SFT);
		// Prints the header fields of an existing SFT file, opened read-only.
		if (sftFileName == null || sftFileName.length() == 0)	 {
			System.out.println(MESS01);
			return;
		}

		// 既存ファイルがない場合はエラー
		File f = new File(new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString());
		if (!f.exists()) {
			System.out.println(MESS07);
			return;
		}

		// Opened read-only, since this only prints header values.
		NewSoftFontFile sftFile = null;
		try {
			// ソフトフォントファイルの読み込み
			sftFile = new NewSoftFontFile(
					new StringBuffer(String.valueOf(this.startDir)).append(sftFileName).toString(), "r");

			// ファイル情報を表示
			System.out.println(
					new StringBuffer("FileVersion    : ").append(sftFile.getFileVersion()).toString());

			System.out.println(
					new StringBuffer("Title          : [").append(sftFile.getTitle()).append("]").toString());

			System.out.println(
					new StringBuffer("Locale         : [").append(sftFile.getLocale()).append("]").toString());

			System.out.println(
					new StringBuffer("Encode         : [").append(sftFile.getEncode()).append("]").toString());

			// フォント名を表示
			System.out.println(
					new StringBuffer("Font           : [").append(sftFile.getFontName()).append("]").toString());

			// サイズ・範囲情報を表示
			System.out.println(new StringBuffer("BaseSizeWidth  : ").
					append(sftFile.getBaseSizeWidth()).toString());

			System.out.println(new StringBuffer("BaseSizeHeight : ").
					append(sftFile.getBaseSizeHeight()).toString());

			System.out.println(new StringBuffer("ExtraSizeWidth : ").
					append(sftFile.getExtraSizeWidth()).toString());

			System.out.println(new StringBuffer("ExtraSizeHeight: ").
					append(sftFile.getExtraSizeHeight()).toString());

			System.out.println(new StringBuffer("rangeSwitch    : ").
					append(sftFile.getRangeSwitch()).toString());

			System.out.println(
					new StringBuffer("rangeFrom      : [").append(sftFile.getRangeFrom()).append("]").toString());

			System.out.println(
					new StringBuffer("rangeTo        : [").append(sftFile.getRangeTo()).append("]").toString());

			System.out.println(
					new StringBuffer("Ascent         : [").append(sftFile.getAscent()).append("]").toString());

			System.out.println(
					new StringBuffer("Desecnt        : [").append(sftFile.getDesecnt()).append("]").toString());

		} catch (Exception e) {
			// Unlike create and update, failures here print a stack trace.
			e.printStackTrace();
		} finally {
			close(sftFile);
		}
	}

	/**
	 * フォント一覧表示
	 * <ul>
	 * <li>	ソフトフォントファイルに焼付できるフォント一覧を表示</li>
	 * </ul>
	 */
	public void fontlistFunc() {
		// These are the same names that create and update accept for the font key, matched
		// ignoring case.
		String[] listFont = GraphicsEnvironment.getLocalGraphicsEnvironment().
																	getAvailableFontFamilyNames();

		for(int i = 0; i < listFont.length; i++) {
			System.out.println(listFont[i].toString());
		}
	}

	/**
	 * 共通処理:フォント焼付
	 * @param	dummyFrame		ダミー的なフレーム...
	 * @param 	sftFile			sftFile
	 * @param 	fontName		フォント名
	 * @param	stCode			開始文字コード
	 * @param	edCode			終了文字コード
	 * @param	codeTable		codeTable
	 * @param	xmlReader		xmlReader
	 * @param	cMethod			cMethod
	 */
	private void save(Frame dummyFrame, NewSoftFontFile sftFile, String fontName,
									String stCode, String edCode, CodeTable codeTable,
									XmlReader xmlReader, CLangMethod cMethod) {
		// Holds the converted character for the current code. bImageAddress holds the
		// little-endian address of the last horizontal image appended, which the non-vertical path
		// reuses.
		char 	gaiji 			= (char)0x0000;
		byte[] 	bImage 			= null;
		byte[]	bImageAddress 	= new byte[4];
		// Entry n selects bit n, least significant first. For code 65, the flag lives in byte 65/8
		// = 8 under mask bMaskBits[1] = 0x02.
		byte[]	bMaskBits		= { (byte)0x01, (byte)0x02, (byte)0x04, (byte)0x08,	// ビット位置ごとのマスク
			(byte)0x10, (byte)0x20, (byte)0x40, (byte)0x80 };

		try {
			// フォント名と範囲を設定
			sftFile.setFontName(fontName);
			sftFile.setRangeFrom(stCode);
			sftFile.setRangeTo(edCode);

			// 8192 bytes hold 65536 one-bit flags, one per code value.
			byte[] encodeCodeFlag = sftFile.getEncodeCodeFlagTable();			// EncodeCodeFlagTable

			// ファイルから各種操作用データを取得
			byte[][] bClassifyCodeFlag1W = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];			// 文字フラグ...正規
			byte[][] bClassifyCodeFlag1H = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];			// 文字フラグ...縦書き
			
			int deco;
			for (deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				// Each decoration has its own flag table for horizontal and for vertical glyphs.
				// They are changed in memory here and written back only after the loop.
				bClassifyCodeFlag1W[deco] = sftFile.getCharacterFlagTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
				bClassifyCodeFlag1H[deco] = sftFile.getCharacterFlagTable(NewSoftFontFile.TYPE_VERTICAL, deco);
			}

			byte[][] bOffsetTable = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];				// オフセットテーブル...正規
			byte[][] bOffsetTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];				// オフセットテーブル...縦書き
			for (deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				bOffsetTable[deco] = sftFile.getOffsetTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
				bOffsetTableH[deco] = sftFile.getOffsetTable(NewSoftFontFile.TYPE_VERTICAL, deco);
			}

			byte[][] bCharWidthTableW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];			// 幅テーブル...正規
			byte[][] bCharWidthTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];			// 幅テーブル...縦書き
			for (deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				bCharWidthTableW[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
				bCharWidthTableH[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_VERTICAL, deco);
			}

			byte[] bLoadAddress = new byte[4];							// 書き込み位置アドレス格納用
			// New images are appended from the current end of the file, and offset advances by
			// each image's length.
			long offset = sftFile.length();								// 書き込み位置
		
			int w, h, italicW, italicH;									// 文字サイズ
			w		= sftFile.getBaseSizeWidth();						// 通常サイズ幅
			h		= sftFile.getBaseSizeHeight();						// 通常サイズ高さ
			italicW	= sftFile.getExtraSizeWidth();						// 拡張サイズ幅
			italicH	= sftFile.getExtraSizeHeight();						// 拡張サイズ高さ
			// Passed on to makeMonochromeImage, which scales the font and moves the baseline when
			// this flag is on.
			int dotPrintCheck	= sftFile.getDotPrintCheck();			// ドットプリンタモードかどうか
			String sEncode 		= sftFile.getEncode();					// エンコード

			boolean checkVerticalEdit	= false;						// 縦書き判定用フラグ
			int useCCode				= 0;
			String sTmp					= "";
			int uniIndex				= 0;
			int iFrom					= 0;
			int iTo						= 0;
			boolean isImage				= false;
			boolean mode_c;
			// Without a CLangMethod, or when it is not selected, every glyph is drawn with Java
			// fonts.
			if (cMethod == null) {
				mode_c = false;
			}
			else {
				mode_c = cMethod.isSelected();
			}
		
			// 装飾ごとのフォント情報を生成
			FontInfo[] fi;
			// One FontInfo per decoration at the header's base height; it supplies character
			// widths and, from decoration 0, the ascent and descent.
			fi = new FontInfo[NewSoftFontFile.DECORATE_COUNT];
			for (int idx = 0; idx < NewSoftFontFile.DECORATE_COUNT; idx++) {
				fi[idx] = new FontInfo(dummyFrame, fontName, idx, h);
			}
		
			// 縦書き対象のコード一覧を読み込み
			VerticalCode verticalCode = new VerticalCode(xmlReader);

			// 指定されたコードレンジをfor文で回しながら... 
			iFrom = Integer.parseInt(stCode, 16);
			// Both codes were already checked as hexadecimal by the callers.
			iTo = Integer.parseInt(edCode, 16);

			// Progress is shown as about 100 dots. For range 8140 to 9FFC, difference is 7869 and
			// stepRatio is 78. A 50-code range falls back to 50/10 = 5, and a 5-code range to 1. A
			// dot prints whenever the code itself, not its position in the range, is a multiple of
			// stepRatio.
			int difference = iTo - iFrom + 1;

			// 進捗表示の間隔
			int stepRatio = difference/100;
			if (stepRatio == 0) stepRatio = (difference/10);
			if (stepRatio == 0) stepRatio = 1;

			// Codes missing from the table, including dead ranges, are skipped and leave no flags,
			// widths or images.
			for (int i = iFrom; i <= iTo; i++) {
				if (codeTable.isExist(Integer.toHexString(i)) == false) continue;
			
				// gaiji is the Unicode character for code i in the file's encode. The vertical
				// check, the widths and the Java drawing all use it.
				gaiji = codeTable.convUnicodeChar(Integer.toHexString(i), sEncode);

				if (mode_c) {
					useCCode = cMethod.convertCode(gaiji);
				}
				
				// 縦書き加工の対象かを調べる
				checkVerticalEdit = false;
				if (verticalCode.checkString(Character.toString(gaiji)) > -1) {
					checkVerticalEdit = true;
				}
			
				// UnicodeIndexを求める
				sTmp = codeTable.getUnicodeString(Integer.toHexString(i));
				// uniIndex positions the character in the width, offset and character-flag tables,
				// while i positions it in the encode flag table. For uniIndex 0x3042 = 12354,
				// table bytes 49416 to 49419 are used.
				uniIndex = Integer.parseInt(sTmp, 16);
	
				isImage = false;

				// エンコードフラグをチェック...イメージを上書きしなければならないか
				if ((encodeCodeFlag[i / 8] & bMaskBits[i % 8]) == bMaskBits[i % 8]) {
					// A set encode flag means an earlier run already stored images for this code,
					// so they are overwritten in place at their recorded addresses and offset is
					// left unchanged.
					isImage = true;
				}
			
				// 装飾別に回す
				for (deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
					// 文字Widthのテーブルを書き込み
					// 書き込むアドレスは uniIndex * 4からの４byte
					System.arraycopy(sftFile.convertIntToBytesLITTLE(fi[deco].getCharWidth(gaiji)), 
											0, bCharWidthTableW[deco], (4 * uniIndex), 4);
					// The same width goes into the horizontal and vertical tables, stored as 4
					// little-endian bytes.
					System.arraycopy(sftFile.convertIntToBytesLITTLE(fi[deco].getCharWidth(gaiji)), 
											0, bCharWidthTableH[deco], (4 * uniIndex), 4);
			
					// 正規のイメージを作成
					bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_HORIZONTAL, deco,
															w, h, italicW, italicH,
															dotPrintCheck, dummyFrame, verticalCode);

					// C言語メソッドがtrueの場合, CLangを実行.
					if (mode_c) {
						// In C mode the native image replaces the one drawn just above. If the
						// call throws, bImage keeps that Java-drawn image.
						try {
							bImage = cMethod.rapGetFontImage(useCCode, fontName, h, italicH,
																			NewSoftFontFile.TYPE_HORIZONTAL, deco);
						} catch (Exception err) {
							System.out.println(Application.getExceptionString(err));
						}
					}
					else {
						bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_HORIZONTAL, deco,
																w, h, italicW, italicH,
																dotPrintCheck, dummyFrame, verticalCode);
					}
				
					// Overwriting reuses the address from the offset table. This keeps the file
					// consistent only if the new image has the same byte length as the old one,
					// which holds while the cell size is unchanged.
					if (isImage) {
						// イメージを上書きする場合......
						// 書き込むアドレスは uniIndex * 4からの４byte OFFSETIndexContainer
						System.arraycopy(bOffsetTable[deco], (uniIndex * 4) , bLoadAddress, 0, 4);
						// The stored 4 bytes are decoded little-endian into the file position of
						// the existing image.
						sftFile.seek(sftFile.convertBytesToIntLITTLE(bLoadAddress));
						sftFile.write(bImage);
					}
					else {
						// イメージファイルに追加する.....
						sftFile.seek(offset);
						// When appending, the image's start position is recorded in the offset
						// table, and the horizontal and encode flags are set.
						sftFile.write(bImage);
				
						// The offset is narrowed to int for its 4-byte field, so image addresses
						// must fit in a signed 32-bit value.
						bImageAddress = sftFile.convertIntToBytesLITTLE((int)offset);
						// アドレスをOffsetIndexContinerに登録
						// 書き込むアドレスは uniIndex * 4からの４byte
						System.arraycopy(bImageAddress, 0, bOffsetTable[deco], (uniIndex * 4) , 4);
				
						// 文字フラグ判定(正規/縦書き)
						bClassifyCodeFlag1W[deco][uniIndex / 8] |= bMaskBits[uniIndex % 8];
				
						// エンコードに対する文字コードフラグをセット...
						encodeCodeFlag[i / 8] |= bMaskBits[i % 8];
				
						// 次回書き込み位置を進める
						offset += bImage.length;
					}

					// 縦書き用処理
					if (checkVerticalEdit) {
						// Vertical glyphs get their own image and address. For a code without one
						// that is being appended, the horizontal address just stored in
						// bImageAddress is copied into the vertical offset table. A code that is
						// being overwritten and is not vertical leaves its vertical entries
						// untouched.
						if (mode_c) {
							try {
								bImage = cMethod.rapGetFontImage(useCCode, fontName, h, italicH,
																			NewSoftFontFile.TYPE_VERTICAL, deco);
							} catch (Exception err) {
								// On failure, the vertical image is drawn by makeMonochromeImage
								// instead.
								System.out.println(Application.getExceptionString(err));
								// On native failure the vertical image is drawn in Java, unlike
								// the horizontal case, which keeps the earlier drawing.
								bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_VERTICAL, deco,
																w, h, italicW, italicH,
																dotPrintCheck, dummyFrame, verticalCode);
							}
						}
						else {
							bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_VERTICAL, deco,
																w, h, italicW, italicH,
																dotPrintCheck, dummyFrame, verticalCode);
						}

						// As with horizontal images, existing vertical images are overwritten at
						// the address held in bOffsetTableH.
						if (isImage) {
							// イメージを上書きする場合......
							// 書き込むアドレスは uniIndex * 4からの４byte OFFSETIndexContinerH
							System.arraycopy(bOffsetTableH[deco], (uniIndex * 4) , bLoadAddress, 0, 4);
							sftFile.seek(sftFile.convertBytesToIntLITTLE(bLoadAddress));
							sftFile.write(bImage);
						}
						else {
							// イメージファイルに追加する.....
							sftFile.seek(offset);
							// When appending, the vertical image follows the horizontal one at the
							// advanced offset, and its address goes into bOffsetTableH.
							sftFile.write(bImage);
					
							bImageAddress = sftFile.convertIntToBytesLITTLE((int)offset);
							// アドレスをOffsetIndexContinerに登録
							// 書き込むアドレスは uniIndex * 4からの４byte
							System.arraycopy(bImageAddress, 0, bOffsetTableH[deco], (uniIndex * 4) , 4);

							// 文字フラグ判定(正規/縦書き)
							bClassifyCodeFlag1H[deco][uniIndex / 8] |= bMaskBits[uniIndex % 8];
						
							// エンコードに対する文字コードフラグをセット...
							encodeCodeFlag[i / 8] |= bMaskBits[i % 8];
					
							// 次回書き込み位置を進める
							offset += bImage.length;
						}
					}
					else if (!isImage) {
						// 縦書き加工しない文字は正規イメージのアドレスを縦書き用にも登録
						// 書き込むアドレスは uniIndex * 4からの４byte OFFSETIndexContinerH
						System.arraycopy(bImageAddress, 0, bOffsetTableH[deco], (uniIndex * 4) , 4);
					
						// 文字フラグ判定(正規/縦書き)
						bClassifyCodeFlag1H[deco][uniIndex / 8] |= bMaskBits[uniIndex % 8];
						
						// エンコードに対する文字コードフラグをセット...
						encodeCodeFlag[i / 8] |= bMaskBits[i % 8];
					}
				}

				// 進捗表示
				if ( i % stepRatio == 0) System.out.print(".");
			}

			// headerのEncodeCodeFlagTableに、いま作ったフラグ情報書き込み
			sftFile.setEncodeCodeFlagTable(encodeCodeFlag);
		
			// headerのCharacterFlagTableに、いま作ったフラグ情報書き込み
			// headerOffsetIndexに、いま作ったテーブル書き込み
			for (deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++ ) {
				// All header tables are written back after the loop. If an exception stops the
				// loop, the flags and offsets of the codes already done are not saved, although
				// their image bytes may already be in the file.
				sftFile.setCharacterFlagTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bClassifyCodeFlag1W[deco]);
				sftFile.setCharacterFlagTable(NewSoftFontFile.TYPE_VERTICAL, deco, bClassifyCodeFlag1H[deco]);
				sftFile.setOffsetTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bOffsetTable[deco]);
				sftFile.setOffsetTable(NewSoftFontFile.TYPE_VERTICAL, deco, bOffsetTableH[deco]);
			}
		
			// In C mode the ascent and descent are stored as 0, since the Java font metrics do not
			// describe the native images.
			if (mode_c) {
				sftFile.setAscent(0);
				sftFile.setDesecnt(0);
			}
			else {
				sftFile.setAscent(fi[0].getAscent());
				sftFile.setDesecnt(fi[0].getDesecnt());
			}
		
			// Widths are written last. Like the other tables, they cover every code processed in
			// this run.
			for (int decot = 0; decot < NewSoftFontFile.DECORATE_COUNT; decot++) {
				sftFile.setCharWidthTable(NewSoftFontFile.TYPE_HORIZONTAL, decot, bCharWidthTableW[decot]);
				sftFile.setCharWidthTable(NewSoftFontFile.TYPE_VERTICAL, decot, bCharWidthTableH[decot]);
			}

			// Printed only when no exception occurred. Failures above are printed through
			// getExceptionString instead.
			System.out.println("Successfully.");
		
		} catch (Exception e) {
			System.out.println(Application.getExceptionString(e));
		}
	}
	
	/**
	 * 共通処理: イメージ作成
	 * @param	ch					文字
	 * @param	fontName			フォント名
 	 * @param	style				正規(0)/縦書き(1)
	 * @param	decoration			装飾（0:標準 1:太字 2:斜体 3:太字斜体）
	 * @param	width				フォント幅
	 * @param	height				フォント高さ
	 * @param	italicW				画像幅
	 * @param	italicH				画像高さ
	 * @param	dotPrintCheck		ドットプリンタモード指定フラグ
	 * @param	dummy				ダミー的なフレーム...
	 * @param	verticalCode		縦書き対象コード情報
	 * @return	モノクロビットマップイメージ
	 */
	private byte[] makeMonochromeImage(char ch, String fontName, int style,
														int decoration, int width,
														int height, int italicW, int italicH,
														int dotPrintCheck, Frame dummy,
														VerticalCode verticalCode) {
		// One bit per pixel, with each row padded to whole bytes. A 24 by 24 cell takes 3 * 24 =
		// 72 bytes, and a 30-wide, 32-high cell takes 4 * 32 = 128 bytes.
		byte[] bits = new byte[( (italicW + 8 - 1) / 8 * italicH) ];
	
		// The raster is backed by bits itself, so whatever is drawn on buffImage lands in the
		// returned array with no copy.
		DataBuffer dataBuf = new DataBufferByte(bits, (italicW + 8 - 1) / 8 * italicH, 0);
	
		// MultiPixelPackedSampleModel puts the leftmost pixel of each byte in its most significant
		// bit.
		SampleModel sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, italicW, italicH, 1);
	
		WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuf, null);
	
		// Index 0 is white and index 1 is black, so a set bit in the result is an inked pixel and
		// a cleared bit is background.
		byte[] red		 = new byte[]{(byte) 255, 0};
		byte[] green	 = new byte[]{(byte) 255, 0};
		byte[] blue		 = new byte[]{(byte) 255, 0};
	
		IndexColorModel indexModel = new IndexColorModel(2, 2, red, green, blue);
	
		BufferedImage buffImage =
			new BufferedImage(indexModel, raster, indexModel.isAlphaPremultiplied(), null);
	
		Graphics G = buffImage.getGraphics();
		G.setColor(Color.black);
	
		Font font = null;
		switch (decoration) {
			case NewSoftFontFile.DECORATE_BOLD:
				// A size-1 font is built first and resized with deriveFont, so the style and the
				// pixel size are set separately.
				font = new Font(fontName, Font.BOLD, 1);
				break;
			case NewSoftFontFile.DECORATE_ITALIC:
				font = new Font(fontName, Font.ITALIC, 1);
				break;
			case NewSoftFontFile.DECORATE_BOLDITALIC:
				font = new Font(fontName, Font.BOLD | Font.ITALIC, 1);
				break;
			default:
				font = new Font(fontName, Font.PLAIN, 1);
				break;
		}
	
		// The glyph is drawn at the header height in points on a graphics context without scaling,
		// which makes it about height pixels tall.
		Font deriveFont = font.deriveFont((float)height);
	
		G.setFont(deriveFont);
		
		// ドットプリンタモードの場合、文字位置がズレる.微調整
		double dotPrintHeight = 0.0;
		Font dotPrintFont = null;
		if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
			// Rescales the font so its full line height fits the cell. For height 24 and a metrics
			// height of 32, dh is 0.75 and the font becomes 18.
			double dh
			= (double)height / G.getFontMetrics().getHeight();
			dotPrintHeight = height * dh;
			dotPrintFont   = font.deriveFont((float)dotPrintHeight);
			G.setFont(dotPrintFont);
		}
	
		// 文字を描写
		if (style == NewSoftFontFile.TYPE_HORIZONTAL) {
			// The baseline is set at the scaled size minus its descent, so descenders stay inside
			// the cell.
			if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
				G.drawString(Character.toString(ch),
												0, (int)dotPrintHeight - G.getFontMetrics().getDescent());
			}
			else {
				// The baseline sits on the bottom row, height, and not at the ascent.
				G.drawString(Character.toString(ch), 0, height);
			}
		}
	
		// Vertical glyphs are drawn onto a separate image first and then copied onto G, moved or
		// rotated as VerticalCode selects.
		if (style == NewSoftFontFile.TYPE_VERTICAL) {
			// 縦書きの場合、字形を加工する
			int editPattern = verticalCode.checkString(Character.toString(ch));
		
			// 縦書き字形を生成
		
			// 長方形の描画
			G.setColor(Color.white);
			// Clears the cell to background, since the shared bits buffer starts as zeros.
			G.fillRect(0, 0, italicW, italicH);
			
			// 元の文字を作る..
			BufferedImage orgImage = new BufferedImage(italicW, italicH, BufferedImage.TYPE_BYTE_BINARY);
			// The scratch image is cleared to white before the glyph is drawn on it in black.
			Graphics2D gg = (Graphics2D)orgImage.getGraphics();
			gg.setColor(Color.white);
			gg.fillRect(0, 0, italicW, italicH);
			gg.dispose();
			
			Graphics orgG = orgImage.getGraphics();
			orgG.setColor(Color.black);
	
			if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
				orgG.setFont(dotPrintFont);		//ドットプリンタ用にサイズ変更
			
				orgG.drawString(Character.toString(ch),
												0, (int)dotPrintHeight - orgG.getFontMetrics().getDescent());
			}
			else {
				orgG.setFont(deriveFont);
			
				// Same baseline rule as the horizontal drawing, so unmoved glyphs line up with
				// horizontal ones.
				orgG.drawString(Character.toString(ch), 0, height);
			}

			// 文字のイメージを回転、移動したりする
			float rateX, rateY;
			switch (editPattern) {
				case VerticalCode.SEPARATE:
					// 区切り文字の移動率で移動
					rateX = width / 100.0F * verticalCode.getSepRateX();
					rateY = height / 100.0F * verticalCode.getSepRateY();
			
					ImageEdit.moveImage(orgImage, G, italicW, italicH, (int)rateX, (int)-rateY);
					break;
				case VerticalCode.SMALL:
					// 小書き文字の移動率で移動
					rateX = width / 100.0F * verticalCode.getSmallRateX();
					rateY = height / 100.0F * verticalCode.getSmallRateY();
			
					ImageEdit.moveImage(orgImage, G, italicW, italicH, (int)rateX, (int)-rateY);
					break;
				// The scratch image's descent is passed to rotateStr as an offset.
				case VerticalCode.ALL_ROTATE:
					// 回転
					ImageEdit.rotateStr(orgImage, G, 0, orgG.getFontMetrics().getDescent(),
																									width, height);
					break;
				case VerticalCode.ROTATE_TURN:
					// 回転後、描画結果をさらに反転
					ImageEdit.rotateStr(orgImage, G, 0, orgG.getFontMetrics().getDescent(),
																									width, height);

					// buffImage now holds the rotated result, so turnStr is given that image as
					// its source and draws onto G.
					orgImage = buffImage;
					ImageEdit.turnStr(orgImage, G, 0, 0, width, height);
					break;
				default:
					if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
						G.drawString(Character.toString(ch),
												0, (int)dotPrintHeight - G.getFontMetrics().getDescent());
					}
					else {
						G.drawString(Character.toString(ch), 0, height);
					}
					break;
			}
		}
	
		// The array filled through the raster is returned. save writes it to the file exactly as
		// it is.
		return bits;
	}

	/**
	 * 共通処理: ファイルを閉じる
	 * @param	sftFile			sftFile (null, when opening or creating failed, is skipped)
	 */
	private void close(NewSoftFontFile sftFile) {
		// Callers reach this with null when opening or creating the file failed.
		if (sftFile == null) {
			return;
		}
		// Close errors are printed, not thrown, so a caller's finally block always completes.
		try {
			sftFile.close();
		} catch (Exception e) {
			System.out.println(Application.getExceptionString(e));
		}
	}

	/**
	 * key=value形式のパラメータから指定キーの値を取得
	 * @param 	values		パラメータ
	 * @param 	name		キー
	 * @return	値（値なしの場合は空文字、キーがない場合はnull）
	 */
	private String searchParamString(String[] values, String name) {
		
		// Scans in order and returns the first matching key; later duplicates are ignored.
		for (int i = 0; i < values.length; i++) {
			// StringTokenizer drops empty tokens, so "=sft" gives "sft" as its first token, and
			// "st=8140=x" gives "8140" as the value.
			StringTokenizer st = new StringTokenizer(values[i], DLM);
			// An empty or delimiter-only element has no token, and nextToken throws
			// NoSuchElementException for it.
			String s = st.nextToken(DLM);
			if (s.compareToIgnoreCase(name) == 0) {
				if (st.hasMoreTokens()) {
					return st.nextToken(DLM);
				}
				else {
					// "font=" gives the empty string, which callers that check length treat like a
					// missing key.
					return EMPTY;
				}
			}
		}
		// null tells callers the key was never given; the st and ed checks test only for this
		// case.
		return null;
	}
	
}
