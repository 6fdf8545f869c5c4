/*
 * Draws a glyph bitmap packed at one bit per pixel as a Swing icon, rebuilding a two-colour image
 * from the byte array on every paint. Rows are padded to whole bytes, so a width of 20 needs 3
 * bytes per row and 60 bytes for 20 rows. When transFlag is true, colour index 0 (white) is drawn
 * transparent.
 */
package jp.co.cybelio.fontutil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import javax.swing.Icon;

public class PreviewIcon implements Icon{
	byte[] byteImage;
	int width;
	int height;
	boolean transFlag;
	
	public PreviewIcon(byte[] byteImage,int width, int height, boolean transFlag){
		this.byteImage = byteImage;
		this.width   = width;
		this.height  = height;
		this.transFlag = transFlag;
	}
	
	public void paintIcon(Component c, Graphics g,int x,int y){
		
		// DataBufferByte wraps the given array without copying it, so changes to byteImage show on
		// the next paint.
		DataBuffer dataBuf = new DataBufferByte(byteImage,byteImage.length,0);
		SampleModel sampleModel = new MultiPixelPackedSampleModel(
				DataBuffer.TYPE_BYTE,width,height,1);
		WritableRaster raster = Raster.createWritableRaster(
				sampleModel,dataBuf,null);
		// 0: 白, 1: 黒
		byte[] red = {(byte)0xff,(byte)0x00};
		byte[] green = {(byte)0xff,(byte)0x00};
		byte[] blue = {(byte)0xff,(byte)0x00};
		
		IndexColorModel indexModel;
		if (transFlag == true){
			// The final argument makes index 0, the white entry, fully transparent.
			indexModel = new IndexColorModel(2,2,red,green,blue,0);
		}
		else{
			indexModel = new IndexColorModel(2,2,red,green,blue);
		}
		BufferedImage buffImage =
			new BufferedImage(indexModel,raster, indexModel.isAlphaPremultiplied(),null);
		g.drawImage(buffImage,x,y,c);
	}
	public int getIconWidth(){
		return width;
	}
	public int getIconHeight(){
		return height;
	}
}
