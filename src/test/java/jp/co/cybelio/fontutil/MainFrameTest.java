/*
 * Drives the main window on the event thread and checks its controls, its message texts and the
 * .sft files it writes into target/main. A frame is built either through Gui.mainFrame from a
 * Parameter or through Application.main itself. Message dialogs block the click that opens them,
 * so Gui.reply or Gui.answering starts a helper thread to answer before the click is sent. next
 * waits for the make window that Next opens and disposes it, and close disposes every frame after
 * each test so windows never carry over.
 */
package jp.co.cybelio.fontutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/** The main window (G1-G4), built from a Parameter as Application.main does. */
public class MainFrameTest {
	/**
	 * JUnit builds a new instance for each test method, so this initializer empties the folder
	 * before every test.
	 */
	String dir = Gui.folder("main");
	MainFrame frame;

	/**
	 * An svfDir of "" stands for a start without printer settings. The debug string is always ""
	 * here.
	 */
	MainFrame open(String svfDir) throws Exception {
		return frame = Gui.mainFrame(dir, svfDir, "");
	}

	@After
	public void close() throws Exception {
		Gui.disposeAll();
	}

	/** Clicks Next, waits for the make window and closes it; gives its title. */
	String next() throws Exception {
		// Using invokeLater instead of invokeAndWait leaves the test thread free to wait for the
		// window while the click's handler may still be running.
		Gui.later(() -> frame.jBtnNext.doClick());
		SubDialog sub = Gui.waitFor(SubDialog.class);
		String title = sub.getTitle();
		// waitFor finds windows by class alone, so a make window left showing would be found again
		// by the next call.
		Gui.edt(sub::dispose);
		return title;
	}

	NewSoftFontFile file(String name) throws Exception {
		return new NewSoftFontFile(dir + name, "r");
	}

	@Test
	public void startOpensTheMainWindowFromTheSettings() throws Exception {
		// Startup looks for this library in the start folder, as the next test shows.
		// "../Setting.en_US.xml" then resolves from target/main to target.
		Files.copy(new File("stubs/CLangMethod.dll").toPath(), new File(dir + "CLangMethod.dll").toPath());
		Gui.edt(() -> Application.main(new String[] {"STARTDIR=" + dir, "SETTING=../Setting.en_US.xml",
				"SVFDIR=" + Gui.SVFDIR}));
		frame = Gui.waitFor(MainFrame.class);
		Gui.edt(() -> {
			assertEquals("SVF SoftFont Utility", frame.getTitle());
			assertEquals(2, frame.jCmbEncode.getItemCount());
			assertEquals("MS932", frame.jCmbEncode.getItemAt(0));
			assertEquals("Unicode", frame.jCmbEncode.getItemAt(1));
			assertEquals(24, frame.jSpinnerX.getValue());
			assertEquals("400", frame.jCmbResolution.getSelectedItem());
			assertEquals(4, frame.jCmbResolution.getItemCount());
			assertEquals("LaserPrinter", frame.jCmbPrinter.getItemAt(0));
			assertEquals("LinePrinter", frame.jCmbPrinter.getItemAt(1));
			// The label shows the dots that the point sizes give at the chosen dpi. The default 10
			// pt at 400 dpi gives 55, truncated from 55.5.
			assertEquals("55:55", frame.jLblPointDot.getText());
			assertTrue(frame.jRBtnDot.isSelected());
			// Point size spinners stay disabled while the dot unit is chosen.
			assertFalse(frame.jSpinnerX2.isEnabled());
		});
	}

	@Test
	public void startStopsWithoutTheDllOrTheSettings() throws Exception {
		// The helper thread must be started before main, because the message dialog blocks until
		// it is answered; the program then exits with 0. The first call has the settings but no
		// library, which gives the library message.
		FutureTask<String> reply = Gui.reply(JOptionPane.OK_OPTION);
		assertEquals(0, Gui.exitOf(() -> Application.main(new String[] {"STARTDIR=" + dir,
				"SETTING=../Setting.en_US.xml"})));
		assertTrue(reply.get().startsWith("A dll file is not found."));
		reply = Gui.reply(JOptionPane.OK_OPTION);
		// The library is missing here too, yet the settings message comes, so the settings file is
		// checked first.
		assertEquals(0, Gui.exitOf(() -> Application.main(new String[] {"STARTDIR=" + dir, "SETTING=none.xml"})));
		assertTrue(reply.get().startsWith("A parameter file is not found."));
	}

