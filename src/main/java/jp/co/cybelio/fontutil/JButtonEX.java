/*
 * A Swing button that also carries a char and a label string, which callers set and read; the
 * constructors only pass their arguments to JButton.
 */
package jp.co.cybelio.fontutil;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class JButtonEX extends JButton {
	private char ch;
	private String labelString;

	public JButtonEX() {
	}
	public JButtonEX(String text) {
		super(text);
	}
	public JButtonEX(Action a) {
		super(a);
	}
	public JButtonEX(Icon icon) {
		super(icon);
	}

	public JButtonEX(String s, Icon ico) {
		super(s,ico);
	}

	public char getCh() {
		return ch;
	}
	public void setCh(char cha) {
		ch = cha;
	}
	public String getLabelString() {
		return labelString;
	}
	public void setLabelString(String l) {
		labelString = l;
	}
}
