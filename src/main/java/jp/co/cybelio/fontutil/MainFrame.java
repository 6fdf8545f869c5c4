/*
 * Runs the main settings window of a soft-font tool, where the user picks an .sft file, its
 * encoding and a glyph size, then opens a modal SubDialog. jbInit reads an XML resource first and
 * takes every label, spinner range, encoding list and resolution list from it, then lays out the
 * panels and wires the listeners. The size is entered either directly in dots or in points, which
 * setPointDotLabel converts to dots using the resolution of a printer or of a chosen entry in the
 * resolution list. The current font file is held in sftFile, which is set by loadSftFile or
 * Application.createSftFile and cleared by reset. uiLock switches the settings between editable
 * and frozen, so that a file, once opened or created, keeps the values it was given.
 */
package jp.co.cybelio.fontutil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;

/**
 * The top-level window, which ends the JVM when it closes. The public constructor must be used,
 * since only it builds the UI.
 */
public class MainFrame extends JFrame{
  /**
   * judgmentExt appends this extension to chosen paths, and the file filter matches on it. Both
   * checks are case-sensitive.
   */
  private final String DEFAULT_EXTENSION     = "sft";
  /**
   * setDefaultResolution compares this string to the resolution combo items. A list entry with
   * extra spaces, such as " 400", will not match.
   */
  private final String DEFAULT_RESOLUTION    = "400";
  /**
   * Joins the dot width and height in the text of jLblPointDot, for example "47:47".
   * jBtnNext_actionPerformed splits that text on this delimiter.
   */
  private final String POINT_DOT_DELIMITER   = ":";
  
  public final int HEAD_VERSION_SIZE         = 4;
  public final int HEAD_TITLE_SIZE           = 8;
  public final int HEAD_COUNTRY_SIZE         = 8;
  public final int HEAD_ENCODE_SIZE          = 8;
  public final int HEAD_FONTNAME_SIZE        = 128;
  /**
   * Initial frame size, applied in jbInit.
   */
  private final int MAIN_FRAME_W             = 440;
  private final int MAIN_FRAME_H             = 500;
  /**
   * Size given to SubDialog before it is centred and shown.
   */
  private final int SUB_DIALOG_W             = 560;
  private final int SUB_DIALOG_H             = 560;
  
  /**
   * Appended to the window title when cMethod reports that it is selected.
   */
  public final String USE_C_METHOD_MARK      = "[c]";
  
  /**
   * File-chooser filter that lists directories, so the user can navigate, and files whose names
   * end in "." plus the extension.
   */
  private static class MyFilter extends FileFilter{
    final MainFrame frame;
    String extension;
    
    public MyFilter(final MainFrame frame){
      // Uses the same literal as DEFAULT_EXTENSION, which is not visible from this static class.
      this(frame, "sft");
    }
    public MyFilter(final MainFrame frame, String ext){
      super();
      this.frame = frame;
      this.extension = ext;
    }
    public boolean accept(File file){
      if(file.isDirectory()){
        return true;
      }
      String name = file.getName();
      // endsWith is case-sensitive, so "font.sft" is listed and "font.SFT" is not.
      return name.endsWith(new StringBuffer(".").append(extension).toString());
    }
    public String getDescription(){
      return new StringBuffer("*.").append(extension).toString();
    }
  }
  
  /**
   * Copies the selected printer's resolution into the read-only field, then recomputes the dot
   * label.
   */
  private class JCmbPrinterSelect implements ActionListener{
    public void actionPerformed(ActionEvent e){
      jTextFResolution.setText(printersProperties.getResolution((String)jCmbPrinter.getSelectedItem()));
      setPointDotLabel();
    }
  }
  
  /**
   * Reads the printer combo's selection, as JCmbPrinterSelect does, before recomputing the dot
   * label. In resolution mode, setPointDotLabel itself takes the value from the resolution combo.
   */
  private class JCmbResolutionSelect implements ActionListener{
    public void actionPerformed(ActionEvent e){
      jTextFResolution.setText(printersProperties.getResolution((String)jCmbPrinter.getSelectedItem()));
      setPointDotLabel();
    }
  }

