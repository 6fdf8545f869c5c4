package jp.co.cybelio.fontutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 新フォントファイルアクセッサ
 * 新フォントデータの書き/読み込みを行う。
 * 
 */
public class NewSoftFontFile extends RandomAccessFile{
	// ヘッダ部のオフセット
	public static final int HEADER_SIZE = 512;
	/**
	 * The header occupies bytes 0 to 511. Every header field below lives inside it, and each
	 * header setter reads and rewrites all 512 bytes.
	 */
	public static final long HEADER_OFFSET = 0;
	// ベースフォントの横サイズ
	public static final int BASESIZE_SIZE = 4;
	/**
	 * Each size field is a 4-byte little-endian int: base width at 512, base height at 516, extra
	 * width at 520 and extra height at 524.
	 */
	public static final long BASEWIDTH_OFFSET = HEADER_OFFSET + HEADER_SIZE;
	// ベースフォントの縦サイズ
	public static final long BASEHEIGHT_OFFSET = BASEWIDTH_OFFSET + BASESIZE_SIZE;
	// 拡張フォントの横サイズ
	public static final int EXTRASIZE_SIZE = 4;
	/**
	 * Resulting layout: encode-code flag table at 528, with 8192 bytes giving one bit per code 0
	 * to 65535. Eight character flag tables start at 8720, eight offset tables at 74256, ascent at
	 * 2171408, descent at 2171412, eight width tables at 2171416 and image data at 4268568.
	 */
	public static final long EXTRAWIDTH_OFFSET = BASEHEIGHT_OFFSET + BASESIZE_SIZE;
	// 拡張フォントの縦サイズ
	public static final long EXTRAHEIGHT_OFFSET = EXTRAWIDTH_OFFSET + EXTRASIZE_SIZE;
	// 文字変換フラグテーブルのサイズ(固定)
	public static final int FLAGTABLE_SIZE = 8192;
	// 文字コードフラグテーブルオフセット
	public static final long ENCODECODE_FLAGTABLE_OFFSET = EXTRAHEIGHT_OFFSET + EXTRASIZE_SIZE;
	// 文字変換フラグテーブルオフセット
	public static final long FLAGTABLE_OFFSET = ENCODECODE_FLAGTABLE_OFFSET + FLAGTABLE_SIZE;
	// オフセットテーブルサイズ
	public static final int OFFSETTABLE_SIZE = 256 * 256 * 4;
	// オフセットテーブル
	public static final long OFFSETTABLE_OFFSET = FLAGTABLE_OFFSET + FLAGTABLE_SIZE * 8;
	// フォントアセントオフセット
	public static final long FONTASCENT_OFFSET = OFFSETTABLE_OFFSET + OFFSETTABLE_SIZE * 8;
	// フォントアセントサイズ
	public static final int  FONTASCENT_SIZE = 4;
	// フォントディセントオフセット
	public static final long FONTDESECNT_OFFSET = FONTASCENT_OFFSET + FONTASCENT_SIZE;
	// フォントディセントサイズ
	public static final int  FONTDESECNT_SIZE = 4;
	// フォント文字幅テーブルのオフセット
	public static final long CHARWIDTH_TABLE_OFFSET = FONTDESECNT_OFFSET + FONTDESECNT_SIZE;
	// フォント文字幅テーブルのサイズ計算（実サイズ）
	public static final int CHARWIDTH_TABLE_SIZE = 256 * 256 * 4;
	// イメージデータオフセット
	public static final long IMAGE_OFFSET = CHARWIDTH_TABLE_OFFSET + CHARWIDTH_TABLE_SIZE * 8;
	// オフセットテーブルの横型配列のインデックス
	public static final int TYPE_HORIZONTAL = 0;
	// オフセットテーブルの縦型配列のインデックス
	public static final int TYPE_VERTICAL = 1;
	// 標準修飾のインデックス
	public static final int DECORATE_NORMAL = 0;
	// 太文字のインデックス
	public static final int DECORATE_BOLD = 1;
	// 斜体のインデックス
	public static final int DECORATE_ITALIC = 2;
	// 太文字でかつ斜体のインデックス
	public static final int DECORATE_BOLDITALIC = 3;
	// Type(呼び方)個数
	private final int TYPE_COUNT = 2;
	// Decoration(飾り方)個数
	public static final int DECORATE_COUNT = 4;
	// ヘッダ部分のデータ・文字エンコード
	private final int HEADER_VERSION_SIZE = 4;
	/**
	 * Header fields in order: version at 0 to 3, title at 4 to 11, locale at 12 to 19, encode at
	 * 20 to 35 and font name at 36 to 163.
	 */
	private final int HEADER_TITLE_SIZE = 8;
	private final int HEADER_LOCALE_SIZE = 8;
	private final int HEADER_ENCODE_SIZE = 16;
	private final int HEADER_FONTNAME_SIZE = 128;
	/**
	 * Range switch at 164, range from at 168, range to at 176, dot print check at 184; all end
	 * well inside HEADER_SIZE.
	 */
	private final long HEADER_RANGE_SWITCH_OFFSET = HEADER_VERSION_SIZE + HEADER_TITLE_SIZE +
													HEADER_LOCALE_SIZE + HEADER_ENCODE_SIZE +
													HEADER_FONTNAME_SIZE;
	private final int HEADER_RANGE_SWITCH_SIZE = 4;
	private final int HEADER_RANGE_FROM_SIZE = 8;
	private final int HEADER_RANGE_TO_SIZE = 8;
	private final long HEADER_RANGE_FROM_OFFSET = HEADER_RANGE_SWITCH_OFFSET + HEADER_RANGE_SWITCH_SIZE;
	private final long HEADER_RANGE_TO_OFFSET = HEADER_RANGE_FROM_OFFSET + HEADER_RANGE_FROM_SIZE;
	private final long HEADER_DOTPRINT_CHECK_OFFSET = HEADER_RANGE_TO_OFFSET + HEADER_RANGE_TO_SIZE;
	private final int HEADER_DOTPRINT_CHECK_SIZE = 4;
	/**
	 * Values stored in the 4-byte dot print field at header offset 184.
	 */
	public static final int HEADER_DOTPRINT_CHECK_ON = 1;
	public static final int HEADER_DOTPRINT_CHECK_OFF = 0;