	@Test
	public void pointSizeFollowsThePrinterOrTheResolution() throws Exception {
		open(Gui.SVFDIR);
		Gui.edt(() -> {
			// In point mode the printer choice is enabled only when printer settings were found,
			// and the printer list unlocks only after that choice.
			frame.jRBtnPoint.doClick();
			assertTrue(frame.jRBtnPrinter.isEnabled());
			assertFalse(frame.jCmbPrinter.isEnabled());
			frame.jRBtnPrinter.doClick();
			frame.jCmbPrinter.setSelectedItem("LaserPrinter");
			// The laser printer brings 600 dpi, so 10 pt gives 83 (from 83.3). At 400 dpi it is
			// 55.
			assertEquals("600", frame.jTextFResolution.getText());
			assertEquals("83:83", frame.jLblPointDot.getText());
			frame.jCmbPrinter.setSelectedItem("LinePrinter");
			assertEquals("400", frame.jTextFResolution.getText());
			assertEquals("55:55", frame.jLblPointDot.getText());
			frame.jRBtnResolution.doClick();
			frame.jCmbResolution.setSelectedItem("240");
			frame.jSpinnerX2.setValue(12.0);
			// At 240 dpi, X = 12 pt gives 40 and the default Y of 10 pt gives 33.
			assertEquals("40:33", frame.jLblPointDot.getText());
		});
		frame.dispose();

		open("");
		Gui.edt(() -> {
			frame.jRBtnPoint.doClick();
			assertFalse(frame.jRBtnPrinter.isEnabled());
			assertEquals("No printer settings were found.", frame.jRBtnPrinter.getToolTipText());
			assertFalse(frame.jTextFResolution.isVisible());
		});
	}

	@Test
	public void nextCreatesTheFileAndOpensTheMakeWindow() throws Exception {
		open(Gui.SVFDIR);
		// An empty name shows this message and creates nothing.
		assertEquals("Enter a file name.", Gui.answering(JOptionPane.OK_OPTION, () -> frame.jBtnNext.doClick()));
		Gui.edt(() -> {
			frame.jTextFFile.setText("dots");
			frame.jCmbEncode.setSelectedItem("Unicode");
			frame.jSpinnerX.setValue(40);
			frame.jChkDotPrint.doClick();
			// Checking dot print forces X back to 24 and locks it, even after 40 was entered.
			assertEquals(24, frame.jSpinnerX.getValue());
			assertFalse(frame.jSpinnerX.isEnabled());
		});
		// The name "dots" gets ".sft" added, while "points.sft" below is kept as it is.
		assertTrue(next().contains("[Unicode]"));
		assertFalse(frame.jTextFFile.isEnabled());
		NewSoftFontFile f = file("dots.sft");
		assertEquals("Unicode", f.getEncode());
		assertEquals(24, f.getBaseSizeWidth());
		assertEquals(24, f.getExtraSizeWidth());
		assertEquals(1, f.getDotPrintCheck());
		f.close();

		frame.dispose();
		open(Gui.SVFDIR);
		Gui.edt(() -> {
			frame.jTextFFile.setText("points.sft");
			frame.jRBtnPoint.doClick();
			frame.jRBtnPrinter.doClick();
			frame.jCmbPrinter.setSelectedItem("LaserPrinter");
			frame.jSpinnerX2.setValue(12.0);
			frame.jSpinnerY2.setValue(6.0);
		});
		assertTrue(next().endsWith("Point[12.0:6.0] Resolution[600]"));
		f = file("points.sft");
		// 12 pt at 600 dpi is 100 dots and 6 pt is 50. The extra width is 150.
		assertEquals(100, f.getBaseSizeWidth());
		assertEquals(50, f.getBaseSizeHeight());
		assertEquals(150, f.getExtraSizeWidth());
		assertEquals(0, f.getDotPrintCheck());
		f.close();
	}