  /**
   * Choosing dot mode enables the dot controls and disables every point control.
   */
  class JRBtnDot_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      disablePointPanel();
    }
  }

  /**
   * Choosing point mode greys out the dot controls and enables the point controls.
   */
  class JRBtnPoint_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      disableDotPanel();
    }
  }

  /**
   * Enables only the printer combo before recomputing. setPointDotLabel picks its resolution
   * source by jCmbPrinter.isEnabled(), so this order matters.
   */
  class JRBtnPrinter_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      jCmbPrinter.setEnabled(true);
      jCmbResolution.setEnabled(false);
      setPointDotLabel();
    }
  }

  /**
   * Enables only the resolution combo, so the following setPointDotLabel reads the resolution list
   * instead of the printer.
   */
  class JRBtnResolution_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      jCmbPrinter.setEnabled(false);
      jCmbResolution.setEnabled(true);
      setPointDotLabel();
    }
  }

  /**
   * Supplies the SVF directory, the XML resource path and the start directory used by this window.
   */
  Parameter parameter;
  /**
   * Font file being edited. It is null after reset and replaced on every successful load or
   * create.
   */
  NewSoftFontFile sftFile;
  
  XmlReader xmlReader = new XmlReader();
  /**
   * Built in jbInit from the attributes of the UseCLangMethod element.
   */
  CLangMethod cMethod = null;
  PrintersProperties printersProperties;
  
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPnlNorth = new JPanel();
  JPanel jPnlCenter = new JPanel();
  GridBagLayout gbLayoutJPCenter = new GridBagLayout();
  JLabel jLblFile;
  JTextField jTextFFile = new JTextField();
  JButton jBtnFile = new JButton();
  JLabel jLblEncode;
  /**
   * Encoding names from the XML resource, used as the model of jCmbEncode.
   */
  String[] listEncode;
  JComboBox jCmbEncode = new JComboBox();
  JPanel jPnlSize = new JPanel();
  JPanel jPnlSizeDot = new JPanel();
  TitledBorder tBorderJPSize;
  GridBagLayout gbLayoutJPSize = new GridBagLayout();
  JLabel jLblSizeX;
  /**
   * loadSftFile writes the file's header width into this model directly.
   */
  SpinnerNumberModel jSpinnerXmodel;
  /**
   * Replaced in jbInit by a spinner built on jSpinnerXmodel.
   */
  JSpinner jSpinnerX = new JSpinner();
  JLabel jLblSizeY;
  SpinnerNumberModel jSpinnerYmodel;
  JSpinner jSpinnerY = new JSpinner();
  JPanel jPnlSizePoint = new JPanel();
  JLabel jLblSizeX2;
  JLabel jLblSizeY2;
  /**
   * Point-size spinners. Every change to them recomputes jLblPointDot.
   */
  JSpinner jSpinnerX2;
  JSpinner jSpinnerY2;
  JRadioButton jRBtnDot;
  JRadioButton jRBtnPoint;
  JRadioButton jRBtnPrinter;
  JRadioButton jRBtnResolution;
  JComboBox jCmbPrinter;
  JComboBox jCmbResolution;
  /**
   * Shows the computed dots as "x:y". In point mode this text, not the spinners, is the source of
   * the size passed to createSftFile.
   */
  JLabel jLblPointDot;
  /**
   * A plain-style copy of the content pane's font, applied to most labels and controls.
   */
  Font defaultFont; 
  JCheckBox jChkDotPrint;
  JPanel jPnlSouth = new JPanel();
  JPanel jPnlSouthW;
  JPanel jPnlSouthE = new JPanel();
  GridBagLayout gbLayoutJPSouthE = new GridBagLayout();
  JButton jBtnNext;
  JButton jBtnExit;
  JFileChooser fileDlg = new JFileChooser();
  /**
   * Replaced in jbInit with a field styled as a read-only display.
   */
  JTextField jTextFResolution = new JTextField();

  /**
   * printersProperties must exist before jbInit, which queries the printer count. An exception in
   * jbInit is only printed, so the frame can be left partly built.
   */
  public MainFrame(Parameter inParameter){
    super();
    parameter = inParameter;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    printersProperties = new PrintersProperties(parameter.getSvfDir());
    try{
      jbInit(parameter.getXmlPath());
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  /**
   * Builds no UI and leaves parameter and printersProperties null.
   */
  public MainFrame(){
    super();
  }
  
  /**
   * The XML resource must be read first, because every caption, spinner range and list below is
   * looked up in it.
   */
  private void jbInit(String XmlPath) throws Exception{
    xmlReader.readResource(XmlPath);
    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);
    setSize(new Dimension(MAIN_FRAME_W,  MAIN_FRAME_H));
    String winTitle = xmlReader.getStringValue("main_title");
    // Each of the four settings is read from the UseCLangMethod element, with "none" passed as the
    // second argument.
    String useCMethod   = xmlReader.getElementValue("UseCLangMethod",   "none", "Value");
    String javaEncode = xmlReader.getElementValue("UseCLangMethod", "none", "JavaEncode");
    String charSet = xmlReader.getElementValue("UseCLangMethod", "none", "CharSet");
    String cEncode = xmlReader.getElementValue("UseCLangMethod", "none", "CEncode");
    cMethod = new CLangMethod(useCMethod,javaEncode,charSet,cEncode);
    if(cMethod.isSelected()){
      // String.valueOf turns a missing title into the text "null" before the mark is appended.
      winTitle = new StringBuffer(String.valueOf(winTitle)).append(" ").append(USE_C_METHOD_MARK).toString();
    }
    setTitle(winTitle);
    
    defaultFont = new java.awt.Font(contentPane.getFont().getFontName(), Font.PLAIN, contentPane.getFont().getSize());
//============================================================フォントファイル=========================================================
    jPnlNorth.setLayout(new GridBagLayout());
    contentPane.add(jPnlNorth, BorderLayout.NORTH);
    jLblFile = new JLabel(xmlReader.getStringValue("main_jLblFile"));
    jLblFile.setFont(defaultFont);
    // Row 0 holds the label, the path field spanning six columns and the browse button in column
    // 7.
    jPnlNorth.add(jLblFile,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 0, 0, 4), 0, 0));
    jTextFFile.setPreferredSize(new Dimension(220, 25));
    jPnlNorth.add(jTextFFile,  new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 2), 0, 0));
    jBtnFile = new JButton(xmlReader.getStringValue("main_jBtnFile"));
    jPnlNorth.add(jBtnFile,    new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));

    jLblEncode = new JLabel(xmlReader.getStringValue("main_jLblEncode"));
    jLblEncode.setFont(defaultFont);
    jPnlNorth.add(jLblEncode,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 16, 4), 0, 0));
    listEncode = xmlReader.getEncode();
    DefaultComboBoxModel jCmbEncodeModel =  new DefaultComboBoxModel(listEncode);
    jCmbEncode.setModel(jCmbEncodeModel);
    jCmbEncode.setFont(defaultFont);
    jPnlNorth.add(jCmbEncode, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 16, 0), 0, 0));
    
