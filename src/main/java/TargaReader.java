/*
 * Decodes TGA data into a BufferedImage: getImage loads a whole file into a byte array, and decode
 * walks it with the static cursor offset, which read advances one byte per call. decode handles
 * uncompressed true color at 32 or 24 bits and treats any other header as run-length packets of
 * 3-byte pixels.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class TargaReader
{
    /**
     * Shared by all calls through read; decode resets it to 0, so only one decode may run at a
     * time.
     */
    static private int offset;
    
    /* ------------------------------------------------ */
    /* This function returns a BufferedImage decoded    */
    /* from a file                                      */
    /* ------------------------------------------------ */
    public static BufferedImage getImage(
        String file) throws IOException
    {
        File f = new File(file);
        byte imageData[] = new byte[(int)f.length()];
        BufferedInputStream fin = 
           new BufferedInputStream(new FileInputStream(f));
        try
        {
            fin.read(imageData);
        }
        finally
        {
            fin.close();
        }
        return decode(imageData);
    }

    /**
     * Maps a signed byte to 0..255; e.g. -1 becomes 255.
     */
    private static int btoi(byte b1) // Convert byte to integer.
    {
        return (b1<0) ? 256+b1 : b1;
    }
    private static int read( byte []b ) {
    	return btoi( b[offset++] );
    }
    /* ------------------------------------------------ */
    /* This function converts a byte array in Targa     */
    /* file format to a BufferedImage                   */
    /* ------------------------------------------------ */
    public static BufferedImage decode(byte b[]) throws IOException
    {
    	offset = 0;
    	// Skips 12 header bytes; width and height are 16-bit little-endian, e.g. bytes 0x00, 0x02
    	// give 512.
    	for(int i=0; i<12; i++) read(b);
    	int width = read(b) + (read(b)<<8);
    	int height = read(b) + (read(b)<<8);
    	read(b); // 24 or 32 - we will determine this ourselves
    	read(b); // skip alpha bits flag...
    	int size = width * height,  blue,green,red,pixel;
    	int rgb[] = new int[size];
    	int i=0;
    	int c;
    	// b[2] is the image type, 2 meaning uncompressed true color, and b[16] the depth; pixels
    	// are stored blue, green, red, then alpha at 32 bits.
    	if ((b[2] == 2) && (b[16] == 32))
    	{
        	while (size>0) {
	    	   blue = read(b);
	    	   green = read(b);
	    	   red = read(b);
	    	   pixel = (read(b)<<24) | (red<<16) | (green<<8) | blue;
		   rgb[i++] = pixel;
		   size--;
    	      }
        }
    	else if ((b[2] == 2) && (b[16] == 24))
    	{
        	while (size>0) {
	    	   blue = read(b);
	    	   green = read(b);
	    	   pixel = (0xFF<<24) | (read(b)<<16) | (green<<8) | blue;
		   rgb[i++] = pixel;
		   size--;
    	    }
        }
    	else while (size>0)
    	{
    	     c = read(b);
	     // Top bit clear: c+1 literal pixels follow; e.g. 0x02 precedes three pixels.
	     if ((c & 128) == 0)
	     {
        	 for (int j=0; j<=c; j++)
        	 {
    	            blue = read(b);
    	            green = read(b);
    	            red = read(b);
    	            pixel = 0xFF000000 | (red<<16) | (green << 8) | blue;
	            rgb[i++] = pixel;
             		size--;
                 }
             }
             else
             {
        	 // Top bit set: the low 7 bits plus one give the repeat count; e.g. 0x83 repeats the
        	 // next pixel 4 times.
        	 c &= 0x7F;
        	 blue = read(b);
                 green = read(b);
                 pixel = 0xFF000000 | (green<<8) | (read(b) << 16) | blue;
        	 for (int j=0; j<=c; j++)
        	 {
	     	     rgb[i++] = pixel;
             	     size--;
                 }
              }
    	   } 
    	   // Rows keep file order, first row at the top; ARGB is chosen only at 32-bit depth.
    	   BufferedImage bi = new BufferedImage( width,  
    	      height, b[16]==32 ? BufferedImage.TYPE_INT_ARGB
    	                               : BufferedImage.TYPE_INT_RGB);
    	   bi.setRGB( 0,0,width,height,rgb,0,width); 
    	   return bi;
    }
}
