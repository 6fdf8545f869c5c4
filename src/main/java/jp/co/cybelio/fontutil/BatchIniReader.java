package jp.co.cybelio.fontutil;

import java.io.File;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a flat XML file in which every value is a direct child element of the root.
 */
public class BatchIniReader {

	/** SAXBuilder オブジェクト */
	private SAXBuilder builder = null;

	/** Document オブジェクト */
	private Document doc;

	/**
	 * <p>コンストラクター
	 *
	 */
	public BatchIniReader() {
		// External entities and external DTDs are disabled, so parsing never pulls in other files.
		builder = new SAXBuilder();
		// 外部エンティティ・外部DTDを読み込まない
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * <p>XMLデータ読み込み
	 *
	 * @param fileName ファイル名
	 * @return 0:成功 -1:ファイルなし -2:読み込み失敗
	 */
	public int readResource(String fileName) {
		// 存在確認
		File f = new File(fileName);
		if (!f.exists()) {
			return -1;
		}

		try {
			doc = builder.build(new File(fileName));
			return 0;

		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * <p>読み込んだデータから String 取得 by DOM
	 *
	 * @param name 要素名
	 * @return String
	 */
	public String getValue(String name) {
		// Requires a prior readResource that returned 0, otherwise doc is null. The first child
		// with a matching name wins, and null means no match.
		Element rootElement = doc.getRootElement();

		List lList = rootElement.getChildren();
		for (int i = 0; i < lList.size(); i++) {
			Element child = (Element)lList.get(i);
			if (child.getName().equals(name)) {
				return child.getText();
			}
		}

		// 該当なし
		return null;
	}

}
