/*
 * Shows the current encoding's code table as a scrollable grid of 16 glyph buttons, and collects
 * the settings used to generate a font file. The constructor copies sizes, resolution and shared
 * objects from MainFrame, builds the components, restores the saved range mode from
 * NewSoftFontFile, builds a CodeTable and fills the first two rows. The scroll bar, the jump field
 * and button, and the preview-style radio buttons all lead to writeButtonChar, which reloads
 * labels and icons starting from one row. Clicking a glyph button shows that character's decorated
 * images in PreviewDialog. The make button checks the range and mapping inputs, writes header
 * settings into the shared NewSoftFontFile, sizes the progress bar and starts a Progress thread.
 */
package jp.co.cybelio.fontutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * フローティングフレーム
 */
public class SubDialog extends JDialog{
	/** ボタンの数 */
	static public final int BUTTON_COUNT = 16;
	/** ボタンを横に並べる数 */
	static public final int BUTTON_X_CNT = 8;
	/** コードの区切り文字 "," */
	public final String CODE_DELIMITER = ",";
	/**
	 * Size in pixels given to every code reference dialog opened from the range-from, range-to and
	 * mapping buttons.
	 */
	private final int CODE_REF_DLG_W = 640;				// コード参照ダイアログ(横)
	private final int CODE_REF_DLG_H = 410;				//			〃　　 (縦)
	/**
	 * Size in pixels given to the modal font selection dialog opened by the font button.
	 */
	private final int FONT_DLG_W = 480;					// フォント選択ダイアログ(横)
	private final int FONT_DLG_H = 360;					//					〃　 (縦)
	/**
	 * Edge length of a button icon; a glyph that is both wider and taller than this is scaled down
	 * to 32 by 32 before it is shown.
	 */
	private final int BUTTON_IMAGE_SIZE = 32;			// ボタンに表示する画像(横：縦)
	/**
	 * Results of make(), switched on in jBtnMake_actionPerformed; success shows no message because
	 * generation goes on in the Progress thread.
	 */
	private final int RT_MAKE_SUCCESS = 1;
	private final int RT_MAKE_ERROR_INPUT = -1;
	private final int RT_MAKE_ERROR_RUN   = -2;

	/**
	 * Owner window; the constructor and layoutFunc read its spinners, radio buttons and fields to
	 * build the title and the size values.
	 */
	MainFrame parentFrame;
	/**
	 * Font file model shared with the parent; make() writes its header settings into this same
	 * object.
	 */
	NewSoftFontFile sftFile;
	XmlReader xmlReader;
	/**
	 * Built in jbInit from the encoding's full and dead code ranges; a button's position maps to a
	 * table index, eight per row.
	 */
	CodeTable codeTable;
	/**
	 * Used only in vertical preview style, to mark characters whose vertical form differs.
	 */
	VerticalCode verticalCode;
	/**
	 * Created non-modal in jbInit and reused for every glyph button click.
	 */
	PreviewDialog previewDialog;

	Graphics G;								// プレビュー表示用

	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();

	JPanel jPnlNorth = new JPanel();			// プレビュー表示
	GridBagLayout gbLayoutJPNorth = new GridBagLayout();
	
	JPanel jPnlCenter = new JPanel();			// コードボタン
	GridBagLayout gbLayoutJPCenter = new GridBagLayout();
	JPanel jPnlButton = new JPanel();
	/**
	 * One caption per button holding the code in upper case; its colour marks dead codes (gray)
	 * and, in vertical style, characters with a changed vertical form (blue).
	 */
	JLabel[] jLblCode = new JLabel[BUTTON_COUNT];
	Color jLblCodeColor;		// ラベルの色を戻す(文字コードが存在しない・縦書き文字)
	JButtonEX[] jButtonEX = new JButtonEX[BUTTON_COUNT];
	Image[] btnImage = new Image[BUTTON_COUNT];		// ボタンに表示するアイメージ
	/**
	 * Glyph bitmap per button from the last writeButtonChar call, kept so the 32-pixel resize can
	 * read from it.
	 */
	byte[][] buttonImage;
	/**
	 * Its value is the top visible row of the grid; its listener redraws both visible rows on
	 * every change.
	 */
	JScrollBar jScrBarJPButton;
	JPanel jPnlBtnBottom = new JPanel();
	GridBagLayout gbLayoutJPnlBBottom = new GridBagLayout();
	JRadioButton jRBtnPreviewStyleW, jRBtnPreviewStyleH;
	JTextField jTextFJump = new JTextField();
	JButton jBtnJump;
	JPanel jPnlStatus = new JPanel();			// フォント、コード範囲、etc
	GridBagLayout gbLayoutStatus = new GridBagLayout();
	TitledBorder tBorderStatus;
	JPanel jPnlStatus01 = new JPanel();
	JLabel jLblFont;
	JComboBox jCmbFont;
	JButton jBtnFont;
	JPanel jPnlStatus02 = new JPanel();
	GridBagLayout gbLayoutJPSts02 = new GridBagLayout();
	JRadioButton jRBtnSelectAll;
	JRadioButton jRBtnSelectRange;
	JTextField   jTextFRangeFrom = new JTextField();
	JButton      jBtnRangeFrom;
	JLabel       jLblWave;
	JTextField   jTextFRangeTo = new JTextField();
	JButton      jBtnRangeTo;
	JRadioButton jRBtnSelectDiv;
	JComboBox    jCmbDivision;
	JLabel			 jLblMapping;
	JTextField	 jTextFMapping;
	JCheckBox		 jChkMapping;
	JButton			 jBtnMapping;
	JPanel jPnlStatus04 = new JPanel();
	JButton jBtnMake;
	JPanel jPnlSouth = new JPanel();			// EXITボタンなど
	JPanel jPnlSouthW = new JPanel();
	JPanel jPnlSouthE = new JPanel();
	GridBagLayout gbLayoutJPSouthE = new GridBagLayout();
	JButton jBtnBack, jBtnExit;
	JProgressBar jProgressBar;

	/**
	 * Parsed in the constructor from the parent's second pair of spinners.
	 */
	double pointX, pointY;
	/**
	 * Taken from the resolution text field when the parent's printer radio button is selected,
	 * otherwise from the resolution combo box.
	 */
	int resolution;

