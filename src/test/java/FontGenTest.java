/*
 * Runs fg and fgd through ToolPack.main and checks the .ff they write by decoding its compressed
 * frame table. ReadTable and Read16 are also used by FFExtractTest to find a letter's rectangle.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FontGenTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Returns the frame table of a .ff, decoded as FFExtract decodes it. */
	static byte[] ReadTable( File ff ) throws Exception {
		// The layout read here is a first byte that must be 1, then a 4-byte little-endian length,
		// then that many RLE-compressed bytes holding the table.
		byte[] data = Files.readAllBytes( ff.toPath() );
		assertEquals( 1, data[0] );
		int length = (data[1]&0xFF) | (data[2]&0xFF)<<8 | (data[3]&0xFF)<<16 | (data[4]&0xFF)<<24;
		CompressorData cpd = new CompressorData();
		cpd.CompressedData = Arrays.copyOfRange( data, 5, 5+length );
		Compressor.RLEDecompress( cpd );
		return cpd.OriginalData;
	}

	static int Read16( byte[] table, int at ) {
		// Unsigned little-endian: bytes 0x60, 0x00 give 96.
		return (table[at]&0xFF) | (table[at+1]&0xFF)<<8;
	}

	/** Writes a text with one letter outside ASCII and returns its path. */
	String WriteText() throws Exception {
		File txt = m_tmp.newFile( "text.txt" );
		// 'é' is the only letter outside ASCII, so the table should list the 95 printable ASCII
		// letters plus this one.
		Files.write( txt.toPath(), "Zoé\nAb\n".getBytes( StandardCharsets.UTF_8 ) );
		return txt.getPath();
	}

	@Test
	public void FgWritesSortedLettersAndTextureSize() throws Exception {
		String out = new File( m_tmp.getRoot(), "font" ).getPath();
		ToolPackTest.Run( "fg", WriteText(), out, "SansSerif", "12", "N", "FF00FF00", "utf8" );

		byte[] table = ReadTable( new File( out + ".ff" ) );
		assertEquals( 96, Read16( table, 0 ) );	// the 95 printable ASCII letters and 'é'
		// Bytes 2 and 3 both hold 8 for the arguments that FFExtractTest reports as a 256x256
		// image.
		assertEquals( 8, table[2] );
		assertEquals( 8, table[3] );
		// 6 header bytes plus 12 per letter: 6 + 96*12 = 1158.
		assertEquals( 6 + 96*12, table.length );
		// Records are sorted by code, 32 through 126 first, so 'é' comes last at index 95.
		for (int k=0; k<95; k++)
			assertEquals( 32+k, Read16( table, 6+k*12 ) );
		assertEquals( 'é', Read16( table, 6+95*12 ) );
	}

	@Test
	public void FgdPrintsTraceAndFrames() throws Exception {
		String out = new File( m_tmp.getRoot(), "debug" ).getPath();
		String printed = ToolPackTest.Run( "fgd", WriteText(), out, "SansSerif", "12", "N", "FF00FF00", "utf8" );
		assertTrue( printed.contains( "[FontGen] Draw to buffer" ) );
		assertTrue( printed.contains( "Frame 033: [A:65]" ) );
		assertTrue( new File( out + ".ff" ).exists() );
	}

	@Test
	public void TextureGrowsUntilTheLettersFit() throws Exception {
		String txt = WriteText();
		String out = new File( m_tmp.getRoot(), "large" ).getPath();
		ToolPackTest.Run( "fg", txt, out, "SansSerif", "40", "N", "FF00FF00", "utf8" );
		byte[] table = ReadTable( new File( out + ".ff" ) );
		// At size 40 the two size bytes must sum past the 8 + 8 given at size 12; at size 400 no
		// texture fits and no file may be written.
		assertTrue( table[2] + table[3] > 16 );

		out = new File( m_tmp.getRoot(), "huge" ).getPath();
		ToolPackTest.Run( "fg", txt, out, "SansSerif", "400", "N", "FF00FF00", "utf8" );
		assertFalse( new File( out + ".ff" ).exists() );
	}

	@Test
	public void BadParametersFailWithNoFile() throws Exception {
		String txt = WriteText();
		String out = new File( m_tmp.getRoot(), "bad" ).getPath();
		// Null arguments, too few arguments, an unknown encoding and a missing text file all fail,
		// and none of them may leave out.ff behind.
		assertEquals( -1, new FontGen().Process( null, 256, 256 ) );
		assertEquals( -1, new FontGen().Process( new String[] {txt, out}, 256, 256 ) );
		String printed = ToolPackTest.Run( "fg", txt, out, "SansSerif", "12", "N", "FF00FF00", "xyz" );
		assertTrue( printed.contains( "[ERROR] Unsupported Text Encoding Format" ) );
		assertEquals( -1, new FontGen().Process( new String[] {txt + ".missing", out, "SansSerif", "12", "N", "FF00FF00", "utf8"}, 256, 256 ) );
		assertFalse( new File( out + ".ff" ).exists() );
	}
}
