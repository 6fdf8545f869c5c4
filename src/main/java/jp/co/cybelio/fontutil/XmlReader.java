/*
 * Loads an XML settings file with JDOM's SAXBuilder and answers lookups on the root's direct
 * children: a name-to-value string table, Encode entries with their Division, DivisionALL and
 * DeadCode ranges, Vertical entries with Code children and rate attributes, and generic attributes
 * looked up by name. readResource must succeed before any getter except getStringValue, since they
 * all read doc. Range lists come from numbered attributes Range1..RangeN, where N is the Count
 * attribute, and each range is lowercased. Each lookup scans children in document order and takes
 * the first match.
 */
package jp.co.cybelio.fontutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * XML設定ファイルを読み込むクラス
 */
public class XmlReader {
  // XML設定ファイル用タグ
  private final String TAG_STRINGTABLE = "StringTable";
  public final String TAG_VALUE = "Value";
  private final String TAG_ENCODE = "Encode";
  private final String TAG_NAME = "Name";
  private final String TAG_INDEX = "Index";
  private final String TAG_COUNT = "Count";
  private final String TAG_RANGE = "Range";
  private final String TAG_DIVISION = "Division";
  private final String TAG_DIVISION_ALL = "DivisionALL";
  // 縦組テキスト用タグ
  private final String TAG_VERTICAL = "Vertical";
  
  public final String TAG_SPINNER_STATUS = "SpinnerStatus";
  public final String TAG_SPINNER_DOT = "Dot";
  public final String TAG_SPINNER_POINT = "Point";
  public final String TAG_SPINNER_MINIMUM = "Minimum";
  public final String TAG_SPINNER_STEPSIZE = "StepSize";
  
  public final String TAG_C_LANG_METHOD = "UseCLangMethod";
  
  public final String TAG_NONE = "none";

  // 文字列テーブル
  private Hashtable hashStringTable = null;

  // XMLファイル読み込み
  private SAXBuilder builder = null;
  private Document doc;
  
  // indexのない構造用
  private ArrayList divNameArray;
  private ArrayList divRangeArray;

  /**
   * コンストラクタ
   */
  public XmlReader() {
    // The builder is reused for every readResource call.
    builder = new SAXBuilder();
    // 外部エンティティを展開しない
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    // 範囲と名前を格納する配列の作成とHashtable作成（indexのない構造用）
    divNameArray = new ArrayList();
    divRangeArray = new ArrayList();
    // Filled only by setHashStringTable during readResource, and never cleared, so names from an
    // earlier file stay unless a later file redefines them.
    hashStringTable = new Hashtable();

    return;
  }