	public static final int DIVISION_ALL = 1;
	public static final int DIVISION_RANGE = 2;
	public static final int DIVISION_DIVISION = 3;

	public static final double ITALIC_SIZE_RATIO = 1.5;

	/**
	 * getFileVersion reports a version only when header bytes 4 to 11 hold exactly these eight
	 * characters.
	 */
	public static final String HEADER_TITLE = "SVFFONTS";

	/**
	 * コンストラクタ
	 *
	 * @param file ファイル
	 * @param mode アクセスモード
	 * @throws FileNotFoundException
	 */
	public NewSoftFontFile(File file, String mode) throws FileNotFoundException{
		super(file, mode);
	}

	/**
	 * コンストラクタ
	 *
	 * @param name ファイル名
	 * @param mode アクセスモード
	 * @throws FileNotFoundException
	 */
	public NewSoftFontFile(String name, String mode) throws FileNotFoundException{
		super(name, mode);
	}

	/**
	 * 本フォントファイルのヘッダを返す
	 * 
	 * @return ヘッダ情報
	 * @throws IOException
	 */
	public byte[] getHeader() throws IOException{
		// If the file is shorter than 512 bytes, the bytes not read stay zero.
		byte[] r = new byte[HEADER_SIZE];
		this.seek(HEADER_OFFSET);
		this.read(r);
		return r;
	}

	/**
	 * 本フォントファイルのヘッダ情報を設定する
	 * @param data ヘッダ情報
	 * @throws IOException
	 */
	public void setHeader(byte[] data) throws IOException{
		// Writes data.length bytes starting at 0, so an array longer than HEADER_SIZE runs into
		// the size fields at 512 onward.
		this.seek(HEADER_OFFSET);
		this.write(data);
	}

