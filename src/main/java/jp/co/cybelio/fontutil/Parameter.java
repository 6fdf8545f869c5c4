/*
 * Holds the launch parameters of the utility and sorts each command-line argument into a batch
 * command, a GUI option or neither. Fields start as empty strings, so a getter returns null only
 * if its setter was given null. setStartDir normalises the start folder so that it always ends
 * with the platform file separator. checkBatchParam looks at one argument at a time and returns a
 * positive batch number, BAT_NO_GUI or 0.
 */
package jp.co.cybelio.fontutil;

import java.util.StringTokenizer;

/**
 *  起動引数制御クラス
 *
 */
public class Parameter {
	// 定数定義
	public static final String PARAM_SETTING = "SETTING";					// 設定ファイルを直接指定するパラメータ
	public static final String PARAM_SVFDIR = "SVFDIR";						// SVFフォルダを直接指定するパラメータ
	public static final String PARAM_STARTDIR = "STARTDIR";					// 起動フォルダを直接指定するパラメータ
	public static final String PARAM_DEBUG = "DEBUG";						// デバッグモードパラメータ
	public static final String PARAM_DEBUG_MAPPING = "1";					// マッピング情報を出力

	// バッチ処理用パラメータ
	public static final String PARAM_BAT_CREATE = "create";					// 作成処理
	public static final String PARAM_BAT_UPDATE = "update";					// 更新処理
	public static final String PARAM_BAT_STATUS = "status";					// 設定内容表示
	public static final String PARAM_BAT_FONTLIST = "fontlist";				// フォントリスト表示
	public static final String PARAM_BAT_HELP = "help";						// 使い方表示
	public static final String PARAM_BAT_VERSION = "version";				// バージョン表示

	// 定数定義
	public static final int BAT_NO_CREATE = 1;								// 作成処理
	public static final int BAT_NO_UPDATE = 2;								// 更新処理
	public static final int BAT_NO_STATUS = 3;								// 設定内容表示
	public static final int BAT_NO_FONTLIST = 4;							// フォントリスト表示
	public static final int BAT_NO_HELP = 5;								// 使い方表示
	public static final int BAT_NO_VERSION = 6;								// バージョン表示
	/**
	 * Negative, so it can't be mistaken for a batch number (1 to 6) or for the 0 that
	 * checkBatchParam returns when it finds no instruction.
	 */
	public static final int BAT_NO_GUI = -1;								// GUI処理実行

	//パラメータ
	private String settingFile = "";
	private String svfDir = "";
	private String debugParam = "";
	private String startDir = "";
	private String xmlPath = "";

	/**
	 * コンストラクタ
	 */
	public Parameter(){
	}

	/**
	 * 設定ファイル取得
	 *
	 * @return
	 */
	public String getSettingFile(){
		return this.settingFile;
	}

	/**
	 * SVFフォルダ取得
	 *
	 * @return
	 */
	public String getSvfDir(){
		return this.svfDir;
	}

	/**
	 * デバッグパラメータ取得
	 *
	 * @return
	 */
	public String getDebugParam(){
		return this.debugParam;
	}

	/**
	 * 設定XMLフォルダ取得
	 *
	 * @return
	 */
	public String getXmlPath(){
		return this.xmlPath;
	}

	/**
	 * 起動ディレクトリの取得
	 *
	 * @return
	 */
	public String getStartDir(){
		return this.startDir;
	}
	
	/**
	 * 設定ファイルパラメータ設定
	 *
	 * @param settingFile
	 */
	public void setSettingFile(String settingFile){
		this.settingFile = settingFile;
	}

	/**
	 * SVFフォルダ設定
	 *
	 * @param svfDir
	 */
	public void setSvfDir(String svfDir){
		this.svfDir = svfDir;
	}

	/**
	 * デバッグパラメータ設定
	 *
	 * @param debugParam
	 */
	public void setDebugParam(String debugParam){
		this.debugParam = debugParam;
	}

	/**
	 * XMLフォルダ設定
	 *
	 * @param xmlPath
	 */
	public void setXmlPath(String xmlPath){
		this.xmlPath = xmlPath;
	}

	/**
	 * 起動ディレクトリの設定
	 *
	 * @param startDir
	 */
	public void setStartDir(String startDir){
		// Takes the last character, so startDir must not be empty: substring(-1, 0) would throw
		// StringIndexOutOfBoundsException.
		String sTmp = startDir.substring(startDir.length() - 1 , startDir.length());
		String separator = System.getProperties().getProperty("file.separator");
		// With "\" as separator, "C:\work" becomes "C:\work\" and "C:\work\" is kept as is, so
		// callers can append a file name directly.
		if(sTmp.equals(separator)){
			this.startDir = startDir;
		}else{
			this.startDir = startDir + separator;
		}
	}
	/**
	 * バッチ処理指示を判定する。</br>
	 * SETTING,SVFDIR,STARTDIR,DEBUGが定義された場合はGUI処理と判断され、-1を返す</br>
	 * バッチ指示がない場合は0を返す。
	 *
	 * @param param
	 * @return バッチNo
	 */
	public int checkBatchParam(String param){
		// Batch commands must match the whole argument, ignoring case: "Create" gives 1, but
		// "create=x" falls through to the name check below.
		if(param.compareToIgnoreCase(PARAM_BAT_CREATE) == 0){
			return BAT_NO_CREATE;
		}else if(param.compareToIgnoreCase(PARAM_BAT_UPDATE) == 0){
			return BAT_NO_UPDATE;
		}else if(param.compareToIgnoreCase(PARAM_BAT_STATUS) == 0){
			return BAT_NO_STATUS;
		}else if(param.compareToIgnoreCase(PARAM_BAT_FONTLIST) == 0){
			return BAT_NO_FONTLIST;
		}else if(param.compareToIgnoreCase(PARAM_BAT_HELP) == 0){
			return BAT_NO_HELP;
		}else if(param.compareToIgnoreCase(PARAM_BAT_VERSION) == 0){
			return BAT_NO_VERSION;
		}else{
			// "="より前の名前がGUI起動引数の場合はBAT_NO_GUIを返す
			StringTokenizer st = new StringTokenizer(param,"=");
			if(st.hasMoreTokens()){
				String s = st.nextToken();
				if(s.compareToIgnoreCase(PARAM_SETTING) == 0){
					return BAT_NO_GUI;
				}else if(s.compareToIgnoreCase(PARAM_SVFDIR) == 0){
					return BAT_NO_GUI;
				}else if(s.compareToIgnoreCase(PARAM_STARTDIR) == 0){
					return BAT_NO_GUI;
				}else if(s.compareToIgnoreCase(PARAM_DEBUG) == 0){
					return BAT_NO_GUI;
				}
			}
			return 0;
		}
	}
}