//============================================================変換条件: ドット=========================================================
    jPnlCenter.setLayout(gbLayoutJPCenter);
    contentPane.add(jPnlCenter, BorderLayout.CENTER);
    jPnlSize.setLayout(gbLayoutJPSize);
    jPnlSize.setBorder(new TitledBorder(null,xmlReader.getStringValue("main_jLblSize"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, defaultFont));
    jPnlCenter.add(jPnlSize, new GridBagConstraints(0, 2, 8, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Dot mode starts selected. jbInit later calls disablePointPanel to match this.
    jRBtnDot = new JRadioButton(xmlReader.getStringValue("main_jRBtnDot"),true);
    jRBtnDot.setFont(defaultFont);
    jRBtnDot.addActionListener(new JRBtnDot_actionAdapter());
    jPnlSize.add(jRBtnDot, new GridBagConstraints(0, 0, 6, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(4, 20, 0, 0), 0, 0));
    jPnlSizeDot.setBorder(new TitledBorder(null, ""));
    jPnlSizeDot.setLayout(new GridBagLayout());
    jPnlSize.add(jPnlSizeDot, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 24, 0, 24), 0, 0));
    jLblSizeX = new JLabel(xmlReader.getStringValue("main_jLblSizeX"));
    jLblSizeX.setFont(defaultFont);
    jPnlSizeDot.add(jLblSizeX, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 32, 0, 4), 0, 0));
    // Integer.parseInt throws NumberFormatException on a non-numeric value. That aborts jbInit,
    // and the constructor only prints the error.
    int spinnerValue   = Integer.parseInt(xmlReader.getElementValue("SpinnerStatus", "Dot", "Value"));
    int spinnerMinimum = Integer.parseInt(xmlReader.getElementValue("SpinnerStatus", "Dot", "Minimum"));
    int spinnerMaximum = Integer.parseInt(xmlReader.getElementValue("SpinnerStatus", "Dot", "Maximum"));
    int spinnerStepSize = Integer.parseInt(xmlReader.getElementValue("SpinnerStatus", "Dot", "StepSize"));
    // The X and Y spinners share the same start value, range and step from the Dot entry.
    jSpinnerXmodel = new SpinnerNumberModel(spinnerValue, spinnerMinimum, spinnerMaximum, spinnerStepSize);
    jSpinnerX = new JSpinner(jSpinnerXmodel);
    jSpinnerX.setPreferredSize(new Dimension(42, 20));
    jPnlSizeDot.add(jSpinnerX, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
    jLblSizeY = new JLabel(xmlReader.getStringValue("main_jLblSizeY"));
    jLblSizeY.setFont(defaultFont);
    jPnlSizeDot.add(jLblSizeY, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 8, 0, 4), 0, 0));
    // Y gets its own model instance, so the two spinners keep separate values.
    jSpinnerYmodel = new SpinnerNumberModel(spinnerValue, // initial value
    spinnerMinimum, // min
    spinnerMaximum, // max
    spinnerStepSize); // step
    jSpinnerY = new JSpinner(jSpinnerYmodel);
    jSpinnerY.setPreferredSize(new Dimension(42, 20));
    jPnlSizeDot.add(jSpinnerY, new GridBagConstraints(7, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
    jChkDotPrint = new JCheckBox(xmlReader.getStringValue("main_jLblDotPrint"));
    jChkDotPrint.setFont(defaultFont);
    jPnlSizeDot.add(jChkDotPrint, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 56, 0, 8), 0, 0));
    
