/*
 * Runs the batch commands through Application.main and checks both what they print and the .sft
 * files they write. Before each test, an emptied start folder is prepared. ini then writes a small
 * settings XML into it. run captures standard output while trapping System.exit, and open reopens
 * a written file read-only so its header, flags and images can be checked. Paths such as
 * "batch/a.sft" are resolved from target, the start folder, so they name the same files as dir
 * plus the bare name.
 */
package jp.co.cybelio.fontutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Before;
import org.junit.Test;

/** Batch commands (B1-B6) and the dump tool (T1), as Application.main runs them. */
public class BatchTest {
	/**
	 * Glyphs are drawn with the JDK's logical Dialog font, which every Java installation provides,
	 * so the expected font name does not depend on the machine.
	 */
	static final String FONT = "font=Dialog";
	/** The settings that mvn package ships beside FontUtil.jar, Application's start folder. */
	static final String SETTING = "setting=Setting.en_US.xml";
	/**
	 * This is the absolute path of target/batch, ending in a separator, so a bare file name can be
	 * appended directly.
	 */
	String dir;

	@Before
	public void startFolder() {
		// Files left by an earlier test are deleted first; otherwise create would stop with
		// "already exists" on a reused name.
		dir = Gui.folder("batch");
	}

	/**
	 * Values are pasted into the XML unescaped, so each must be plain text. A null dotprinter
	 * leaves the element out entirely, which lets a test check the default.
	 */
	void ini(String name, String encode, String dotprinter, String unit, String x, String y, String dpi) throws Exception {
		Writer w = new FileWriter(dir + name);
		w.write("<ini><encode>" + encode + "</encode>"
				+ (dotprinter == null ? "" : "<dotprinter>" + dotprinter + "</dotprinter>") + "<unit>" + unit
				+ "</unit><xSize>" + x + "</xSize><ySize>" + y + "</ySize><dpi>" + dpi + "</dpi></ini>");
		w.close();
	}

	/** Runs a batch command through Application.main and gives what it printed. */
	static String run(String... args) throws Exception {
		// The command must end in System.exit(1), whether it succeeds or prints an error. exitOf
		// turns that call into a returned status, and out gives back everything printed meanwhile.
		return Gui.out(() -> assertEquals(1, Gui.exitOf(() -> Application.main(args))));
	}

	NewSoftFontFile open(String name) throws Exception {
		// Mode "r" means these checks cannot change the file under test.
		return new NewSoftFontFile(dir + name, "r");
	}

