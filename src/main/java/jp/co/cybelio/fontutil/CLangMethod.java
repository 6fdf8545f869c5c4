package jp.co.cybelio.fontutil;

/**
 * Wraps the native font-image call and the encoding settings for one character set. The library is
 * loaded only on Windows.
 */
public class CLangMethod {
	/** DLL名 */
	public static final String DLL_NAME = "CLangMethod";

	/** OS Windows */
	public static final String OS_WIN = "Windows";

	/** On */
	public static final String ON = "1";

	/** 選択/未選択 true:選択, false:未選択 */
	private boolean bSelected = false;

	/** Javaエンコード */
	private String javaEncode;

	/** Cエンコード(文字セット) */
	private String cEncode;

	/** 文字セットID */
	private int charSet;

	/** OS */
	private static String osName;

	static {
		try {
			// Only the first 7 characters are kept, so "Windows 10" compares equal to "Windows".
			String sTmp = System.getProperties().getProperty("os.name", "");
			if (sTmp.length() >= 7) {
				osName = sTmp.substring(0, 7);
			} else {
				osName = sTmp;
			}
			// Application.cLangMethodPath must already be set when this class is first used.
			if (osName.equals(OS_WIN)) {
				/** DLL をロード */
				System.load(Application.cLangMethodPath);
			}
		} catch (Error e) {
			// A load failure such as UnsatisfiedLinkError is only printed. The class still loads,
			// and the native call then fails when invoked.
			System.out.println(Application.getExceptionString(e));
		}
	}

	/**
	 * <p>Cフォントイメージ取得
	 *
	 * @param moji 文字
	 * @param strFontName フォント名
	 * @param dot ドット
	 * @param italicSize イタリック傾斜サイズ(default は 0)
	 * @param yoko true:横, false:縦
	 * @param bold true:ボールド, false:ボールドなし
	 * @param italic true:イタリック, false:イタリックなし
	 * @param cEncode 文字セット
	 * @param charSet 文字セットID
	 * @return フォントイメージデータ
	 */
	private native byte[] getFontImage(int moji, String strFontName, int dot, int italicSize, boolean yoko, boolean bold, boolean italic, String cEncode, int charSet);

	/**
	 * <p>コンストラクタ
	 *
	 * @param value DLLの対応しているOSか
	 * @param javaEncode Javaエンコード
	 * @param charSet 文字セット id
	 * @param cEncode C言語用エンコード名
	 */
	public CLangMethod(String value, String javaEncode, String charSet, String cEncode) {
		setSelected(value);
		this.javaEncode = javaEncode;
		// The charSet text must be a decimal integer, otherwise NumberFormatException is thrown.
		this.charSet = Integer.parseInt(charSet);
		this.cEncode = cEncode;
	}

	/**
	 * <p>DLL のOS対応を設定
	 *
	 * @param value DLLの対応しているOSか
	 */
	private void setSelected(String value) {
		// The non-short-circuit & evaluates both sides. The flag becomes true only for "1" on
		// Windows and is never reset.
		if ((value.equals(ON)) & (osName.equals(OS_WIN))) {
			bSelected = true;
		}
	}

	/**
	 * <p>DLL のOS対応の設定状況 <br>
	 *    OS が windows のみ
	 *
	 * @return true:使用可, false:使用不可
	 */
	public boolean isSelected() {
		return bSelected;
	}

	/**
	 * <p>Javaエンコード取得
	 *
	 * @return Javaエンコード
	 */
	public String getJavaEncode() {
		return javaEncode;
	}

	/**
	 * <p>文字セット id 取得
	 *
	 * @return 文字セット id
	 */
	public int getCharSet() {
		return charSet;
	}

	/**
	 * <p>C言語用エンコード名取得
	 *
	 * @return C言語用エンコード名
	 */
	public String getCEncode() {
		return cEncode;
	}

	/**
	 * <p>コード変換
	 *
	 * @param ch 文字
	 * @return コード
	 */
	public int convertCode(char ch) throws Exception {
		int code;
		// 指定されたエンコードでByteへ
		// byteは1バイト=8ビット(-128 ～ +127)
		byte[] b = String.valueOf(ch).getBytes(javaEncode);

		if (b.length > 1) {
			// 文字が2バイトなので2バイト目と合わせる
			code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		} else {
			code = b[0] & 0xff;
		}
		return code;
	}

	/**
	 * <p>C言語の dll からフォントイメージを取得
	 *
	 * @param moji 文字
	 * @param strFontName フォント名
	 * @param dot ドット
	 * @param italicSize イタリック傾斜サイズ(default は 0)
	 * @param type 文字方向 (0:yoko 1:tate)
	 * @param deco デコレーション (0:標準 1:ボールド 2:イタリック 3:ボールド＆イタリック)
	 * @return イメージデータ
	 */
	public byte[] rapGetFontImage(int moji, String strFontName, int dot, int italicSize, int type, int deco) {

		// Any type other than 0 is treated as vertical. Any deco outside 1 to 3 gives plain style.
		byte[] bImage = null;
		boolean yoko = false;
		boolean bold = false;
		boolean italic = false;

		// 縦横確認
		if (type == NewSoftFontFile.TYPE_HORIZONTAL) {
			yoko = true;
		}
		// デコレーション
		if (deco == NewSoftFontFile.DECORATE_BOLD) {
			bold = true;
		}
		if (deco == NewSoftFontFile.DECORATE_ITALIC) {
			italic = true;
		}
		if (deco == NewSoftFontFile.DECORATE_BOLDITALIC) {
			bold = true;
			italic = true;
		}

		bImage = getFontImage(moji, strFontName, dot, italicSize, yoko, bold, italic, cEncode, charSet);

		// byteデータのイメージが白黒反転しているのでnot処理をする
		for ( int i = 0; i < bImage.length; i++ ) {
			// Every bit is flipped, e.g. 0x0F becomes 0xF0.
			bImage[i] = (byte) ~bImage[i];
		}

		// 返す
		return bImage;
	}

}