//============================================================変換条件: ポイント=======================================================
    jRBtnPoint = new JRadioButton(xmlReader.getStringValue("main_jLblPoint"));
    jRBtnPoint.setFont(defaultFont);
    jRBtnPoint.addActionListener(new JRBtnPoint_actionAdapter());
    jPnlSize.add(jRBtnPoint, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL, new Insets(16, 20, 0, 0), 0, 0));
    jPnlSizePoint.setLayout(new GridBagLayout());
    jPnlSizePoint.setBorder(new TitledBorder(""));
    jPnlSize.add(jPnlSizePoint, new GridBagConstraints(0, 3, 6, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 24, 20, 24), 0, 0));
    jRBtnPrinter = new JRadioButton(xmlReader.getStringValue("main_jRBtnPrinter"));
    jRBtnPrinter.setFont(defaultFont);
    jRBtnPrinter.addActionListener(new JRBtnPrinter_actionAdapter());
    jPnlSizePoint.add(jRBtnPrinter, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 0, 4), 0, 0));
    jCmbPrinter = new JComboBox();
    jCmbPrinter.setFont(defaultFont);
    jCmbPrinter.addActionListener(new JCmbPrinterSelect());
    jPnlSizePoint.add(jCmbPrinter, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 0, 4), 0, 0));
    
    // Replaces the instance created by the field initializer.
    jTextFResolution = new JTextField();
    jTextFResolution.setHorizontalAlignment(SwingConstants.RIGHT);
    // Read-only display of the printer's resolution. It is hidden when no printer is found.
    jTextFResolution.setEditable(false);
    jTextFResolution.setForeground(Color.gray);
    jTextFResolution.setBackground(jPnlSizePoint.getBackground());
    jTextFResolution.setBorder(new LineBorder(Color.gray));
    jTextFResolution.setPreferredSize(new Dimension(36, 20));
    jPnlSizePoint.add(jTextFResolution, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.VERTICAL, new Insets(8, 0, 0, 4), 0, 0));

    // Resolution mode starts selected, so the resolution list is the default source for
    // point-to-dot conversion.
    jRBtnResolution = new JRadioButton(xmlReader.getStringValue("main_jRBtnResolution"),true);
    jRBtnResolution.setFont(defaultFont);
    jRBtnResolution.addActionListener(new JRBtnResolution_actionAdapter());
    jPnlSizePoint.add(jRBtnResolution, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 0, 4), 0, 0));
    jCmbResolution = new JComboBox();
    jCmbResolution.setFont(defaultFont);
    jCmbResolution.addActionListener(new JCmbResolutionSelect());
    jPnlSizePoint.add(jCmbResolution, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 0, 4), 0, 0));
    JPanel jPnlSizePoint2 = new JPanel();
    jPnlSizePoint2.setLayout(new GridBagLayout());
    jPnlSizePoint.add(jPnlSizePoint2, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
    jLblSizeX2 = new JLabel(xmlReader.getStringValue("main_jLblSizeX"));
    jLblSizeX2.setFont(defaultFont);
    jPnlSizePoint2.add(jLblSizeX2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 32, 4, 4), 0, 0));
    // These floats widen to double, so the models hold Double values. reset relies on this when it
    // sets Doubles.
    float FSpinnerValue = Float.parseFloat(xmlReader.getElementValue("SpinnerStatus", "Point", "Value"));
    float FSpinnerMinimum = Float.parseFloat(xmlReader.getElementValue("SpinnerStatus", "Point", "Minimum"));
    float FSpinnerMaximum = Float.parseFloat(xmlReader.getElementValue("SpinnerStatus", "Point", "Maximum"));
    float FSpinnerStepSize = Float.parseFloat(xmlReader.getElementValue("SpinnerStatus", "Point", "StepSize"));
    SpinnerNumberModel jSpinnerX2model = new SpinnerNumberModel(FSpinnerValue, FSpinnerMinimum, FSpinnerMaximum, FSpinnerStepSize);
    jSpinnerX2 = new JSpinner(jSpinnerX2model);
    jSpinnerX2.setPreferredSize(new Dimension(50, 20));
    jPnlSizePoint2.add(jSpinnerX2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 4, 0), 0, 0));
    jLblSizeY2 = new JLabel(xmlReader.getStringValue("main_jLblSizeY"));
    jLblSizeY2.setFont(defaultFont);
    jPnlSizePoint2.add(jLblSizeY2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 8, 4, 4), 0, 0));
    // A separate model, so the X and Y point sizes change independently.
    SpinnerNumberModel jSpinnerY2model = new SpinnerNumberModel(FSpinnerValue, FSpinnerMinimum, FSpinnerMaximum, FSpinnerStepSize);
    jSpinnerY2 = new JSpinner(jSpinnerY2model);
    jSpinnerY2.setPreferredSize(new Dimension(50, 20));
    jPnlSizePoint2.add(jSpinnerY2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 0, 4, 4), 0, 0));
    // Starts empty and is filled by setPointDotLabel at the end of jbInit.
    jLblPointDot = new JLabel("");
    jLblPointDot.setFont(defaultFont);
    jLblPointDot.setToolTipText(xmlReader.getStringValue("main_jRBtnDot"));
    jPnlSizePoint2.add(jLblPointDot, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(8, 18, 4, 4), 0, 0));
