/*
 * Starts the font utility either as a command-line batch run or as a Swing window, and holds
 * shared static helpers. main first asks Parameter whether the first argument names a batch mode;
 * if so it finds the jar directory, hands off to Batch or ProductInfo and exits. Otherwise it
 * reads KEY=VALUE arguments, resolves the start directory, and checks that the setting XML and the
 * native library file exist. It then stores the library path in cLangMethodPath and only after
 * that builds the window. The remaining helpers centre windows, turn exceptions into text, convert
 * points to dots and create an empty SFT file.
 */
package jp.co.cybelio.fontutil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Application {
	/**
	 * Absolute path of the native library, assigned by main after the existence check. The
	 * CLangMethod static initializer passes it to System.load when the OS name starts with
	 * Windows, so it must be set before that class is first used.
	 */
	static String cLangMethodPath = null;
	/**
	 * Chooses between pack() and validate() in the constructor. It is still false when the
	 * constructor reads it, so validate() is the branch taken and the frame keeps its preset size.
	 */
	boolean packFrame = false;

	/**
	 * <p>コンストラクター
	 *
	 * @param bootParam 起動時パラメータ
	 */
	public Application(Parameter bootParam) {
		// Builds the main window from the parsed parameters. Layout and centring come before
		// setVisible, so the window first appears already in position.
		MainFrame frame = new MainFrame(bootParam);
		//Validate frames that have preset sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
		//Center the window
		setCenteringWin(frame);
		frame.setVisible(true);
	}

	/**
	 * <p>メインメソッド
	 *
	 * @param args 引数
	 */
	public static void main(String[] args) {
		Parameter parameter = new Parameter();
		if (args.length > 0) {
			// checkBatchParam maps the first argument to a mode number. Any value above BAT_NO_GUI
			// selects a batch run, and that branch always ends in System.exit, so it never reaches
			// the GUI code below.
			int no = parameter.checkBatchParam(args[0]);
			if (no > Parameter.BAT_NO_GUI) {
				// In batch mode the jar directory always replaces the start directory. Because
				// showError is false, a failed lookup prints to the console instead of opening a
				// dialog.
				String s = getApplicationDir("FontUtil.jar", false);
				if (s == null) {
					System.out.println("FontUtil.jar is not found.");
					System.exit(1);
				} else {
					parameter.setStartDir(s);
				}
				Frame dummy = new Frame();
				Batch batch = new Batch(parameter.getStartDir());

				// The usage text is built before the switch so that both the help mode and any
				// unmatched mode number print it.
				StringBuffer sb = new StringBuffer();
				sb.append("- SVF SoftFont Utility Commandline parameter -\n");
				sb.append("[create | update | fontlist | version | help]\n");
				sb.append("\n");
				sb.append("create mode:\n");
				sb.append(">create \"sft=SFTFILE\" \"ini=XMLFILE\" \"st=STARTCODE\" \"ed=ENDCODE\" \"font=FONTNAME\" (\"setting=SETTINGFILE\")");
				sb.append("\n");
				sb.append("\n");
				sb.append("update mode:\n");
				sb.append(">update \"sft=SFTFILE\" \"st=STARTCODE \"ed=ENDCODE\" \"font=FONTNAME\" (\"setting=SETTINGFILE\")\n");
				switch (no) {
					case Parameter.BAT_NO_CREATE:
						batch.createFunc(args, dummy);
						break;
					case Parameter.BAT_NO_UPDATE:
						batch.updateFunc(args, dummy);
						break;
					case Parameter.BAT_NO_STATUS:
						batch.statusFunc(args);
						break;
					case Parameter.BAT_NO_FONTLIST:
						batch.fontlistFunc();
						break;
					case Parameter.BAT_NO_HELP:
						System.out.println(sb.toString());
						break;
						// バージョン情報出力モード
					case Parameter.BAT_NO_VERSION:
						ProductInfo.main(null);
						break;
					default:
						System.out.println(sb.toString());
						break;
				}
				// Every batch mode, including help and version, exits here with status 1 once its
				// work is done.
				System.exit(1);
			}
		}

		/** 引数の分離 */
		for (int i=0; i<args.length; i++) {
			// Arguments have the form KEY=VALUE, and keys are matched ignoring case. Unknown keys
			// and arguments without a value are ignored, and only the text up to the next '=' is
			// kept as the value.
			StringTokenizer st = new StringTokenizer(args[i], "=");
			if (st.countTokens() < 2) {
				continue;
			}
			String s = st.nextToken();
			if (s.compareToIgnoreCase("SETTING") == 0) {
				parameter.setSettingFile(st.nextToken());
			}
			if (s.compareToIgnoreCase("SVFDIR") == 0) {
				parameter.setSvfDir(st.nextToken());
			}
			if (s.compareToIgnoreCase("STARTDIR") == 0) {
				parameter.setStartDir(st.nextToken());
			}
			if (s.compareToIgnoreCase("DEBUG") == 0) {
				parameter.setDebugParam(st.nextToken());
			}
		}

		/** 起動パスが存在しない場合は取得する */
		if (parameter.getStartDir().length() == 0) {
			// Reached only when no STARTDIR argument was given. This overload shows the lookup
			// error in a dialog and then exits with status 0.
			String s = getApplicationDir("FontUtil.jar");
			if (s == null) {
				System.exit(0);
			} else {
				parameter.setStartDir(s);
			}
		}

		/** セッティングファイルの存在チェック */
		if (parameter.getSettingFile().equals("")) {
			// The default setting file is chosen by locale; for example, a ja_JP default locale
			// gives the start directory followed by Setting.ja_JP.xml. The directory and the file
			// name are joined with no separator added.
			parameter.setXmlPath(parameter.getStartDir() + "Setting." + getLocaleChar() + ".xml");
			File f2 = new File(parameter.getXmlPath());
			if (!f2.exists()) {
				JOptionPane.showMessageDialog(null, "A file is not fount.\n[" + parameter.getXmlPath() + "]", "error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} else {
			// An explicit SETTING value is appended to the start directory, so it is read as a
			// relative name and not as a full path.
			parameter.setXmlPath(parameter.getStartDir() + parameter.getSettingFile());
			File f2 = new File(parameter.getXmlPath());
			if (!f2.exists()) {
				JOptionPane.showMessageDialog(null, "A parameter file is not found.\n[" + parameter.getXmlPath() + "]", "Error", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}

		// The library file name is DLL_NAME plus .dll under the start directory. Its existence is
		// checked on every OS, not only on Windows.
		File f = new File( parameter.getStartDir() + CLangMethod.DLL_NAME + ".dll");

		/** dll の存在チェック */
		if (!f.exists()) {
			JOptionPane.showMessageDialog(null, "A dll file is not found.\n[" + f.getAbsolutePath() + "]", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		/** ロードする dll のパスを設定 */
		cLangMethodPath = f.getAbsolutePath();

		/** 起動 */
		new Application(parameter);
	}

	/**
	 * <p>フレームをスクリーンの中心に移動
	 *
	 * @param w フレーム
	 */
	public static void setCenteringWin(Window w) {
		// Only the local copy of the size is clamped to the screen, and the window keeps its own
		// size. An oversized window is placed at 0,0 instead of a negative offset. Example: an
		// 800x600 window on a 1920x1080 screen lands at (1920-800)/2 = 560 and (1080-600)/2 = 240.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize  = w.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		w.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

	/**
	 * <p>アプリケーションの位置を取得
	 *
	 * @param jar パッケージファイル名
	 * @return アプリケーションの位置
	 */
	private static String getApplicationDir(final String jar) {
		String dir = null;
		FileLocator locator = null;
		try {
			// Searches for the jar with FileLocator, passing no starting directory, and returns
			// the parent directory of the found file. A not-found error is shown in a dialog and
			// becomes a null return.
			locator = new FileLocator(jar, dir, jar, null, null);
		}
		catch (FileNotFoundException ex) {
			JOptionPane.showMessageDialog(null, getExceptionString(ex), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return new File(locator.toString()).getParent();
	}

	/**
	 * <p>アプリケーションの位置を取得
	 *
	 * @param jar パッケージファイル名
	 * @param showError エラーポップアップの表示
	 * @return アプリケーションの位置
	 */
	private static String getApplicationDir(final String jar, boolean showError) {
		String dir = null;
		FileLocator locator = null;
		try {
			// Same lookup as the one-argument overload; showError only decides whether the stack
			// trace is shown in a dialog before null is returned.
			locator = new FileLocator(jar, dir, jar, null, null);
		}
		catch (FileNotFoundException ex) {
			if (showError) {
				JOptionPane.showMessageDialog(null, getExceptionString(ex), "Error", JOptionPane.ERROR_MESSAGE);
			}
			return null;
		}

		return new File(locator.toString()).getParent();
	}

	/**
	 * <p>ロケール情報の取得
	 *
	 * @return ロケール情報の取得
	 */
	public static String getLocaleChar() {
		Locale locale = Locale.getDefault();
		// Produces language_country, for example en_US. When the default locale has no country,
		// the result ends in an underscore, such as en_.
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	/**
	 * <p>エラー内容の取得
	 *
	 * @param e エラー
	 * @return エラー内容
	 */
	public static String getExceptionString(Throwable e) {
		// Captures the whole stack trace as one string so it can be shown in a message dialog or
		// printed in one piece.
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * <p>ポイント指定→ドット指定変換
	 *
	 * @param point ポイント指定
	 * @param dpi DPI
	 * @return ドット指定
	 */
	public static int convertPointToDot(double point, double dpi) {
		// point → dot 変換
		double d = point * dpi / 72.0;

		// 変換
		BigDecimal bd = new BigDecimal(d);

		// 小数部を切り捨てて返す
		return bd.intValue();
	}

	/**
	 * <p>ポイント指定→ドット指定変換
	 *
	 * @param sPoint ポイント
	 * @param sDpi DPI
	 * @return ドット指定
	 */
	public static int convertPointToDot(String sPoint, String sDpi) {
		// Both strings are parsed as doubles, so non-numeric text throws NumberFormatException to
		// the caller. Example: 10.5 pt at 300 dpi gives 10.5*300/72 = 43.75, which is truncated to
		// 43.
		double point = Double.parseDouble(sPoint);
		double dpi = Double.parseDouble(sDpi);
		return convertPointToDot(point, dpi);
	}

	/**
	 * <p>SFT ファイル作成
	 *
	 * @param path ファイル絶対パス
	 * @param encode エンコード
	 * @param xSize 文字幅(dot)
	 * @param ySize 文字高さ
	 * @param dotprinter ドットプリンターかどうか true:はい false:いいえ
	 * @return SFT ファイル
	 */
	public static NewSoftFontFile createSftFile(String path, String encode, int xSize, int ySize, boolean dotprinter) {
		// Any exception during creation is printed, the opened file is closed, and null is
		// returned instead of a file.
		NewSoftFontFile sFile = null;
		// The new file gets zero-filled header, flag, offset and width tables, so no code starts
		// with any data. The caller receives the file still open and must close it.
		try {
			// 既に存在する場合は削除してから作成
			File f = new File(path);
			// Removes any earlier file at this path before the new one is opened in rw mode.
			if (f.exists()) {
				f.delete();
			}

			// 作成
			sFile = new NewSoftFontFile(path, "rw");

			// ヘッダーと file version
			byte[] head = new byte[NewSoftFontFile.HEADER_SIZE];
			sFile.setHeader(head);
			sFile.setFileVersion(ProductInfo.PRODUCT_SFTFILE_VERSION);
			sFile.setTitle("SVFFONTS");
			Locale loc = Locale.getDefault();
			sFile.setLocale(loc.getLanguage());

			// Encode
			sFile.setEncode(encode);

			// base サイズ幅
			sFile.setBaseSizeWidth(xSize);

			// base サイズ高さ
			sFile.setBaseSizeHeight(ySize);

			// extra サイズ幅
			double dw = xSize;
			double dh = ySize;
			// For non-dot printers, the extra size is the base size times ITALIC_SIZE_RATIO,
			// truncated to int by the casts below. For dot printers it equals the base size.
			if (!dotprinter) {
				dw = xSize * NewSoftFontFile.ITALIC_SIZE_RATIO;
				dh = ySize * NewSoftFontFile.ITALIC_SIZE_RATIO;
			}
			sFile.setExtraSizeWidth((int)dw);

			// extra サイズ高さ
			sFile.setExtraSizeHeight((int)dh);

			// ドットプリンター用
			if (dotprinter) {
				sFile.setDotPrintCheck(NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON);
			}

			// コード領域用フラグテーブル の設定
			byte[] bEncodeCodeFlagTable = new byte[NewSoftFontFile.FLAGTABLE_SIZE];
			sFile.setEncodeCodeFlagTable(bEncodeCodeFlagTable);

			// 罫線領域用フラグテーブル の設定
			byte[][] bFlagTabelW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];
			byte[][] bFlagTabelH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];
			// Each decoration index gets its own zero-filled horizontal and vertical table. The
			// offset and width tables below follow the same per-decoration, per-direction pattern.
			for (int deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				sFile.setCharacterFlagTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bFlagTabelW[deco]);
				sFile.setCharacterFlagTable(NewSoftFontFile.TYPE_VERTICAL, deco, bFlagTabelH[deco]);
			}

			// 文字イメージオフセットテーブル の設定
			byte[][] bOffsetTableW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];
			byte[][] bOffsetTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];
			for (int deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				sFile.setOffsetTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bOffsetTableW[deco]);
				sFile.setOffsetTable(NewSoftFontFile.TYPE_VERTICAL, deco, bOffsetTableH[deco]);
			}

			// アセントとデセントの設定
			sFile.setAscent(0);
			sFile.setDesecnt(0);

			// 文字幅対比率テーブル の設定
			byte[][] bCharWidthTableW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
			byte[][] bCharWidthTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
			for (int deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				sFile.setCharWidthTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bCharWidthTableW[deco]);
				sFile.setCharWidthTable(NewSoftFontFile.TYPE_VERTICAL, deco, bCharWidthTableH[deco]);
			}

			return sFile;

		} catch (Exception e) {
			e.printStackTrace();
			// Closes the partly written file so its handle is released. A close failure is ignored
			// because null is returned in any case.
			if (sFile != null) {
				try {
					sFile.close();
				} catch (IOException ex) {
				}
			}
			return null;
		}
	}

}
