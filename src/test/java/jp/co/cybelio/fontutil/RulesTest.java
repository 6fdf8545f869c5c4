/*
 * Calls the pieces below the windows and batch commands directly: NewSoftFontFile header and flag
 * tables, the point-to-dot rule, Parameter's argument parsing, CodeTable and VerticalCode built
 * from XmlReader settings, ImageEdit.turnStr and ResizeRoutine.ImageResize. Settings are read from
 * Gui.SETTING, the file the build places in target, so the counts and codes expected here follow
 * that file. Each instance empties target/rules before its test.
 */
package jp.co.cybelio.fontutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on: file layout, sizes, code tables, vertical forms, scaling. */
public class RulesTest {
	String dir = Gui.folder("rules");

	@Test
	public void newFileHasTheHeaderAndEmptyTables() throws Exception {
		// an older, longer file of the name goes
		RandomAccessFile old = new RandomAccessFile(dir + "n.sft", "rw");
		// This old file is longer than a file that holds only a header and tables; createSftFile
		// must cut it back to IMAGE_OFFSET.
		old.setLength(NewSoftFontFile.IMAGE_OFFSET + 100);
		old.close();
		NewSoftFontFile f = Application.createSftFile(dir + "n.sft", "MS932", 33, 20, false);
		assertEquals(NewSoftFontFile.IMAGE_OFFSET, f.length());
		assertEquals(1, f.getFileVersion());
		assertEquals("SVFFONTS", f.getTitle());
		// 33 × 1.5 is 49.5, truncated to 49, and 20 gives 30.
		assertEquals(49, f.getExtraSizeWidth());
		assertEquals(30, f.getExtraSizeHeight());
		assertEquals(0, f.getDotPrintCheck());
		assertFalse(f.checkEncodeCodeFlagTable(0x8140));
		// A code that was never drawn has no image and gives null.
		assertNull(f.getImage4Character(0, 0, 0x3000));

		// shorter values leave nothing of longer ones
		f.setEncode("Unicode");
		// After "Unicode", the shorter "MS932" must clear the leftover bytes, or the read would
		// show a longer string.
		f.setEncode("MS932");
		assertEquals("MS932", f.getEncode());
		f.setRangeFrom("f9fc");
		f.setRangeFrom("41");
		assertEquals("41", f.getRangeFrom());
		f.setFontName("Monospaced");
		f.setFontName("Serif");
		assertEquals("Serif", f.getFontName());
		f.setLocale("ja_JP");
		f.setLocale("en");
		assertEquals("en", f.getLocale());

		// flags are one bit per code, lowest bit first, table type*4+deco
		byte[] flags = new byte[NewSoftFontFile.FLAGTABLE_SIZE];
		// Code 0x41 is in byte 0x41 / 8 = 8, at bit 0x41 % 8 = 1, which gives the mask 0x02.
		flags[0x41 / 8] = 0x02;
		f.setCharacterFlagTable(1, 2, flags);
		assertTrue(f.checkCharacterFlag4Character(1, 2, 0x41));
		assertFalse(f.checkCharacterFlag4Character(1, 2, 0x40));
		// Type 0 with the same deco is a different table, so it stays clear.
		assertFalse(f.checkCharacterFlag4Character(0, 2, 0x41));

		f.setTitle("XVFFONTS");
		// The version reads 1 with the title SVFFONTS and 0 once the title changes.
		assertEquals(0, f.getFileVersion());
		f.close();
	}

	@Test
	public void pointsTurnIntoDotsByResolution() {
		// 12 pt × 600 dpi / 72 gives 100 dots.
		assertEquals(100, Application.convertPointToDot(12.0, 600.0));
	}

	@Test
	public void argumentsChooseABatchCommandOrTheGui() {
		Parameter p = new Parameter();
		// The command word is matched regardless of case. A key=value argument such as setting=
		// selects the GUI, while "create=x" gives 0, which matches neither.
		assertEquals(Parameter.BAT_NO_CREATE, p.checkBatchParam("CREATE"));
		assertEquals(Parameter.BAT_NO_GUI, p.checkBatchParam("setting=a.xml"));
		assertEquals(0, p.checkBatchParam("create=x"));
		p.setStartDir("/a/b");
		// A trailing slash is added only when it is missing.
		assertEquals("/a/b/", p.getStartDir());
		p.setStartDir("/a/b/");
		assertEquals("/a/b/", p.getStartDir());
	}