	Font defaultFont;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親フレーム
	 * @param title タイトル
	 * @param modal 
	 */
	public SubDialog(MainFrame parent, String title, boolean modal) throws Exception {
		super(parent, title, modal);

		// These fields must be set before jbInit, because layoutFunc and createBtnPnlObj read
		// sftFile, xmlReader and parentFrame directly.
		parentFrame = parent;
		sftFile = parent.sftFile;
		xmlReader = parent.xmlReader;

		pointX = Double.parseDouble(parent.jSpinnerX2.getValue().toString());
		pointY = Double.parseDouble(parent.jSpinnerY2.getValue().toString());

		this.defaultFont = parent.defaultFont;

		// 解像度の加工処理
		if (parent.jRBtnPrinter.isSelected() == true) {
			// Non-numeric text throws NumberFormatException, which leaves the constructor through
			// its throws clause, so no dialog is built.
			resolution = Integer.parseInt(parent.jTextFResolution.getText());
		} else {
			 resolution = Integer.parseInt(parent.jCmbResolution.getSelectedItem().toString());
		}
		// 縦書きクラスオブジェクト生成
		verticalCode = new VerticalCode(xmlReader);
	
		// 画面レイアウト初期設定	
		jbInit();
		// Sizes the dialog from the preferred sizes set during layout, such as the 465 by 190
		// button panel.
		pack();
	}

