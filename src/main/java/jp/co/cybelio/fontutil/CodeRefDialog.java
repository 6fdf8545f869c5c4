/*
 * Shows a picker of character codes as a grid of 16 by 8 labels drawn in the font selected in the
 * parent dialog. The SFT file, XML messages and code table all come from that parent. A vertical
 * scrollbar picks which row of sixteen codes is at the top, and writeButtonChar refills all 128
 * labels from the code table for that row. Typing a code and pressing Enter, or pressing the jump
 * button, moves the view to the row that holds it. Clicking a filled label writes its code in
 * upper case into the target text field and closes the dialog.
 */
package jp.co.cybelio.fontutil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * BUTTON_COUNT must stay equal to BUTTON_X_CNT times BUTTON_Y_CNT. The row-label array has
 * BUTTON_Y_CNT slots and the layout loop indexes it by i / BUTTON_X_CNT.
 */
public class CodeRefDialog extends JDialog {
	/** ボタンの数 */
	private final int BUTTON_COUNT = 128;

	/** ボタンの X数 */
	private final int BUTTON_X_CNT = 16;

	/** ボタンの Y数 */
	private final int BUTTON_Y_CNT = 8;

	/** 親ダイアログ */
	SubDialog parentDialog;

	/** ソフトフォントファイルクラスオブジェクト */
	NewSoftFontFile sftFile;

	/** XML 設定 */
	XmlReader xmlReader;

	/** コードテーブル */
	CodeTable codeTable;

	/** コードLABEL */
	JLabel[] jLblCode = new JLabel[BUTTON_Y_CNT];

	/** 文字ボタン */
	JLabelEX[] jLabelEX = new JLabelEX[BUTTON_COUNT];

	/** TitledBorder */
	TitledBorder[] titledBorder = new TitledBorder[BUTTON_COUNT];

	/** 文字ボタンのイメージ */
	Image[] btnImage = new Image[BUTTON_COUNT];

	/** スクロールバー */
	JScrollBar jScrBarJPButton;


	//------------------------------------------------------------
	//-- ユーザ変数定義
	//------------------------------------------------------------

	/** 全体の背景パネル */
	JPanel panel1 = new JPanel();

	/** 北側パネル */
	JPanel jPnlNorth = new JPanel();

	/** 中央パネル */
	JPanel jPnlCenter = new JPanel();

	/** 文字ボタンが設置されているパネル */
	JPanel jPnlButton = new JPanel();

	/** 南側パネル */
	JPanel jPnlSouth = new JPanel();


	/** 閉じるボタン */
	JButton jBtnClose;

	/** 南側東パネル */
	JPanel jPnlSouthE = new JPanel();

	/** 南側西パネル */
	JPanel jPnlSouthW = new JPanel();


	/** 位置入力テキストフィールド */
	JTextField jTextFJump;

	/** 位置移動ボタン */
	JButton jBtnJump;


	/** 全体のレイアウト定義 */
	BorderLayout borderLayout1 = new BorderLayout();

	/** 中央パネルのレイアウト定義 */
	GridBagLayout gbLayoutCenter = new GridBagLayout();

	/** セットするJTextField */
	JTextField setField;

	/** 最初にセットするコード */
	String firstSetCode;


	//------------------------------------------------------------
	//-- メソッド
	//------------------------------------------------------------