	@Test
	public void anExistingFileIsCreatedAgainOrOpened() throws Exception {
		Application.createSftFile(dir + "old.sft", "Unicode", 30, 40, false).close();
		open(Gui.SVFDIR);
		Gui.edt(() -> frame.jTextFFile.setText("old"));
		// Cancel leaves the file untouched and the controls unlocked, and no make window opens.
		String asked = Gui.answering(JOptionPane.CANCEL_OPTION, () -> frame.jBtnNext.doClick());
		assertEquals("[" + dir + "old.sft] already exists. Create it again?", asked);
		assertTrue(frame.jTextFFile.isEnabled());

		// No opens the file: the controls take its encode and size and lock
		FutureTask<String> reply = Gui.reply(JOptionPane.NO_OPTION);
		assertTrue(next().contains("[Unicode]"));
		reply.get();
		Gui.edt(() -> {
			assertEquals("Unicode", frame.jCmbEncode.getSelectedItem());
			assertEquals(30, frame.jSpinnerX.getValue());
			assertEquals(40, frame.jSpinnerY.getValue());
			assertFalse(frame.jTextFFile.isEnabled());
			assertFalse(frame.jCmbEncode.isEnabled());
		});

		// Yes creates it again from the controls
		Gui.edt(() -> {
			// Reset unlocks the name field, which opening the file had locked.
			frame.reset();
			frame.jTextFFile.setText("old");
		});
		reply = Gui.reply(JOptionPane.YES_OPTION);
		assertTrue(next().contains("[MS932]"));
		reply.get();
		NewSoftFontFile f = file("old.sft");
		assertEquals("MS932", f.getEncode());
		assertEquals(24, f.getBaseSizeHeight());
		f.close();

		// "..." chooses a file and opens it
		Application.createSftFile(dir + "chosen.sft", "Unicode", 16, 20, true).close();
		Gui.edt(frame::reset);
		// The file chooser's dialog blocks, so the click goes through invokeLater. The chooser is
		// then found inside whatever JDialog shows up.
		Gui.later(() -> frame.jBtnFile.doClick());
		JFileChooser chooser = Gui.find(Gui.waitFor(JDialog.class), JFileChooser.class, null);
		Gui.edt(() -> {
			chooser.setSelectedFile(new File(dir + "chosen.sft"));
			chooser.approveSelection();
		});
		Gui.edt(() -> {
			// Choosing a file fills the controls from its header (Unicode, height 20, dot print)
			// and locks them, as No does.
			assertEquals(dir + "chosen.sft", frame.jTextFFile.getText());
			assertEquals("Unicode", frame.jCmbEncode.getSelectedItem());
			assertEquals(20, frame.jSpinnerY.getValue());
			assertTrue(frame.jChkDotPrint.isSelected());
			assertFalse(frame.jTextFFile.isEnabled());
		});
	}

	@Test
	public void resetVersionAndExit() throws Exception {
		open(Gui.SVFDIR);
		JButton version = Gui.find(frame.getContentPane(), JButton.class, "Version");
		assertEquals("Version : 1.0a\nBuild : 200603231612", Gui.answering(JOptionPane.OK_OPTION, version::doClick));

		Application.createSftFile(dir + "r.sft", "Unicode", 30, 30, true).close();
		Gui.edt(() -> frame.jTextFFile.setText("r"));
		FutureTask<String> reply = Gui.reply(JOptionPane.NO_OPTION);
		next();
		reply.get();
		Gui.edt(() -> {
			assertFalse(frame.jTextFFile.isEnabled());
			Gui.find(frame.getContentPane(), JButton.class, "Reset").doClick();
			assertNull(frame.sftFile);
			assertTrue(frame.jTextFFile.isEnabled());
			assertEquals("", frame.jTextFFile.getText());
			assertEquals("MS932", frame.jCmbEncode.getSelectedItem());
			assertEquals(24, frame.jSpinnerX.getValue());
			assertFalse(frame.jChkDotPrint.isSelected());
		});

		// Gui.edt stops unwrapping causes at Gui.Exit, so the trapped exit arrives at exitOf and
		// its status 0 is returned.
		assertEquals(0, Gui.exitOf(() -> Gui.edt(frame.jBtnExit::doClick)));
	}
}
