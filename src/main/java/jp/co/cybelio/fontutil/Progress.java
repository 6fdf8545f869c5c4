/*
 * Renders every code in a set of hexadecimal ranges as 1-bit glyph bitmaps, in each decoration,
 * and stores them in the soft font file on a background thread. The constructor borrows the file,
 * vertical-code rules and native renderer from the owning dialog. run copies the file's flag,
 * offset and width tables into local arrays. For each code in the dialog's code table it draws the
 * horizontal image and, when needed, a vertical one, either through the native C method or through
 * Java2D in makeMonochromeImage. It then appends or overwrites the image and updates the local
 * tables. Only after all ranges are done are the tables written back, the dialog jumped to a code
 * and a message shown.
 */
package jp.co.cybelio.fontutil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * This is a Progress class which is operated from makeSoftFont button.<BR>
 * We use to makeSoftFont at this class.<BR>
 */
public class Progress extends Thread
{
    /**
     * These references are shared with the owning dialog; run writes image data and tables into
     * the same sftFile object the dialog holds.
     */
    JProgressBar progressBar; 
    SubDialog parentDialog;
    ArrayList codeRangeArray;
    NewSoftFontFile sftFile;
    VerticalCode verticalCode;
    XmlReader xmlReader;
    CLangMethod cMethod;

/**
 * Needs parentDialog and its parentFrame to be non-null, since their members are read here.
 */
public Progress(JProgressBar progressBar,
	SubDialog parentDialog,
	ArrayList codeRangeArray)
{
    // get JProgressBar from SubDialog class
    this.progressBar    = progressBar;

    // get SubDialog class data
    this.parentDialog   = parentDialog;
    this.codeRangeArray = codeRangeArray;
    this.sftFile        = parentDialog.sftFile;
    this.verticalCode   = parentDialog.verticalCode;
    this.xmlReader      = parentDialog.xmlReader;
    this.cMethod        = parentDialog.parentFrame.cMethod;
}

/**
 * Disables the make button and shows a wait cursor for the duration; the finally block restores
 * both whatever happens.
 */
public void run()
{
    // ProgressBar update method
    Runnable runner = new Runnable(){ 
        // Advances the bar by exactly one step per code visited, so the bar's maximum is expected
        // to equal the number of codes in all ranges.
        public void run(){
	    int value = progressBar.getValue();
	    progressBar.setValue(value+1);
	}
    };

    // variable declaration
    parentDialog.jBtnMake.setEnabled(false);
    Cursor cursor = parentDialog.getCursor();
    parentDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    progressBar.setVisible(true);

    char gaiji   = '\0';
    byte[] bImage = null;
    byte[] bImageAddress = new byte[4];

    // Masks bit n (0..7) of a byte, lowest bit first; a code c is flagged by bit c%8 of byte c/8,
    // e.g. c = 0x21 (33) uses byte 4 with mask 0x02.
    byte[] bMaskBits = new byte []
    { (byte)0X01, (byte)0X02, (byte)0X04, (byte)0X08,
      (byte)0X10, (byte)0X20, (byte)0X40, (byte)0X80 };

    try {

	// get EncodeCodeFlag from sftFile
	byte[] encodeCodeFlag = sftFile.getEncodeCodeFlagTable();

	// get CharacterFlagTable from sftFile
	byte[][] charFlagW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];
	byte[][] charFlagH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.FLAGTABLE_SIZE];
	for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
	    charFlagW[deco] = sftFile.getCharacterFlagTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
	    charFlagH[deco] = sftFile.getCharacterFlagTable(NewSoftFontFile.TYPE_VERTICAL, deco);
	}

	// get OffsetTable from sftFile
	byte[][] bOffsetTable  = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];
	byte[][] bOffsetTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.OFFSETTABLE_SIZE];
	for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
	    bOffsetTable[deco]  = sftFile.getOffsetTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
	    bOffsetTableH[deco] = sftFile.getOffsetTable(NewSoftFontFile.TYPE_VERTICAL, deco);
	}

	// get CharWidthTable from sftFile
	byte[][] bCharWidthTableW = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
	byte[][] bCharWidthTableH = new byte[NewSoftFontFile.DECORATE_COUNT][NewSoftFontFile.CHARWIDTH_TABLE_SIZE];
	for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
	    bCharWidthTableW[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_HORIZONTAL, deco);
	    bCharWidthTableH[deco] = sftFile.getCharWidthTable(NewSoftFontFile.TYPE_VERTICAL, deco);
	}

	byte[] bLoadAddress = new byte[4];
	// New images are appended from the current end of the file, and offset advances after each
	// append.
	long offset = sftFile.length();
	int w = sftFile.getBaseSizeWidth();
	int h = sftFile.getBaseSizeHeight();
	// The extra size is the bitmap size actually produced; the base size w/h drives font size and
	// vertical shifts.
	int italicW = sftFile.getExtraSizeWidth();
	int italicH = sftFile.getExtraSizeHeight();
	int dotPrintCheck = sftFile.getDotPrintCheck();
	String fontName = parentDialog.jCmbFont.getSelectedItem().toString();
	String sEncode = sftFile.getEncode();
	boolean checkVerticalEdit = false;
	int useCCode = 0;
	int mappingCode = 0;
	int mappingCodeUni = 0;

	if (parentDialog.jChkMapping.isSelected()) {	
	    // A non-hex mapping field throws NumberFormatException, which the outer catch prints, so
	    // nothing is rendered.
	    mappingCode = Integer.parseInt((parentDialog.jTextFMapping.getText()),16);
	}

	String sTmp = "";
	int uniIndex = 0;
	int iFrom = 0;
	int iTo = 0;
	boolean isImage = false;

	// create FontInfo object
	FontInfo fi[] = new FontInfo[NewSoftFontFile.DECORATE_COUNT];
	for( int idx = 0; idx < NewSoftFontFile.DECORATE_COUNT; idx ++ ) {
	    fi[idx] = new FontInfo( parentDialog, fontName, idx, h );
	}

	// loop from array which have range
	int rangeCnt = 0;
	while (rangeCnt < codeRangeArray.size()){

	    String s = (String)codeRangeArray.get(rangeCnt);
	    // Each entry is "from" and "to" in hex separated by CODE_DELIMITER, and both ends are inclusive.
	    StringTokenizer st = new StringTokenizer(s,parentDialog.CODE_DELIMITER);
	    // Both ends of each range are inclusive.
	    iFrom = Integer.parseInt((st.nextToken()),16);
	    iTo = Integer.parseInt((st.nextToken()),16);

	    // loop from range which is start, end
	    for(int i = iFrom; i <= iTo; i ++) {

		// invokeAndWait blocks this thread until the event thread has bumped the bar, and it runs
		// even for codes skipped below.
		SwingUtilities.invokeAndWait(runner);

		if (parentDialog.codeTable.isExist(Integer.toHexString(i)))
		{
		    // check copy to mapping
		    if (parentDialog.jChkMapping.isSelected()
			    && !parentDialog.codeTable.isExist(Integer.toHexString(mappingCode))) {
			// mapping target code does not exist, leave this range
			progressBar.setValue(progressBar.getMaximum());
			// break leaves only the current range; mappingCode is not advanced for the rest of it,
			// and later ranges are still processed.
			break;
		    }

		    // get conversion Char
		    gaiji = parentDialog.codeTable.convUnicodeChar(Integer.toHexString(i),sEncode);

		    // conversion char to C language code
		    useCCode = cMethod.convertCode(gaiji);

		    // check VerticalTable
		    checkVerticalEdit = false;
		    // checkString returns -1 when the character has no vertical edit pattern.
		    if (parentDialog.verticalCode.checkString(Character.toString(gaiji)) > -1) {
			checkVerticalEdit = true;
		    }

		    // get unicode index
		    sTmp = parentDialog.codeTable.getUnicodeString(Integer.toHexString(i));
		    // The Unicode index, parsed as hex, indexes the 4-byte offset and width entries
		    // (4*uniIndex) and the character flag bits.
		    uniIndex = Integer.parseInt(sTmp,16);
		    if (parentDialog.jChkMapping.isSelected()) {
			sTmp = parentDialog.codeTable.getUnicodeString(Integer.toHexString(mappingCode));
			mappingCodeUni = Integer.parseInt(sTmp,16);
		    }

		    // check table
		    isImage = false;
		    // If the encode flag bit for i is already set, an image exists and is overwritten in
		    // place; with mapping on, images are always appended instead.
		    if(((encodeCodeFlag[i/8]) & (bMaskBits[(i%8)])) == bMaskBits[(i%8)]) {
			if (!parentDialog.jChkMapping.isSelected()) {
			    isImage = true;
			}
		    }

		    for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {

			// set CharWidthTable
			System.arraycopy(sftFile.convertIntToBytesLITTLE(
				fi[deco].getCharWidth(gaiji)), 0, bCharWidthTableW[deco], 4*uniIndex, 4);
			System.arraycopy(sftFile.convertIntToBytesLITTLE(
				fi[deco].getCharWidth(gaiji)), 0, bCharWidthTableH[deco], 4*uniIndex, 4);

			if( cMethod.isSelected() ) {
			    // horizontal edit
			    try {
				// Any exception from the native renderer falls back to Java2D, so each decoration
				// still gets an image.
				bImage = cMethod.rapGetFontImage(useCCode, fontName, h, italicH, NewSoftFontFile.TYPE_HORIZONTAL, deco);
			    }
			    catch( Exception err ) {
				// error occerd, System.out, and Java2D draws this character instead
				System.out.println( Application.getExceptionString(err) );
				bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_HORIZONTAL, deco, w, h, italicW, italicH, dotPrintCheck);
			    }
			}
			// Java2D IndexColorModel
			else {
			    // horizontal edit
			    bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_HORIZONTAL, deco, w, h, italicW, italicH, dotPrintCheck);
			}

			if(isImage) {
			    // set LoadAddress
			    System.arraycopy(bOffsetTable[deco], uniIndex*4, bLoadAddress, 0, 4);

			    // overwrite image
			    sftFile.seek(sftFile.convertBytesToIntLITTLE(bLoadAddress));
			    sftFile.write(bImage);
			}
			else {
			    // append image to sftFile
			    sftFile.seek(offset);
			    sftFile.write(bImage);

			    // set offsetTable and flags
			    bImageAddress = sftFile.convertIntToBytesLITTLE((int)offset);
			    if (parentDialog.jChkMapping.isSelected()) {
				// With mapping, the image is registered under the mapping target's Unicode index,
				// and the encode flag is set for mappingCode rather than i.
				System.arraycopy(bImageAddress, 0, bOffsetTable[deco], mappingCodeUni*4, 4);
				charFlagW[deco][mappingCodeUni/8] |= bMaskBits[(mappingCodeUni%8)];

				encodeCodeFlag[mappingCode/8] |= bMaskBits[(mappingCode%8)];
			    } else {
				System.arraycopy(bImageAddress, 0, bOffsetTable[deco], uniIndex*4, 4);
				charFlagW[deco][uniIndex/8] |= bMaskBits[(uniIndex%8)];

				encodeCodeFlag[i/8] |= bMaskBits[(i%8)];
			    }

			    // set offset
			    offset += bImage.length;
			}

			// vertical edit 
			if (checkVerticalEdit) {

			    if( cMethod.isSelected() ) {
				// vertical edit
				try {
				    bImage = cMethod.rapGetFontImage(useCCode, fontName, h, italicH, NewSoftFontFile.TYPE_VERTICAL, deco);
				}
				catch( Exception err ) {
				    // error occerd, System.out, and Java2D draws the vertical form instead
				    System.out.println( Application.getExceptionString(err) );
				    bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_VERTICAL, deco, w, h, italicW, italicH, dotPrintCheck);
				}
			    }
			    else {
				// Java2D IndexColorModel
				bImage = makeMonochromeImage(gaiji, fontName, NewSoftFontFile.TYPE_VERTICAL, deco, w, h, italicW, italicH, dotPrintCheck);
			    }

			    if(isImage) {
				// set LoadAddress
				System.arraycopy(bOffsetTableH[deco], uniIndex*4, bLoadAddress,   0, 4);

				// overwrite image
				sftFile.seek(sftFile.convertBytesToIntLITTLE(bLoadAddress));
				sftFile.write(bImage);
			    }
			    else {
				// append image to sftFile
				sftFile.seek(offset);
				sftFile.write(bImage);

				// set offsetTable and flags
				bImageAddress = sftFile.convertIntToBytesLITTLE((int)offset);
				if (parentDialog.jChkMapping.isSelected()) {
				    System.arraycopy(bImageAddress, 0, bOffsetTableH[deco], mappingCodeUni*4,   4);
				    charFlagH[deco][mappingCodeUni/8] |= bMaskBits[(mappingCodeUni%8)];
				} else {
				    System.arraycopy(bImageAddress, 0, bOffsetTableH[deco], uniIndex*4,   4);
				    charFlagH[deco][uniIndex/8] |= bMaskBits[(uniIndex%8)];

				    encodeCodeFlag[i/8] |= bMaskBits[(i%8)];
				}

				// set offset
				offset += bImage.length;
			    }
			}
			else {
			    // Without a vertical form, the vertical table entry reuses the address just
			    // written for the horizontal image, so no second image is stored.
			    if (!isImage) {
				// vertical shares the horizontal image address
				if (parentDialog.jChkMapping.isSelected()) {
				    System.arraycopy(bImageAddress,     0, bOffsetTableH[deco], mappingCodeUni*4, 4);
				    charFlagH[deco][mappingCodeUni/8] |= bMaskBits[(mappingCodeUni%8)];

				    encodeCodeFlag[mappingCode/8] |= bMaskBits[(mappingCode%8)];
				} else {
				    System.arraycopy(bImageAddress,     0, bOffsetTableH[deco], uniIndex*4,   4);
				    charFlagH[deco][uniIndex/8] |= bMaskBits[(uniIndex%8)];

				    encodeCodeFlag[i/8] |= bMaskBits[(i%8)];
				}
			    }
			}
		    }// for(4)
		}
		// mappingCode moves in step with i, even for codes not in the table, so source and target
		// codes stay aligned.
		mappingCode++;
	    }
	    rangeCnt++;
	}

	// write tables back to sftFile
	sftFile.setEncodeCodeFlagTable(encodeCodeFlag);
	for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
	    sftFile.setCharacterFlagTable (NewSoftFontFile.TYPE_HORIZONTAL, deco, charFlagW[deco]);
	    sftFile.setCharacterFlagTable (NewSoftFontFile.TYPE_VERTICAL, deco, charFlagH[deco]);
	    sftFile.setOffsetTable(NewSoftFontFile.TYPE_HORIZONTAL, deco, bOffsetTable[deco]);
	    sftFile.setOffsetTable(NewSoftFontFile.TYPE_VERTICAL, deco, bOffsetTableH[deco]);
	}

	// With the native renderer, ascent and descent are stored as 0; otherwise they come from the
	// FontInfo for decoration 0.
	if( cMethod.isSelected() ) {
	    sftFile.setAscent (0);
	    sftFile.setDesecnt(0);
	}
	else {
	    sftFile.setAscent (fi[0].getAscent());
	    sftFile.setDesecnt(fi[0].getDesecnt());
	}

	for(int deco=0; deco < NewSoftFontFile.DECORATE_COUNT; deco++) {
	    sftFile.setCharWidthTable (NewSoftFontFile.TYPE_HORIZONTAL, deco, bCharWidthTableW[deco]);
	    sftFile.setCharWidthTable (NewSoftFontFile.TYPE_VERTICAL, deco, bCharWidthTableH[deco]);
	}

	// code jump
	if (parentDialog.jChkMapping.isSelected()) {
	    parentDialog.codeJump(null,parentDialog.jTextFMapping.getText());
	} else {
	    // With an empty range list this get(0) throws; the catch prints it and no completion
	    // message appears.
	    String s = (String)codeRangeArray.get(0);
	    StringTokenizer st = new StringTokenizer(s,parentDialog.CODE_DELIMITER);
	    int iHex = Integer.parseInt((st.nextToken()),16);
	    parentDialog.codeJump(null,Integer.toHexString(iHex));
	}

	// show message Dialog
	JOptionPane.showMessageDialog(parentDialog, parentDialog.xmlReader.getStringValue("mess_004"),
	                              parentDialog.xmlReader.getStringValue("title_information"), JOptionPane.INFORMATION_MESSAGE);

    } catch (Exception e) {
	// Failures are only printed to standard output; the user sees no dialog.
	System.out.println(Application.getExceptionString(e));
    } finally {
	parentDialog.setCursor(cursor);
	progressBar.setVisible(false);
	parentDialog.jBtnMake.setEnabled(true);
    }
}// run()

