/*
 * Shows a dialog that lists the installed font families, previews the selected one at 32 points
 * and, on OK, writes the chosen name into the owner's font combo box. The constructor keeps the
 * owner SubDialog and takes its xmlReader for texts. jbInit reads the owner's default font and
 * combo box. Selecting a list entry fires MyListSelect, which calls writeText to restyle the
 * sample label. Cancel only closes the dialog.
 */
package jp.co.cybelio.fontutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontDialog extends JDialog{
  //見本表示の文字サイズ
  private final int LABEL_TEXT_SIZE = 32;

  /**
   * Must be set before jbInit runs, because jbInit reads its defaultFont and jCmbFont.
   */
  SubDialog parentDialog;
  XmlReader xmlReader ;
  NewSoftFontFile sftFile;

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();

  //フォント一覧
  JList jList;
  JPanel jPnlNorth = new JPanel();

  JPanel jPnlNorthE = new JPanel();

  //見本表示
  JPanel jPnlCenter = new JPanel();
  JLabel jLblText;

  //ボタン領域
  JPanel jPnlSouth = new JPanel();
  JPanel jPnlSouthW = new JPanel();
  JPanel jPnlSouthE = new JPanel();

  JButton jBtnOk;

  JButton jBtnCancel;

  public FontDialog(SubDialog parentDialog,String title,boolean modal) {
    super(parentDialog,title,modal);
    this.parentDialog = parentDialog;

    xmlReader = parentDialog.xmlReader;
    sftFile   = parentDialog.sftFile;

    // An exception while building the layout is only printed, so the dialog can still be shown
    // partly built.
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  public FontDialog() {
    this(null, "", false);
  }

  //画面の初期化
  private void jbInit() throws Exception {
    // The title, the list border, the sample label and both button texts are looked up by key
    // through xmlReader.getStringValue.
    setTitle(xmlReader.getStringValue("font_title"));

    panel1.setLayout(borderLayout1);
    getContentPane().add(panel1);

    jPnlNorth.setLayout(new BorderLayout());
    panel1.add(jPnlNorth,BorderLayout.NORTH);

    //使用可能なフォント名の一覧
    String listFont[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    jList = new JList(listFont);
    jList.setFont(parentDialog.defaultFont);
    // Added before the current font is preselected below, so that selection already fires
    // writeText and the sample shows the current font when the dialog opens.
    jList.addListSelectionListener(new MyListSelect(listFont));
    jList.setVisibleRowCount(8);
    JScrollPane listPane = new JScrollPane(jList);
    listPane.getViewport().setView(jList);
    listPane.setBorder(new TitledBorder(null, xmlReader.getStringValue("font_titledBorder"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, parentDialog.defaultFont));

    jPnlNorth.add(listPane, BorderLayout.CENTER);

    jLblText = new JLabel(xmlReader.getStringValue("font_jLblText"));
    jPnlCenter.setLayout(new GridBagLayout());
    jPnlCenter.add(jLblText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
    panel1.add(jPnlCenter, BorderLayout.CENTER);

    panel1.add(jPnlSouth, BorderLayout.SOUTH);
    //左半分は空け、右半分にボタンを置く
    jPnlSouth.setLayout(new GridLayout(1, 2));
    jPnlSouth.setMinimumSize(new Dimension(0, 6));
    jPnlSouth.setPreferredSize(new Dimension(0, 60));
    jPnlSouth.add(jPnlSouthW, null);
    jPnlSouthE.setLayout(new GridBagLayout());
    jPnlSouth.add(jPnlSouthE, null);

    jBtnOk = new JButton(xmlReader.getStringValue("font_jBtnOk"));
    jBtnOk.setFont(parentDialog.defaultFont);
    jBtnCancel = new JButton(xmlReader.getStringValue("font_jBtnCancel"));
    jBtnCancel.setFont(parentDialog.defaultFont);
    // OK takes five times the extra width of Cancel and sits at its cell's right edge. Cancel sits
    // at its left edge, so the two buttons stay next to each other with an 8-pixel gap.
    jPnlSouthE.add(jBtnOk, new GridBagConstraints(0, 0, 5, 1, 5.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPnlSouthE.add(jBtnCancel, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 12), 0, 0));

    //現在のフォントを選択状態にする
    jList.setSelectedValue(parentDialog.jCmbFont.getSelectedItem().toString(), true);

    //選択したフォントを呼び出し元のコンボボックスに反映する
    jBtnOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {

      	// Keeps the current font when nothing is selected.
      	if (jList.getSelectedValue() != null) {
      	  // Stores the family name string as the combo box's selected item; nothing else in the
      	  // owner changes.
      	  parentDialog.jCmbFont.setSelectedItem(jList.getSelectedValue());
      	}

      	dispose();
      }
    });
    jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }

  //選択中のフォントで見本を表示する
  void writeText(int size){
    // Keeps the last sample when the selection is cleared and getSelectedValue is null.
    if (jList.getSelectedValue() == null) {
      return;
    }
    // Builds the sample font from the selected family name in plain style at the given size, 32
    // when called from the listener.
    Font font = new Font(jList.getSelectedValue().toString(), Font.PLAIN, size);
    jLblText.setFont(font);
  }

  //フォント一覧の選択リスナ
  class MyListSelect implements ListSelectionListener{
    String list[];
    MyListSelect(String[] list){
      this.list = list;
    }
    public void valueChanged(ListSelectionEvent e){
      // Skips the intermediate events of a mouse drag and redraws only once the selection settles.
      if (!e.getValueIsAdjusting()) {
        writeText(LABEL_TEXT_SIZE);
      }
    }
  }
}