	/**
	 * <p>コンストラクタ
	 *
	 * @param parentDialog 親ダイアログ
	 * @param title タイトル
	 * @param modal モーダルフラグ
	 * @param setField セットするJTextField
	 * @param firstSetCode 最初にセットするコード
	 */
	public CodeRefDialog(SubDialog parentDialog, String title, boolean modal, JTextField setField, String firstSetCode) {
		super(parentDialog, title, modal);
		this.parentDialog = parentDialog;
		// The dialog shares the parent's SFT file, XML reader and code table instead of loading
		// its own, so these must already be set on the parent.
		this.sftFile = parentDialog.sftFile;
		this.xmlReader = parentDialog.xmlReader;
		this.codeTable = parentDialog.codeTable;
		this.setField = setField;
		this.firstSetCode = firstSetCode;

		try	{
			// A failure while building the layout is only printed, and the constructor still
			// completes.
			jbInit();
			// サイズ調整
			pack();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * <p>オブジェクトの初期化処理
	 *
	 */
	private void jbInit() throws Exception{
		// タイトルの編集
		setTitle(xmlReader.getStringValue("coderef_title") + " [" + sftFile.getEncode() + "]");

		// 全体配置
		panel1.setLayout(borderLayout1);
		getContentPane().add(panel1);
		jPnlNorth.setPreferredSize(new Dimension(0, 12));
		panel1.add(jPnlNorth, BorderLayout.NORTH);
		panel1.add(jPnlCenter, BorderLayout.CENTER);

		// 中央パネル
		jPnlCenter.setLayout(gbLayoutCenter);

		// 文字ボタンパネル
		// パネルの大きさを決める
		jPnlButton.setPreferredSize(new Dimension(580, 300));
		// With no layout manager, every label, row caption and the scrollbar are placed by
		// setBounds in createBtnPnlObj.
		jPnlButton.setLayout(null);
		jPnlButton.setBackground(Color.white);
		jPnlCenter.add(jPnlButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.NORTH, GridBagConstraints.NONE
				, new Insets(0, 0, 0, 0), 0, 0));

		// 文字ボタンのパネルにボーダを設定
		TitledBorder tBorderJPButton =  new TitledBorder(null, "");
		jPnlButton.setBorder(tBorderJPButton);

		// 南側のパネルを作成
		jPnlSouth.setLayout(new GridLayout(1, 2));
		panel1.add(jPnlSouth, BorderLayout.SOUTH);

		// 閉じるボタンを作成
		jBtnClose = new JButton(xmlReader.getStringValue("coderef_close"));
		jBtnClose.setFont(parentDialog.defaultFont);

		// 位置のテキストフィールドのパネル
		jPnlSouthW.setLayout(new GridBagLayout());

		// 位置のテキストフィールドを作成
		jTextFJump = new JTextField(firstSetCode);
		// The same dialog is passed as both owner and adaptee; the adaptee becomes the parent of
		// the not-found message.
		jTextFJump.addKeyListener(new CodeRefDialog.JTextFJump_actionAdapter(this, this));
		jTextFJump.setPreferredSize(new Dimension(40, 24));
		jPnlSouthW.add(jTextFJump, new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE
				, new Insets(0, 0, 32, 0), 0, 0));

		// 位置ボタンを作成
		jBtnJump = new JButton(xmlReader.getStringValue("coderef_jBtnJump"));
		jBtnJump.setFont(parentDialog.defaultFont);
		jBtnJump.addActionListener(new CodeRefDialog.JBtnJump_actionAdapter(this));
		jPnlSouthW.add(jBtnJump, new GridBagConstraints(1, 0, 1, 1, 0.8, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE
				, new Insets(0, 6, 32, 0), 0, 0));
		jPnlSouth.add(jPnlSouthW);

		// 閉じるパネルを作成
		jPnlSouthE.setLayout(new GridBagLayout());

		// 閉じるボタンを配置
		jPnlSouthE.add(jBtnClose, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE
				, new Insets(8, 0, 8, 38), 0, 0));
		jPnlSouth.add(jPnlSouthE);

		// ボタンパネルの作成
		createBtnPnlObj();
		// createBtnPnlObj must run first because it creates the labels and the scrollbar that this
		// fill and the listener below use. This first fill shows from code table row 0.
		writeButtonChar(0);