	// component initialization
	private void jbInit() throws Exception {
		// The components must exist before the switch below selects radio buttons and fills the
		// range fields.
		layoutFunc();	// 画面レイアウト

		//  ------------------------------------------------------
		//    コード範囲　選択ラジオボタン　制御
		//  ------------------------------------------------------
		int rangeSwitch = sftFile.getRangeSwitch();
		// Restores the range mode stored in the file. layoutFunc already preselects the range
		// button with editable fields, so DIVISION_RANGE only needs the stored bounds, and an
		// unknown value keeps that default.
		switch (rangeSwitch) {
			case NewSoftFontFile.DIVISION_ALL:
				jRBtnSelectAll.setSelected(true);
				setEnable_RBtnSelectRange(false);
				break;
			case NewSoftFontFile.DIVISION_RANGE:
				jRBtnSelectRange.setSelected(true);
				jTextFRangeFrom.setText(sftFile.getRangeFrom());
				jTextFRangeTo.setText(sftFile.getRangeTo());
				break;
			case NewSoftFontFile.DIVISION_DIVISION:
				jRBtnSelectDiv.setSelected(true);
				setEnable_RBtnSelectRange(false);
				jCmbDivision.setEnabled(true);
				break;
			default:
		}

		String encode = sftFile.getEncode();
	
		// コードテーブルオブジェクト生成(存在するコードのテーブルを作る)
		ArrayList rangeList = xmlReader.getAllCodeRange(encode);
		ArrayList deadList = xmlReader.getDeadCodeRange(encode);
		// The table must exist before createBtnPnlObj, which sets the scroll bar maximum from its
		// length, and before writeButtonChar(0) fills the first rows.
		codeTable = new CodeTable(encode, rangeList, deadList);

		// ボタンエリア部品のメモリ確保
		createBtnPnlObj();
		// Row 0 matches the scroll bar's initial value of 0.
		writeButtonChar(0);
		int italicW = sftFile.getExtraSizeWidth();			// 斜体補正分
		int italicH =  sftFile.getExtraSizeHeight();		

		// ---------------------------------------------------
		//    プレビューエリア部品のメモリ確保
		// ---------------------------------------------------
		String previewDTitle = xmlReader.getStringValue("preview_title");
		// The title suffix shows whether the parent is in dot mode or point mode.
		if (parentFrame.jRBtnDot.isSelected() == true) {
			previewDTitle += " [" + parentFrame.jRBtnDot.getText() + "]";
		} else {
			previewDTitle += " [" + parentFrame.jRBtnPoint.getText() + "]";
		}
		previewDialog = new PreviewDialog(this, previewDTitle, false);

		// Sized from twice the extended glyph width and height, plus the preview's insets, split
		// pane heights and divider sizes.
		previewDialog.setSize(
			   italicW * 2
					+ previewDialog.jSplit1.getHeight()
					+ previewDialog.getInsets().left
			 		+ previewDialog.getInsets().right
					+ previewDialog.jSplit1.getDividerSize(),
			   italicH * 2
					+ previewDialog.jSplit3.getHeight()
					+ previewDialog.getInsets().top
					+ previewDialog.getInsets().bottom
					+ previewDialog.jPnlNorth.getHeight()
					+ previewDialog.jSplit3.getDividerSize());

		// スクロールバー　リスナ登録
		jScrBarJPButton.addAdjustmentListener(
		 	new AdjustmentListener() {
				// Every change, whether by dragging, by arrows or by codeJump's setValue, redraws
				// the grid from the new top row.
				public void adjustmentValueChanged(AdjustmentEvent e) {
					writeButtonChar(e.getValue());
				}
			});

		jBtnBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnBack_actionPerformed(e);
			}
		});

		jRBtnSelectAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRBtnSelectAll_actionPerformed(e);
			}
		});
		jRBtnSelectRange.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRBtnSelectRange_actionPerformed(e);
			}
		});
		jRBtnSelectDiv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRBtnSelectDiv_actionPerformed(e);
			}
		});
		
		jBtnExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBtnExit_actionPerformed(e);
			}
		});
		jBtnMake.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
			jBtnMake_actionPerformed(e);
		}
		});
	}

	///////////////////////////////////////////////////////////////////////
	/**
	 * 画面レイアウト
	 */
	private void layoutFunc() {

		String encode = null;
		String fontName = "";
		String sTitle = "";

		// An exception while reading the header is printed and swallowed, so the title keeps
		// whatever was appended before the failure.
		try {
			encode = sftFile.getEncode();
			fontName = sftFile.getFontName();
		
			// メインで選択した情報をウィンドウのタイトルバーに表示する処理
			if (parentFrame.jRBtnDot.isSelected() == true) {
				// Dot mode shows the base glyph size from the file, for example "[24:24]" for a 24
				// by 24 font.
				sTitle = xmlReader.getStringValue("sub_title") + "  [" + encode + "]  "
					+ xmlReader.getStringValue("main_jRBtnDot")
					+ "[" + Integer.toString(sftFile.getBaseSizeWidth())
					+ ":" + Integer.toString(sftFile.getBaseSizeHeight()) + "]";
			} else {
				float x = Float.parseFloat(parentFrame.jSpinnerX2.getValue().toString());
				// The "0.0" pattern keeps one decimal place, so a spinner value of 12 becomes
				// "12.0" and 10.5 stays "10.5".
				NumberFormat formatter = new DecimalFormat("0.0");
				String formatedNumberStrX= formatter.format(x);

				float y = Float.parseFloat(parentFrame.jSpinnerY2.getValue().toString());
				String formatedNumberStrY= formatter.format(y);

				sTitle = xmlReader.getStringValue("sub_title") + "  [" + encode	+ "] "
							+ xmlReader.getStringValue("main_jLblPoint") + "["
							+ formatedNumberStrX
							+ ":" + formatedNumberStrY + "]";
			}
			// ポイント用解像度の格納処理
			if (parentFrame.jRBtnPoint.isSelected() == true) {
				// The resolution is appended only in point mode, read from the same source the
				// constructor uses.
				if (parentFrame.jRBtnPrinter.isSelected() == true) {
					sTitle += " " + parentFrame.jRBtnResolution.getText() + "[" + parentFrame.jTextFResolution.getText() + "]";
				} else {
			 		sTitle += " " + parentFrame.jRBtnResolution.getText() + "[" + parentFrame.jCmbResolution.getSelectedItem().toString() + "]";
				}
			}
			// ドット印字設定チェックボックス
			if (sftFile.getDotPrintCheck() == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
				sTitle += "　[" + parentFrame.jChkDotPrint.getText() + "]";
			 
			}
		} catch (Exception e){
	  e.printStackTrace();
		}


		//	cオプション選択時はcオプションの識別子をつける。
		// ===============================================================
		if (parentFrame.cMethod.isSelected() == true) {
			// This check is outside the try, so the c marker is added even when reading the header
			// failed.
			sTitle += "　[c]";
		}


		setTitle(sTitle);

		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);

		//  ##################################################################
		//    プレビューエリア部品
		//  ##################################################################
		jPnlNorth.setLayout(gbLayoutJPNorth);
		contentPane.add(jPnlNorth, BorderLayout.NORTH);
		jPnlNorth.setPreferredSize(new Dimension(0, 24));

		//  ##################################################################
		//    ボタンエリア部品
		//  ##################################################################
		jPnlCenter.setLayout(gbLayoutJPCenter);
		contentPane.add(jPnlCenter, BorderLayout.CENTER);

		jPnlButton.setPreferredSize(new Dimension(465, 190));
		// Null layout: createBtnPnlObj places the labels, buttons, scroll bar and bottom panel by
		// absolute bounds.
		jPnlButton.setLayout(null);
		jPnlButton.setBorder(new TitledBorder(null, xmlReader.getStringValue("sub_tBorderJPButton"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder
			.DEFAULT_POSITION, parentFrame.defaultFont));
		// Weight 0.01 here against 0.99 for the status panel below gives almost all extra vertical
		// space to the status panel.
		jPnlCenter.add(jPnlButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.01
					, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 12, 0), 0, 0));

		//  ##################################################################
		//    フォント関連部品
		//  ##################################################################
		jPnlStatus.setLayout(gbLayoutStatus);
		jPnlCenter.add(jPnlStatus, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.99
					,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPnlStatus.setBorder(new TitledBorder(null, xmlReader.getStringValue("sub_tBorderStatus"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder
			.DEFAULT_POSITION, parentFrame.defaultFont));

		GridBagLayout gbLayoutJPSts01 = new GridBagLayout();
		jPnlStatus01.setLayout(gbLayoutJPSts01);
		jPnlStatus.add(jPnlStatus01, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 24, 0, 0), 0, 0));
		
		jLblFont = new JLabel(xmlReader.getStringValue("sub_jLblFont"));
		jLblFont.setFont(parentFrame.defaultFont);
		jPnlStatus01.add(jLblFont, new GridBagConstraints(0, 0, 1, 1, 0.0
					, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 4, 8), 0, 0));

		// ----------------------------------------------
		//	フォント名を文字列配列に	
		// ----------------------------------------------
		String[] listFont = GraphicsEnvironment
						.getLocalGraphicsEnvironment()
						.getAvailableFontFamilyNames();
		// Offers every font family installed on the local system.
		DefaultComboBoxModel jCmbFontModel = new DefaultComboBoxModel(listFont);

		jCmbFont = new JComboBox();
		jCmbFont.setFont(parentFrame.defaultFont);
		jCmbFont.setMaximumRowCount(12);
		jCmbFont.setModel(jCmbFontModel);

		// ----------------------------------------------------
		//    ファイルにあったフォント名を選択する処理
		// ----------------------------------------------------
		if (fontName != "") {
			// Case-insensitive match, and the first matching family wins; with no match the combo
			// keeps the model's initial selection, the first family, which make() later stores.
			for (int i = 0; i < jCmbFont.getItemCount(); i++) {
				if (fontName.compareToIgnoreCase(jCmbFont.getItemAt(i).toString()) == 0) {
					jCmbFont.setSelectedIndex(i);
					break;
				}
			}
		}
		jPnlStatus01.add(jCmbFont, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));

		jBtnFont = new JButton(xmlReader.getStringValue("sub_jBtnFont"));
		jPnlStatus01.add(jBtnFont, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 24), 0, 0));
		jBtnFont.addActionListener(new SubDialog_jBtnFont_actionAdapter(this));

		// ----------------------------------------------
		//	コード範囲、分割範囲、etc
		// ----------------------------------------------
		jPnlStatus02.setLayout(gbLayoutJPSts02);
		jPnlStatus.add(jPnlStatus02, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 24, 8, 24), 0, 0));
		TitledBorder tBorderJPSts02 = new TitledBorder(null,
					xmlReader.getStringValue("sub_tBorderStatus02"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					parentFrame.defaultFont);
		jPnlStatus02.setBorder(tBorderJPSts02);
	
		// すべての文字
		jRBtnSelectAll = new JRadioButton(xmlReader.getStringValue("sub_jRBtnSelectAll"), false);
		jRBtnSelectAll.setFont(parentFrame.defaultFont);
		jPnlStatus02.add(jRBtnSelectAll, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// コード範囲指定
		jRBtnSelectRange = new JRadioButton(xmlReader.getStringValue("sub_jRBtnSelectRange"), true);
		jRBtnSelectRange.setFont(parentFrame.defaultFont);
		jPnlStatus02.add(jRBtnSelectRange, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jTextFRangeFrom.setPreferredSize(new Dimension(45, 20));
		jPnlStatus02.add(jTextFRangeFrom, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		jBtnRangeFrom = new JButton(xmlReader.getStringValue("sub_jBtnRangeFrom"));
		jPnlStatus02.add(jBtnRangeFrom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jBtnRangeFrom.addActionListener(new SubDialog_jBtnRangeFrom_actionAdapter(this));

		jLblWave = new JLabel(xmlReader.getStringValue("sub_jLblWave"));
		jPnlStatus02.add(jLblWave, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
		jTextFRangeTo.setPreferredSize(new Dimension(45, 20));
		jPnlStatus02.add(jTextFRangeTo, new GridBagConstraints(6, 1, 3, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		jBtnRangeTo = new JButton(xmlReader.getStringValue("sub_jBtnRangeTo"));
		jPnlStatus02.add(jBtnRangeTo, new GridBagConstraints(9, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
		jBtnRangeTo.addActionListener(new SubDialog_jBtnRangeTo_actionAdapter(this));

		// 文字コードマッピング
		jChkMapping = new JCheckBox(xmlReader.getStringValue("sub_jChkMapping"));
		jChkMapping.addActionListener(new SubDialog_jChkMapping_actionAdapter(this));
		jPnlStatus02.add(jChkMapping, new GridBagConstraints(10, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8)
					, 0, 0));
		String strDebugParam = parentFrame.parameter.getDebugParam();
		// The mapping checkbox is shown only when the debug parameter is exactly "1"; make() still
		// reads its state, and an unticked box skips the mapping checks.
		if (!strDebugParam.equals("1")) {
			jChkMapping.setVisible(false);
		}
		jLblMapping = new JLabel("==>");
		// The mapping row stays hidden until the checkbox is ticked (see
		// SubDialog_jChkMapping_actionAdapter).
		jLblMapping.setVisible(false);
		jPnlStatus02.add(jLblMapping, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jTextFMapping = new JTextField();
		jTextFMapping.setVisible(false);
		jTextFMapping.setPreferredSize(new Dimension(45, 20));
		jPnlStatus02.add(jTextFMapping, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 2), 0, 0));
		jBtnMapping = new JButton("...");
		jBtnMapping.setVisible(false);
		jPnlStatus02.add(jBtnMapping, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		jBtnMapping.addActionListener(new SubDialog_jBtnMapping_actionAdapter(this));

		// 分割指定
		jRBtnSelectDiv = new JRadioButton(xmlReader.getStringValue("sub_jRBtnSelectDiv"), false);
		jRBtnSelectDiv.setFont(parentFrame.defaultFont);
		jPnlStatus02.add(jRBtnSelectDiv, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
		jCmbDivision = new JComboBox();
		ArrayList arrayList = xmlReader.getDivisionName(encode);
		String[] listDivision = null;
		// Division names for the encoding fill the combo; with none, the division radio button is
		// disabled so that mode cannot be picked.
		if (arrayList.size() > 0) {
			listDivision = new String[arrayList.size()];
		
			for (int i = 0; i < arrayList.size(); i++) {
				listDivision[i] = (String)arrayList.get(i);
			};
			DefaultComboBoxModel jCmbDivisionModel = new DefaultComboBoxModel(listDivision);
			jCmbDivision.setModel(jCmbDivisionModel);
			jCmbDivision.setFont(parentFrame.defaultFont);
		} else {		// 分割情報が含まれていない場合
			// ===========================================
			// ラジオボタン使わない
			jRBtnSelectDiv.setEnabled(false);  
		}
		
		// The combo is enabled only while division mode is selected, by jbInit or by
		// jRBtnSelectDiv_actionPerformed.
		jCmbDivision.setEnabled(false);
		jPnlStatus02.add(jCmbDivision, new GridBagConstraints(1, 3, 9, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));

		// The group makes the three modes mutually exclusive, so make() takes one of its mode
		// branches.
		ButtonGroup group = new ButtonGroup();
		group.add(jRBtnSelectAll);
		group.add(jRBtnSelectRange);
		group.add(jRBtnSelectDiv);


		//  ##################################################################
		//    実行ボタン処理
		//  ##################################################################
		BorderLayout bLayoutJPSts04 = new BorderLayout();
		jPnlStatus04.setLayout(bLayoutJPSts04);
		jPnlStatus.add(jPnlStatus04, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 6, 18), 0, 0));

		jBtnMake = new JButton(xmlReader.getStringValue("sub_jBtnMake"));
		jBtnMake.setFont(parentFrame.defaultFont);
		jPnlStatus04.add(jBtnMake, BorderLayout.EAST);

		//  ##################################################################
		//    Backボタン、進捗バー、Exitボタン
		//  ##################################################################

		contentPane.add(jPnlSouth, BorderLayout.SOUTH);
		jPnlSouth.setLayout(new GridBagLayout());
		jPnlSouth.setPreferredSize(new Dimension(0, 40));

		jPnlSouth.add(jPnlSouthW, new GridBagConstraints(0, 0, 1, 1, 0.7, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPnlSouth.add(jPnlSouthE, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		jProgressBar = new JProgressBar();
		// Hidden at start; make() sets its range and hands it to the Progress thread.
		jProgressBar.setVisible(false);
		jProgressBar.setPreferredSize(new Dimension(280, 18));
		jPnlSouthW.setLayout(new GridBagLayout());
		jPnlSouthW.add(jProgressBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 14, 0), 0, 0));

		jPnlSouthE.setLayout(gbLayoutJPSouthE);
		jBtnBack = new JButton(xmlReader.getStringValue("sub_jBtnBack"));
		jBtnBack.setFont(parentFrame.defaultFont);
		jPnlSouthE.add(jBtnBack, new GridBagConstraints(0, 0, 5, 1, 5.5, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 12, 0), 0, 0));
		jBtnExit = new JButton(xmlReader.getStringValue("sub_jBtnExit"));
		jBtnExit.setFont(parentFrame.defaultFont);
		jPnlSouthE.add(jBtnExit, new GridBagConstraints(5, 0, 1, 1, 0.5, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 12, 24), 0, 0));
	}

	
	/** ---------------------------------------------
	 *	ボタンエリア部品のメモリ確保
	 * ---------------------------------------------*/
	private void createBtnPnlObj() {
		// Grid geometry: 48-pixel square buttons, a 4-pixel gap between columns and a 14-pixel
		// strip above each button for its code label.
		int iniX = 14, x = iniX;
		int iniY = 20, y = iniY;
		int haba = 48;
		int interval = 14;

		try {
			// Each glyph row is padded to whole bytes; a 24 by 24 glyph takes 3 * 24 = 72 bytes.
			// writeButtonChar later replaces each entry with the array read from the file.
			buttonImage = new byte[BUTTON_COUNT][((sftFile.getExtraSizeWidth() + 7) / 8) * sftFile.getExtraSizeHeight()];
		} catch(Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < BUTTON_COUNT; i++){
			// At the ninth button, x returns to 14 and y moves down by 48 + 14 + 2 = 64, so the
			// second row's labels start at y 84.
			if (i == BUTTON_X_CNT){
				x = iniX;
				y += haba + interval + 2;
			}

			jLblCode[i] = new JLabel();
			// The label sits 10 pixels right of the button's left edge, in the strip above the
			// button.
			jLblCode[i].setBounds(x+10, y, haba, 10);
			jPnlButton.add(jLblCode[i]);

			jButtonEX[i] = new JButtonEX();
			jButtonEX[i].addActionListener(new JButtonEX_actionAdapter(this));
			jButtonEX[i].setBounds(x, y+interval, haba, haba);
			jButtonEX[i].setFocusPainted(false);

			// Each column moves x by 52; after the loop x is 14 + 8 * 52 = 430, which sets the
			// scroll bar's left edge and the bottom panel's width.
			x += haba + 4;

			jPnlButton.add(jButtonEX[i]);
		}
		
		// Read before any recolouring, so writeButtonChar can restore the default after gray or
		// blue.
		jLblCodeColor = jLblCode[0].getForeground();
		
		// A table of one row still gets a maximum of 1, so the bar only holds row 0.
		jScrBarJPButton 
				= new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0
												, Math.max(1, (codeTable.getSize() + 7) / BUTTON_X_CNT - 1));
		jPnlButton.add(jScrBarJPButton);
		// Placed at x 430, y 34, with height 48 * 2 + 14 + 2 = 112, so it spans both button rows.
		jScrBarJPButton.setBounds(x, iniY+interval, 18, haba * (BUTTON_COUNT / BUTTON_X_CNT) + interval + 2);
		
		jPnlBtnBottom.setLayout(gbLayoutJPnlBBottom);
		jPnlButton.add(jPnlBtnBottom);
		// y is 20 + 28 + 96 + 4 = 148 and width is 430 - 14 = 416, just below the second row.
		jPnlBtnBottom.setBounds(iniX, iniY + interval * 2 + haba * (BUTTON_COUNT / BUTTON_X_CNT) + 4
		, x - iniX, 30);
		jRBtnPreviewStyleW = new JRadioButton(xmlReader.getStringValue("sub_jRBtnPreviewStyleW"), true);
		jRBtnPreviewStyleW.setFont(parentFrame.defaultFont);
		jRBtnPreviewStyleH = new JRadioButton(xmlReader.getStringValue("sub_jRBtnPreviewStyleH"), false);
		jRBtnPreviewStyleH.setFont(parentFrame.defaultFont);

		jPnlBtnBottom.add(jRBtnPreviewStyleW, new GridBagConstraints(0, 0, 2, 1, 0.3, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPnlBtnBottom.add(jRBtnPreviewStyleH, new GridBagConstraints(2, 0, 2, 1, 0.3, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Horizontal style is the default; the selected style chooses the image type in
		// writeButtonChar and in jButtonEX_actionPerformed.
		ButtonGroup groupS = new ButtonGroup();
		groupS.add(jRBtnPreviewStyleW);
		groupS.add(jRBtnPreviewStyleH);

		// リスナ登録
		jRBtnPreviewStyleW.addActionListener(new JRBtnPreviewStyleW_actionAdapter(this));
		jRBtnPreviewStyleH.addActionListener(new JRBtnPreviewStyleH_actionAdapter(this));

		jTextFJump.setPreferredSize(new Dimension(40, 24));
		// Pressing Enter in this field does the same as the jump button.
		jTextFJump.addKeyListener(new JTextFJump_actionAdapter(this, this));
		jPnlBtnBottom.add(jTextFJump, new GridBagConstraints(4, 0, 1, 1, 0.38, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));

		JButton jBtnJump = new JButton(xmlReader.getStringValue("sub_jBtnJump"));
		// フォントサイズ変更
		Font font = jBtnJump.getFont();
		// Plain style, two points smaller than the button's default font.
		font = new Font(font.getFontName(), Font.PLAIN, font.getSize() - 2);
		jBtnJump.setFont(font);
		jBtnJump.addActionListener(new JBtnJump_actionAdapter(this));
		jPnlBtnBottom.add(jBtnJump, new GridBagConstraints(5, 0, 1, 1, 0.02, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}


//#######################################################################
//   以降イベントリスナ
//#######################################################################

	// ---------------------
	// リスナから呼び出し
	//----------------------
	class JButtonEX_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		JButtonEX_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			// Every glyph button shares this adapter; the handler finds the clicked button from
			// the event source.
			adaptee.jButtonEX_actionPerformed(e);
		}
	}


	/**
	 * 文字コードボタン
	 */
	private void jButtonEX_actionPerformed(ActionEvent e) {
		JButtonEX btn = (JButtonEX)e.getSource();
		
		// Buttons for blank positions, dead codes or codes without a flag have no icon, so
		// clicking them does nothing.
		if (btn.getIcon() == null) {
			 return;
		}
		
		// Clears every decoration image first, so no picture from the previously clicked character
		// stays in the preview.
		for (int i = 0; i < NewSoftFontFile.DECORATE_COUNT; i++) {
			previewDialog.jLblChar[i].setIcon(null);
		}

		try {

			int italicW = sftFile.getExtraSizeWidth();						// 斜体補正分
			int italicH =  sftFile.getExtraSizeHeight();		// 斜体補正分
			// The button stores the encoding's code string; it is turned into a Unicode hex string
			// and parsed, so "3042" gives 12354.
			String sTmp = codeTable.getUnicodeString(btn.getLabelString());
			int uniIndex = Integer.parseInt(sTmp, 16);
			
			// 通常,横使用,縦使用
			for (int i = 0; i < NewSoftFontFile.DECORATE_COUNT; i++) {
				// 表示スタイル
				if (jRBtnPreviewStyleW.isSelected() == true) {	// 横スタイル
					// フラグチェック
					if (sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_HORIZONTAL, i, uniIndex) == true) {
						// For each decoration whose flag is set for this character, setImage is
						// called with the same code, type and size, followed by reduction when the
						// preview's minimum option is ticked.
						previewDialog.setImage(uniIndex, NewSoftFontFile.TYPE_HORIZONTAL, italicW, italicH);
						if (previewDialog.jChkMinimum.isSelected() == true) {
							previewDialog.reduction();
						}
					}
				} else {	// 縦スタイル 
					if (sftFile.checkCharacterFlag4Character(NewSoftFontFile.TYPE_VERTICAL, i, uniIndex) == true){
						previewDialog.setImage(uniIndex, NewSoftFontFile.TYPE_VERTICAL, italicW, italicH);
						if (previewDialog.jChkMinimum.isSelected() == true) {
							previewDialog.reduction();
						}
					}
				}
			}
			// The preview is non-modal, so the grid stays usable while it is open.
			previewDialog.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}


	class JRBtnPreviewStyleW_actionAdapter implements java.awt.event.ActionListener {
		public JRBtnPreviewStyleW_actionAdapter(SubDialog adaptee) {
		}

		public void actionPerformed(ActionEvent e) {
			// Redraws the current top row, so labels and icons switch to the newly selected style.
			writeButtonChar(jScrBarJPButton.getValue());
		}
	}

	class JRBtnPreviewStyleH_actionAdapter implements java.awt.event.ActionListener {
		public JRBtnPreviewStyleH_actionAdapter(SubDialog adaptee) {
		}

		public void actionPerformed(ActionEvent e) {
			writeButtonChar(jScrBarJPButton.getValue());
		}
	}


  /**
   * 指定コードから
   */
	class JBtnJump_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		public JBtnJump_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			// This button and Enter in the field both go through codeJump with the field's text.
			codeJump(adaptee, jTextFJump.getText());
		}
	}

	/**
	 * 指定コードから
	 * <p>
	 * 「エンターキー」と共用
	 */
	class JTextFJump_actionAdapter extends KeyAdapter {
		SubDialog adaptee;

		public JTextFJump_actionAdapter(SubDialog dialog, SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void keyTyped(KeyEvent e) {
			// keyTyped reports the Enter key as '\n'.
			if (e.getKeyChar()  == '\n') {
				codeJump(adaptee, jTextFJump.getText());
			}
		}
	}

	/**
	 * 指定コード以降を表示
	 * 
	 * @param hexCode 16進文字コード済み数値文字列
	 */
	public void codeJump(Component c, String hexCode) {
		// Table keys are lower case, so "A1B0" and "a1b0" find the same entry; -1 means the code
		// is not in the table.
		int index = codeTable.indexOf(hexCode.toLowerCase());
		if (index == -1) {
			JOptionPane.showMessageDialog( c
					, xmlReader.getStringValue("mess_005")
					, xmlReader.getStringValue("title_information")
					, JOptionPane.INFORMATION_MESSAGE);
		} else {
			// The bar's value can reach only maximum - 1. For example, 20 codes give maximum 2;
			// jumping to index 17 (row 2) shows rows 1 and 2, indexes 8 to 23, with 20 to 23
			// blank.
			if (index / BUTTON_X_CNT == jScrBarJPButton.getMaximum()) {
				writeButtonChar(jScrBarJPButton.getMaximum() - 1);	// スクロールバーバリューを書き換えているが内部処理がされないので
				jScrBarJPButton.setValue(jScrBarJPButton.getMaximum() - 1);
			} else {
				// setValue with the current value fires no adjustment event, so the grid is
				// redrawn directly; other rows go through the listener.
				if (index / BUTTON_X_CNT == jScrBarJPButton.getValue()) {
					writeButtonChar(index / BUTTON_X_CNT);			// リスナが動作しないので強制的に
				} else {
					jScrBarJPButton.setValue(index / BUTTON_X_CNT);
				}
			}
		}
	}

	/**
	 * コード参照ボタン(範囲指定から「〜から」)
	 */
	class SubDialog_jBtnRangeFrom_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		SubDialog_jBtnRangeFrom_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {

			// コード参照ダイアログ呼び出し
			// ==============================================
			CodeRefDialog codeRefDialog = new CodeRefDialog( adaptee
																									, ""
																									, true
																									, jTextFRangeFrom
																									, jTextFRangeFrom.getText()
																									);
			// Modal; the dialog gets the from field and starts at its current text, and it is
			// centred before being shown.
			codeRefDialog.setSize(CODE_REF_DLG_W, CODE_REF_DLG_H);
			Application.setCenteringWin(codeRefDialog);
			codeRefDialog.show();
		}
	}

	/**
	 * コード参照ボタン(範囲指定から「〜まで」)
	 */
	class SubDialog_jBtnRangeTo_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		SubDialog_jBtnRangeTo_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			String firstShowCode = "";

			// 「〜まで」に既に文字コードが入力されていれば表示文字を入力された文字に
			// していれていなく「〜から」に入力されていれば同じ場所を表示
			// ==============================================================
			if (jTextFRangeTo.getText().length() > 0) {
				// Starts at the to field's code if it has one, else at the from field's, else with
				// no starting code.
				firstShowCode = jTextFRangeTo.getText();
			} else if (jTextFRangeFrom.getText().length() > 0){
				firstShowCode = jTextFRangeFrom.getText();
			}
			CodeRefDialog codeRefDialog = new CodeRefDialog( adaptee
																									, ""
																									, true
																									, jTextFRangeTo
																									, firstShowCode
																									);
			codeRefDialog.setSize(CODE_REF_DLG_W, CODE_REF_DLG_H);
			Application.setCenteringWin(codeRefDialog);
			codeRefDialog.show();
		}
	}

	/**
	 * 文字コードマッピング　チェックボタン
	 */
	class SubDialog_jChkMapping_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		SubDialog_jChkMapping_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			// Mirrors the checkbox onto the mapping row's visibility.
			jLblMapping.setVisible(jChkMapping.isSelected());
			jTextFMapping.setVisible(jChkMapping.isSelected());
			jBtnMapping.setVisible(jChkMapping.isSelected());
		}
	}

	/**
	 * コード参照ボタン(範囲指定文字コードマッピング)
	 */
	class SubDialog_jBtnMapping_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		SubDialog_jBtnMapping_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {

			// コード参照ダイアログ呼び出し
			// ==============================================
			CodeRefDialog codeRefDialog = new CodeRefDialog(adaptee, "", true, jTextFMapping
																	, jTextFMapping.getText());
			codeRefDialog.setSize(CODE_REF_DLG_W, CODE_REF_DLG_H);
			Application.setCenteringWin(codeRefDialog);
			codeRefDialog.show();
		}
	}

	/**
	 * フォント参照ボタン
	 */
	class SubDialog_jBtnFont_actionAdapter implements java.awt.event.ActionListener {
		SubDialog adaptee;

		SubDialog_jBtnFont_actionAdapter(SubDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {

			// フォント選択ダイアログ呼び出し
			// ==============================================
			FontDialog fontDialog = new FontDialog(adaptee, "", true);
			fontDialog.setSize(FONT_DLG_W, FONT_DLG_H);
			Application.setCenteringWin(fontDialog);
			fontDialog.show();
		}
	}

	/**
	 * コードテーブルから取得してボタンに画像をロードさせる
	 * 
	 * @param pos		読みだし開始行(スクロールバーの値)
	 */
	public void writeButtonChar(int pos) {
	
		// Turns the top row into the first table index; row 3 gives index 24, so the buttons show
		// indexes 24 to 39.
		pos *= BUTTON_X_CNT;
		
		try {
			// Destination for the 32 by 32 resized bitmaps, 1024 bytes per button.
			byte[][] newImage = new byte[BUTTON_COUNT][1024];
		
			int type;	// 0:横, 1:縦
			if (jRBtnPreviewStyleH.isSelected() == true) {
				type = NewSoftFontFile.TYPE_VERTICAL;
			} else {
				type = NewSoftFontFile.TYPE_HORIZONTAL;
			}

			String sEncode = sftFile.getEncode();
			int width = sftFile.getExtraSizeWidth();						// 斜体補正分
			int height =  sftFile.getExtraSizeHeight();		// 斜体補正分
			String sTmp = "";
			int uniIndex = 0;

			for (int i = 0; i < BUTTON_COUNT; i++) {
			
				int index = pos + i;
				// ===========================================
				// コードテーブルの最大数を超えたら
				// ===========================================
			if (index >= codeTable.getSize()) {
				// Positions past the table end are blanked; with 20 codes viewed from row 1, the
				// buttons for indexes 20 to 23 are left empty.
				jLblCode[i].setText("");
				jButtonEX[i].setIcon(null);
				jButtonEX[i].repaint();
			} else {
				// Restores the default colour, because this label may have been gray or blue for
				// the code it showed before.
				jLblCode[i].setForeground(jLblCodeColor);
					jLblCode[i].setText(codeTable.getCodeString(index).toUpperCase());
					jButtonEX[i].setLabelString(codeTable.getCodeString(index));

						// 欠番は空白表示
						if (codeTable.isDeadCode(codeTable.getCodeInt(index)) == true) {
							// Dead codes keep their caption in gray but get no icon.
							jLblCode[i].setForeground(Color.gray);
							jButtonEX[i].setIcon(null);
							jButtonEX[i].repaint();
						} else {
							// Only codes flagged in the file get a glyph; the others keep their
							// caption with no icon.
							if (sftFile.checkEncodeCodeFlagTable(codeTable.getCodeInt(index)) == true) {
						char gaiji;
						gaiji = codeTable.convUnicodeChar(codeTable.getCodeString(index), sEncode);
						
						// 縦書きが変わったことを認識させる
						if (jRBtnPreviewStyleH.isSelected() == true) {
							// In vertical style only, a result above -1 marks a character whose
							// vertical form changes, and its caption turns blue.
							int k = verticalCode.checkString(Character.toString(gaiji));
							if (k > -1) {	// 縦書き表記が変わる文字
								jLblCode[i].setForeground(Color.blue);
							}
						}
						// 外字を設定
						// ========================================
						jButtonEX[i].setCh(gaiji);
						
						// The image is looked up by Unicode value, in its undecorated form, for
						// the selected type.
						sTmp = codeTable.getUnicodeString(codeTable.getCodeString(index));
						uniIndex = Integer.parseInt(sTmp, 16);

						// バイト配列に一旦格納して使用する
						buttonImage[i] 
								= sftFile.getImage4Character(type, NewSoftFontFile.DECORATE_NORMAL, uniIndex);

						// -----------------------------------------
						//    ボタンに設定する画像が大きいときは縮小して表示
						// -----------------------------------------
						if ((width > BUTTON_IMAGE_SIZE)
						       & (height > BUTTON_IMAGE_SIZE)) {

							// Both sides must exceed 32 to be scaled: a 48 by 48 glyph becomes 32
							// by 32, while a 48 by 24 glyph is shown at its own size.
							ResizeRoutine.ImageResize( buttonImage[i], width, height
																		, BUTTON_IMAGE_SIZE, BUTTON_IMAGE_SIZE, newImage[i], 0);

							jButtonEX[i].setIcon( new PreviewIcon( newImage[i]
																				, BUTTON_IMAGE_SIZE, BUTTON_IMAGE_SIZE, true));
						} else {
							jButtonEX[i].setIcon( new PreviewIcon( buttonImage[i]
																				, width, height, true));
						}
								jButtonEX[i].repaint();
							}else{
								jButtonEX[i].setIcon(null);
								jButtonEX[i].repaint();
							}
						}
				} // end of if ==== 最大表示数を超えた場合
			} // end of for
		} catch(Exception e) {
			// An exception stops the loop, so the remaining buttons keep their previous contents.
			e.printStackTrace();
		} //end of try
	}


	/**
	 * 戻るボタンからダイアログをクローズさせる
	 */
	private void jBtnBack_actionPerformed(ActionEvent e) {
		// Closes only this dialog; the parent frame stays open.
		dispose();
	}

	/**
	 * すべて選択時制御
	 */
	private void jRBtnSelectAll_actionPerformed(ActionEvent e) {
		// All-codes mode locks the range and mapping inputs, clears the mapping, and disables the
		// division combo.
		setEnable_RBtnSelectRange(false);
		jCmbDivision.setEnabled(false);
	}

	/**
	 * 範囲指定時制御
	 */
	private void jRBtnSelectRange_actionPerformed(ActionEvent e) {
		// Range mode unlocks the inputs; the mapping row stays hidden until its checkbox is ticked
		// again.
		setEnable_RBtnSelectRange(true);
		jCmbDivision.setEnabled(false);
	}

	/**
	 * 分割指定時制御
	 */
	private void jRBtnSelectDiv_actionPerformed(ActionEvent e) {
		setEnable_RBtnSelectRange(false);
		jCmbDivision.setEnabled(true);
	}

	/**
	 * EXITボタン
	 * <p>
	 * プログラムを終了する
	 */
	private void jBtnExit_actionPerformed(ActionEvent e) {
		dispose();
		// Ends the whole JVM, which also closes the parent and the preview.
		System.exit(0);
	}

  /**
   * 作成ボタンからフォントを作成する
   */
	private void jBtnMake_actionPerformed(ActionEvent e) {
		// Success shows no message here, since the work goes on in the thread that make() starts.
		int returnCode = make();
		
		switch (returnCode) {
			case RT_MAKE_ERROR_INPUT:
				// 入力データエラー
				JOptionPane.showMessageDialog( this
																		 , xmlReader.getStringValue("mess_002")
																		 , xmlReader.getStringValue("title_warning")
																		 , JOptionPane.WARNING_MESSAGE);
				break;
			case RT_MAKE_ERROR_RUN:
				// 想定できない作成エラー処理
				JOptionPane.showMessageDialog( this
																			, xmlReader.getStringValue("mess_003")
																			, xmlReader.getStringValue("title_error")
																			, JOptionPane.ERROR_MESSAGE );
				break;
			default:
		}
	}

	/**
	 * フォント作成
	 * 
	 * @return 実行結果(1)成功(-1)入力データエラー(-2)想定外
	 */
	private int make() {

		// 必須項目　入力チェック
		// ====================================
		if (jRBtnSelectRange.isSelected()) {
			// Either bound left empty is an input error.
			if ((jTextFRangeFrom.getText().length() == 0)
			  | (jTextFRangeTo.getText().length() == 0)	) {
				// エラー時の処理を記述
				return RT_MAKE_ERROR_INPUT;
			} else {
				try {
					// 入力文字が16進数値か確認
					Integer.parseInt(jTextFRangeFrom.getText(), 16);
					Integer.parseInt(jTextFRangeTo.getText(), 16);
				} catch (Exception err) {
					return RT_MAKE_ERROR_INPUT;
				}
				// "4E00" to "4DFF" is rejected below because 0x4E00 is greater than 0x4DFF.
				int startCode = Integer.parseInt(jTextFRangeFrom.getText(), 16);
				int endCode = Integer.parseInt(jTextFRangeTo.getText(), 16);

				// 開始値が終了値より大きい
				if (startCode > endCode) {
					return RT_MAKE_ERROR_INPUT;
				}

				// 文字コードテーブルに存在しない場合
				if (codeTable.isExist(jTextFRangeFrom.getText().toLowerCase()) == false) {
					return RT_MAKE_ERROR_INPUT;
				}
				if (codeTable.isExist(jTextFRangeTo.getText().toLowerCase()) == false) {
					return RT_MAKE_ERROR_INPUT;
				}
			}
		}
		// The box can only be ticked in range mode, because switching to the other modes unticks
		// it.
		if (jChkMapping.isSelected() == true) {
			if (jTextFMapping.getText().length() == 0) {
				return RT_MAKE_ERROR_INPUT;
			} else {
				try {
					Integer.parseInt(jTextFMapping.getText(), 16);
				} catch (Exception err) {
					return RT_MAKE_ERROR_INPUT;
				}
	
				// 文字コードテーブルに存在しない場合
				if (codeTable.isExist(jTextFMapping.getText().toLowerCase()) == false) {
					return RT_MAKE_ERROR_INPUT;
				}
			}
		}
		// 例外は想定しない
		// =====================================
		try {
			// ヘッダーデータの追加
			//■■■■■■■■■■■■■■■■■■■■■
			sftFile.setFileVersion(ProductInfo.PRODUCT_SFTFILE_VERSION);
			
			// フォント名
			sftFile.setFontName(jCmbFont.getSelectedItem().toString());

			// コード範囲設定
			if (jRBtnSelectAll.isSelected()) {
				// The From and To bounds are stored only in range mode, which is where jbInit
				// reads them back for DIVISION_RANGE.
				sftFile.setRangeSwitch(NewSoftFontFile.DIVISION_ALL);
			}
			if (jRBtnSelectRange.isSelected()) {
				sftFile.setRangeSwitch(NewSoftFontFile.DIVISION_RANGE);
				sftFile.setRangeFrom(jTextFRangeFrom.getText());
				sftFile.setRangeTo(jTextFRangeTo.getText());
			}
			if (jRBtnSelectDiv.isSelected()) {
				sftFile.setRangeSwitch(NewSoftFontFile.DIVISION_DIVISION);
			}

			ArrayList codeArray = null;

			if (jRBtnSelectAll.isSelected()) {
				// Each entry is a "start,end" pair of hex codes; range mode builds one such pair
				// from the two fields.
				codeArray = xmlReader.getAllCodeRange(sftFile.getEncode());
			}
			if (jRBtnSelectRange.isSelected()) {
				codeArray = new ArrayList();
				codeArray.add(jTextFRangeFrom.getText()
														 + CODE_DELIMITER 
														 + jTextFRangeTo.getText());
			}
			if (jRBtnSelectDiv.isSelected()) {
				codeArray = xmlReader.getDivisionCode(sftFile.getEncode()
																						, jCmbDivision.getSelectedItem().toString());
			}
	
			// ===================================
			// プログレスバーの最大値をセット
			// ===================================

			jProgressBar.setMinimum(0);

			// Each pair adds end - start + 1; for "a1a1,a1fe" that is 0xa1fe - 0xa1a1 + 1 = 94.
			int maxCount = 0;
			for (int i = 0; i < codeArray.size(); i++) {
				StringTokenizer sToken = new StringTokenizer((String)codeArray.get(i), CODE_DELIMITER);
				int start = Integer.parseInt(sToken.nextToken(), 16);
				int end = Integer.parseInt(sToken.nextToken(), 16);
				maxCount = maxCount + (end - start) + 1;
			}
			jProgressBar.setMaximum(maxCount);
			jProgressBar.setValue(0);

			// Progress gets the bar, this dialog and the range list; make() returns success right
			// after start, before any character is processed.
			Thread progress = new Progress(jProgressBar, this, codeArray);
			progress.start();
	
		} catch (IOException err) {
			// Only an IOException becomes RT_MAKE_ERROR_RUN; any other exception leaves the method
			// and reaches the listener.
			err.printStackTrace();
			return RT_MAKE_ERROR_RUN;
		}
		
		return RT_MAKE_SUCCESS;
	}


	/*
	 *  コード範囲指定時に入力項目の制御
	 * 
	 * @param b true:入力可能 false:入力負可
	 */
	private void setEnable_RBtnSelectRange(boolean b){
		// true makes the range fields, their buttons and the mapping controls usable; false locks
		// them.
		jTextFRangeFrom.setEditable(b);
		jBtnRangeFrom.setEnabled(b);
		jTextFRangeTo.setEditable(b);
		jBtnRangeTo.setEnabled(b);

		jChkMapping.setEnabled(b);

		jLblMapping.setEnabled(b);
		jTextFMapping.setEditable(b);
		jBtnMapping.setEnabled(b);
		// Disabling also unticks the mapping box and hides its row; setSelected fires no action
		// event, so visibility is set directly here.
		if (b == false) {
			jChkMapping.setSelected(b);
			jLblMapping.setVisible(b);
			jTextFMapping.setVisible(b);
			jBtnMapping.setVisible(b);
		}
	}

}
