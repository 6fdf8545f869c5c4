/*
 * Copies a region of an image onto a Graphics one pixel at a time: shifted, turned a quarter turn,
 * or mirrored left to right. Each method reads the region into an int array with PixelGrabber,
 * then draws each pixel as a one-pixel line.
 */
package jp.co.cybelio.fontutil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

public class ImageEdit {
	public static void moveImage(Image image, Graphics g, int width, int height, int moveSizeX, int moveSizeY) {
		// イメージに含まれたピクセルを一行配列にする
		int[] pixel = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixel, 0, width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 代入先ピクセルを設定
		int gx = moveSizeX;
		int gy = moveSizeY;
		// 指定された量だけずらして文字をコピーする
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) lands at (x + moveSizeX, y + moveSizeY). With moveSizeX 2 and width
				// 10, source columns 8 and 9 are dropped, and rows shifted above 0 are skipped.
				if (gy >= 0 & gx < width) {
						// new Color(int) ignores the alpha byte, so transparent pixels are drawn
						// opaque.
						g.setColor(new Color(pixel[x + y * width]));
						g.drawLine(gx, gy, gx, gy);
				}
				gx++;
			}
			gy++;
			gx = moveSizeX;
		}
	}

	public static void rotateStr(Image image, Graphics g, int startX, int startY, int width, int height) {
		// int配列を作る
		int[] pixel = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, startX, startY, width, height, pixel, 0, width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 代入先ピクセルを設定
		int gx = width - 1;
		int gy = 0;
		// Pixel (x, y) goes to (width-1-y, x), so the top row becomes the rightmost column, read
		// downward. That is a clockwise quarter turn, drawn from g's origin.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
					g.setColor(new Color(pixel[x + y * width]));
					g.drawLine(gx, gy, gx, gy);
					gy++;
			}
			gx--;
			gy = 0;
		}
	}

	public static void turnStr(Image image, Graphics g, int startX, int startY, int width, int height) {
		// int配列を作る
		int[] pixel = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, startX, startY, width, height, pixel, 0, width);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 代入先ピクセルを設定
		// 左右反転のため、左右の列を入れ替えて書き込む
		int gx1 = 0;
		// Column x1 is paired with its mirror x2 and the two are swapped, moving inward until they
		// meet. Output starts at g's origin whatever startX and startY were.
		int gx2 = width - 1;
		int x2 = width - 1;
		// With width 5 the middle column 2 is drawn onto itself.
		for (int x1 = 0; x1 <= x2; x1++) {
			for (int y = 0; y < height; y++) {
					// 左側の列
					g.setColor(new Color(pixel[x1 + y * width]));
					// 右側の位置に書き込む
					g.drawLine(gx2, y, gx2, y);
					// 右側の列
					g.setColor(new Color(pixel[x2 + y * width]));
					// 左側の位置に書き込む
					g.drawLine(gx1, y, gx1, y);
			}
			gx1++;
			gx2--;
			x2--;
		}
	}
}