/**
 * Draws ch into an italicW×italicH 1-bit image and returns its backing bytes, rows padded to whole
 * bytes. For example, italicW 20 and italicH 24 give 3 bytes per row and 72 bytes in total.
 */
private byte[] makeMonochromeImage(char ch, String fontName, int style, int decoration,
	int width, int height, int italicW, int italicH, int dotPrintCheck)
{
    // 1bit packed monochrome image backed by bits
    byte[] bits = new byte[(italicW + 8 - 1) / 8 * italicH];
    // The buffer wraps bits directly, so everything drawn into buffImage lands in the returned
    // array, with the leftmost pixel in the high bit of each byte.
    DataBuffer dataBuf = new DataBufferByte(bits, (italicW + 8 - 1) / 8 * italicH, 0);
    SampleModel sampleModel = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, italicW, italicH, 1);
    WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuf, null);

    // index 0 = white, index 1 = black
    byte[] red   = new byte[] { (byte)0xFF, (byte)0x00 };
    byte[] green = new byte[] { (byte)0xFF, (byte)0x00 };
    byte[] blue  = new byte[] { (byte)0xFF, (byte)0x00 };
    // Index 1 is black, so drawn pixels become 1 bits and the background stays 0.
    IndexColorModel indexModel = new IndexColorModel(2, 2, red, green, blue);
    BufferedImage buffImage = new BufferedImage(indexModel, raster, indexModel.isAlphaPremultiplied(), null);

    Graphics G = buffImage.getGraphics();
    G.setColor(Color.black);

    // set font style by decoration
    Font font = null;
    switch (decoration) {
	case NewSoftFontFile.DECORATE_BOLD:
	    font = new Font(fontName, Font.BOLD, 1);
	    break;
	case NewSoftFontFile.DECORATE_ITALIC:
	    font = new Font(fontName, Font.ITALIC, 1);
	    break;
	case NewSoftFontFile.DECORATE_BOLDITALIC:
	    font = new Font(fontName, Font.BOLD | Font.ITALIC, 1);
	    break;
	default:
	    font = new Font(fontName, Font.PLAIN, 1);
	    break;
    }
    // Font size in points equals pixels here, because the image graphics use the identity
    // transform.
    Font deriveFont = font.deriveFont((float)height);
    G.setFont(deriveFont);

    // fit the font height into the dot height
    double dotPrintHeight = 0.0;
    Font dotPrintFont = null;
    if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
	// Scales the font so its line height fits height, e.g. height 24 with metrics height 30 gives
	// dh 0.8 and font size 19.2.
	double dh = (double)height / G.getFontMetrics().getHeight();
	dotPrintHeight = height * dh;
	dotPrintFont = font.deriveFont((float)dotPrintHeight);
	G.setFont(dotPrintFont);
    }

    // horizontal edit
    if (style == NewSoftFontFile.TYPE_HORIZONTAL) {
	if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
	    // The baseline sits at the scaled height minus descent, so descenders stay inside the
	    // image.
	    G.drawString(Character.toString(ch), 0, (int)dotPrintHeight - G.getFontMetrics().getDescent());
	} else {
	    // Without dot-print fitting, the baseline is the bottom row at height.
	    G.drawString(Character.toString(ch), 0, height);
	}
    }

    // vertical edit
    if (style == NewSoftFontFile.TYPE_VERTICAL) {
	int editPattern = verticalCode.checkString(Character.toString(ch));
	// Clears the target first, because the vertical forms are composed from a separate offscreen
	// drawing of the glyph.
	G.setColor(Color.white);
	G.fillRect(0, 0, italicW, italicH);

	Image orgImage = parentDialog.createImage(italicW, italicH);
	Graphics orgG = orgImage.getGraphics();
	orgG.setColor(Color.black);
	if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
	    orgG.setFont(dotPrintFont);
	    orgG.drawString(Character.toString(ch), 0, (int)dotPrintHeight - orgG.getFontMetrics().getDescent());
	} else {
	    orgG.setFont(deriveFont);
	    orgG.drawString(Character.toString(ch), 0, height);
	}

	switch (editPattern) {
	    case VerticalCode.SEPARATE:
	    {
		// Shifts are percentages of the base size, e.g. width 24 with rate 25 gives 6 pixels; the
		// Y amount is passed negated.
		float rateX = width / 100.0F * verticalCode.getSepRateX();
		float rateY = height / 100.0F * verticalCode.getSepRateY();
		ImageEdit.moveImage(orgImage, G, italicW, italicH, (int)rateX, (int)-rateY);
		break;
	    }
	    case VerticalCode.SMALL:
	    {
		float rateX = width / 100.0F * verticalCode.getSmallRateX();
		float rateY = height / 100.0F * verticalCode.getSmallRateY();
		ImageEdit.moveImage(orgImage, G, italicW, italicH, (int)rateX, (int)-rateY);
		break;
	    }
	    case VerticalCode.ALL_ROTATE:
		ImageEdit.rotateStr(orgImage, G, 0, orgG.getFontMetrics().getDescent(), width, height);
		break;
	    case VerticalCode.ROTATE_TURN:
		ImageEdit.rotateStr(orgImage, G, 0, orgG.getFontMetrics().getDescent(), width, height);
		// The rotated result now in buffImage becomes the source that turnStr draws back into the
		// same graphics.
		orgImage = buffImage;
		ImageEdit.turnStr(orgImage, G, 0, 0, width, height);
		break;
	    // Characters with no vertical pattern are drawn as in the horizontal case.
	    default:
		if (dotPrintCheck == NewSoftFontFile.HEADER_DOTPRINT_CHECK_ON) {
		    G.drawString(Character.toString(ch), 0, (int)dotPrintHeight - G.getFontMetrics().getDescent());
		    break;
		}
		G.drawString(Character.toString(ch), 0, height);
		break;
	}
    }
    return bits;
}// makeMonochromeImage()

}// class Progress
