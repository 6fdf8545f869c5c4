/*
 * Shows one glyph of the font file in four panels, one per decoration, and lets the user shrink
 * the preview or paste a clipboard image into the glyph of one panel. setImage reads each
 * decoration's bitmap from the shared NewSoftFontFile into bPreviewImage and stores code and type.
 * reduction resizes those stored bitmaps to the spinner size, and the checkbox adapter switches
 * between that reduced view and the full-size view. A right-click records the clicked panel in
 * activePanelNo. paste then packs the clipboard image to one bit per pixel, writes it at that
 * panel's offset in the file and refreshes the parent dialog. Until setImage runs, bPreviewImage
 * holds zero-filled arrays and code and type are 0.
 */
package jp.co.cybelio.fontutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 		プレビューウィンドウを処理します。
 */

public class PreviewDialog extends JDialog {
	
	/** ダイアログの親ダイアログの参照  */
	SubDialog parentDialog;

	/** ダイアログの親フレームのリソースファイル */
	XmlReader xmlReader;

	/** フォントファイルを操作するオブジェクト */
	NewSoftFontFile sftFile;

	/** 基字表示用のパネル */
	JPanel jPnlCenter = new JPanel();
	/**
	 * Holds the shrink checkbox and the two size spinners; jbInit adds it at the top of the
	 * content pane.
	 */
	JPanel jPnlNorth = new JPanel();
	/**
	 * Four preview labels; the index is the decoration number passed to the file methods, and it
	 * is also the value of activePanelNo.
	 */
	JLabel[] jLblChar = new JLabel[4];

	GridLayout gLayoutJPCenter = new GridLayout(2, 2, 10, 10);
	JSpinner jSpinnerX;
	JSpinner jSpinnerY;

	JScrollPane jScrPaneN;
	JScrollPane jScrPaneB = new JScrollPane();
	JScrollPane jScrPaneI = new JScrollPane();
	JScrollPane jScrPaneBI = new JScrollPane();

	JPanel jPnlFontNormal = new JPanel();
	JPanel jPnlFontB = new JPanel();
	JPanel jPnlFontI = new JPanel();
	JPanel jPnlFontBI = new JPanel();

	GridBagLayout gbLayoutJLblN = new GridBagLayout();
	GridBagLayout gbLayoutJLblB = new GridBagLayout();
	GridBagLayout gbLayoutJLblI = new GridBagLayout();
	GridBagLayout gbLayoutJLblBI = new GridBagLayout();

	JSplitPane jSplit1;
	JSplitPane jSplit2;
	JSplitPane jSplit3;

	/** 基字データ */
	int code;

	/** 表示対象基字の書体 */
	int type;

	/** プレビュー表示する文字イメージのデータ */
	byte[][] bPreviewImage;

	/** クリップボードデータ */
	BufferedImage clipImage;

	/** 縮小処理用チェックボックス */
	JCheckBox jChkMinimum;

	/** 縮小変更情報 */
	JLabel jLblX;

	JLabel jLblY;

	/** 拡張フォントのコピー＆ペーストコンポーネント */
	JPopupMenu menu;
	/**
	 * Copied from the parent frame's dot radio button at construction. When true, the spinners
	 * count dots; when false, they hold points that reduction converts with the parent's
	 * resolution.
	 */
	private boolean radioDot;

	/**
	 * Set by each label's mouse listener, and used by paste to choose the decoration slot to
	 * overwrite.
	 */
	int activePanelNo;

	SpinnerNumberModel jSpinnerXmodel;
	SpinnerNumberModel jSpinnerYmodel;
	/**
	 * The only item of the popup menu; popupMenu decides afresh on each trigger whether it is
	 * enabled.
	 */
	JMenuItem jMenuItem0;