  /**
   * 指定ファイルを読み込み
   * @param stFileName 読み込むファイル名
   * @return 0:success -1:failure
   */
  public int readResource(String stFileName) {
    try {
      // doc is replaced only when parsing succeeds; if build throws, the previous document stays
      // and -1 is returned.
      doc = builder.build( new File(stFileName) );
      setHashStringTable();// 文字列パラメータHashtable 作成
    } catch(Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }
  /**
   * 引数の名称に対応する文字列を取得
   * @param strValue パラメータ名
   * @return 対応パラメータ（文字列）
   */
  public String getStringValue(String strValue) {
    String returnValue = "";
    try{
      // A missing name makes get return null, and toString then throws NullPointerException. This
      // is caught: a warning dialog shows the quoted key, and a single space is returned.
      Object tmpValue = hashStringTable.get(strValue);
      returnValue = tmpValue.toString();
    	
     }
     catch(Exception e){
    	 JOptionPane.showMessageDialog(null,"\""+strValue+"\"","xmlReader.getStringValue",JOptionPane.WARNING_MESSAGE);
    	 returnValue = " ";
       }
    return returnValue;
  }

  /**
   * Encodeの読み込み
   * @return 参照文字配列
   * index付所用
   */
  public String[] getEncode() {
    // Collects the Name attribute of each Encode child of the root, in document order; with no
    // Encode elements the array has length zero.
    ArrayList al = new ArrayList();
    Element eleRoot = doc.getRootElement();
    List lst = eleRoot.getChildren();

    for(int i = 0; i < lst.size(); ++i) {
      Element ele = (Element)lst.get(i);
      if (ele.getName().equals(TAG_ENCODE)) {
        al.add(ele.getAttributeValue(TAG_NAME));
      }
    }

    String [] strEncode = new String[al.size()];
    for (int i=0;i<al.size();i++) {
      strEncode[i] = (String)al.get(i);
    }
    return strEncode;
  }

  /**
   * ALLの範囲を取得
   * @return ALLの範囲
   * index付所用
   */
  public ArrayList getAllCodeRange(String strAlias) {
    // Returns the list from the first DivisionALL child, or null when the Encode has none.
    Element eleEncode = getEncodeElement(strAlias);

    List lst = eleEncode.getChildren();
    for(int i = 0; i < lst.size(); ++i) {
      Element ele = (Element)lst.get(i);
      if(ele.getName().equals(TAG_DIVISION_ALL)) {
        return getDivisionArray(ele);
      }
    }
    return null;
  }

  /**
   * 各Rangeの名前を取得
   * @return divisionName 名前配列
   * index付所用
   */
  public ArrayList getDivisionName(String strAlias) {
    // Names of all Division children in document order; duplicates are kept.
    ArrayList divisionName = new ArrayList();
    Element eleEncode = getEncodeElement(strAlias);

    List lst = eleEncode.getChildren();
    for(int i = 0; i < lst.size(); ++i) {
      Element ele = (Element)lst.get(i);
      if(ele.getName().equals(TAG_DIVISION)) {
        divisionName.add(ele.getAttributeValue(TAG_NAME));
      }
    }
    return divisionName;
  }

  /**
   * 各Rangeの範囲を取得
   * @param strAlias エンコード名
   * @param strName Division名
   * @return 指定Divisionの範囲
   * index付所用
   */
  public ArrayList getDivisionCode(String strAlias, String strName) {
    // Stays an empty list when no Division has the given name; the first match wins.
    ArrayList divisionCode = new ArrayList();

    Element eleEncode = getEncodeElement(strAlias);

    List lst = eleEncode.getChildren();

    for(int index = 0; index < lst.size(); ++index) {
      Element ele = (Element)lst.get(index);
      if((ele.getName().equals(TAG_DIVISION)) && (ele.getAttributeValue(TAG_NAME).equals(strName))) {
        divisionCode = getDivisionArray(ele);
        break;
      }
    }
    return divisionCode;
  }


  /////////////////////////////// Private(index付所用）////////////////////////
  
  private Element getEncodeElement(String strAlias) {
    Element eleRoot = doc.getRootElement();
    List lst = eleRoot.getChildren();
    for(int index = 0; index < lst.size(); ++index) {
      Element ele  = (Element)lst.get(index);
      // The Name is compared ignoring case, so "SJIS" and "sjis" select the same Encode. The
      // non-short-circuit & reads the Name attribute of every root child, not only Encode
      // elements. Returns null when nothing matches.
      if(ele.getName().equals(TAG_ENCODE) & (ele.getAttributeValue(TAG_NAME).compareToIgnoreCase(strAlias) == 0)) {
        return ele;
      }
    }

    return null;
  }

  /**
   * 文字列テーブルの設定を行う
   */
  private void setHashStringTable() {
    Element eleRoot = doc.getRootElement();
    List lst = eleRoot.getChildren();

    for(int index = 0; index < lst.size(); ++index) {
      Element ele = (Element)lst.get(index);
        // put rejects a null key or value with NullPointerException, so a StringTable lacking Name
        // or Value makes readResource return -1; a repeated Name keeps the last value.
        if(ele.getName().equals(TAG_STRINGTABLE)) {
          hashStringTable.put(ele.getAttributeValue(TAG_NAME), ele.getAttributeValue(TAG_VALUE));
          continue;
        }
    }
  }

  /**
   * 配列を取得
   * @return code
   * index付所用
   */
  private ArrayList getDivisionArray(Element ele) {
    // Count="2" reads Range1 and Range2 in that order, and Count="0" gives an empty list; a
    // missing RangeK attribute makes toLowerCase throw NullPointerException.
    int count = Integer.parseInt(ele.getAttributeValue(TAG_COUNT));

  String range="";
  ArrayList code = new ArrayList();

  for(int i = 0; i < count; i++) {
    range = ele.getAttributeValue(TAG_RANGE + Integer.toString(i+1));
    code.add(range.toLowerCase());
  }

  return code;
  }


  /**
   * 子エレメントを取り出すメソッド
   * @param eleParent 親エレメント
   * @param strChildName 子エレメントのタグ名
   * @return 子エレメント（該当無しはnull）
   * index付所用
   */
  private Element getChildElement(Element eleParent, String strChildName) {
    // Returns the first direct child with the tag name, or null.
    List lst = eleParent.getChildren();
    for(int i = 0; i < lst.size(); ++i) {
      Element ele = (Element)lst.get(i);
      if(ele.getName().equals(strChildName)) {
        return ele;
      }
    }

    return null;
  }

  /**
   * 1Rangeの要素を取り出すメソッド（indexのない構造用）
   * @param strElementName エレメントのタグ名
   * @return XMLファイルのエレメントobject
   */
  private Element getElement(String strElementName) {
    // Searches only direct children of the root and returns the first with the tag name, or null.
    Element eleRoot = doc.getRootElement();
    List lst = eleRoot.getChildren();
    for(int i = 0; i < lst.size(); ++i) {
      Element ele = (Element)lst.get(i);
      if(ele.getName().equals(strElementName)) {
        return ele;
      }
    }

    return null;
  }
  
  /**
  * 縦組テキスト用 コード取得
  */
  public ArrayList getVerticalCode(String target){
  	// Takes the first Vertical whose Name equals target and gathers the Value of each Code child,
  	// which VerticalCode parses as comma-separated hex. The result is empty when no such Vertical
  	// exists.
  	ArrayList array = new ArrayList();
  	
	Element eleRoot = doc.getRootElement();
	List lst = eleRoot.getChildren();
	
	for(int i=0;i<lst.size();++i){
		Element element = (Element) lst.get(i);
		if( element.getName().equals(TAG_VERTICAL) 
				& element.getAttributeValue(TAG_NAME).equals(target)){
			List children = element.getChildren();
			for(int j=0;j<children.size();++j){
				Element child = (Element) children.get(j);
				if(child.getName().equals("Code")){
					array.add(child.getAttributeValue(TAG_VALUE));
				}
			}
			return array;
		}
	}
	
  	return array;
  }
  
  /**
   * 縦組テキスト用 座標変換値取得
   */
   public float getVerticalRate(String target, String key){
  	// Parses the key attribute of the first matching Vertical. 30.0f is returned only when no
  	// Vertical has that name; if one exists without the key, Float.parseFloat(null) throws
  	// NullPointerException.
  	Element eleRoot = doc.getRootElement();
	List lst = eleRoot.getChildren();
	
	for(int i=0;i<lst.size();++i){
		Element element = (Element) lst.get(i);
		if( element.getName().equals(TAG_VERTICAL) 
				& element.getAttributeValue(TAG_NAME).equals(target)){
			return Float.parseFloat(element.getAttributeValue(key));
		}
	}
  	return 30.0f;
  }
  
  
  public String getResolution(){
  	// Value of the first Resolution element whose Name is "none", or "" when there is none.
  	Element eleRoot = doc.getRootElement();
	List lst = eleRoot.getChildren();
	
	for(int i=0;i<lst.size();++i){
		Element element = (Element) lst.get(i);
		if( element.getName().equals("Resolution") 
				& element.getAttributeValue(TAG_NAME).equals(TAG_NONE)){
			return element.getAttributeValue(TAG_VALUE);
		}
	}
	return "";
  }
  
  public String getElementValue(String entry, String name, String key){
  	// Returns the key attribute of the first root child whose tag is entry and whose Name is name;
  	// this is null if that element lacks the attribute, and "" if no element matches.
  	Element eleRoot = doc.getRootElement();
	List lst = eleRoot.getChildren();
	
	for(int i=0;i<lst.size();++i){
		Element element = (Element) lst.get(i);
		if( element.getName().equals(entry) 
				& element.getAttributeValue(TAG_NAME).equals(name)){
			return element.getAttributeValue(key);
		}
	}
  	return "";
  }

  /**
   * DeadCodeの範囲を取得
   * @param strEncode エンコード名
   * @return DeadCodeの範囲
   * index付所用
   */
  public ArrayList getDeadCodeRange(String strEncode) {
  	// encodeの取得
  	ArrayList dead = new ArrayList();
  	// Uses the same Count and RangeN scheme as getDivisionArray, reading only the first DeadCode
  	// child of the Encode; the list is empty when there is none.
  	Element encode = getEncodeElement(strEncode);
  	List children = encode.getChildren();
  	String range = "";
  	for(int j=0; j < children.size() ; ++j){
  		Element element = (Element) children.get(j);
  		int count;
  		if(element.getName().equals("DeadCode")){
  			count = Integer.parseInt(element.getAttributeValue(TAG_COUNT));
  			for(int i=0;i < count; ++i){
  				range = element.getAttributeValue(TAG_RANGE+Integer.toString(i+1));
  				dead.add(range.toLowerCase());
  			}
  			return dead;
  		}
  	}
    return dead;
  }
}
