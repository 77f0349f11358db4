/*
 * Builds .xls workbooks with the jxl writer, runs le on them, and checks what it writes to the
 * working directory. Output names come from the language codes and font names in the sheets. Every
 * name a test can produce is listed once so that cleanup after each test removes it, which keeps
 * the existence checks in later tests from seeing old files.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * le writes into the working directory, which the build sets to target/test-work; each test
 * deletes what it wrote there.
 */
public class LanguageExporterTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * FR.lang and MAIN_FR.ff are listed even though the tests expect them to be absent, so that
	 * any stray copy is still removed.
	 */
	static final String[] OUTPUTS = {"temp.txt", "TextIndex.h", "EN.lang", "FR.lang", "VI.lang",
			"MAIN_EN.ff", "MAIN_FR.ff", "TITLE_VI.ff", "HUGE_EN.ff"};

	@After
	public void DeleteOutputs() {
		// Relative names resolve against the working directory, where le writes.
		for (String name : OUTPUTS)
			new File( name ).delete();
	}

	static void AddRows( WritableWorkbook workbook, String sheetName, String[][] rows ) throws Exception {
		// Each sheet is created at the current sheet count, so sheets appear in the order AddRows
		// is called; the first row passed in is the header row.
		WritableSheet sheet = workbook.createSheet( sheetName, workbook.getNumberOfSheets() );
		for (int row=0; row<rows.length; row++)
			for (int col=0; col<rows[row].length; col++)
				sheet.addCell( new Label( col, row, rows[row][col] ) );
	}

	/** Writes a workbook with #font, then #config and #text where given, and runs le on it. */
	String Export( boolean isFontSheet, String[][] config, String[][] text ) throws Exception {
		// The font sheet is optional so that the missing-font-sheet error can be reached. The
		// return value is what le printed.
		File xls = new File( m_tmp.getRoot(), "texts.xls" );
		WritableWorkbook workbook = Workbook.createWorkbook( xls );
		if (isFontSheet)
			AddRows( workbook, "#font", new String[][] {
				{"FONT", "SIZE", "STYLE", "COLOR", "NAME"},
				{"SansSerif", "10", "N", "FFFFFFFF", "MAIN"},
				{"DejaVu Sans", "12", "B", "FF00FF00", "TITLE"},
				{"SansSerif", "400", "N", "FFFFFFFF", "HUGE"}} );
		AddRows( workbook, "#config", config );
		AddRows( workbook, "#text", text );
		workbook.write();
		workbook.close();
		return ToolPackTest.Run( "le", xls.getPath() );
	}

	/**
	 * The test expects "main" to yield MAIN_EN.ff, "true" in lower case to count as used, FALSE to
	 * write nothing for FR, and VI to take its font from the FONTN column.
	 */
	static final String[][] CONFIG = {
		{"LANG_CODE", "USED", "FONT", "FONTN"},
		{"EN", "TRUE", "main", ""},
		{"FR", "FALSE", "MAIN", ""},
		{"VI", "true", "", "TITLE"}};

	/**
	 * The row with an empty ID is skipped, so "menu quit" still gets index 1, and both the dot and
	 * the space become underscores in the define name.
	 */
	static final String[][] TEXT = {
		{"ID", "EN", "FR", "VI"},
		{"menu.start", "Start", "Jouer", "Bắt đầu"},
		{"", "skipped", "", "bỏ qua"},
		{"menu quit", "Quit", "Quitter", "Thoát"}};

	@Test
	public void LeWritesIndexLanguagesAndFonts() throws Exception {
		Export( true, CONFIG, TEXT );

		String index = new String( Files.readAllBytes( new File( "TextIndex.h" ).toPath() ), StandardCharsets.UTF_8 );
		// %-64s pads each name to 64 characters and %n is the platform line separator, so the
		// header must match byte for byte.
		assertEquals( String.format( "#define %-64s 0%n#define %-64s 1%n", "TXT_MENU_START", "TXT_MENU_QUIT" ), index );

		ByteArrayOutputStream lang = new ByteArrayOutputStream();
		// The 4-byte field after the first byte is the text count: 2 here, and 1 in the case with
		// only one text row.
		lang.write( new byte[] {1, 2,0,0,0, 1,0, 1,0} );	// header, then font slot 1
		byte[] name = new byte[48];
		// The font file name sits in a 48-byte field padded with zeros.
		System.arraycopy( "TITLE_VI.ff".getBytes(), 0, name, 0, 11 );
		lang.write( name );
		byte[] first = "Bắt đầu".getBytes( StandardCharsets.UTF_8 );
		byte[] second = "Thoát".getBytes( StandardCharsets.UTF_8 );
		// Each text record holds a 4-byte running start counted in letters (0, then 7), a 2-byte
		// letter count (7 for "Bắt đầu", 5 for "Thoát"), and a 2-byte UTF-8 byte length. The
		// texts' bytes follow all the records.
		lang.write( new byte[] {0,0,0,0, 7,0, (byte)first.length,0, 7,0,0,0, 5,0, (byte)second.length,0} );
		lang.write( first );
		lang.write( second );
		assertArrayEquals( lang.toByteArray(), Files.readAllBytes( new File( "VI.lang" ).toPath() ) );

		assertTrue( new File( "EN.lang" ).exists() );
		assertTrue( new File( "MAIN_EN.ff" ).exists() );
		assertTrue( new File( "TITLE_VI.ff" ).exists() );
		assertFalse( new File( "FR.lang" ).exists() );
		assertFalse( new File( "MAIN_FR.ff" ).exists() );
	}

	@Test
	public void LeErrorPaths() throws Exception {
		// With no workbook argument le only prints its usage.
		assertTrue( ToolPackTest.Run( "le" ).contains( "Use le <excel-file>" ) );

		assertTrue( Export( false, CONFIG, TEXT ).contains( "[ERROR] Font sheet can not be found!" ) );
		// A missing font sheet stops the export before the index file is written.
		assertFalse( new File( "TextIndex.h" ).exists() );

		String[][] noFontHeaders = {{"LANG_CODE", "USED"}, {"EN", "TRUE"}};
		assertTrue( Export( true, noFontHeaders, TEXT ).contains( "[ERROR] Invalid config sheet!" ) );
		assertFalse( new File( "TextIndex.h" ).exists() );
		assertFalse( new File( "EN.lang" ).exists() );

		// EN has no column: its texts are written empty and VI after it still gets its file.
		String[][] noEnglish = {{"ID", "VI"}, {"menu.start", "Bắt đầu"}};
		assertTrue( Export( true, CONFIG, noEnglish ).contains( "[WARNING] Can not find language EN" ) );
		// 9 header bytes, a 48-byte font name and one 8-byte record, with no text bytes because
		// the EN text is empty.
		assertArrayEquals( new byte[] {1, 1,0,0,0, 1,0, 0,0}, java.util.Arrays.copyOf( Files.readAllBytes( new File( "EN.lang" ).toPath() ), 9 ) );
		assertEquals( 9 + 48 + 8, new File( "EN.lang" ).length() );
		assertTrue( new File( "VI.lang" ).exists() );

		// A font that fits no texture gives no .ff, and the export still finishes.
		String[][] hugeFont = {{"LANG_CODE", "USED", "FONT", "FONTN"}, {"EN", "TRUE", "HUGE", ""}};
		// Clears the previous export's files so that the checks below only see what this export
		// writes.
		DeleteOutputs();
		Export( true, hugeFont, TEXT );
		assertFalse( new File( "HUGE_EN.ff" ).exists() );
		assertTrue( new File( "TextIndex.h" ).exists() );
		assertTrue( new File( "EN.lang" ).exists() );
	}
}
