/*
 * Drives the make window that the main window's Next opens for a new file. open builds a main
 * window in an emptied target/sub folder, names the file "make", picks the encode, waits for the
 * SubDialog and selects the Dialog font. make clicks Make with a helper thread ready to answer the
 * closing message, then polls until Make is enabled again so that later checks see the finished
 * file. The tests then read sub.sftFile and the code grid, and use the preview, font and code
 * reference dialogs. paste puts an image on the system clipboard for the preview's Paste item.
 */
package jp.co.cybelio.fontutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/** The make window (G5-G10), opened by the main window's Next on a new file. */
public class SubDialogTest {
	static final String MADE = "The soft font has been made.";
	static final String INPUT_ERROR = "The input is not correct.";
	MainFrame frame;
	SubDialog sub;

	SubDialog open(String encode, String debug) throws Exception {
		// The debug string goes into the Parameter; "1" shows the mapping controls, while "" hides
		// them.
		frame = Gui.mainFrame(Gui.folder("sub"), Gui.SVFDIR, debug);
		Gui.edt(() -> {
			frame.jTextFFile.setText("make");
			frame.jCmbEncode.setSelectedItem(encode);
		});
		Gui.later(() -> frame.jBtnNext.doClick());
		sub = Gui.waitFor(SubDialog.class);
		Gui.edt(() -> sub.jCmbFont.setSelectedItem("Dialog"));
		return sub;
	}

	@After
	public void close() throws Exception {
		Gui.disposeAll();
	}

	/** Clicks Make and gives the message it ends with, once Progress is done. */
	String make() throws Exception {
		// Make stays disabled while drawing runs. This loop waits up to 60 s, reading the button's
		// state on the event thread.
		String message = Gui.answering(JOptionPane.OK_OPTION, () -> sub.jBtnMake.doClick());
		for (int i = 0; i < 600 && !Gui.get(sub.jBtnMake::isEnabled); i++) {
			Thread.sleep(100);
		}
		return message;
	}

	String makeRange(String from, String to) throws Exception {
		Gui.edt(() -> {
			sub.jRBtnSelectRange.doClick();
			sub.jTextFRangeFrom.setText(from);
			sub.jTextFRangeTo.setText(to);
		});
		return make();
	}