	/**
	 * フレームの子コンポーネントを作成するコンストラクタ
	 * 
	 * @param parentDialog
	 *            親SubDialog
	 * @param title
	 *            タイトル
	 * @param modal
	 *            モーダルフラグ
	 */
	public PreviewDialog(SubDialog parentDialog, String title, boolean modal) {
		super(parentDialog, title, modal);
		this.parentDialog = parentDialog;

		// リソースファイルの引き渡し
		this.xmlReader = parentDialog.xmlReader;

		// フォントファイルオブジェクトの引き渡し
		this.sftFile = parentDialog.sftFile;

		// 設定単位
		this.radioDot = parentDialog.parentFrame.jRBtnDot.isSelected();

		try {
			// Four buffers of width times height bytes each, for example 24 × 24 gives 576;
			// setImage later replaces them with the bitmaps read from the file.
			bPreviewImage = new byte[4][sftFile.getExtraSizeWidth()
					* sftFile.getExtraSizeHeight()];

			// jbInit reads xmlReader, sftFile and radioDot, so these must be assigned before it
			// runs.
			jbInit();
			pack();
		} catch (Exception e) {
			// Failures are only printed, so the dialog can open with only part of its components
			// built.
			e.printStackTrace();
		}
	}

	// コンポーネント等の初期化
	private void jbInit() throws Exception {
		jChkMinimum = new JCheckBox(xmlReader
				.getStringValue("preview_jChkMinimum"));
		jChkMinimum.setFont(parentDialog.defaultFont);

		jPnlNorth.setLayout(new GridBagLayout());
		JPanel jPnlNorthW = new JPanel();
		// The weights 0.1 and 0.9 give most of the spare width to the spinner side.
		jPnlNorth.add(jPnlNorthW, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		jPnlNorthW.add(jChkMinimum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		jChkMinimum.addActionListener(new PreviewDialog_jChkMinimum_actionAdapter(this));
		JPanel jPnlNorthE = new JPanel();
		jPnlNorth.add(jPnlNorthE, new GridBagConstraints(1, 0, 1, 1, 0.9, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		jLblX = new JLabel(xmlReader.getStringValue("preview_jLblX"));
		jLblX.setFont(parentDialog.defaultFont);
		jPnlNorthE.add(jLblX, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 48, 0, 0), 0, 0));
		jLblX.setEnabled(false);
		
		// These defaults stay unused in the branch that is not taken; the Y model below reuses
		// whichever pair the X branch parsed.
		int iSpinnerMinimum = 0;
		int iSpinnerStepSize = 0;
		double dSpinnerMinimum = 0.0;
		double dSpinnerStepSize = 0.0;
		if (radioDot) {
			iSpinnerMinimum =
				Integer.parseInt(xmlReader.getElementValue(xmlReader.TAG_SPINNER_STATUS,
						xmlReader.TAG_SPINNER_DOT, xmlReader.TAG_SPINNER_MINIMUM));
			iSpinnerStepSize =
				Integer.parseInt(xmlReader.getElementValue(xmlReader.TAG_SPINNER_STATUS,
						xmlReader.TAG_SPINNER_DOT, xmlReader.TAG_SPINNER_STEPSIZE));
			// The value and the maximum are both the base width, so the spinner starts at full
			// size and can only be lowered, down to the minimum read from XML.
			jSpinnerXmodel = new SpinnerNumberModel(sftFile.getBaseSizeWidth(),
					iSpinnerMinimum, sftFile.getBaseSizeWidth(), iSpinnerStepSize);
		} else {
			dSpinnerMinimum =
				Double.parseDouble(xmlReader.getElementValue(xmlReader.TAG_SPINNER_STATUS,
						xmlReader.TAG_SPINNER_POINT, xmlReader.TAG_SPINNER_MINIMUM));
			dSpinnerStepSize =
				Double.parseDouble(xmlReader.getElementValue(xmlReader.TAG_SPINNER_STATUS,
						xmlReader.TAG_SPINNER_POINT, xmlReader.TAG_SPINNER_STEPSIZE));
			// In point mode the parent's pointX serves as both the start value and the maximum,
			// with double bounds and step.
			jSpinnerXmodel = new SpinnerNumberModel(parentDialog.pointX,
					dSpinnerMinimum, parentDialog.pointX, dSpinnerStepSize);
		}
		
		jSpinnerX = new JSpinner(jSpinnerXmodel);
		jSpinnerX.setPreferredSize(new Dimension(42, 20));
		jPnlNorthE.add(jSpinnerX, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		jSpinnerX.setEnabled(false);
		jLblY = new JLabel(xmlReader.getStringValue("preview_jLblY"));
		jLblY.setFont(parentDialog.defaultFont);
		jPnlNorthE.add(jLblY, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 8, 0, 0), 0, 0));
		jLblY.setEnabled(false);
		
		// This model, with minimum 1 and step 1, is replaced in both branches below.
		SpinnerNumberModel jSpinnerYmodel = 
			new SpinnerNumberModel(sftFile.getBaseSizeHeight(),
				1, sftFile.getBaseSizeHeight(), 1);
		if (radioDot) {
			jSpinnerYmodel = 
				new SpinnerNumberModel(sftFile.getBaseSizeHeight(),
					iSpinnerMinimum, sftFile.getBaseSizeHeight(), iSpinnerStepSize);
		} else {
			jSpinnerYmodel = 
				new SpinnerNumberModel(parentDialog.pointY,
					dSpinnerMinimum, parentDialog.pointY, dSpinnerStepSize);			
		}
		jSpinnerY = new JSpinner(jSpinnerYmodel);
		jSpinnerY.setPreferredSize(new Dimension(42, 20));
		jPnlNorthE.add(jSpinnerY, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// Both spinners stay disabled until the checkbox is checked, so the user cannot trigger
		// reduction before then.
		jSpinnerY.setEnabled(false);

		getContentPane().add(jPnlNorth, BorderLayout.NORTH);

		jLblChar[0] = new JLabel();
		jLblChar[0].setToolTipText(xmlReader.getStringValue("preview_tBorderFontN"));
		// Each label sits in its own scroll pane, so a glyph larger than its panel can be
		// scrolled.
		JScrollPane jScrPaneN = new JScrollPane(jLblChar[0]);
		jLblChar[1] = new JLabel();
		jLblChar[1].setToolTipText(xmlReader.getStringValue("preview_tBorderFontB"));
		JScrollPane jScrPaneB = new JScrollPane(jLblChar[1]);
		jLblChar[2] = new JLabel();
		jLblChar[2].setToolTipText(xmlReader.getStringValue("preview_tBorderFontI"));
		JScrollPane jScrPaneI = new JScrollPane(jLblChar[2]);
		jLblChar[3] = new JLabel();
		jLblChar[3].setToolTipText(xmlReader.getStringValue("preview_tBorderFontBI"));
		JScrollPane jScrPaneBI = new JScrollPane(jLblChar[3]);

		// 標準・太字フォント
		jSplit1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jScrPaneN,
				jScrPaneB);
		jSplit1.setOneTouchExpandable(true);
		// The split pane is not laid out yet, so getHeight returns 0 here; with an extra width of
		// 24 the divider goes to 28.
		jSplit1.setDividerLocation((int) (sftFile.getExtraSizeWidth() + jSplit1
				.getHeight() + 4));

		// 斜体・太字斜体フォント
		jSplit2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jScrPaneI,
				jScrPaneBI);
		jSplit2.setOneTouchExpandable(true);
		jSplit2.setDividerLocation((int) (sftFile.getExtraSizeWidth() + jSplit2
				.getHeight() + 4));

		// 全部をくっつける
		jSplit3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, jSplit1,
				jSplit2);
		jSplit3.setOneTouchExpandable(true);
		// As with the horizontal splits, the height is still 0 here, so the divider lands at the
		// divider size plus the extra height.
		jSplit3.setDividerLocation(jSplit3.getDividerSize()
				+ sftFile.getExtraSizeHeight() + jSplit3.getHeight());

