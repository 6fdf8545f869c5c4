/*
 * Reads the report server's printer list and each printer's resolution once, during construction.
 * The constructor builds the lib directory under the given server path, and readPrintProperty
 * loads vfreport.printers.properties from it. Every key other than encoding and defaultprinter
 * becomes a printer, and its value names a per-printer properties file relative to that directory.
 * Each such file is read for its Resolution key, falling back to 400, and the getters then serve
 * the stored list and maps.
 */
package jp.co.cybelio.fontutil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * VisualFARMリポートサーバーにあるプリンタ設定ファイルを参照するクラス
 * 
 */
public class PrintersProperties {
	/**
	 * プリント設定が記述されられたプロパティファイル名
	 * 
	 */
	private final String PRINTER_PROPERTY_FILENAME = "vfreport.printers.properties";

	/**
	 * プリントの解像度
	 * 
	 */
	private final String DEFAULT_RESOLUTION = "400";

	/**
	 * プリンタ名ArrayList
	 * 
	 */
	private ArrayList arrayPrinterName = new ArrayList();

	/**
	 * プリンタ名とフォントパス格納HashMap
	 * 
	 */
	private HashMap hMapPrinterPath = new HashMap();

	/**
	 * プリンタ名とプリンタ解像度格納HashMap
	 * 
	 */
	private HashMap hMapPrinterResolution = new HashMap();

	/**
	 * vfreport.printers.propertiesファイルが存在するパス
	 * 
	 */
	private String path;

	/**
	 * PrintersPropertiesクラスのコンストラクタ
	 * 
	 * @param svfPath
	 *            VisualFARMリポートサーバーのパス
	 */
	public PrintersProperties(String svfPath) {
		String separator =
				System.getProperties().getProperty("file.separator");
		// For example, "/opt/svf" gives "/opt/svf/svfjpd/lib" on Unix; a null argument becomes
		// "null/svfjpd/lib" through String.valueOf.
		setPath(new StringBuffer(String.valueOf(svfPath)).append(separator)
				.append("svfjpd").append(separator).append("lib")
				.toString());
		readPrintProperty();
	}

	/**
	 * プリント機能設定ファイルを読み込みます。
	 * 
	 */
	private void readPrintProperty() {
		try {
			String separator =
					System.getProperties().getProperty("file.separator");
			File propertyFile =
					new File(new StringBuffer(String.valueOf(path)).append(separator)
							.append(PRINTER_PROPERTY_FILENAME).toString());
			// Without the file, path becomes empty and no printers are stored, so getPrinterCount
			// returns 0.
			if (!propertyFile.exists()) {
				path = "";
				return;
			}

			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(propertyFile.getAbsoluteFile());
			try {
				prop.load(in);
			} finally {
				in.close();
			}

			// Properties enumerates keys in no defined order, which is why getPrinterNameList
			// sorts before returning.
			for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (name.equals("encoding")) {
					continue;
				}
				if (name.equals("defaultprinter")) {
					continue;
				}
				String value = prop.getProperty(name);
				hMapPrinterPath.put(name, value);
				// The resolution file path joins the lib directory with the value, for example
				// "lib/printerA.properties" under that directory.
				hMapPrinterResolution.put(name, readPrintResolution(new StringBuffer(
						String.valueOf(path)).append(separator).append(value).toString()));
				arrayPrinterName.add(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プロパティファイルが存在するパスをpathに格納します
	 * 
	 * @param path
	 *            パス
	 */
	private void setPath(String path) {
		this.path = path;
	}

	/**
	 * プロパティファイルが存在するパスを取得します
	 * 
	 * @return pathのパス
	 */
	public String getPath() {
		return path;
	}

	/**
	 * プリンタの数を取得します。
	 * 
	 * @return プリンタの数
	 */
	public int getPrinterCount() {
		return arrayPrinterName.size();
	}

	/**
	 * プリンタ名リストを取得します
	 * 
	 * @return プリンタ名リスト
	 */
	public String[] getPrinterNameList() {
		// This is the field itself, so the sort reorders the stored list in place and the order
		// persists for later calls.
		ArrayList arrayList = arrayPrinterName;
		Collections.sort(arrayList);
		String[] s = new String[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			s[i] = (String) arrayList.get(i);
		}

		return s;
	}

	/**
	 * 選択されたプリンタの解像度を取得します
	 * 
	 * @param printerName
	 *            プリンタ名
	 * @return 解像度
	 */
	public String getResolution(String printerName) {
		// Returns null for a name that was not read from the properties file.
		return (String) hMapPrinterResolution.get(printerName);
	}

	/**
	 * プリンタのプロパティファイルから解像度を読み込むメソッド
	 * 
	 * @return プリンタの解像度
	 */
	private String readPrintResolution(String propertyFile) {
		try {
			Properties prop = new Properties();
			FileInputStream in = new FileInputStream(propertyFile);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
			// A per-printer file that lacks Resolution, or cannot be read (see below), yields the
			// default of 400.
			return prop.getProperty("Resolution", DEFAULT_RESOLUTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_RESOLUTION;
	}
}