		// スクロールバーのリスナー作成
		jScrBarJPButton.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// The scrollbar value is a row number, which writeButtonChar multiplies by 16 to
				// find the first code shown.
				writeButtonChar(e.getValue());
			}
		});

		// 閉じるボタンのリスナー作成
		jBtnClose.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e)  {
				dispose();
			}
		});

	}

	/**
	 * <p>文字選択ボタンを表示するパネルを配置する
	 *
	 */
	private void createBtnPnlObj() {
		int iniX = 0;		// 最初の位置 X
		int x = iniX;

		int iniY = 24;		// 最初の位置 Y
		int y = iniY;

		// Each cell is 32 pixels wide and tall, and neighbours step by 31, so adjacent borders
		// overlap by one pixel. Example: cell 17 (row 1, column 1) sits at x = 31+36 = 67 and y =
		// 24+31 = 55.
		int haba = 32;		// ボタンの大きさ

		// フォントを作成
		int labelIndex = 0;
		Font f = new Font(parentDialog.getFont().getFontName(), Font.PLAIN, 10);

		for (int i = 0; i < BUTTON_COUNT; i++) {
			// 確認、座標変更
			if (i % BUTTON_X_CNT == 0) {
				if (i > 0) {
					x = iniX;
					y += haba - 1;
				}
				labelIndex = i / BUTTON_X_CNT;
				jLblCode[labelIndex] = new JLabel();
				// The row caption sits in the 36-pixel left margin, 10 pixels below the row top.
				// writeButtonChar fills it with the row's first code in upper case.
				jLblCode[labelIndex].setBounds(iniX, y + 10, haba, 8);
				jLblCode[labelIndex].setFont(f);
				jLblCode[labelIndex].setHorizontalAlignment(JLabel.RIGHT);
				jPnlButton.add(jLblCode[labelIndex]);
			}

			// ボタン配置
			jLabelEX[i] = new JLabelEX();
			jLabelEX[i].addMouseListener(new CodeRefDialog.JLabelEX_mouseAdapter(this));

			// ボーダーの設定
			titledBorder[i] = new TitledBorder("");
			jLabelEX[i].setBorder(titledBorder[i]);

			// 背景白
			jLabelEX[i].setBackground(Color.white);

			// サイズ・位置の設定
			jLabelEX[i].setBounds(x + 36, y, haba, haba);

			// マウスカーソルを手の形に
			jLabelEX[i].setCursor(new Cursor(Cursor.HAND_CURSOR));


			// JLabelにフォントを適応
			try {
				// Uses the font currently selected in the parent's combo box at size 20, so the
				// grid previews the characters in that font. On failure the label keeps its
				// default font.
				jLabelEX[i].setFont(new Font(parentDialog.jCmbFont.getSelectedItem().toString(), Font.PLAIN, 20));
			} catch (Exception err) {
				err.printStackTrace();
			}

			x += haba - 1;

			jPnlButton.add(jLabelEX[i]);

		}

		// スクロールバーを配置
		// A table of eight rows or fewer still gets a maximum of 1, so the bar only holds row 0.
		jScrBarJPButton = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, Math.max(1, (codeTable.getSize() + 15) / BUTTON_X_CNT - (BUTTON_Y_CNT - 1)));
		// (size+15)/16 rounds the code count up to whole rows, and subtracting seven lets the last
		// row reach the bottom line. Example: 300 codes make 19 rows and a maximum of 12; with an
		// extent of 1, values run 0..11, and row 11 shows rows 11 to 18.
		jPnlButton.add(jScrBarJPButton);
		// After the loop x is 16*31 = 496, so the bar starts at 496+32+14 = 542 and is 32*8-6 =
		// 250 pixels tall from y 24.
		jScrBarJPButton.setBounds(x + ((int)jLblCode[0].getSize().getWidth()) + 14, iniY, 18, haba * BUTTON_Y_CNT - 6);

	}

	/**
	 * <p>コードテーブルより文字ボタンに文字をセット
	 *
	 * @param pos 表示開始行 */
	private void writeButtonChar(int pos) {
		String codeString = null;
		// Turns the row number into the index of the first code shown; for example, row 3 starts
		// at code index 48.
		pos *= BUTTON_X_CNT;

		try {
			String encode = sftFile.getEncode();

			for ( int i = 0; i < BUTTON_COUNT; i++ ) {
				// 配列の現在の読み込み位置
				int index = pos + i;

				// codeTable オーバーフロー判断
				if (index >= codeTable.getSize()) {
					// Cells past the end of the table get empty text and an empty label string, so
					// a code left from an earlier row can no longer be picked.
					jLabelEX[i].setText("");
					jLabelEX[i].setToolTipText("");

					// 選択処理に使う文字コード
					jLabelEX[i].setLabelString("");
					jLabelEX[i].repaint();

				} else {
					// 文字コードを取得
					codeString = codeTable.getCodeString(index);

					if (i % BUTTON_X_CNT == 0){
						jLblCode[i / BUTTON_X_CNT].setText(codeString.toUpperCase());
					}

					// 選択処理に使う文字コード
					jLabelEX[i].setLabelString(codeString);

					// The code is converted to the displayed character through the file's
					// encoding. The label string keeps the code text as held in the table.
					char gaiji = codeTable.convUnicodeChar(codeString, encode);
					jLabelEX[i].setText(Character.toString(gaiji));
					jLabelEX[i].setToolTipText(codeString.toUpperCase());


				}

			}
		} catch (Exception e) {
			// An exception stops the refill partway, and later cells keep their previous contents.
			e.printStackTrace();
		}

	}

	/**
	 * <p>位置指定処理
	 *
	 * @param c コンポーネント (parent)
	 * @param code 文字コード */
	private void codeJump(Component c, String code) {
		// 指定ポジションを検索
		int index = codeTable.indexOf(code.toLowerCase());

		// The typed code is lower-cased before the lookup. On a miss, an information message is
		// shown and the view is left unchanged. On a hit, the grid and the scrollbar move to the
		// row holding the code, and a changed scrollbar value also redraws the grid through its
		// listener.
		if (index == -1) {
			JOptionPane.showMessageDialog(c, xmlReader.getStringValue("mess_005"), xmlReader.getStringValue("title_information"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// 該当文字表示
		writeButtonChar(index / BUTTON_X_CNT);
		// スクロールバー位置変更
		jScrBarJPButton.setValue(index / BUTTON_X_CNT);
	}


	/**
	 * ////////////////////////////////////////////
	 * <p>イベント定義
	 *
	 */

	/**
	 * 位置移動パネルのボタン
	 *
	 */
	class JBtnJump_actionAdapter implements ActionListener{
		CodeRefDialog adaptee;

		JBtnJump_actionAdapter(CodeRefDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			// The dialog itself is the parent of the not-found message.
			codeJump(adaptee, jTextFJump.getText());
		}

	}

	/**
	 * 位置指定テキストフィールド
	 *
	 */
	static class JTextFJump_actionAdapter extends KeyAdapter {
		final CodeRefDialog owner;
		CodeRefDialog adaptee;
		JTextFJump_actionAdapter(CodeRefDialog dialog, CodeRefDialog adaptee) {
			owner = dialog;
			this.adaptee = adaptee;
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// Only the Enter character triggers the jump; other typed keys just edit the field.
			if (e.getKeyChar() == '\n') {
				owner.codeJump(adaptee, owner.jTextFJump.getText());
			}
		}

	}

	/**
	 * 文字ボタン
	 *
	 */
	static class JLabelEX_mouseAdapter extends MouseAdapter {
		final CodeRefDialog owner;

		JLabelEX_mouseAdapter(CodeRefDialog dialog) {
			owner = dialog;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			JLabelEX lbl = (JLabelEX)e.getSource();
			// Clicks on blank cells are ignored because those cells carry an empty label string.
			if (lbl.getLabelString().equals("")) {
				return;
			}
			// セット
			owner.setField.setText(lbl.getLabelString().toUpperCase());
			// 終了
			owner.dispose();
		}

	}

}
