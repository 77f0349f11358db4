/*
 * Covers ToolPack's help text and the tga command, which converts PNG or TGA input into an
 * uncompressed 24- or 32-bit TGA. Run captures System.out around ToolPack.main and is also used by
 * the other test classes to drive every command.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolPackTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Runs ToolPack.main as a user starts it and returns what it printed. */
	static String Run( String... args ) {
		// System.out is restored in finally, so a command that throws cannot leave later tests
		// printing into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( buffer, true ) );
		try {
			ToolPack.main( args );
		} finally {
			System.setOut( out );
		}
		return buffer.toString();
	}

	@Test
	public void HelpWithNoCommandListsEveryCommand() {
		String help = Run();
		// Each command must appear in the help as "Use <cmd> <".
		for (String cmd : new String[] {"fg", "fgd", "tga", "ff", "le"})
			assertTrue( cmd, help.contains( "Use " + cmd + " <" ) );
	}

	@Test
	public void TgaFromPngIs24BitBottomUp() throws Exception {
		BufferedImage image = new BufferedImage( 3, 2, BufferedImage.TYPE_INT_RGB );
		int[] pixels = {0x112233, 0x445566, 0x778899, 0xAABBCC, 0xDDEEFF, 0x010203};
		image.setRGB( 0, 0, 3, 2, pixels, 0, 3 );
		File png = m_tmp.newFile( "some.png" );
		ImageIO.write( image, "png", png );

		Run( "tga", png.getPath() );

		File tga = new File( png.getPath() + ".tga" );
		byte[] data = Files.readAllBytes( tga.toPath() );
		// The 18-byte TGA header holds image type 2 (uncompressed true colour) and 24 bits per
		// pixel, followed by 3*2 pixels of 3 bytes each, 36 bytes in all.
		assertEquals( 2, data[2] );
		assertEquals( 24, data[16] );
		assertEquals( 18 + 3*2*3, data.length );
		// The bottom row comes first, each pixel as B, G, R.
		assertArrayEquals( new byte[] {(byte)0xCC, (byte)0xBB, (byte)0xAA}, Arrays.copyOfRange( data, 18, 21 ) );
		// Row y of the image read back must equal source row 1 - y, with alpha forced to FF.
		BufferedImage back = TargaReader.getImage( tga.getPath() );
		for (int y=0; y<2; y++)
			for (int x=0; x<3; x++)
				assertEquals( 0xFF000000 | pixels[(1-y)*3+x], back.getRGB( x, y ) );
	}

	/** Writes a TGA header and body, converts it with tga and returns the output's pixel bytes. */
	byte[] ConvertTga( int type, int bpp, byte[] body ) throws Exception {
		// Bytes 12 and 14 set the width and height to 2 as 16-bit little-endian values, giving 4
		// pixels; all other header bytes stay zero.
		byte[] data = new byte[18 + body.length];
		data[2] = (byte)type;
		data[12] = 2;
		data[14] = 2;
		data[16] = (byte)bpp;
		System.arraycopy( body, 0, data, 18, body.length );
		File in = m_tmp.newFile( "in" + type + "_" + bpp + ".tga" );
		Files.write( in.toPath(), data );
		File out = new File( in.getPath() + ".out.tga" );
		Run( "tga", in.getPath(), out.getPath() );
		byte[] written = Files.readAllBytes( out.toPath() );
		return Arrays.copyOfRange( written, 18, written.length );
	}

	@Test
	public void TgaInputKeepsPixelsInEveryDecodeBranch() throws Exception {
		byte[] bgra = new byte[16];
		for (int i=0; i<16; i++)
			bgra[i] = (byte)(i*16+1);
		// 4 pixels of 4 bytes each; the 32-bit pixels must come out unchanged, alpha included.
		assertArrayEquals( bgra, ConvertTga( 2, 32, bgra ) );

		byte[] bgr = Arrays.copyOf( bgra, 12 );
		assertArrayEquals( bgr, ConvertTga( 2, 24, bgr ) );

		// One raw pixel, then a run of three copies.
		byte[] rle = {0, 1, 2, 3, (byte)0x82, 4, 5, 6};
		// Type 10 is run-length encoded. Control 0 copies one raw pixel, and 0x82 repeats the next
		// pixel (0x82 & 0x7F) + 1 = 3 times, giving 12 uncompressed bytes.
		assertArrayEquals( new byte[] {1,2,3, 4,5,6, 4,5,6, 4,5,6}, ConvertTga( 10, 24, rle ) );
	}

	@Test
	public void TgaMissingOrUnreadableInputFails() throws Exception {
		// Both an absent path and a file holding text instead of an image must give -1.
		assertEquals( -1, new ToTGA().Process( new String[] {new File( m_tmp.getRoot(), "missing.png" ).getPath()} ) );
		File text = m_tmp.newFile( "text.png" );
		Files.write( text.toPath(), "not an image".getBytes() );
		assertEquals( -1, new ToTGA().Process( new String[] {text.getPath()} ) );
	}
}