	static boolean inked(byte[] image) {
		// A null image (no glyph stored for the code) counts as blank instead of throwing.
		for (int i = 0; image != null && i < image.length; i++) {
			if (image[i] != 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void createDrawsTheRangeIntoANewFile() throws Exception {
		// 32x24 dots, wider than tall, and 8160 is the wave dash listed as Reverse (rotated, then
		// mirrored by ImageEdit.turnStr)
		ini("ms.xml", "MS932", "false", "dot", "32", "24", "400");
		// st and ed are hexadecimal codes in the file's encoding, and both ends are included: 8140
		// and 8160 are flagged, 8161 is not.
		String out = run("create", "sft=batch/a.sft", "ini=batch/ms.xml", "st=8140", "ed=8160", FONT, SETTING);
		assertTrue(out, out.trim().endsWith("Successfully."));
		NewSoftFontFile f = open("a.sft");
		assertEquals("MS932", f.getEncode());
		assertEquals("Dialog", f.getFontName());
		assertEquals(32, f.getBaseSizeWidth());
		assertEquals(24, f.getBaseSizeHeight());
		// The extra size is 1.5 times the base size: 32 gives 48 and 24 gives 36.
		assertEquals(48, f.getExtraSizeWidth());
		assertEquals(36, f.getExtraSizeHeight());
		assertTrue(f.checkEncodeCodeFlagTable(0x8140));
		assertTrue(f.checkEncodeCodeFlagTable(0x8160));
		assertFalse(f.checkEncodeCodeFlagTable(0x8161));
		// Images are looked up by Unicode value, not by MS932 code; ff5e is what code 8160 maps
		// to.
		int wave = 0xff5e;
		// deco 0 to 3 are the four styles. The first argument of getImage4Character picks the
		// horizontal (0) or vertical (1) set.
		for (int deco = 0; deco <= 3; deco++) {
			assertTrue(inked(f.getImage4Character(0, deco, wave)));
			assertTrue(inked(f.getImage4Character(1, deco, wave)));
			// Different offsets show that the wave dash got a vertical image of its own instead of
			// sharing the horizontal one.
			assertNotEquals(f.getOffset4Character(0, deco, wave), f.getOffset4Character(1, deco, wave));
		}
		// a character with no vertical form shares the horizontal image
		assertEquals(f.getOffset4Character(0, 0, 0xff01), f.getOffset4Character(1, 0, 0xff01));
		f.close();
	}

	@Test
	public void createTakesTheSizeFromTheIniUnit() throws Exception {
		ini("pt.xml", "unicode", "false", "point", "10", "12", "400");
		run("create", "sft=batch/p.sft", "ini=batch/pt.xml", "st=3041", "ed=3043", FONT, SETTING);
		NewSoftFontFile f = open("p.sft");
		assertEquals("unicode", f.getEncode());
		// Point sizes turn into dots by size times dpi over 72, truncated: 10 pt gives 55 (from
		// 55.5), 12 pt gives 66, and the extra width 82 comes from 82.5.
		assertEquals(55, f.getBaseSizeWidth());
		assertEquals(66, f.getBaseSizeHeight());
		assertEquals(82, f.getExtraSizeWidth());
		assertEquals(99, f.getExtraSizeHeight());
		// Create also sets flags in the vertical tables, here vertical style 3 for the last code
		// of the range.
		assertTrue(f.checkCharacterFlag4Character(1, 3, 0x3043));
		f.close();

		// With the dot printer flag, written in any case, the sizes are never read: "x" and "y"
		// would otherwise fail, as nan.xml does below. The file is made 24 dots square with an
		// extra size of 24 as well.
		ini("dp.xml", "MS932", "TRUE", "none", "x", "y", "1");
		run("create", "sft=batch/d.sft", "ini=batch/dp.xml", "st=8140", "ed=8140", FONT, SETTING);
		f = open("d.sft");
		assertEquals(24, f.getBaseSizeWidth());
		assertEquals(24, f.getExtraSizeHeight());
		assertEquals(1, f.getDotPrintCheck());
		f.close();

		// no dotprinter key: not a dot printer; 16 dots give 24, three bytes a row
		ini("nodp.xml", "MS932", null, "dot", "16", "16", "400");
		run("create", "sft=batch/n.sft", "ini=batch/nodp.xml", "st=8140", "ed=8140", FONT, SETTING);
		f = open("n.sft");
		assertEquals(24, f.getExtraSizeWidth());
		// 0x3000 is the Unicode form of 8140. The stored glyph is 24 rows of 3 bytes, giving 72.
		assertEquals(3 * 24, f.getImage4Character(0, 0, 0x3000).length);
		f.close();
	}

	@Test
	public void createChecksStopBeforeAnythingIsWritten() throws Exception {
		ini("ok.xml", "MS932", "false", "dot", "32", "32", "400");
		// Each of these files breaks exactly one rule: an encode missing from the settings, an
		// unknown unit, a dpi not offered for points, an xSize out of range, and a ySize that is
		// not a number.
		ini("enc.xml", "EUC-JP", "false", "dot", "32", "32", "400");
		ini("unit.xml", "MS932", "false", "inch", "1", "1", "400");
		ini("dpi.xml", "MS932", "false", "point", "10", "10", "360");
		ini("big.xml", "MS932", "false", "dot", "300", "32", "400");
		ini("nan.xml", "MS932", "false", "dot", "32", "y", "400");
		// The file only needs to exist, empty, to trigger the refusal.
		new File(dir + "old.sft").createNewFile();
		// Each row holds the expected first line of output followed by the case's own arguments.
		String[][] cases = {
			{"Error: SftFile is not specified.", "sft=", "ini=batch/ok.xml"},
			{"Error: The specified SftFile already exists.", "sft=batch/old.sft", "ini=batch/ok.xml"},
			{"Error: SETTINGFILE was not found.", "sft=batch/x.sft", "ini=batch/ok.xml", "setting=none.xml"},
			{"Error: IniFile is not specified.", "sft=batch/x.sft", "ini=batch/none.xml"},
			{"Error: The specified encode was not found.", "sft=batch/x.sft", "ini=batch/enc.xml"},
			{"Error: The specified unit was not found.", "sft=batch/x.sft", "ini=batch/unit.xml"},
			{"Error: The specified dpi was not found.", "sft=batch/x.sft", "ini=batch/dpi.xml"},
			{"Error: The xSize is outside the range.", "sft=batch/x.sft", "ini=batch/big.xml"},
			{"Error: The mistake is found in the specification of the ySize.", "sft=batch/x.sft", "ini=batch/nan.xml"},
			{"Error: The mistake is found in the specification of the start code.", "sft=batch/x.sft", "ini=batch/ok.xml", "st=8141", "ed=8140"},
			{"Error: The mistake is found in the specification of the end code.", "sft=batch/x.sft", "ini=batch/ok.xml", "ed=8500"},
			{"Error: The specified font was not found.", "sft=batch/x.sft", "ini=batch/ok.xml", "font=No Such Font"},
		};
		for (String[] c : cases) {
			// the first key=value of a key counts, so the case's own values go before the defaults
			String[] args = new String[c.length + 4];
			args[0] = "create";
			System.arraycopy(c, 1, args, 1, c.length - 1);
			// For example, a row of three entries builds seven arguments: create, sft, ini,
			// st=8140, ed=8141, font and setting. A row that gives st or ed itself overrides these
			// defaults because it comes first.
			System.arraycopy(new String[] {"st=8140", "ed=8141", FONT, SETTING}, 0, args, c.length, 4);
			assertTrue(c[0], run(args).startsWith(c[0] + "\n"));
			// All cases share x.sft, so a file left behind by one failure would make the next case
			// report "already exists".
			assertFalse(c[0], new File(dir + "x.sft").exists());
		}
	}

	@Test
	public void updateDrawsIntoTheExistingFile() throws Exception {
		ini("ms.xml", "MS932", "false", "dot", "24", "24", "400");
		run("create", "sft=batch/u.sft", "ini=batch/ms.xml", "st=8140", "ed=8142", FONT, SETTING);
		long created = new File(dir + "u.sft").length();

		// update takes no ini; the encode and sizes come from the file header. The font name and
		// range start in the header are replaced, while codes flagged by the earlier create stay
		// flagged.
		String out = run("update", "sft=batch/u.sft", "st=8150", "ed=8152", "font=Monospaced", SETTING);
		assertTrue(out, out.trim().endsWith("Successfully."));
		NewSoftFontFile f = open("u.sft");
		assertTrue(f.checkEncodeCodeFlagTable(0x8140));
		assertTrue(f.checkEncodeCodeFlagTable(0x8152));
		assertEquals("Monospaced", f.getFontName());
		assertEquals("8150", f.getRangeFrom());
		f.close();
		long updated = new File(dir + "u.sft").length();
		// Newly drawn codes add images, so the file grows.
		assertTrue(updated > created);

		// drawn codes are overwritten where they stand
		run("update", "sft=batch/u.sft", "st=8150", "ed=8152", FONT, SETTING);
		assertEquals(updated, new File(dir + "u.sft").length());

		assertEquals("Error: The specified SftFile was not found.",
				run("update", "sft=batch/none.sft", "st=8150", "ed=8152", FONT, SETTING).trim());
		assertEquals("Error: The specified font was not found.",
				run("update", "sft=batch/u.sft", "st=8160", "ed=8162", "font=No Such Font", SETTING).trim());
		assertEquals("Error: The mistake is found in the specification of the end code.",
				run("update", "sft=batch/u.sft", "st=8160", "ed=8500", FONT, SETTING).trim());
		// Neither failed update drew anything, since both checks stop before any code is flagged.
		f = open("u.sft");
		assertFalse(f.checkEncodeCodeFlagTable(0x8160));
		f.close();
	}

	@Test
	public void statusPrintsTheHeader() throws Exception {
		// With the dot print flag true, the extra size equals the base size, so ExtraSizeHeight
		// prints 30 rather than 45. The returned open file is closed so that status can read it.
		Application.createSftFile(dir + "s.sft", "Unicode", 40, 30, true).close();
		String out = run("status", "sft=batch/s.sft");
		assertTrue(out, out.contains("Title          : [SVFFONTS]"));
		assertTrue(out, out.contains("Encode         : [Unicode]"));
		assertTrue(out, out.contains("BaseSizeWidth  : 40"));
		assertTrue(out, out.contains("ExtraSizeHeight: 30"));
		assertEquals("Error: The specified SftFile was not found.",
				run("status", "sft=batch/none.sft").trim());
	}

	@Test
	public void fontlistPrintsTheInstalledFamilies() throws Exception {
		String out = run("fontlist");
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// The output is the family names in the order the graphics environment lists them, one per
		// line, with nothing else around them.
		assertEquals(String.join("\n", names), out.trim());
	}

	@Test
	public void helpAndUnknownWordsPrintTheUsage() throws Exception {
		// Any word that is not a known command falls back to the same usage text as help.
		for (String word : new String[] {"help", "nonsense"}) {
			String out = run(word);
			assertTrue(out, out.contains("[create | update | fontlist | version | help]"));
			assertTrue(out, out.contains(">update \"sft=SFTFILE\""));
		}
	}

	@Test
	public void versionPrintsTheProductInformation() throws Exception {
		String out = run("version");
		assertTrue(out, out.contains("Product : SVF SoftFont Utility"));
		assertTrue(out, out.contains("Version : 1.0a"));
	}

	@Test
	public void testToolDumpsTheFlagTables() throws Exception {
		ini("ms.xml", "MS932", "false", "dot", "24", "24", "400");
		run("create", "sft=batch/t.sft", "ini=batch/ms.xml", "st=8141", "ed=8143", FONT, SETTING);
		// The class is fully qualified because org.junit.Test, the annotation, already takes the
		// simple name in this file. Given only a path, the tool prints counts per table.
		String counts = Gui.out(() -> jp.co.cybelio.fontutil.Test.main(new String[] {dir + "t.sft"}));
		assertTrue(counts, counts.contains("Encode         : [MS932]"));
		// Codes 8141 to 8143 make three flagged entries, and each of the four horizontal styles
		// also counts three.
		assertTrue(counts, counts.contains("EncodeCodeFlagTable:\n3個"));
		assertTrue(counts, counts.contains("---横--------------\nNormal: 3個\nBold: 3個\nItalic: 3個\nBoldItalic: 3個\n"));
		// A second argument of "1" switches to listing every flagged code and one line per
		// character, keyed by its Unicode value (3001 for 8141).
		String all = Gui.out(() -> jp.co.cybelio.fontutil.Test.main(new String[] {dir + "t.sft", "1"}));
		assertTrue(all, all.contains("EncodeCodeFlagTable:\n8141\n8142\n8143\n"));
		assertTrue(all, all.contains("3001: charWidth:"));
	}
}