	/** A left click, or a right click as X11 sends it: the press is the popup trigger, the release is not. */
	static void click(JLabel label, boolean popup) {
		if (popup) {
			// The press carries popupTrigger true and the release false, so the menu must open on
			// the press.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 4, 4,
					1, true, MouseEvent.BUTTON3));
		}
		label.dispatchEvent(new MouseEvent(label, popup ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 4, 4, 1, false, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	@Test
	public void makeWindowShowsTheFileCodes() throws Exception {
		open("MS932", "");
		assertEquals(MADE, makeRange("8140", "8160"));
		JButton jump = Gui.find(sub.jPnlBtnBottom, JButton.class, "Jump");
		// Paste is for Unicode files only
		paste(new BufferedImage(sub.sftFile.getExtraSizeWidth(), sub.sftFile.getExtraSizeHeight(),
				BufferedImage.TYPE_INT_RGB));
		Gui.edt(() -> {
			// This opens the preview for 8141. The right click tries the menu, whose Paste item
			// stays off for an MS932 file even with an image of glyph size on the clipboard.
			sub.jButtonEX[1].doClick();
			click(sub.previewDialog.jLblChar[0], true);
			assertFalse(sub.previewDialog.jMenuItem0.isEnabled());
			sub.previewDialog.menu.setVisible(false);
			assertFalse(sub.jChkMapping.isVisible());
			assertEquals("8140", sub.jLblCode[0].getText());
			assertEquals("814F", sub.jLblCode[15].getText());
			assertNotNull(sub.jButtonEX[1].getIcon());
			// Each scroll step moves 8 codes: value 4 gives 0x8140 + 32 = 8160. Code 8161 lies
			// past the drawn range and has no icon.
			sub.jScrBarJPButton.setValue(4);
			assertEquals("8160", sub.jLblCode[0].getText());
			assertNotNull(sub.jButtonEX[0].getIcon());
			assertNull(sub.jButtonEX[1].getIcon());
			// 817F is a dead code: grey, no image
			sub.jScrBarJPButton.setValue(7);
			// Value 7 starts at 8178, so the eighth label is 817F.
			assertEquals("817F", sub.jLblCode[7].getText());
			assertEquals(Color.gray, sub.jLblCode[7].getForeground());
			sub.jTextFJump.setText("8150");
			jump.doClick();
			assertEquals("8150", sub.jLblCode[0].getText());
			// Jumping to 8150 sets the bar to (0x8150 − 0x8140) / 8 = 2.
			assertEquals(2, sub.jScrBarJPButton.getValue());
			// vertical style marks the codes with a vertical form in blue: 8141, 815B
			sub.jScrBarJPButton.setValue(0);
			sub.jRBtnPreviewStyleH.doClick();
			assertEquals(Color.blue, sub.jLblCode[1].getForeground());
			assertNotEquals(Color.blue, sub.jLblCode[0].getForeground());
			sub.jScrBarJPButton.setValue(2);
			// At value 2 the grid starts at 8150, so label 11 is 815B.
			assertEquals(Color.blue, sub.jLblCode[11].getForeground());
			sub.jTextFJump.setText("zzzz");
		});
		assertEquals("The code was not found.", Gui.answering(JOptionPane.OK_OPTION, jump::doClick));
	}

	@Test
	public void makeDrawsTheChosenCodes() throws Exception {
		open("MS932", "");
		// Each bad entry (an empty end, non-hex text, a start after the end, an end outside the
		// table) gives the same message, and nothing gets flagged.
		assertEquals(INPUT_ERROR, makeRange("8140", ""));
		assertEquals(INPUT_ERROR, makeRange("zz", "8141"));
		assertEquals(INPUT_ERROR, makeRange("8142", "8141"));
		assertEquals(INPUT_ERROR, makeRange("8140", "8500"));
		assertFalse(sub.sftFile.checkEncodeCodeFlagTable(0x8140));

		Gui.edt(() -> sub.jCmbFont.setSelectedItem("Monospaced"));
		assertEquals(MADE, makeRange("8141", "8142"));
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x8142));
		assertFalse(sub.sftFile.checkEncodeCodeFlagTable(0x8143));
		assertEquals("Monospaced", sub.sftFile.getFontName());
		// The range switch records the mode used: 2 for a range, 3 for a division and 1 for all
		// codes.
		assertEquals(2, sub.sftFile.getRangeSwitch());
		assertEquals("8141", sub.sftFile.getRangeFrom());

		Gui.edt(() -> {
			sub.jRBtnSelectDiv.doClick();
			assertFalse(sub.jTextFRangeFrom.isEditable());
			sub.jCmbDivision.setSelectedItem("Cyrillic and Lines");
		});
		assertEquals(MADE, make());
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x8440));
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x84be));
		// The division covers 8440 to 84be, so 8340 stays clear until all codes are made.
		assertFalse(sub.sftFile.checkEncodeCodeFlagTable(0x8340));
		assertEquals(3, sub.sftFile.getRangeSwitch());

		Gui.edt(() -> sub.jRBtnSelectAll.doClick());
		assertEquals(MADE, make());
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x8340));
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0xf9fc));
		assertEquals(1, sub.sftFile.getRangeSwitch());
	}

	@Test
	public void fontDialogSetsTheFont() throws Exception {
		open("MS932", "");
		Gui.later(() -> sub.jBtnFont.doClick());
		FontDialog fonts = Gui.waitFor(FontDialog.class);
		Gui.edt(() -> {
			assertEquals("Dialog", fonts.jList.getSelectedValue());
			fonts.jList.setSelectedValue("Monospaced", true);
			// Choosing a name restyles the sample label at once, before OK.
			assertEquals("Monospaced", fonts.jLblText.getFont().getName());
			fonts.jBtnOk.doClick();
			assertEquals("Monospaced", sub.jCmbFont.getSelectedItem());
		});
		Gui.later(() -> sub.jBtnFont.doClick());
		FontDialog again = Gui.waitFor(FontDialog.class);
		Gui.edt(() -> {
			again.jList.setSelectedValue("Serif", true);
			again.jBtnCancel.doClick();
			assertEquals("Monospaced", sub.jCmbFont.getSelectedItem());
		});
		// OK with the selection cleared keeps the font
		Gui.later(() -> sub.jBtnFont.doClick());
		FontDialog none = Gui.waitFor(FontDialog.class);
		Gui.edt(() -> {
			// OK with nothing selected leaves the chosen font alone, just as Cancel does.
			none.jList.clearSelection();
			none.jBtnOk.doClick();
			assertEquals("Monospaced", sub.jCmbFont.getSelectedItem());
		});
	}

	@Test
	public void codeReferenceFillsTheRangeField() throws Exception {
		open("MS932", "");
		Gui.later(() -> sub.jBtnRangeFrom.doClick());
		CodeRefDialog ref = Gui.waitFor(CodeRefDialog.class);
		Gui.edt(() -> {
			assertEquals("8140", ref.jLblCode[0].getText());
			// Here each row holds 16 codes: the fourth row starts at 8170, and scroll value 2
			// starts at 8160.
			assertEquals("8170", ref.jLblCode[3].getText());
			assertEquals("\u3001", ref.jLabelEX[1].getText());
			ref.jScrBarJPButton.setValue(2);
			assertEquals("8160", ref.jLblCode[0].getText());
			ref.jTextFJump.setText("8150");
			ref.jBtnJump.doClick();
			assertEquals("8150", ref.jLblCode[0].getText());
			ref.jTextFJump.setText("9000");
		});
		assertEquals("The code was not found.", Gui.answering(JOptionPane.OK_OPTION, ref.jBtnJump::doClick));
		Gui.edt(() -> {
			// A left click on the fourth code of the 8150 row puts 8153 into the field that opened
			// the dialog and closes the dialog.
			click(ref.jLabelEX[3], false);
			assertEquals("8153", sub.jTextFRangeFrom.getText());
			assertFalse(ref.isShowing());
			// a table of under eight rows still builds the whole dialog
			sub.codeTable = new CodeTable("MS932", new ArrayList(Arrays.asList("8140,817e")), new ArrayList());
			CodeRefDialog small = new CodeRefDialog(sub, "", false, sub.jTextFRangeTo, "");
			assertEquals(1, small.jBtnClose.getActionListeners().length);
			assertEquals("8170", small.jLblCode[3].getText());
		});
	}

	@Test
	public void previewShowsReducesAndPastesAGlyph() throws Exception {
		open("Unicode", "");
		assertEquals(MADE, makeRange("3001", "3002"));
		PreviewDialog preview = sub.previewDialog;
		Gui.edt(() -> {
			sub.jButtonEX[1].doClick();
			assertTrue(preview.isShowing());
			for (int deco = 0; deco <= 3; deco++) {
				// The preview shows glyphs at the extra size: 24 × 1.5 gives 36.
				assertEquals(36, preview.jLblChar[deco].getIcon().getIconWidth());
			}
			preview.jChkMinimum.doClick();
			assertTrue(preview.jSpinnerX.isEnabled());
			preview.jSpinnerX.setValue(12);
			preview.jSpinnerY.setValue(16);
			// With the minimum view the spinner sizes are scaled the same way: 12 × 16 becomes 18
			// × 24.
			assertEquals(18, preview.jLblChar[3].getIcon().getIconWidth());
			assertEquals(24, preview.jLblChar[3].getIcon().getIconHeight());
			preview.jChkMinimum.doClick();
			assertEquals(36, preview.jLblChar[3].getIcon().getIconWidth());
		});

		// Paste takes a clipboard image of the glyph size only
		paste(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		Gui.edt(() -> {
			click(preview.jLblChar[2], true);
			// A 10 × 10 image does not match the 36 × 36 glyph, so Paste stays disabled.
			assertFalse(preview.jMenuItem0.isEnabled());
		});
		BufferedImage black = new BufferedImage(36, 36, BufferedImage.TYPE_INT_RGB);
		Graphics g = black.getGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, 36, 36);
		paste(black);
		Gui.edt(() -> {
			click(preview.jLblChar[2], true);
			assertTrue(preview.jMenuItem0.isEnabled());
			preview.jMenuItem0.doClick();
			preview.menu.setVisible(false);
		});
		byte[] image = sub.sftFile.getImage4Character(0, 2, 0x3001);
		// A 36-dot row takes 5 bytes: the first byte is 0xff, the fifth holds only 4 dots (0xf0),
		// and 5 × 35 is the first byte of the last row.
		assertEquals((byte)0xff, image[0]);
		assertEquals((byte)0xf0, image[4]);
		assertEquals((byte)0xff, image[5 * 35]);
		// Only the style that was clicked, deco 2, changes.
		assertNotEquals((byte)0xff, sub.sftFile.getImage4Character(0, 0, 0x3001)[0]);

		// in vertical style Paste writes the vertical form of 3001 (a separator)
		Gui.edt(() -> {
			sub.jRBtnPreviewStyleH.doClick();
			sub.jButtonEX[1].doClick();
			click(preview.jLblChar[1], true);
			preview.jMenuItem0.doClick();
			preview.menu.setVisible(false);
		});
		// The paste lands in the vertical table, type 1, and the horizontal image of the same
		// style stays as drawn.
		assertEquals((byte)0xff, sub.sftFile.getImage4Character(1, 1, 0x3001)[0]);
		assertNotEquals((byte)0xff, sub.sftFile.getImage4Character(0, 1, 0x3001)[0]);
	}

	static void paste(BufferedImage image) {
		// Only imageFlavor is offered and the image is returned for any request. A null owner
		// means no notice is given when the contents are replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.imageFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return image;
			}
		}, null);
	}

	@Test
	public void mappingStoresTheRangeFromTheMappingCode() throws Exception {
		open("Unicode", "1");
		Gui.edt(() -> {
			assertTrue(sub.jChkMapping.isVisible());
			sub.jChkMapping.doClick();
			assertTrue(sub.jTextFMapping.isVisible());
			sub.jTextFMapping.setText("ffff");
		});
		// ffff is refused with the input message, and nothing is made.
		assertEquals(INPUT_ERROR, makeRange("3041", "3043"));
		Gui.edt(() -> sub.jTextFMapping.setText("3061"));
		assertEquals(MADE, makeRange("3041", "3043"));
		assertFalse(sub.sftFile.checkEncodeCodeFlagTable(0x3041));
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x3061));
		// 3041 to 3043 are stored from 3061 onward (3061 to 3063): flags follow the mapping code,
		// not the source code, and the vertical style 3 table is filled too.
		assertTrue(sub.sftFile.checkEncodeCodeFlagTable(0x3063));
		assertFalse(sub.sftFile.checkEncodeCodeFlagTable(0x3064));
		assertTrue(sub.sftFile.checkCharacterFlag4Character(1, 3, 0x3062));
	}
}