//============================================================ボタンパネル=============================================================
    ButtonGroup btnGroup = new ButtonGroup();
    btnGroup.add(jRBtnDot);
    btnGroup.add(jRBtnPoint);
    ButtonGroup btnGroupPoint = new ButtonGroup();
    btnGroupPoint.add(jRBtnPrinter);
    btnGroupPoint.add(jRBtnResolution);
    jPnlSouth.setLayout(new GridBagLayout());
    // A width of 0 lets the BorderLayout stretch the panel. Only the height of 60 takes effect.
    jPnlSouth.setPreferredSize(new Dimension(0,60));
    contentPane.add(jPnlSouth, BorderLayout.SOUTH);
    
    jPnlSouthW = new JPanel(new GridBagLayout());
    // The 0.9 and 0.1 weights give almost all spare width to the Version and Reset side.
    jPnlSouth.add(jPnlSouthW, new GridBagConstraints(0, 0, 1, 1, 0.9, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPnlSouth.add(jPnlSouthE, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    JButton jBtnVersion = new JButton(xmlReader.getStringValue("main_jBtnVersion"));
    jBtnVersion.setFont(defaultFont);
    jPnlSouthW.add(jBtnVersion, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 18, 0, 0), 0, 0));
    JButton jBtnReset = new JButton(xmlReader.getStringValue("main_jBtnReset"));
    jBtnReset.setFont(defaultFont);
    jPnlSouthW.add(jBtnReset, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    jPnlSouthE.setLayout(gbLayoutJPSouthE);
    jBtnNext = new JButton(xmlReader.getStringValue("main_jBtnNext"));
    jBtnNext.setFont(defaultFont);
    jBtnExit = new JButton(xmlReader.getStringValue("main_jBtnExit"));
    jBtnExit.setFont(defaultFont);
    jPnlSouthE.add(jBtnNext, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPnlSouthE.add(jBtnExit, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 8, 0, 12), 0, 0));
   // A save dialog, so the user can also type the name of a file that does not exist yet.
   fileDlg.setDialogType(JFileChooser.SAVE_DIALOG);
   fileDlg.setDialogTitle(xmlReader.getStringValue("main_fileDlg"));
   fileDlg.setCurrentDirectory(new File(parameter.getStartDir()));
   fileDlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
   fileDlg.setMultiSelectionEnabled(false);
   MyFilter myFilter = new MyFilter(this, DEFAULT_EXTENSION);
   fileDlg.setFileFilter(myFilter);
   
   // With no printers, the printer option is disabled, its tooltip explains why, and the
   // resolution display is hidden.
   if(printersProperties.getPrinterCount() == 0){
     jRBtnPrinter.setEnabled(false);
     jCmbPrinter.setEnabled(false);
     jRBtnPrinter.setToolTipText(xmlReader.getStringValue("mess_006"));
     jCmbPrinter.setToolTipText(xmlReader.getStringValue("mess_006"));
     jTextFResolution.setVisible(false);
   }else if(printersProperties.getPrinterCount() > 0){
     // Lists the printer names and selects the first one.
     DefaultComboBoxModel jCmbPrintModel = new DefaultComboBoxModel(printersProperties.getPrinterNameList());
     jCmbPrinter.setModel(jCmbPrintModel);
     jCmbPrinter.setSelectedIndex(0);
   }else{
     jCmbPrinter.setEnabled(false);
   }

   // StringTokenizer skips empty tokens, so "300,,400" yields two entries. Surrounding spaces are
   // kept.
   StringTokenizer st = new StringTokenizer(xmlReader.getResolution(), ",");
   ArrayList arrayResolution = new ArrayList();
   while(st.hasMoreTokens()) {
     arrayResolution.add(st.nextToken());
   }
   String[] listResolution = new String[arrayResolution.size()];
   for(int i = 0; i < arrayResolution.size(); i++ ){
     listResolution[i] = (String)arrayResolution.get(i);
   }
   DefaultComboBoxModel jCmbResolutionModel = new DefaultComboBoxModel(listResolution);
   jCmbResolution.setModel(jCmbResolutionModel);
   // Selects DEFAULT_RESOLUTION if it is in the list. Otherwise the model's own selection stays.
   setDefaultResolution();
   
   // Puts the window in dot mode. This disables both combos, so the first label is computed from
   // the resolution list.
   disablePointPanel();
   setPointDotLabel();

   jBtnFile.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      jBtnFile_actionPerformed(e);
    }
  });
  jBtnVersion.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      jBtnVersion_actionPerformed(e);
    }
  });
  jBtnReset.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      reset();
    }
  });
  jBtnNext.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      jBtnNext_actionPerformed(e);
    }
  });
  // Checking the box forces both dot spinners to 24 and locks them. Unchecking unlocks them but
  // keeps 24.
  jChkDotPrint.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      jSpinnerX.setValue(new Integer(24));
      jSpinnerX.setEnabled(!jChkDotPrint.isSelected());
      jSpinnerY.setValue(new Integer(24));
      jSpinnerY.setEnabled(!jChkDotPrint.isSelected());
    }
  });
  jBtnExit.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  });
  // Keeps jLblPointDot in step with the point spinners, because Next reads the size from that
  // label.
  jSpinnerX2.addChangeListener(new javax.swing.event.ChangeListener() {
    public void stateChanged(ChangeEvent changeEvent) {
      setPointDotLabel();
    }
  });
  jSpinnerY2.addChangeListener(new javax.swing.event.ChangeListener() {
    public void stateChanged(ChangeEvent changeEvent) {
      setPointDotLabel();
    }
  });
  }

  /**
   * Works because the constructor enabled WINDOW_EVENT_MASK. Closing the window ends the whole
   * JVM.
   */
  protected void processWindowEvent(WindowEvent e){
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      System.exit(0);
    }
  }
  
  /**
   * Selects the first item whose text equals DEFAULT_RESOLUTION. With no match, or an empty list,
   * the selection is left unchanged.
   */
  private void setDefaultResolution(){
    for(int i = 0; i < jCmbResolution.getItemCount(); i++){
      if(jCmbResolution.getItemAt(i).toString().equals(DEFAULT_RESOLUTION)){
        jCmbResolution.setSelectedIndex(i);
        break;
      }
    }
  }
  
  /**
   * Drops the current file, unlocks the settings in dot mode and restores the XML defaults.
   * setSelected fires no action events, so the combos stay disabled as uiLock(true) left them, and
   * setPointDotLabel reads the resolution list.
   */
  final void reset(){
    sftFile = null;
    uiLock(true);
    jTextFFile.setText("");
    if(jCmbEncode.getItemCount() > 0){
      jCmbEncode.setSelectedIndex(0);
    }
    // Parsed from the XML again on each reset, so a non-numeric value throws NumberFormatException
    // here.
    Integer dotValue = new Integer(xmlReader.getElementValue("SpinnerStatus", "Dot", "Value"));
    jSpinnerX.setValue(dotValue);
    jSpinnerY.setValue(dotValue);
    jChkDotPrint.setSelected(false);
    jRBtnResolution.setSelected(true);
    if(jCmbPrinter.getItemCount() > 0){
      jCmbPrinter.setSelectedIndex(0);
    }
    if(jCmbResolution.getItemCount() > 0){
      setDefaultResolution();
    }
    // A Double, to match the value type held by the point spinner models.
    Double pointValue = new Double(xmlReader.getElementValue("SpinnerStatus", "Point", "Value"));
    jSpinnerX2.setValue(pointValue);
    jSpinnerY2.setValue(pointValue);
    setPointDotLabel();
    jTextFFile.requestFocus();
  }
  
  /**
   * Opens the file in "rw" mode and copies its header into the controls: encoding, dot width and
   * height, and the dot-print flag. It then freezes the settings with uiLock(false). Any exception
   * from opening or reading the header propagates to the caller.
   */
  private NewSoftFontFile loadSftFile(String path) throws Exception{
    NewSoftFontFile sFile = new NewSoftFontFile(path, "rw");
    String encode = sFile.getEncode();
    for(int i = 0; i < jCmbEncode.getItemCount(); i++){
      // Matching ignores case. If no encoding matches, the combo keeps its current selection.
      if(encode.compareToIgnoreCase(jCmbEncode.getItemAt(i).toString()) == 0){
        jCmbEncode.setSelectedIndex(i);
        break;
      }
    }
    Integer iWidth = new Integer(sFile.getBaseSizeWidth());
    jSpinnerXmodel.setValue(iWidth);
    Integer iHeight = new Integer(sFile.getBaseSizeHeight());
    jSpinnerYmodel.setValue(iHeight);
    // The box is enabled only while its state is set, then given back its earlier flag.
    // uiLock(false) disables it right after in any case.
    boolean wasEnabled = jChkDotPrint.isEnabled();
    
    jChkDotPrint.setEnabled(true);
    if(sFile.getDotPrintCheck() == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON){
      jChkDotPrint.setSelected(true);
    }else{
      jChkDotPrint.setSelected(false);
    }
    jChkDotPrint.setEnabled(wasEnabled);
    uiLock(false);
    return(sFile);
  }
  
  /**
   * true unlocks the settings and forces dot mode through disablePointPanel, which leaves the
   * point controls disabled. false disables every setting control. The dot spinners are enabled
   * even when dot-print is checked, so callers correct them afterwards.
   */
  private void uiLock(boolean b){
    jTextFFile.setEnabled(b);
    jCmbEncode.setEnabled(b);
    jRBtnDot.setEnabled(b);
    jLblSizeX.setEnabled(b);
    jLblSizeY.setEnabled(b);
    jSpinnerX.setEnabled(b);
    jSpinnerY.setEnabled(b);
    jChkDotPrint.setEnabled(b);
    jRBtnPoint.setEnabled(b);
    if(b){
      disablePointPanel();
      jRBtnDot.setSelected(b);
    }else{
      jRBtnPrinter.setEnabled(b);
      jCmbPrinter.setEnabled(b);
      jRBtnResolution.setEnabled(b);
      jCmbResolution.setEnabled(b);
      jLblSizeX2.setEnabled(b);
      jLblSizeY2.setEnabled(b);
      jSpinnerX2.setEnabled(b);
      jSpinnerY2.setEnabled(b);
      jLblPointDot.setEnabled(b);
    }
  }
  
  void jBtnFile_actionPerformed(ActionEvent e) {
    if(fileDlg.showDialog(this, xmlReader.getStringValue("main_fileDlg")) != JFileChooser.APPROVE_OPTION){
      return;
    }
    // judgmentExt appends rather than replaces, so a selected "a.txt" becomes "a.txt.sft".
    String path = judgmentExt(fileDlg.getSelectedFile().getAbsolutePath());
    jTextFFile.setText(path);
    File file = new File(path);
    // An existing file (the name with its extension) is loaded and the settings lock. A new name
    // unlocks them so size and encoding can be chosen, the dot spinners staying locked while the
    // dot-print box is checked. If loading fails, only the error is shown, and sftFile and the
    // lock state stay as they were.
    if(file.exists()){
      try{
        sftFile = loadSftFile(path);
      }catch(Exception ex){
        JOptionPane.showMessageDialog(this, Application.getExceptionString(ex),"Error",JOptionPane.ERROR_MESSAGE);
      }
    }else{
      uiLock(true);
      // Corrects uiLock(true), which enabled the dot spinners even when dot-print is checked.
      jSpinnerX.setEnabled(!jChkDotPrint.isSelected());
      jSpinnerY.setEnabled(!jChkDotPrint.isSelected());
    }
  }

  /**
   * Shows fixed version text in an information dialog.
   */
  void jBtnVersion_actionPerformed(ActionEvent e){
    JOptionPane.showMessageDialog(this,  "Version : 1.0a\nBuild : 200603231612", xmlReader.getStringValue("title_information"),JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Needs a file name. While the path field is still enabled, no file is open, so it creates,
   * overwrites or loads one, then locks the settings. When the field is already disabled, the
   * sftFile in hand is used. In both cases it opens the modal SubDialog.
   */
  void jBtnNext_actionPerformed(ActionEvent e) {
    if(jTextFFile.getText().length() == 0){
      JOptionPane.showMessageDialog(this, xmlReader.getStringValue("mess_001"),xmlReader.getStringValue("title_warning"),JOptionPane.WARNING_MESSAGE);
      return;
    }
    // The saved cursor is restored in finally, on every exit including the Cancel return.
    Cursor cursor = jPnlSouth.getCursor();
    jPnlSouth.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try{
      if(jTextFFile.isEnabled()){
        boolean flag = true;
        String path = judgmentExt(jTextFFile.getText());
        if(path.indexOf(System.getProperties().getProperty("file.separator")) == -1){
          // a bare file name is placed in the start directory
          path = new StringBuffer(String.valueOf(parameter.getStartDir())).append(path).toString();
        }
        File target = new File(path);
        if(target.exists()) {
          // Yes keeps flag true and creates the file anew. No clears flag so the existing file is
          // loaded. Cancel leaves without changes.
          int rt = JOptionPane.showConfirmDialog(this, new StringBuffer("[").append(path).append("] ").append(xmlReader.getStringValue("mess_007")).toString(), xmlReader.getStringValue("title_confirmation"), JOptionPane.YES_NO_CANCEL_OPTION );
          if(rt == JOptionPane.CANCEL_OPTION){
            return;
          }else if(rt == JOptionPane.NO_OPTION){
            flag = false;
          }
        }
        if(flag){
          boolean sizeType;
          int w,h;
          if(jRBtnDot.isSelected()){
            sizeType = true;
          }else{
            sizeType = false;
          }
          if(sizeType){
            // Dot mode takes the spinner values as integers.
            w = Integer.parseInt(jSpinnerX.getValue().toString());
            h = Integer.parseInt(jSpinnerY.getValue().toString());
          }else{
            // Point mode parses the label, for example "47:47" gives w 47 and h 47.
            StringTokenizer st = new StringTokenizer(jLblPointDot.getText(), POINT_DOT_DELIMITER);
            w = Integer.parseInt(st.nextToken());
            h = Integer.parseInt(st.nextToken());
          }
          // A null result means creation failed. An error naming the path is then shown, and the
          // settings stay unlocked.
          sftFile = Application.createSftFile(path, jCmbEncode.getSelectedItem().toString(), w, h, jChkDotPrint.isSelected());
          if(sftFile == null){
            jPnlSouth.setCursor(cursor);
            JOptionPane.showMessageDialog(this, new StringBuffer(String.valueOf(xmlReader.getStringValue("mess_008"))).append("\n[").append(path).append("]").toString(),xmlReader.getStringValue("title_error"),JOptionPane.ERROR_MESSAGE);
            return;
          }
          jPnlSouth.setCursor(cursor);
        }else{
          // Loading replaces the controls' values with the values in the file's header.
          sftFile = loadSftFile(path);
        }
        // Freezes the settings so the values used for this file cannot change before SubDialog
        // works with it.
        uiLock(false);
      }
      
      // show() blocks on a modal dialog. On the load and reuse paths the wait cursor stays until
      // the dialog closes and finally runs.
      SubDialog subDialog = new SubDialog(this, "", true);
      subDialog.setSize(SUB_DIALOG_W, SUB_DIALOG_H);
      Application.setCenteringWin(subDialog);
      subDialog.show();
    }catch(Exception exp){
      jPnlSouth.setCursor(cursor);
      JOptionPane.showMessageDialog(this, Application.getExceptionString(exp),"Error",JOptionPane.ERROR_MESSAGE);
    }finally{
      jPnlSouth.setCursor(cursor);
    }
  }
  
  /**
   * Switches to point mode. The dot labels are greyed by colour and the dot spinners and dot-print
   * box are disabled. The point spinners, label and resolution radio are enabled, and the printer
   * radio is enabled when printersProperties returns a path.
   */
  private void disableDotPanel(){
    jLblSizeX.setForeground(Color.gray);
    jSpinnerX.setEnabled(false);
    jLblSizeY.setForeground(Color.gray);
    jSpinnerY.setEnabled(false);
    jLblSizeX2.setEnabled(true);
    jSpinnerX2.setEnabled(true);
    jLblSizeY2.setEnabled(true);
    jSpinnerY2.setEnabled(true);
    jChkDotPrint.setEnabled(false);
    if(printersProperties.getPath() != ""){
      jRBtnPrinter.setEnabled(true);
    }
    jRBtnResolution.setEnabled(true);
    // Only the combo matching the selected radio is enabled. setPointDotLabel relies on this to
    // choose its resolution source.
    if(jRBtnPrinter.isSelected()){
      jCmbPrinter.setEnabled(true);
    }else{
      jCmbResolution.setEnabled(true);
    }
    jLblPointDot.setEnabled(true);
  }
  
  /**
   * Switches to dot mode. The dot spinners are enabled only while dot-print is unchecked. Every
   * point control, including both combos, is disabled.
   */
  private void disablePointPanel(){
    jChkDotPrint.setEnabled(true);
    if(!jChkDotPrint.isSelected()){
      jLblSizeX.setForeground(Color.black);
      jSpinnerX.setEnabled(true);
      jLblSizeY.setForeground(Color.black);
      jSpinnerY.setEnabled(true);
    }
    jLblSizeX2.setEnabled(false);
    jSpinnerX2.setEnabled(false);
    jLblSizeY2.setEnabled(false);
    jSpinnerY2.setEnabled(false);
    jRBtnPrinter.setEnabled(false);
    jCmbPrinter.setEnabled(false);
    jRBtnResolution.setEnabled(false);
    jCmbResolution.setEnabled(false);
    jLblPointDot.setEnabled(false);
  }
  
  /**
   * Takes the resolution from the selected printer while the printer combo is enabled, otherwise
   * from the resolution list. It converts each point spinner value with
   * Application.convertPointToDot and writes the result as "x:y", which jBtnNext_actionPerformed
   * parses in point mode.
   */
  final void setPointDotLabel(){
    String s = null;
    if(jCmbPrinter.isEnabled()){
      s = printersProperties.getResolution(jCmbPrinter.getSelectedItem().toString());
    }else{
      s = jCmbResolution.getSelectedItem().toString();
    }
    int dotX = Application.convertPointToDot(jSpinnerX2.getValue().toString(), s);
    int dotY = Application.convertPointToDot(jSpinnerY2.getValue().toString(), s);
    jLblPointDot.setText(new StringBuffer(Integer.toString(dotX)).append(POINT_DOT_DELIMITER).append(Integer.toString(dotY)).toString());
  }  
  
  /**
   * Appends ".sft" unless the text after the last dot is exactly "sft". For example, "a.sft"
   * stays, "a" becomes "a.sft", "a.SFT" becomes "a.SFT.sft", and ".sft" (dot at index 0) becomes
   * ".sft.sft".
   */
  private String judgmentExt(String path){
    int pos = path.lastIndexOf(".");
    if(pos > 0){
      String ext = path.substring(pos + 1, path.length());
      if(!ext.equals(DEFAULT_EXTENSION)){
        path = new StringBuffer(String.valueOf(path)).append(".").append(DEFAULT_EXTENSION).toString();
      }
    }else{
      path = new StringBuffer(String.valueOf(path)).append(".").append(DEFAULT_EXTENSION).toString();
    }
    return path;
  }
}