	/**
	 * 本フォントファイルに設定されたベースフォントのフォントサイズ・横サイズを取得する
	 * 
	 * @return ベースフォントのフォントサイズ・横サイズ
	 * @throws IOException
	 */
	public int getBaseSizeWidth() throws IOException{
		byte[] val = new byte[BASESIZE_SIZE];
		this.seek(BASEWIDTH_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定されたベースフォントのフォントサイズ・横サイズを設定する
	 * 
	 * @param data ベースフォントのフォントサイズ・横サイズ
	 * @throws IOException
	 */
	public void setBaseSizeWidth(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek(BASEWIDTH_OFFSET);
		this.write(val);
	}

	/**
	 * 本フォントファイルに設定されたベースフォントのフォントサイズ・縦サイズを取得する
	 * 
	 * @return ベースフォントのフォントサイズ・縦サイズ
	 * @throws IOException
	 */
	public int getBaseSizeHeight() throws IOException{
		byte[] val = new byte[BASESIZE_SIZE];
		this.seek(BASEHEIGHT_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定されたベースフォントのフォントサイズ・縦サイズを設定する
	 *
	 * @param data ベースフォントのフォントサイズ・縦サイズ
	 * @throws IOException
	 */
	public void setBaseSizeHeight(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek(BASEHEIGHT_OFFSET);
		this.write(val);
	}

	/**
	 * 本フォントファイルに設定された拡張フォントのフォントサイズ・横サイズを取得する
	 *
	 * @return 拡張フォントのフォントサイズ・横サイズ
	 * @throws IOException
	 */
	public int getExtraSizeWidth() throws IOException{
		byte[] val = new byte[EXTRASIZE_SIZE];
		this.seek(EXTRAWIDTH_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定された拡張フォントのフォントサイズ・横サイズを設定する
	 *
	 * @param data 拡張フォントのフォントサイズ・横サイズ
	 * @throws IOException
	 */
	public void setExtraSizeWidth(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek(EXTRAWIDTH_OFFSET);
		this.write(val);
	}

	/**
	 * 本フォントファイルに設定された拡張フォントのフォントサイズ・縦サイズを取得する
	 *
	 * @return 拡張フォントのフォントサイズ・縦サイズ
	 * @throws IOException
	 */
	public int getExtraSizeHeight() throws IOException{
		byte[] val = new byte[EXTRASIZE_SIZE];
		this.seek(EXTRAHEIGHT_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定された拡張フォントのフォントサイズ・縦サイズを設定する
	 *
	 * @param data 拡張フォントのサイズ・縦サイズ
	 * @throws IOException
	 */
	public void setExtraSizeHeight(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek(EXTRAHEIGHT_OFFSET);
		this.write(val);
	}

	/**
	 * 本フォントファイルに設定された指定文字の変換フラグテーブルを取得する
	 *
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @return 指定文字の変換フラグテーブル
	 * @throws IOException
	 */
	public byte[] getCharacterFlagTable(int type, int deco) throws IOException{
		byte[] val = new byte[FLAGTABLE_SIZE];
		// There are eight tables, two types times four decorations, indexed type*4+deco. Vertical
		// bold is 1*4+1 = 5, so pos = 8720 + 8192*5 = 49680.
		long pos = FLAGTABLE_OFFSET + FLAGTABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.read(val);
		return val;
	}

	/**
	 * 本フォントファイルに設定されたフォントの文字コードフラグテーブルを取得する
	 * 
	 * @return フォントの文字コードフラグテーブル
	 * @throws IOException
	 */
	public byte[] getEncodeCodeFlagTable() throws IOException{
		byte[] val = new byte[FLAGTABLE_SIZE];
		long pos = ENCODECODE_FLAGTABLE_OFFSET;
		this.seek(pos);
		this.read(val);
		return val;
	}

	/**
	 * 本フォントファイルに設定されたフォントの文字コードフラグテーブルを設定する
	 * 
	 * @param table フォントの文字コードフラグテーブル
	 * @throws IOException
	 */
	public void setEncodeCodeFlagTable(byte[] table) throws IOException{
		long pos = ENCODECODE_FLAGTABLE_OFFSET;
		this.seek(pos);
		this.write(table);
	}
	
	/**
	 * 本フォントファイルに設定された指定文字の変換フラグテーブルを設定する
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param table 指定文字の変換フラグテーブル
	 * @throws IOException
	 */
	public void setCharacterFlagTable(int type, int deco, byte[] table) throws IOException{
		long pos = FLAGTABLE_OFFSET + FLAGTABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.write(table);
	}

	/**
	 * 本フォントファイルに設定された指定文字のイメージ変換用オフセットテーブルを取得する
	 *
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @return 指定文字のイメージ変換用オフセットテーブル
	 * @throws IOException
	 */
	public byte[] getOffsetTable(int type, int deco) throws IOException{
		byte[] val = new byte[OFFSETTABLE_SIZE];
		long pos = OFFSETTABLE_OFFSET + OFFSETTABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.read(val);
		return val;
	}

	/**
	 * 本フォントファイルに設定された指定文字のイメージ変換用オフセットテーブルを設定する
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param table 指定文字のイメージ変換用オフセットテーブル
	 * @throws IOException
	 */
	public void setOffsetTable(int type, int deco, byte[] table) throws IOException{
		long pos = OFFSETTABLE_OFFSET + OFFSETTABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.write(table);
	}

	/**
	 * 本フォントファイルに設定された指定文字の変換フラグを取得する
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param code 変換したい文字
	 * @return 指定文字の変換フラグ
	 * @throws IOException
	 */
	public boolean checkCharacterFlag4Character(int type, int deco, int code) throws IOException{
		// One bit per code, lowest bit first. Code 12354 is byte 12354>>3 = 1544, bit 12354&7 = 2.
		long pos = FLAGTABLE_OFFSET + FLAGTABLE_SIZE * (type * DECORATE_COUNT + deco) + ( code >> 3 );
		this.seek(pos);
		// Past end of file read() returns -1, which casts to a byte with every bit set, so the
		// check then returns true.
		byte val = (byte)this.read();
		if( (val & (1<<(code&7)&0xff)) != 0 ){
			return true;
		}
		return false;
	}

	/**
	 * 本フォントファイルに設定されたフォントの文字コード変換フラグを取得する
	 * 
	 * @param code 変換したい文字
	 * @return 指定文字の変換フラグ
	 * @throws IOException
	 */
	public boolean checkEncodeCodeFlagTable(int code) throws IOException{
		// This is the single encode-code table, not selected by type or decoration.
		long pos = ENCODECODE_FLAGTABLE_OFFSET + (code / 8);
		this.seek(pos);
		byte val = (byte)this.read();
		if( (val & (1<<(code&7)&0xff)) != 0 ){
			return true;
		}
		return false;
	}
	/**
	 * 本フォントファイルに設定された指定文字のオフセットを取得する
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param code 変換したい文字
	 * @return 指定文字のオフセット
	 * @throws IOException
	 */
	public int getOffset4Character(int type, int deco, int code) throws IOException{
		byte[] val = new byte[4];
		// Each entry is 4 little-endian bytes, 65536 entries per table. Code 65 in table 0 is read
		// at 74256 + 260 = 74516.
		long pos = OFFSETTABLE_OFFSET + OFFSETTABLE_SIZE * (type * DECORATE_COUNT + deco) + code * 4;
		this.seek(pos);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定されたビットイメージを取得する
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param code 変換したい文字
	 * @return 指定文字のビットイメージ データが存在しない場合はnullを返す
	 * @throws IOException
	 */
	public byte[] getImage4Character(int type, int deco, int code) throws IOException{
		byte[] image = null;
		if( this.checkCharacterFlag4Character(type, deco, code) ){
			int width = this.getExtraSizeWidth();
			int height = this.getExtraSizeHeight();
			int size = (width / 8 + (((width & 0x7) != 0 )? 1 : 0)) * height;			// ビットイメージのbyte数を計算
			int offset = this.getOffset4Character(type, deco, code);
			// An offset of 0 means the character has no image, so null is returned, as it is when
			// its flag bit is clear.
			if( offset != 0 ){
				image = new byte[size];
				// The offset is an absolute file position, not relative to IMAGE_OFFSET.
				this.seek(offset);
				this.read(image);
			}
		}
		return image;
	}

	/**
	 * 本フォントファイルから４バイトを取り出しエンディアンを考慮して整数化する
	 * 
	 * @return 本フォントファイルの４バイト
	 * @throws IOException
	 */
	public int getInteger() throws IOException{
		// Reads at the current file pointer and advances it by 4; same result as getIntLITTLE.
		byte[] val = new byte[4];
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルから４バイトを取り出しビッグエンディアンで整数化する
	 * 
	 * @return 本フォントファイルの４バイト
	 * @throws IOException
	 */
	public int getIntBIG() throws IOException{
		byte[] val = new byte[4];
		this.read(val);
		return this.convertBytesToIntBIG(val);
	}

	/**
	 * 本フォントファイルから４バイトを取り出しリトルエンディアンで整数化する
	 * 
	 * @return 本フォントファイルの４バイト
	 * @throws IOException
	 */
	public int getIntLITTLE() throws IOException{
		byte[] val = new byte[4];
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルに設定されたフォントファイルのバージョンを取得する
	 * 
	 * @return フォントデータバージョン
	 * @throws IOException
	 */
	public int getFileVersion() throws IOException{
		int r = 0;
		byte[] header = this.getHeader();
		if(header[4] == 'S' && header[5] == 'V' && header[6] == 'F' &&
		   header[7] == 'F' && header[8] == 'O' && header[9] == 'N' &&
		   header[10] == 'T' && header[11] == 'S') r = header[0];
		return r;
	}

	/**
	 * 32Bitの整数を4Byteのbyte配列に変換する(Big Endian)
	 * 
	 * @param data
	 * @return 32Bitの整数を4Byteのbyteの配列
	 */
	private byte[] convertIntToBytesBIG(int data){
		byte[] val = new byte[4];
		// 0x01020304 becomes bytes 01 02 03 04.
		val[0] = (byte)(( data >> 24 ) & 0xFF);
		val[1] = (byte)(( data >> 16 ) & 0xFF);
		val[2] = (byte)(( data >> 8 ) & 0xFF);
		val[3] = (byte)(data & 0xFF);
		return val;
	}

	/**
	 * 32Bitの整数を4Byteのbyte配列に変換する(Little Endian)
	 * 
	 * @param data
	 * @return 32Bitの整数を4Byteのbyteの配列
	 */
	public byte[] convertIntToBytesLITTLE(int data){
		byte[] val = new byte[4];
		// 0x01020304 becomes bytes 04 03 02 01, the order used for every int field in the file.
		val[3] = (byte)(( data >> 24 ) & 0xFF);
		val[2] = (byte)(( data >> 16 ) & 0xFF);
		val[1] = (byte)(( data >> 8 ) & 0xFF);
		val[0] = (byte)(data & 0xFF);
		return val;
	}

	/**
	 * 4ByteのbyteデータをInt型に変換する(Big Endian)
	 * 
	 * @param val
	 * @return val[0-3]をIntに変換した値
	 */
	private int convertBytesToIntBIG(byte[] val){
		return ( (val[0] & 0xff) << 24 | (val[1] & 0xff) << 16 | (val[2] & 0xff) << 8 | (val[3] & 0xff) );
	}

	/**
	 * 4ByteのbyteデータをInt型に変換する(Little Endian)
	 * 
	 * @param val
	 * @return val[0-3]をIntに変換した値
	 */
	public int convertBytesToIntLITTLE(byte[] val){
		// Masking with 0xff keeps a negative byte from sign-extending into the upper bits.
		int val0 = val[0] & 0xff;
		int val1 = val[1] & 0xff;
		int val2 = val[2] & 0xff;
		int val3 = val[3] & 0xff;
		return ( val3 << 24 | val2 << 16 | val1 << 8 | val0 );
	}
	
	/**
	 * 本フォントファイルに設定されているフォントデータのバージョンを更新する
	 * 
	 * @param version 変更したいバージョン
	 * @throws IOException
	 */
	public void setFileVersion(int version) throws IOException{
		byte[] header = this.getHeader();
		// The 4 little-endian bytes replace header bytes 0 to 3; the rest of the header is written
		// back unchanged.
		byte[] val = this.convertIntToBytesLITTLE(version);
		System.arraycopy(val, 0, header, 0, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルに設定されたフォントファイルのコンテンツキーを取得する
	 * 
	 * @return コンテンツキー
	 * @throws IOException
	 */
	public String getTitle() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_TITLE_SIZE];
		System.arraycopy(header, HEADER_VERSION_SIZE, val, 0, HEADER_TITLE_SIZE);
		// trim() removes every char up to U+0020, so NUL padding and trailing spaces both
		// disappear.
		String s = new String(val, "8859_1");
		return s.trim();
	}

	/**
	 * 本フォントファイルに設定されているフォントファイルのコンテンツキーを変更する
	 * 
	 * @param title 変更したいコンテンツキー
	 * @throws IOException
	 */
	public void setTitle(String title) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_TITLE_SIZE];
		// The 8-byte field at offset 4 is cleared first, so a shorter title leaves none of the old
		// one's bytes.
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE, val.length);
		val = title.getBytes("8859_1");
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルに設定されたフォントファイルのロケール情報を取得する
	 * 
	 * @return ロケール情報
	 * @throws IOException
	 */
	public String getLocale() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_LOCALE_SIZE];
		System.arraycopy(header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE, val, 0, HEADER_LOCALE_SIZE);
		String s = new String(val, "8859_1");
		return s.trim();
	}

	/**
	 * 本フォントファイルに設定されているフォントファイルのロケール情報を変更する
	 * 
	 * @param locale 変更したいロケール情報
	 * @throws IOException
	 */
	public void setLocale(String locale) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_LOCALE_SIZE];
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE, val.length);
		val = locale.getBytes("8859_1");
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルに設定されたフォントファイルのサポートする文字のエンコード方式を取得する
	 * 
	 * @return エンコード方式
	 * @throws IOException
	 */
	public String getEncode() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_ENCODE_SIZE];
		System.arraycopy(header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE, val, 0, HEADER_ENCODE_SIZE);
		String s = new String(val, "8859_1");
		return s.trim();
	}

	/**
	 * 本フォントファイルに設定されているフォントファイルのサポートする文字のエンコード方式を変更する
	 * 
	 * @param encode 変更したいエンコード方式
	 * @throws IOException
	 */
	public void setEncode(String encode) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_ENCODE_SIZE];
		// Zero-filling the 16-byte field first means a shorter new value leaves none of the old
		// value's trailing bytes.
		System.arraycopy( val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE, val.length );
		val = encode.getBytes("8859_1");
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE, val.length);
		this.setHeader(header);
	}
	
