/*
 * A Swing label with one extra label string that callers set and read. It is separate from the
 * text the label displays, and the constructors only pass their arguments to JLabel.
 */
package jp.co.cybelio.fontutil;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JLabelEX extends JLabel {
	private String labelString;

	public JLabelEX() {
	}
	public JLabelEX(String text) {
		super(text);
	}
	public JLabelEX(String text, int horizontalAlignment) {
		super(text,horizontalAlignment);
	}
	public JLabelEX(Icon icon) {
		super(icon);
	}
	public JLabelEX(Icon icon, int horizontalAlignment) {
		super(icon, horizontalAlignment);
	}
	public JLabelEX(String text, Icon icon, int horizontalAlignment) {
		super(text,icon,horizontalAlignment);
	}

	public String getLabelString() {
		return labelString;
	}
	public void setLabelString(String l) {
		labelString = l;
	}
}
