/*
 * Reads an Excel workbook with jxl and turns three sheets into build files: a font table, a
 * per-language configuration and a table of texts keyed by ID. Read works in a fixed order. Fonts
 * come first because config rows look up font names in them, then config decides which languages
 * are used and their slots, then texts fill strValue. From that shared table Read writes one
 * temp.txt per used language and passes it to FontGen for each assigned font, then writes
 * TextIndex.h and one CODE.lang binary per used language.
 */
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class LanguageExporter {
	static final boolean DEBUG			= false;
	/**
	 * Size of the langs array; config rows fill it from slot 0 in sheet order.
	 */
	static final int	 MAX_LANGS		= 200;
	/**
	 * Sheet names that Read looks up with Workbook.getSheet; if any one is absent, Read prints an
	 * error and stops.
	 */
	static final String SHEET_CNF		= "#config";
	static final String SHEET_TEXT		= "#text";
	static final String SHEET_FONT		= "#font";
	
	/**
	 * Needs exactly one argument, the workbook path, and returns -1 for any other count. Read
	 * prints its own errors and returns normally when a sheet or header is missing, so 0 only
	 * means Read came back without throwing.
	 */
	int Process( String[]args ) {
		if ( args==null || args.length!=1 ) {
			System.out.println( "[ERROR] Bad command. Use le <excel-file>" );
			return -1;
		}
		final String strIn = args[0];
		try {
			System.out.println("EXPORT TEXT FROM EXCEL");
			Read( strIn );

		} catch (Exception e) {
			// Only exceptions that escape Read land here; Read catches and prints those thrown
			// inside its own body.
			return -1;
		}
		return 0;
	}
	/**
	 * Scans column by column, top to bottom within each column, and returns the first cell whose
	 * trimmed text equals pkw exactly, case included, so the leftmost match wins. Returns null
	 * when nothing matches. CCellPos is built row first, then column.
	 */
	CCellPos Find( Sheet sheet, String pkw ) {
		for (int x = 0; x < sheet.getColumns(); x++)
			for (int y = 0; y < sheet.getRows(); y++) {
				if (sheet.getCell(x, y).getContents().trim().compareTo(pkw)==0) {
					return new CCellPos(y,x);
				}
			}
		return null;
	}
	/**
	 * jxl's getCell takes the column before the row; these helpers take the row first, as CCellPos
	 * does.
	 */
	String GetCellText( Sheet sheet, int row, int col ) {
		Cell cell = sheet.getCell( col, row );
		return cell.getContents().trim();
	}
	String GetCellKeyword( Sheet sheet, int row, int col ) {
		Cell cell = sheet.getCell( col, row );
		return cell.getContents().trim().toUpperCase();
	}
	/**
	 * All outputs go to the working directory. An exception is printed and ends the export at that
	 * point, and files already written stay in place.
	 */
	void Read(String strFileName) throws IOException {
		final File file = new File( strFileName );
		// Lang variables
		Lang    langs[]				= new Lang[MAX_LANGS];
		int 	numLangs			= 0;	// Number of valid lang in above
		// Counts languages marked used; each language's m_iIndex is this count before it, so used
		// languages get slots 0, 1, 2 in config order.
		int 	numLangUsed			= 0;	// Number of used lang
		// Text variables
		int 	index;
		int 	numTexts			= 0;	// Number of text
		int 	length;
		// Row 0 holds the text IDs and row m_iIndex+1 a used language's texts; column i is the
		// i-th non-blank ID.
		String[][] strValue;
		// File variables
		int 	fileOffset 			= 0;
		DataOutputStream dataOutputStream = null;
		Workbook workbook			= null;
		// Temp
		int 	numFonts			= 0; 		// Numer of font
		try
		{	
		    workbook = Workbook.getWorkbook(file);
		    // --------------------------------------------------------------------------------------------------
		    //		Read Fonts info
		    // --------------------------------------------------------------------------------------------------
		    Sheet fontSheet = workbook.getSheet(SHEET_FONT);
		    if (fontSheet==null) {
		    	System.out.println( "[ERROR] Font sheet can not be found!" );
		    	return;
		    }
		    CCellPos fontPosInfo 		= Find(fontSheet,"FONT");
		    if (fontPosInfo==null) {
		    	System.out.println( "[ERROR] Invalid font sheet!" );
		    	return;
		    }
		    // Columns are fixed offsets from the FONT header cell:
		    // family +0, size +1, flag +2, color +3, name +4.
		    // Has at most 1000 slots. Every row below the header takes one, blank rows included.
		    FontInfo fonts[] = new FontInfo[1000];
		    // Read font info
	    	for (int row=fontPosInfo.m_iRow+1; row<fontSheet.getRows(); row++) {
	    		// A font's position t in this array becomes font number t+1 in each language's
	    		// m_iFonts, where 0 means no font.
	    		fonts[numFonts] = new FontInfo();
	    		fonts[numFonts].m_strName 		  = GetCellText(fontSheet,row,fontPosInfo.m_iCol+4);
	    		fonts[numFonts].m_strFontFamilly  = GetCellText(fontSheet,row,fontPosInfo.m_iCol+0);
	    		fonts[numFonts].m_strColor 		  = GetCellText(fontSheet,row,fontPosInfo.m_iCol+3);
	    		fonts[numFonts].m_strFlag         = GetCellText(fontSheet,row,fontPosInfo.m_iCol+2);
	    		fonts[numFonts].m_strSize         = GetCellText(fontSheet,row,fontPosInfo.m_iCol+1);
	    		numFonts++;
	    	}
		    //***************************************************************************************************
			//																									*
			//		Read Config sheet																			*
			//																									*
			//**************************************************************************************************	
			{
			    Sheet sheetConfig = workbook.getSheet(SHEET_CNF);
			    if (sheetConfig==null) {
			    	System.out.println( "[ERROR] Config sheet can not be found!" );
			    	return;
			    }
			    CCellPos posCode = Find(sheetConfig,"LANG_CODE");
			    if (posCode==null) {
			    	System.out.println( "[ERROR] Invalid config sheet!" );
			    	return;
			    }
			    // Read Config
			    for (int row=posCode.m_iRow+1; row<sheetConfig.getRows(); row++) {
			    	String code = GetCellText(sheetConfig,row,posCode.m_iCol);
					// Language rows end at the first blank code cell; rows below it are ignored
					// even if filled.
					if (code.trim().length()==0)
						break;
					langs[numLangs] = new Lang();
					// The code is uppercased, so the text sheet's language header must be in
					// uppercase to match the exact-case Find.
					langs[numLangs].m_strCode = code.toUpperCase();
					// The cell right of the code decides use; only the word TRUE, in any case,
					// counts, and a blank means unused.
					langs[numLangs].m_isUsed  = GetCellKeyword(sheetConfig,row,posCode.m_iCol+1).compareTo("TRUE")==0;
					// Example: EN (TRUE), FR (FALSE), DE (TRUE) get m_iIndex 0, 1, 1; FR's value
					// is never read because unused languages are skipped everywhere.
					langs[numLangs].m_iIndex  = numLangUsed;
					if (langs[numLangs].m_isUsed)
						numLangUsed++;
					// Read fonts indexes for this config-code
					index = 0;
					// FONT and FONTN are searched across the whole config sheet, not this row, so
					// every language has the same slot columns, FONT to FONTN inclusive; e.g. FONT
					// in column 3 and FONTN in column 5 give three slots.
					CCellPos posFontBegin = Find(sheetConfig,"FONT");
					CCellPos posFontEnd   = Find(sheetConfig,"FONTN");
					if (posFontBegin!=null && posFontEnd!=null) {
						langs[numLangs].m_iNumOfFont = posFontEnd.m_iCol - posFontBegin.m_iCol + 1;  
						langs[numLangs].m_iFonts = new int[ langs[numLangs].m_iNumOfFont ];
						for (int col = posFontBegin.m_iCol; col <= posFontEnd.m_iCol; col++) {
							langs[numLangs].m_iFonts[ index ] = 0;
							// The slot cell is uppercased while font names keep their case, so
							// only font names written in uppercase in the font sheet can match.
							String cellText = GetCellKeyword( sheetConfig, row, col);
							if (cellText.length()>0) {
								// No break on a match: if two font rows share a name, the later
								// number is kept. A blank or unmatched cell leaves 0.
								for (int t=0; t<numFonts; t++) {
									if (fonts[t].m_strName.compareTo(cellText)==0) {
										langs[numLangs].m_iFonts[ index ] = t+1;
									}
								}
							}
							index++;
						}
					}
					else {
						// Missing FONT or FONTN headers end the whole export, checked once a
						// language row exists.
						System.out.println( "[ERROR] Invalid config sheet!" );
				    	return;
					}
					numLangs++;
			    }
			} // end read config
		    

			//***************************************************************************************************
			//																									*
			//		Read and parse text sheet																	*
			//																									*
			//***************************************************************************************************
		    Sheet sheetText = workbook.getSheet(SHEET_TEXT);
		    if (sheetText==null) {
		    	System.out.println( "[ERROR] Text sheet can not be found!" );
		    	return;
		    }
		    CCellPos posID = Find(sheetText,"ID");
		    if (posID==null) {
		    	System.out.println( "[ERROR] Invalid text sheet!" );
		    	return;
		    }
		    
		    {	    	
			    // Find number of text
		    	numTexts = 0;
			    // Only rows with a non-blank ID count, so blank rows between texts shift no index.
			    for (int row=posID.m_iRow+1; row<sheetText.getRows(); row++) {
			    	if (GetCellText(sheetText,row,posID.m_iCol).length()>0)
			    		numTexts++;
			    }
			    // Parse texts
			    // Parse Text ID first, only ID from 0 to MAX
			    strValue = new String[numLangUsed+1][numTexts];
			    int t=0;
			    for (int row=posID.m_iRow+1; row<sheetText.getRows(); row++) {
			    	String txt = GetCellText(sheetText,row,posID.m_iCol);
			    	if (txt.length()>0) {
			    		// IDs keep sheet order, and that order gives each text its number in
			    		// TextIndex.h and its entry in every .lang file.
			    		strValue[0][t++] = txt;
			    	}
			    }	
			    // Parse the data of each used language, only rows having an ID
			    for (int lang=0; lang<numLangs; lang++) {
			    	if (langs[lang].m_isUsed==false)
			    		continue;
			    	CCellPos posCode = Find(sheetText,langs[lang].m_strCode);
			    	// The language header must sit on the ID header row. Otherwise its texts are
			    	// written empty.
			    	if (posCode==null || posCode.m_iRow!=posID.m_iRow) {
			    		System.out.println( "[WARNING] Can not find language " + langs[lang].m_strCode );
			    		// Empty strings keep every entry non-null, which the writers below need
			    		// since they call length and getBytes on each.
			    		java.util.Arrays.fill( strValue[ langs[lang].m_iIndex + 1 ], "" );
			    		continue;
			    	}
				    t = 0;
				    // Walks the same rows as the ID pass and advances t only on a non-blank ID, so
				    // value t lines up with ID t; a value beside a blank ID is dropped.
				    for (int row=posCode.m_iRow+1; row<sheetText.getRows(); row++) {
				    	String IDTxt = GetCellText(sheetText,row,posID.m_iCol);
				    	String Value = GetCellText(sheetText,row,posCode.m_iCol);
				    	if ( IDTxt.length()>0) {
				    		strValue[ langs[lang].m_iIndex + 1 ][t++] = Value;
				    	}
				    }
			    }
			}
			
		    //***************************************************************************************************
			//																									*
			// Call font tool to generate font file for each font in every language							*
			//																									*
			//***************************************************************************************************
			{			
				{
					// index counts used languages in config order, so it equals each one's
					// m_iIndex and selects row index+1 of strValue.
					index = 0;
				    for (int lang=0; lang<numLangs; lang++) {
				    	if (langs[lang].m_isUsed==false)
				    		continue;
					    // temp.txt is overwritten for each used language and holds its texts one
					    // per line in UTF-8; it is FontGen's first parameter.
					    BufferedWriter bufferedWriter = new BufferedWriter(
							    new OutputStreamWriter(new FileOutputStream("temp.txt"), "UTF-8"));
					    PrintWriter printWriter = new PrintWriter( bufferedWriter );
					    for (int i=0; i<numTexts; i++) {
					    	printWriter.println( strValue[index+1][i] );
					    }
					    printWriter.close();
				    	
					    // Find font for this language
					    for (int size=0; size<langs[lang].m_iNumOfFont; size++) {
					    	int fontIndex = langs[lang].m_iFonts[size];
					    	if ( fontIndex!=0 ) {
					    		fontIndex--;
					    		String filename = fonts[fontIndex].m_strName + "_" + langs[lang].m_strCode;
					    		// Width and height pairs, tried in order from 128x128 up to
					    		// 2048x2048, one pair per FontGen.Process call.
					    		int resXY[] = {128,128,256,256,512,256,512,512,1024,512,1024,1024,2048,1024,2048,2048};
					    		String[] params = {"temp.txt",filename,
					    		           fonts[fontIndex].m_strFontFamilly,
					    		           fonts[fontIndex].m_strSize,
					    				   fonts[fontIndex].m_strFlag,		
					    		           fonts[fontIndex].m_strColor,
					    		           "utf8"};
					    		for (int i=0; i<resXY.length; i+=2) {
					    			FontGen fgen = new FontGen();
					    			fgen.KeepSilence(true);
					    			int status = fgen.Process( params, resXY[i],resXY[i+1]);
					    			// A status of 0 or -1 ends the search; any other status tries
					    			// the next pair with a new FontGen, and after 2048x2048 the
					    			// loop simply ends.
					    			if (status==0 || status==-1)
					    				break;
					    			fgen = null;
					    		}
					    	}
					    }
					    index++;
				    } // end each lang
				}
			}


		    //***************************************************************************************************
			//																									*
			//						Generate text index header file												*
			//																									*
			//***************************************************************************************************
			FileWriter fileWriter = new FileWriter( "TextIndex.h" );
			PrintWriter printWriter = new PrintWriter( fileWriter );
			for (int i=0; i<numTexts; i++) {
				// Spaces and dots become underscores and letters go uppercase; e.g. ID 'menu.start
				// game' at position 4 gives TXT_MENU_START_GAME, padded, then 4.
				String strIDof = strValue[ 0 ][ i ].replace(" ", "_").replace( ".","_" ).trim().toUpperCase() ;
				String strDef = "TXT_" + strIDof;
				// Pads to 64 characters so values line up; longer names stay as they are.
				while (strDef.length()<64)
					strDef = strDef + " ";
				printWriter.println("#define " + strDef + " " + i);
			}
			printWriter.close();

			
			
			//***************************************************************************************************
			//																									*
			//								Generate each lang binary file										*
			//																									*
			//***************************************************************************************************
			index = 0;
			for (int lang=0; lang<numLangs; lang++)
		    {
		    	if (langs[lang].m_isUsed==false)
		    		continue;
		    	System.out.println( " + Lang: " + langs[lang].m_strCode);
		    	//***************************************************************************************************
				//																									*
				//									Lang file													*
				//		<Index> <numOfTexts> <numOfFonts> <FontTable>												*
				//		<Text offset> <Text length> <Text byte length> ... <data>									*
				//																									*
				//***************************************************************************************************
		    	new File( langs[lang].m_strCode + ".lang" ).createNewFile();
			    // Declared before the try so the finally block can close a stream left open by a
			    // failed write.
			    dataOutputStream = new DataOutputStream(
			    		new FileOutputStream( langs[lang].m_strCode + ".lang") );
			    // --------------------------------------------------
			    //      Header
			    // --------------------------------------------------
			    byte _1byte[] = new byte[1];
			    byte _2byte[] = new byte[2];
			    byte _4byte[] = new byte[4];
			    byte _byteN[] = {0};
			    // The first byte is always 1. Multi-byte values here are written little-endian by
			    // hand, low byte first, unlike DataOutputStream's big-endian writeInt.
			    _1byte[0] = 1; 	// index
			    // Example: 300 texts give bytes 0x2C, 0x01, 0x00, 0x00.
			    _4byte[0] = (byte)( (numTexts >>  0) & 0x000000FF);
			    _4byte[1] = (byte)( (numTexts >>  8) & 0x000000FF);
			    _4byte[2] = (byte)( (numTexts >> 16) & 0x000000FF);
			    _4byte[3] = (byte)( (numTexts >> 24) & 0x000000FF);
			    // Number of font used?
			    int realFont = 0;
			    // Counts only filled slots, which is exactly how many font records follow.
			    for (int size=0; size<langs[lang].m_iNumOfFont; size++) {
			    	int fontIndex = langs[lang].m_iFonts[size];
			    	if ( fontIndex!=0 )
			    		realFont++;
			    }
			    _2byte[0] = (byte)( (realFont>>0) & 0x00FF );
			    _2byte[1] = (byte)( (realFont>>8) & 0x00FF );
			    dataOutputStream.write( _1byte );
			    dataOutputStream.write( _4byte );
			    dataOutputStream.write( _2byte );
			    
			    // --------------------------------------------------
			    //      Font info
			    // --------------------------------------------------
			    _byteN = new byte[48]; // Font name
				for (int size=0; size<langs[lang].m_iNumOfFont; size++) {
					// Zeroing before each record keeps a shorter name from carrying bytes of the
					// previous one.
					for(int i=0; i<_byteN.length; i++) _byteN[i] = 0;
			    	int fontIndex = langs[lang].m_iFonts[size];
			    	if ( fontIndex!=0 ) {
			    		// Stores the slot's position among FONT..FONTN, not the font row, so empty
			    		// slots leave gaps; e.g. slots 0 and 2 filled write 0 and 2.
			    		_2byte[0] = (byte)( (size>>0) & 0x00FF );	// Font index
			    		_2byte[1] = (byte)( (size>>8) & 0x00FF );
					    fontIndex--;
					    String filename = (fonts[fontIndex].m_strName + "_" + langs[lang].m_strCode + ".ff");
						// getBytes uses the platform default charset; a name of 48 bytes or more
						// is cut to 48 with no zero after it.
						byte temp[] = filename.getBytes();
						System.arraycopy(temp, 0, _byteN, 0, _byteN.length > temp.length ? temp.length : _byteN.length);
						dataOutputStream.write( _2byte );
						dataOutputStream.write( _byteN );
			    	}
			    }
			    // --------------------------------------------------
			    //      Text offset and length
			    // --------------------------------------------------
			    fileOffset = 0;
			    for (int i=0; i<numTexts; i++) {
			    	// String.length counts UTF-16 units, so for non-ASCII text the char count and
			    	// UTF-8 byte count differ; e.g. 'é' gives 1 and 2.
			    	length = strValue[ index+1 ][ i ].length();
			    	int byteLen = strValue[ index+1 ][ i ].getBytes("utf8").length;
				    _4byte[0] = (byte)( (fileOffset>> 0) & 0x000000FF);		// Text offset (in chars)
				    _4byte[1] = (byte)( (fileOffset>> 8) & 0x000000FF);
				    _4byte[2] = (byte)( (fileOffset>>16) & 0x000000FF);
				    _4byte[3] = (byte)( (fileOffset>>24) & 0x000000FF);
				    // Both 16-bit lengths keep only the low 16 bits.
				    _2byte[0] = (byte)( (   length>>0) & 0x00FF );			// Number of chars
				    _2byte[1] = (byte)( (   length>>8) & 0x00FF );
				    byte[] _2byte2 = new byte[2];
				    _2byte2[0] = (byte)( (    byteLen>>0) & 0x00FF );		// Number of bytes
				    _2byte2[1] = (byte)( (    byteLen>>8) & 0x00FF );
				    dataOutputStream.write( _4byte );
				    dataOutputStream.write( _2byte );
				    dataOutputStream.write( _2byte2 );
			    	// Example: texts 'Hi', 'Olé', 'Go' get offsets 0, 2, 5, while their UTF-8
			    	// bytes start at 0, 2, 6; a reader locating data by bytes must sum the byte
			    	// lengths.
			    	fileOffset += length;
			    }
			    // --------------------------------------------------
			    //      Text data
			    // --------------------------------------------------
			    for (int i=0; i<numTexts; i++) {
				    byte temp[] = strValue[ index+1 ][ i ].getBytes("utf8");
				    dataOutputStream.write( temp  );				    
			    }
			   
			    dataOutputStream.close();
			    
			    index++;
		    } // end export lang

		}
		catch (Exception e) {
			// The error is only printed; Read then returns through the finally block without
			// rethrowing.
			e.printStackTrace();
		}
		finally {
			// Closes what an early return or an exception left open.
			if (workbook!=null)
				workbook.close();
			if (dataOutputStream!=null)
				dataOutputStream.close();
		}
	}
}