	/**
	 * 本フォントファイルのフォント名称を取得する
	 * 
	 * @return 本フォントファイルのフォント名称
	 * @throws IOException
	 */
	public String getFontName() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_FONTNAME_SIZE];
		System.arraycopy(header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE + HEADER_ENCODE_SIZE, val, 0, HEADER_FONTNAME_SIZE);
		// Java's UTF16 decoder honours a leading byte-order mark and otherwise reads big-endian.
		String s = new String(val, "UTF16");
		return s.trim();
	}

	/**
	 * 本フォントファイルのフォント名称を更新する
	 * 
	 * @param fontName 変更したいフォント名称
	 * @throws IOException
	 */
	public void setFontName(String fontName) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_FONTNAME_SIZE];
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE + HEADER_ENCODE_SIZE, val.length);
		// getBytes("UTF16") writes a 2-byte byte-order mark plus 2 bytes per char. "Font" takes 2
		// + 8 = 10 bytes, and 128 bytes hold 63 chars.
		val = fontName.getBytes("UTF16");
		System.arraycopy(val, 0, header, HEADER_VERSION_SIZE + HEADER_TITLE_SIZE + HEADER_LOCALE_SIZE + HEADER_ENCODE_SIZE, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルの自動範囲 開始・終了のＯＮ／ＯＦＦ　Offsetを取得する
	 * 
	 * @return 本フォントファイルの自動範囲 開始・終了のＯＮ／ＯＦＦ　Offset
	 * @throws IOException
	 */
	public int getRangeSwitch() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_RANGE_SWITCH_SIZE];
		// The cast cannot truncate because the offset is 164.
		System.arraycopy(header, (int)HEADER_RANGE_SWITCH_OFFSET, val, 0, HEADER_RANGE_SWITCH_SIZE);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 本フォントファイルの自動範囲 開始・終了のＯＮ／ＯＦＦ　Offsetを更新する
	 * 
	 * @param no　変更したいNo
	 * @throws IOException
	 */
	public void setRangeSwitch(int no) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = this.convertIntToBytesLITTLE(no);
		System.arraycopy(val, 0, header, (int)HEADER_RANGE_SWITCH_OFFSET, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルの自動範囲 開始文字コードを取得する
	 * 
	 * @return 本フォントファイルの自動範囲 開始文字コード
	 * @throws IOException
	 */
	public String getRangeFrom() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_RANGE_FROM_SIZE];
		System.arraycopy(header, (int)HEADER_RANGE_FROM_OFFSET, val, 0, HEADER_RANGE_FROM_SIZE);
		String s = new String(val, "8859_1");
		return s.trim();
	}

	/**
	 * 本フォントファイルの自動範囲 開始文字コードを更新する
	 * 
	 * @param code 変更したい開始文字コード
	 * @throws IOException
	 */
	public void setRangeFrom(String code) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_RANGE_FROM_SIZE];
		// Cleared first so a code shorter than 8 bytes leaves no trailing bytes of the old one.
		System.arraycopy(val, 0, header, (int)HEADER_RANGE_FROM_OFFSET, val.length);
		val = code.getBytes("8859_1");
		System.arraycopy(val, 0, header, (int)HEADER_RANGE_FROM_OFFSET, val.length);
		this.setHeader(header);
	}

	/**
	 * 本フォントファイルの自動範囲 終了文字コードを取得する
	 * 
	 * @return 本フォントファイルの自動範囲 終了文字コード
	 * @throws IOException
	 */
	public String getRangeTo() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_RANGE_TO_SIZE];
		System.arraycopy(header, (int)HEADER_RANGE_TO_OFFSET, val, 0, HEADER_RANGE_TO_SIZE);
		String s = new String(val, "8859_1");
		return s.trim();
	}

	/**
	 * 本フォントファイルの自動範囲 終了文字コードを更新する
	 * 
	 * @param code 変更したい終了文字コード
	 * @throws IOException
	 */
	public void setRangeTo(String code) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_RANGE_TO_SIZE];
		System.arraycopy(val, 0, header, (int)HEADER_RANGE_TO_OFFSET, val.length);
		val = code.getBytes("8859_1");
		System.arraycopy(val, 0, header, (int)HEADER_RANGE_TO_OFFSET, val.length);
		this.setHeader(header);
	}

	/**
	 * 対応ドットプリンタをチェックする(DotPrintCheck)
	 * 
	 * @return 対応ドットプリンタ
	 * @throws IOException
	 */
	public int getDotPrintCheck() throws IOException{
		byte[] header = this.getHeader();
		byte[] val = new byte[HEADER_DOTPRINT_CHECK_SIZE];
		System.arraycopy(header, (int)HEADER_DOTPRINT_CHECK_OFFSET, val, 0, HEADER_DOTPRINT_CHECK_SIZE);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * 対応ドットプリンタを設定する(DotPrintCheck)
	 * 
	 * @param flag
	 * @throws IOException
	 */
	public void setDotPrintCheck(int flag) throws IOException{
		byte[] header = this.getHeader();
		byte[] val = this.convertIntToBytesLITTLE(flag);
		System.arraycopy(val, 0, header, (int)HEADER_DOTPRINT_CHECK_OFFSET, val.length);
		this.setHeader(header);
	}

	/**
	 * ベースフォントのアセントを取得する
	 * 
	 * @return ベースフォントのアセント
	 * @throws IOException
	 */
	public int getAscent() throws IOException{
		byte[] val = new byte[FONTASCENT_SIZE];
		this.seek(FONTASCENT_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * ベースフォントのアセントを設定する
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void setAscent(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek(FONTASCENT_OFFSET);
		this.write(val);
	}

	/**
	 * ベースフォントのディセントを取得する
	 * 
	 * @return ベースフォントのディセント
	 * @throws IOException
	 */
	public int getDesecnt() throws IOException{
		byte[] val = new byte[FONTDESECNT_SIZE];
		this.seek(FONTDESECNT_OFFSET);
		this.read(val);
		return this.convertBytesToIntLITTLE(val);
	}

	/**
	 * ベースフォントのディセントを設定する
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void setDesecnt(int data) throws IOException{
		byte[] val = this.convertIntToBytesLITTLE(data);
		this.seek( FONTDESECNT_OFFSET );
		this.write( val );
	}

	/**
	 * フォントテーブルの文字幅を取得する(Ascent・Desecntなし)
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @return フォントテーブルの文字幅
	 * @throws IOException
	 */
	public byte[] getCharWidthTable(int type, int deco) throws IOException{
		byte[] val = new byte[CHARWIDTH_TABLE_SIZE];
		// Same eight-table indexing as the flag tables, with 262144 bytes per table: 4 bytes for
		// each of 65536 codes.
		long pos = CHARWIDTH_TABLE_OFFSET + CHARWIDTH_TABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.read(val);
		return val;
	}

	/**
	 * フォントテーブルの文字幅を設定する(Ascent・Desecntなし)
	 * 
	 * @param type 読み方（横書き・縦読み）
	 * @param deco 修飾種別
	 * @param table フォント文字幅テーブル
	 * @throws IOException
	 */
	public void setCharWidthTable(int type, int deco, byte[] table) throws IOException{
		long pos = CHARWIDTH_TABLE_OFFSET + CHARWIDTH_TABLE_SIZE * (type * DECORATE_COUNT + deco);
		this.seek(pos);
		this.write(table);
	}

	/**
	 * Mainメソッド
	 *
	 * @param args 起動引数
	 */
	public static void main(String [] args){
		try{
			NewSoftFontFile f = new NewSoftFontFile("C:\\eclipse\\workspace\\SvfSoftFontUtility\\bin\\test.sft", "rw");
			byte[] head = new byte[HEADER_SIZE];
			byte[] flag = new byte[FLAGTABLE_SIZE];
			head[0] = 0x01;
			head[1] = 0x02;
			head[2] = 0x03;
			head[3] = 0x04;
			head[4] = 0x53;
			head[5] = 0x56;
			head[6] = 0x46;
			head[7] = 0x46;
			head[8] = 0x4f;
			head[9] = 0x4e;
			head[10] = 0x54;
			head[11] = 0x53;
		    int ver = f.getFileVersion();
			System.out.println(ver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
