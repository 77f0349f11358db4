/*
 * Converts an image file to an uncompressed TGA with an 18-byte header, at 32 bits when the source
 * color model has alpha and 24 otherwise. Process loads the input, reorders rows bottom-up when
 * needed, packs each ARGB pixel into B, G, R and optionally A bytes, then writes header and
 * pixels.
 */
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ToTGA {
	/**
	 * Runs Process with an explicit output name; its status is discarded.
	 */
	static void Convert( String strIn, String strOut ) {
		ToTGA ttga = new ToTGA();
		final String[] arg = {strIn,strOut};
		ttga.Process(arg);
		ttga = null;
	}
	int Process( String[] args ) {
		System.out.println( "Convert to TGA " );
		boolean isInputTGA = false;
		// Takes one or two arguments; without the second, output is the input name plus .tga, e.g.
		// logo.png becomes logo.png.tga.
		if ((args==null) || ((args.length!=1) && (args.length!=2))) {
			System.out.println( "[ERROR] Bad command. Use tga <input-file> <output-file>" );
			return -1;
		}	
		BufferedImage bi;
		String strIn = args[0];
		String strOut = strIn + ".tga";
		if (args.length==2) {
			strOut = args[1];
		}
		
		System.out.println( " + Input :" + strIn );
		System.out.println( " + Output:" +strOut );
		
		// Load the input image
		if ( strIn.endsWith( ".tga" ) ) {
			try {
				bi = TargaReader.getImage( strIn );
				isInputTGA = true;
			}
			catch( Exception e ) {
				System.out.println( "!!! Load Input Image error" );
				e.printStackTrace();
				return -1;
			}
		} else {
			try {
				bi = ImageIO.read(new File( strIn ));
				// ImageIO returns null for a format it has no reader for.
				if (bi == null) throw new IOException( "No image reader for " + strIn );
			}
			catch( Exception e ) {
				System.out.println( "!!! Load Input Image error" );
				e.printStackTrace();
				return -1;
			}
		}
		int iWidth  = bi.getWidth();
		int iHeight = bi.getHeight();
		// Alpha in the color model, not actual transparent pixels, picks 32 over 24 bits.
		boolean isBpp32 = bi.getColorModel().hasAlpha();
		
		System.out.println( " + Size  :" + iWidth + "x"+iHeight );
		System.out.println( " + bbp   :" + (isBpp32 ? 32 : 24) );
		int   iRGB[] = new int[ iWidth*iHeight ];
		byte bData[] = new byte[ iWidth*iHeight*(isBpp32 ? 4 : 3) ];
		bi.getRGB(0,0, iWidth,iHeight, iRGB, 0, iWidth);
		
		// Flip rows vertically (TGA input is already stored bottom-up)
		int temp[] = new int[iWidth];
		int iIndex0 = 0;
		int iIndex1 = iWidth*(iHeight-1);
		// getRGB returns the top row first, while byte 17 leaves bit 5 clear, which TGA reads as
		// bottom-up rows. With an odd height, e.g. 5, two pairs swap and the middle row stays.
		if (isInputTGA==false)
		for (int i=0; i<(iHeight>>1); i++) {
			System.arraycopy( iRGB, iIndex0, temp   ,0, iWidth );
			System.arraycopy( iRGB, iIndex1, iRGB,iIndex0, iWidth );
			System.arraycopy( temp   ,0, iRGB,iIndex1, iWidth );
			iIndex0 += iWidth;
			iIndex1 -= iWidth;
		}
		// TGA
		int realIndex = 0;
		for (int i=0; i<iWidth*iHeight; i++) {
			// The low byte of the ARGB int is blue, so bytes come out B, G, R, A as TGA stores
			// them.
			bData[realIndex++] = (byte)((iRGB[i] >> 0) & 0xFF);
			bData[realIndex++] = (byte)((iRGB[i] >> 8) & 0xFF);
			bData[realIndex++] = (byte)((iRGB[i] >> 16) & 0xFF);
			if (isBpp32)
				bData[realIndex++] = (byte)((iRGB[i] >> 24) & 0xFF);
		}
		
		DataOutputStream dos = null;
		try {
			final File file = new File(strOut);
			file.createNewFile();
			dos = new DataOutputStream( new FileOutputStream( strOut ));
			byte headerArray[] = new byte[18];
			headerArray[ 0] = 0;	// Identification Field. Size = 0
			headerArray[ 1] = 0;	// Color Map Type. Value = 0
			headerArray[ 2] = 2;	// Image Type Code. Value = 2
			headerArray[ 3] = 0;	// Color Map Specification. Size = 5. All fields unused here either
			headerArray[ 4] = 0;
			headerArray[ 5] = 0;
			headerArray[ 6] = 0;
			headerArray[ 7] = 0;
			headerArray[ 8] = 0;	// Origin. X- and Y-coordinates. Both unused.
			headerArray[ 9] = 0;
			headerArray[10] = 0;
			headerArray[11] = 0;
			headerArray[12] = (byte)((iWidth >>  0) & 0xFF);
			headerArray[13] = (byte)((iWidth >>  8) & 0xFF);
			headerArray[14] = (byte)((iHeight >>  0) & 0xFF);
			headerArray[15] = (byte)((iHeight >>  8) & 0xFF);	// First, the width. Then the height.
			headerArray[16] = (byte)(isBpp32 ? 32 : 24);
			// 8 attribute bits with the origin bits clear, written for 24-bit output too.
			headerArray[17] = 8;
			dos.write( headerArray );
			dos.write( bData );
			dos.flush();
			dos.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
			return -1;
		}
		finally {
			// Runs after the close in the try as well; an error from this second close is ignored.
			try { if (dos != null) dos.close(); } catch( IOException e ) {}
		}
		return 0;
	}
}
