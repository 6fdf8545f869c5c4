/*
 * Builds a font from a family name, a decoration code and a size. It answers ascent, descent and
 * character-width queries through FontMetrics taken from the given component.
 */
package jp.co.cybelio.fontutil;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

public class FontInfo {

  //////////////////////////////////////////////////////////////////////
  // 定義データ
  //////////////////////////////////////////////////////////////////////

  //フォントメトリクス
  private FontMetrics fontMetrics = null;

  //////////////////////////////////////////////////////////////////////
  // 基本メソッド群
  //////////////////////////////////////////////////////////////////////

  public FontInfo(Component com,String fontName,int decoration,int height) {
    Font font = null;
    // Any decoration code other than the three matched constants gives a plain font.
    switch(decoration) {
      case NewSoftFontFile.DECORATE_BOLD:
        font = new Font(fontName,Font.BOLD,1);
        break;
      case NewSoftFontFile.DECORATE_ITALIC:
        font = new Font(fontName,Font.ITALIC,1);
        break;
      case NewSoftFontFile.DECORATE_BOLDITALIC:
        font = new Font(fontName,Font.ITALIC|Font.BOLD,1);
        break;
      default:
        font = new Font(fontName,Font.PLAIN,1);
        break;
    }
    // The style is set on a size-1 font and the size is applied afterwards: height 24 yields a
    // 24-point font with the same style.
    Font deriveFont = font.deriveFont((float)height);
    fontMetrics = com.getFontMetrics(deriveFont);
  }

  //////////////////////////////////////////////////////////////////////
  // Publicメソッド − 取得系
  //////////////////////////////////////////////////////////////////////

  //アセント値の取得
  public int getAscent() {
    return fontMetrics.getAscent();
  }

  //ディセント値の取得
  public int getDesecnt() {
    return fontMetrics.getDescent();
  }

  //文字幅取得
  public int getCharWidth(char ch) {
    return fontMetrics.charWidth(ch);
  }
}