	@Test
	public void codeTableHoldsTheRangesAndDeadCodes() {
		XmlReader xml = new XmlReader();
		assertEquals(0, xml.readResource(Gui.SETTING.getPath()));
		// The lowercase "ms932" still finds the MS932 ranges. Index 189 holds 8240, the first code
		// after the 8140 row, so a full row has 189 codes.
		CodeTable ms = new CodeTable("MS932", xml.getAllCodeRange("ms932"), xml.getDeadCodeRange("MS932"));
		assertEquals(189 * 3 + 127 + 189 * 10, ms.getSize());
		assertEquals("8140", ms.getCodeString(0));
		assertEquals("8240", ms.getCodeString(189));
		assertEquals("3000", ms.getUnicodeString("8140"));
		assertEquals("ff5e", ms.getUnicodeString("8160"));
		assertEquals('\ue000', ms.convUnicodeChar("f040", "MS932"));
		assertTrue(ms.isExist("84be"));
		assertFalse(ms.isExist("84bf"));
		// isExist compares the strings as they are, so only lowercase hex is found.
		assertFalse(ms.isExist("84BE"));
		assertTrue(ms.isDeadCode(0x817f));
		assertFalse(ms.isDeadCode(0x8180));

		// A table built from the single division "Kana" with no dead codes holds 256 codes ending
		// at 30ff.
		CodeTable uni = new CodeTable("Unicode", xml.getDivisionCode("Unicode", "Kana"), new ArrayList());
		assertEquals(256, uni.getSize());
		assertEquals("30ff", uni.getUnicodeString(255));
		assertEquals(Arrays.asList("Kana", "Private use"), xml.getDivisionName("Unicode"));
		assertEquals(Arrays.asList("MS932", "Unicode"), Arrays.asList(xml.getEncode()));
	}

	@Test
	public void verticalFormsFollowTheSettings() {
		XmlReader xml = new XmlReader();
		xml.readResource(Gui.SETTING.getPath());
		VerticalCode v = new VerticalCode(xml);
		// Each character maps to one vertical form category from the settings, and a character
		// without one gives -1.
		assertEquals(VerticalCode.SEPARATE, v.checkString("\u3002"));
		assertEquals(VerticalCode.SMALL, v.checkString("\u30c3"));
		assertEquals(VerticalCode.ALL_ROTATE, v.checkString("\u30fc"));
		assertEquals(VerticalCode.ROTATE_TURN, v.checkString("\u301c"));
		assertEquals(-1, v.checkString("\u3042"));
		assertEquals(60.0f, v.getSepRateY(), 0);
		assertEquals(12.0f, v.getSmallRateX(), 0);
	}

	@Test
	public void turnMirrorsEveryRowOfATallImage() {
		// 3 wide, 5 tall: a black pixel on the last row moves to the other side
		BufferedImage src = new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 3; x++) {
				src.setRGB(x, y, x == 0 && y == 4 ? 0 : 0xffffff);
			}
		}
		BufferedImage dst = new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB);
		Graphics g = dst.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 3, 5);
		// turnStr draws the 3 × 5 source into g at 0,0. The black pixel at (0,4) lands at (2,4),
		// so every row is mirrored left to right.
		ImageEdit.turnStr(src, g, 0, 0, 3, 5);
		assertEquals(Color.black.getRGB(), dst.getRGB(2, 4));
		assertEquals(Color.white.getRGB(), dst.getRGB(0, 4));
	}

	@Test
	public void resizeShrinksAndGrowsOneBitImages() {
		// 4x4 with the left half black, one byte a row
		byte[] half = {(byte)0xc0, (byte)0xc0, (byte)0xc0, (byte)0xc0};
		byte[] small = new byte[2];
		// 0xc0 sets the two leftmost dots of a row. Halving to 2 × 2 keeps one black dot per row,
		// which is 0x80, and 0 means success.
		assertEquals(0, ResizeRoutine.ImageResize(half, 4, 4, 2, 2, small, 0));
		assertArrayEquals(new byte[] {(byte)0x80, (byte)0x80}, small);

		// 2x2 with the top-left pixel black, one byte a row, grows to 4x4
		byte[] dot = {(byte)0x80, 0};
		byte[] big = new byte[4];
		assertEquals(0, ResizeRoutine.ImageResize(dot, 2, 2, 4, 4, big, 0));
		// Doubling to 4 × 4 turns the single dot into a 2 × 2 block, so the first two rows are
		// 0xc0.
		assertArrayEquals(new byte[] {(byte)0xc0, (byte)0xc0, 0, 0}, big);
		// growing the height alone leaves no blank rows
		byte[] tall = new byte[4];
		assertEquals(0, ResizeRoutine.ImageResize(new byte[] {(byte)0xc0, (byte)0xc0}, 2, 2, 2, 4, tall, 0));
		assertArrayEquals(new byte[] {(byte)0xc0, (byte)0xc0, (byte)0xc0, (byte)0xc0}, tall);

		// A width of 0 is refused with -1.
		assertEquals(-1, ResizeRoutine.ImageResize(half, 4, 4, 0, 2, small, 0));
	}
}