		getContentPane().add(jSplit3);

		// Any spinner change redraws all four panels at the new size through reduction.
		jSpinnerX.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					reduction();
				} catch (Exception errX) {
					errX.printStackTrace();
				}
			}
		});

		jSpinnerY.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					reduction();
				} catch (Exception errY) {
					errY.printStackTrace();
				}
			}
		});

		/** 拡張フォントのコピー＆ペーストコンポーネント */
		menu = new JPopupMenu();

		jMenuItem0 = new JMenuItem(xmlReader.getStringValue("preview_jMenuItem0"));
		jMenuItem0.setFont(parentDialog.defaultFont);
		menu.add(jMenuItem0);
		jMenuItem0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});

		// Both press and release call popupMenu because the popup trigger arrives on press on some
		// platforms and on release on others. activePanelNo is set after the non-blocking show,
		// but still before the user can choose paste.
		jLblChar[0].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 0;
			}

			public void mouseReleased(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 0;
			}
		});

		jLblChar[1].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 1;
			}

			public void mouseReleased(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 1;
			}
		});

		jLblChar[2].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 2;
			}

			public void mouseReleased(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 2;
			}
		});

		jLblChar[3].addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 3;
			}

			public void mouseReleased(MouseEvent e) {
				popupMenu(e);
				activePanelNo = 3;
			}
		});
	}
	
	class PreviewDialog_jChkMinimum_actionAdapter
			implements
				ActionListener {
		PreviewDialog adaptee;

		PreviewDialog_jChkMinimum_actionAdapter(PreviewDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			JCheckBox cBox = (JCheckBox) e.getSource();
			// Checked: enable the size controls and show the glyphs at the current spinner size at
			// once.
			if (cBox.isSelected()) {
				jLblX.setEnabled(true);
				jSpinnerX.setEnabled(true);
				jLblY.setEnabled(true);
				jSpinnerY.setEnabled(true);
				reduction();
			} else {
				jLblX.setEnabled(false);
				jSpinnerX.setEnabled(false);
				jLblY.setEnabled(false);
				jSpinnerY.setEnabled(false);
				// Unchecked: setImage reads the glyphs from the file again at full extra size, so
				// glyphs pasted in the meantime are shown too.
				try {
					setImage(adaptee.code, adaptee.type,
							adaptee.sftFile.getExtraSizeWidth(),
							adaptee.sftFile.getExtraSizeHeight());
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	}

	// コンポーネントのポップアップメニューを有効にするメソッド
	final void popupMenu(MouseEvent me) {
		// The paste item starts disabled each time the menu is shown. It is enabled only for a
		// Unicode-encoded file whose clipboard image is exactly the extra font size, which paste()
		// relies on when it builds the icon at that size.
		if (me.isPopupTrigger()) {
			jMenuItem0.setEnabled(false);
			Toolkit tk = Toolkit.getDefaultToolkit();
			Clipboard c = tk.getSystemClipboard();
			// getTransferData returns an Image; if it is not a BufferedImage, the cast throws, the
			// catch prints the error, and the item stays disabled.
			Transferable t = c.getContents(this);
			if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				try {
					if (sftFile.getEncode()
							.equals(CodeTable.ALIAS_UNICODE)) {
						clipImage = (BufferedImage) t
								.getTransferData(DataFlavor.imageFlavor);
						// サイズ判定用
						boolean widthCheck = clipImage.getWidth() == sftFile
								.getExtraSizeWidth();
						boolean heightCheck = clipImage.getHeight() == sftFile
								.getExtraSizeHeight();
						if (widthCheck & heightCheck) {
							jMenuItem0.setEnabled(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The menu is shown even when paste stays disabled.
			menu.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	// ペースト処理
	private void paste() {
		// １ビットで１ピクセルを表現しているのでビット計算用のマスクテーブル
		final byte bMaskBits[] = { (byte) 0x80, (byte) 0x40, (byte) 0x20,
				(byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01 };

		// These equal the extra font size, because popupMenu enables paste only for an image of
		// exactly that size.
		final int width = clipImage.getWidth();
		final int height = clipImage.getHeight();
		int pixel[] = new int[width * height];
		PixelGrabber pg = new PixelGrabber(clipImage, 0, 0, width, height,
				pixel, 0, width);
		try {
			// grabPixels fills pixel with default-RGB ARGB values, one int per pixel, row by row.
			pg.grabPixels();

			// Each row is padded to whole bytes: a width of 24 gives 3 bytes, and a width of 20
			// also gives 3 bytes with the last 4 bits left clear.
			int lineBytes = (width + 7) / 8;
			byte[] bits = new byte[lineBytes * height]; // こいつがデータ
			for (int h = 0; h < height; h++) {
				int offset1 = width * h;
				int offset2 = lineBytes * h;
				for (int w = 0; w < width; w++) {
					int rgb = pixel[offset1 + w];
					// 不透明な白色でなければプリント
					// ピクセル→ビット変換するための計算
					if (!(rgb == 0xffffffff)) {
						// For example, w = 10 ORs the mask at index 2 into byte offset2 + 1.
						bits[offset2 + (w / 8)] |= bMaskBits[w % 8];
					}
				}
			}
			// 整合処理(基字)
			// The glyph of the previewed type is written; the preview shows it, and reduction
			// reads it, only once it is in the file.
			int offset = sftFile.getOffset4Character(type, activePanelNo, code);
			// An offset of 0 skips the write, and the panel keeps its old glyph.
			if (offset != 0) {
				sftFile.seek(offset);
				sftFile.write(bits);
				// Storing the bits here makes a later reduction resize the pasted glyph rather
				// than the old one.
				bPreviewImage[activePanelNo] = bits;
				jLblChar[activePanelNo].setIcon(new PreviewIcon(bits, sftFile
						.getExtraSizeWidth(), sftFile.getExtraSizeHeight(), false));
			}

			// The parent's button characters are redrawn at the current scroll position even when
			// nothing was written.
			parentDialog
					.writeButtonChar(parentDialog.jScrBarJPButton.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 縮小プレビュー
	 */
	public void reduction() {
		// Parsing the toString form works for both the Integer model of dot mode and the Double
		// model of point mode.
		double dotX = 
			 Double.parseDouble(jSpinnerX.getValue().toString());
		double dotY =
			Double.parseDouble(jSpinnerY.getValue().toString());
		if (!radioDot) {
			dotX = 
				Application.convertPointToDot(dotX,
					parentDialog.resolution);
			dotY = 
				Application.convertPointToDot(dotY,
					parentDialog.resolution);
		}
		double newW = dotX;
		double newH = dotY;
		
		try {
			// 非ツルツル(拡大)
			if (sftFile.getDotPrintCheck() == NewSoftFontFile.HEADER_DOTPRINT_CHECK_OFF) {
				newW = dotX * NewSoftFontFile.ITALIC_SIZE_RATIO;
				newH = dotY * NewSoftFontFile.ITALIC_SIZE_RATIO;				
			}
			
			// The casts truncate, so a scaled width of 24.6 gives 24; the same truncated sizes are
			// passed to the resize and to the icon.
			byte[][] newImage =
				new byte[NewSoftFontFile.DECORATE_COUNT][(int) newW * (int) newH]; 
			
			for (int deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				// The source size is always the extra size, because bPreviewImage holds full-size
				// glyphs from setImage or paste.
				ResizeRoutine.ImageResize(bPreviewImage[deco],
					// リサイズ元のサイズ
					sftFile.getExtraSizeWidth(), sftFile.getExtraSizeHeight(),
					// リサイズ先のサイズ
					(int) newW, (int) newH,
					// リサイズしたものを入れる変数
					newImage[deco],
					// リサイズリクエスト
					0);

				jLblChar[deco].setIcon(new PreviewIcon(newImage[deco],
						(int) newW, (int) newH, false));
			}
		} catch (Exception err) {
			err.printStackTrace();
		}		
	}

	/**
	 * プレビュー表示するフォントのイメージデータを指定するメソッド
	 * 
	 * @param code 　基字
	 * @param type　書体
	 * @param w 漢字左右幅
	 * @param h　漢字上下幅
	 */
	public void setImage(int code, int type, int w, int h) {
		try {
			// Each decoration's bitmap is kept in bPreviewImage, where reduction and paste later
			// use it.
			for (int deco = 0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
				// プレビュー用文字データを取得
				bPreviewImage[deco] =
					  sftFile.getImage4Character(type, deco, code);
				// プレビュー表示
				jLblChar[deco].setIcon(new PreviewIcon(
					bPreviewImage[deco], w, h, false));
			}
			// code and type are stored only after every decoration has loaded, so a failure keeps
			// the previous values for the checkbox's later reload.
			this.code = code;
			this.type = type;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
