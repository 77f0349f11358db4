/*
 * Renders every distinct character of a text file, plus a fixed set of keyboard characters, into
 * one ARGB texture and writes it as a .ff file holding an RLE-compressed glyph frame table
 * followed by RLE-compressed RGBA pixels, and optionally also as PNG and TGA. Process parses the
 * seven arguments into the font fields, reads and deduplicates the text, sorts the characters by
 * code and calls DrawLetter for each. DrawLetter places glyphs left to right in rows and records
 * their frames in m_Letters. AlphaProcessing, Sign, the optional image exports and ExportFontBin
 * then run in that order on the shared m_BufferImage and m_g.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.AttributedString;

import javax.imageio.ImageIO;

public class FontGen 
{
	/**
	 * Values 0, 1 and 2 equal Font.PLAIN, Font.BOLD and Font.ITALIC, so m_iFntStyle is passed
	 * straight to Font; NONE only marks that no style letter has been seen yet.
	 */
	static final int FNT_STYLE_NONE = -1;
	static final int FNT_STYLE_PLAIN = 0;
	static final int FNT_STYLE_BOLD = 1;
	static final int FNT_STYLE_ITALIC = 2;
	
	/**
	 * Horizontal gap between glyph frames in a row; PADDING_LINE is the vertical gap between rows.
	 */
	static final int PADDING_CHAR = 6;
	static final int PADDING_LINE = 6;
	/**
	 * Height in pixels of the band at the bottom of the texture that Sign fills; DrawLetter keeps
	 * glyph rows above it.
	 */
	static final int TEXTURE_FOOTER_SIZE = 20;
	
	/**
	 * Defaults only: Process replaces both with the iFrameW and iFrameH it is given.
	 */
	int m_iTextureSizeW = 1024;
	int m_iTextureSizeH = 1024;
	BufferedImage m_BufferImage = null;
	
	String m_FntFamily = "";
	int m_iFntSize = 0;
	int m_iFntStyle = 0;
	boolean m_isUseAlias = false;
	boolean m_isUseTTF = false;
	boolean m_isEnableProcessTrace = false;
	boolean m_isEnableFrameDebug = false;
	boolean m_isEnableExportImage = false;
	boolean m_isEnableInfomationDebug = false;
	/**
	 * ARGB colour parsed from hex; its alpha byte is applied to the glyphs only after drawing, by
	 * AlphaProcessing.
	 */
	int m_iFntColor = 0;
	
	/**
	 * Glyph frames in the order drawn, with m_iLetterCount as the number of filled slots; the
	 * capacity is fixed.
	 */
	CLetter[] m_Letters = new CLetter[100000];
	int m_iLetterCount = 0;
	Graphics2D m_g = null;
	/**
	 * Pen position: x of the next glyph and y of the current row's baseline; both stay -9999 until
	 * the first DrawLetter call sets them.
	 */
	int m_iBufferX = -9999;
	int m_iBufferY = -9999;
	Font m_font = null;
	/**
	 * Row metrics taken from the first glyph drawn; null means no glyph was drawn, and
	 * ExportFontBin then writes nothing.
	 */
	CLetterFormat mLetterFormat = null;
	String m_strStyle = "";
	
	String m_strOutFilename = "";
	String m_strTxtFilename = "";
	String m_strtxtEncoding = "";
	
	/**
	 * Silences or restores all console output; because frame debug follows process trace, turning
	 * silence off also draws pink frame rectangles into the texture.
	 */
	void KeepSilence(boolean enable)
	{
		EnableProcessTrace(!enable);
		m_isEnableInfomationDebug = !enable;
	}
	
	/**
	 * Frame debug is tied to trace, so enabling trace changes the texture that gets exported.
	 */
	void EnableProcessTrace(boolean enable)
	{
		m_isEnableProcessTrace = enable;
		m_isEnableFrameDebug = enable;
	}
	
	/**
	 * Returns 0 on success, -1 on bad arguments, an unreadable input file or a failed .ff write,
	 * and 1 when the glyphs do not fit in iFrameW x iFrameH.
	 */
	int Process(String[] argv, int iFrameW, int iFrameH)
	{
		if(m_isEnableInfomationDebug)
			System.out.println("EXPORT FONT. Try with texture-size "+iFrameW+"x"+iFrameH);
		m_iTextureSizeW = iFrameW;		m_iTextureSizeH = iFrameH;
		// Arguments in order: text file, output base name, font family or .ttf path, size, style
		// letters, hex colour, text encoding.
		if(argv == null || argv.length != 7)
		{
			System.out.println("[ERROR] Bad command. Use fg <text-file> <output-name> <font-family> <font-size> <fontstyle: Normal(N) | Bold(B) | Italic(I) | Anti Alias (A)> <font-color hexa> <ascii|unicode|utf8|utf16>");
			return -1;
		}
		
		m_strTxtFilename = argv[0];
		m_strOutFilename = argv[1];
		if(m_isEnableInfomationDebug)
			System.out.println(" + Name "+m_strOutFilename);
		int i;
		
		m_FntFamily = argv[2];
		// Any family argument containing .ttf is treated by GetFont as a TrueType file path.
		if(m_FntFamily.indexOf(".ttf")>= 0)
		{
			m_isUseTTF = true;
		}
		
		try{
			m_iFntSize = Integer.parseInt(argv[3]);
		}catch(Exception e){
			if(m_isEnableInfomationDebug)
				System.out.println("[WARNING] Use default font-size as 10");
			// A non-numeric size falls back to 10 instead of failing.
			m_iFntSize = 10;	}
		
		m_strStyle = "";
		m_iFntStyle = FNT_STYLE_NONE;

		for(i=0; i<argv[4].length(); i++)
		{
			switch(argv[4].toUpperCase().charAt(i))
			{
				case 'N':
					m_iFntStyle= FNT_STYLE_PLAIN;
					break;
				case 'B':
					if(m_iFntStyle != FNT_STYLE_PLAIN){//If m_iFntStyle != FNT_STYLE_PLAIN
						if(m_iFntStyle == FNT_STYLE_NONE){
							m_iFntStyle = FNT_STYLE_BOLD;
						}
						else{
							m_iFntStyle = m_iFntStyle | FNT_STYLE_BOLD;}}
						break;
				case 'I':
					if(m_iFntStyle != FNT_STYLE_PLAIN){//If m_iFntStyle != FNT_STYLE_PLAIN
						if(m_iFntStyle == FNT_STYLE_NONE){
							m_iFntStyle = FNT_STYLE_ITALIC;
						}
						else{
							m_iFntStyle = m_iFntStyle | FNT_STYLE_ITALIC;}}
						break;
				case 'A':
					m_isUseAlias = true;	
					break;
			}
		}
		// No style letter at all, for example only A, means plain.
		if(m_iFntStyle== FNT_STYLE_NONE){m_iFntStyle= FNT_STYLE_PLAIN;}
		if(m_iFntStyle == FNT_STYLE_PLAIN){m_strStyle = "Normal ";}
		else
		{
			if((m_iFntStyle & FNT_STYLE_ITALIC)!=0){m_strStyle += "Italic ";}
			if((m_iFntStyle & FNT_STYLE_BOLD)!=0){m_strStyle += "Bold ";}
		}
		if(m_isUseAlias){m_strStyle += "AntiAlias";}
		
		long color = 0;
		try{
			// Parsed as a long so eight hex digits such as FF00FF00 do not overflow; the cast
			// keeps the low 32 bits. A six-digit value such as FF0000 leaves alpha 0, so
			// AlphaProcessing later makes every glyph pixel fully transparent.
			color = Long.parseLong(argv[5], 16);
			m_iFntColor = (int)color;
		}catch(Exception e){
			if(m_isEnableInfomationDebug)
				System.out.println("[WARNING] Use default WHITE font-color"+e);
			m_iFntColor = 0xFFFFFFFF;	}
		
		m_strtxtEncoding = argv[6];
		// Case-insensitive allow-list; the accepted string itself is later handed to
		// InputStreamReader as the charset name.
		if(m_strtxtEncoding.toUpperCase().compareTo("UTF8")!=0 && m_strtxtEncoding.toUpperCase().compareTo("UTF16")!=0 && m_strtxtEncoding.toUpperCase().compareTo("ASCII")!=0 && m_strtxtEncoding.toUpperCase().compareTo("UNICODE")!=0)
		{
			System.out.println("[ERROR] Unsupported Text Encoding Format. Use ANSI or UTF8 or UTF16 only");
			return -1;
		}

		if(m_isEnableInfomationDebug)
		{
			System.out.println(" + Export Font bitmap format:");
			System.out.println("   - Font-family :"+m_FntFamily+ " / TTF :"+m_isUseTTF);
			System.out.println("   - Font-size   :"+m_iFntSize);
			System.out.println("   - Font-Style  :"+m_strStyle);
			System.out.println("   - Font-color  :"+Integer.toHexString(m_iFntColor));
		}
		
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Create Buffer");
		// Untouched pixels stay fully transparent.
		m_BufferImage = new BufferedImage(m_iTextureSizeW, m_iTextureSizeH, BufferedImage.TYPE_INT_ARGB);
		m_g =  m_BufferImage.createGraphics();
		// Anti-aliasing is switched on only by the A style letter, using the GASP hint.
		if(m_isUseAlias)m_g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);

		m_font = GetFont(m_FntFamily);
		
		String text = ReadInput(m_strTxtFilename);
		if(text == null)
		{
			System.out.println("[ERROR] Can not read input file");	
			return -1;
		}

		if(m_isEnableProcessTrace) System.out.println("[FontGen] Draw to buffer");
		
		// The fixed keyboard set, including a leading space, is always added so those glyphs exist
		// whatever the input holds.
		text += " `1234567890-=qwertyuiop[]\\asdfghjkl;'zxcvbnm,./~!@#$%^&*()_+QWERTYUIOP{}|ASDFGHJKL:\"ZXCVBNM<>?";
		int iSize = 0;
		char[] tmp = new char[text.length()];
		int iTest = 0;
		// Collects each distinct character once, skipping only '\n'. The inner loop checks from
		// both ends at once, so indices 0..iSize/2 and their mirrors cover every stored entry;
		// with iSize 3 it compares tmp[0] and tmp[2], then tmp[1] twice.
		for(i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			if(c=='\n') continue;
			boolean isInList = false;
			if(iSize >= 2)
			{
				for(iTest = 0; iTest<=(iSize)/2; iTest++)
				{
					if(tmp[iTest] == c || tmp[iSize-iTest-1] == c)
					{
						isInList = true;
						break;
					}
				}
			}
			else if(iSize == 1)
			{
				if(tmp[0] == c)
					isInList = true;
			}
			if(!isInList)
				tmp[iSize++] = c;
		}
		// Exchange sort ascending by char code, so glyphs are laid out in code order.
		for(int a=0; a<iSize-1; a++)
		{
			for(int b=a+1; b<iSize; b++)
			{
				if(tmp[a] > tmp[b])
				{
					char cTmp=tmp[a];
					tmp[a] = tmp[b];
					tmp[b] = cTmp;
				}
			}
		}
		for(i=0;i<iSize; i++)
		{
			// A result of 1 means the glyphs did not fit above the footer; the remaining steps,
			// including the .ff write, are skipped.
			if(DrawLetter(tmp[i]) != 0) return 1;
		}
		
		// Sign must follow AlphaProcessing so the footer keeps full opacity whatever the font
		// alpha.
		AlphaProcessing();
		Sign();
		
		if(m_isEnableExportImage)
		{
			ExportPNG();
			ExportTGA();
		}
		
		// Exchange sort on m_Letters that orders the frame table by character code for the .ff
		// file.
		for(i=0; i<m_iLetterCount-1; i++)
		{
			for(int j=i+1; j<m_iLetterCount; j++)
			{
				if(m_Letters[i].m_iLetter > m_Letters[j].m_iLetter)
				{
					CLetter lt = m_Letters[i];
					m_Letters[i] = m_Letters[j];
					m_Letters[j] = lt;
				}
			}
		}
		int iStatus = ExportFontBin();
		
		if(m_isEnableProcessTrace)
		{
			for(i=0; i<m_iLetterCount; i++)
			{
				// Pads the frame index to three digits.
				System.out.println("Frame "+(i<10?"00":(i<100?"0":""))
						+i+": ["+m_Letters[i].m_iLetter+":"+(int)m_Letters[i].m_iLetter
												+"] ("+m_Letters[i].m_iFrameX
												+" "+m_Letters[i].m_iFrameY
												+" "+m_Letters[i].m_iFrameWidth
												+" "+m_Letters[i].m_iFrameHeight
												+")");
			}				
		}
		return iStatus;
	}
	
	/**
	 * Writes nothing if no glyph was drawn. File layout: byte 1, 4-byte compressed length,
	 * compressed frame table; then 2-byte texture width, 4-byte compressed length, compressed RGBA
	 * pixels. All numbers are stored low byte first. Returns -1 if the write fails, otherwise 0.
	 */
	private int ExportFontBin() 
	{
		if(mLetterFormat == null)return 0;
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Export font binary");
		DataOutputStream dos = null;
		try{
			(new File(m_strOutFilename+".ff")).createNewFile();
			dos = new DataOutputStream(new FileOutputStream(m_strOutFilename+".ff"));
			
			byte[] buff;
			int index = 0;
			
			// Six header bytes (2-byte count, then tw, th, base height and row height at one byte
			// each, keeping only the low byte) plus 12 bytes per frame: a 4-byte code and 2-byte
			// x, y, width and height. For example, 95 glyphs give 1146 bytes.
			buff = new byte[m_iLetterCount*12+6];
			index = 0;
			int tw = 0, th = 0;
			// tw and th are floor(log2) of the texture sides: 1024 gives 10, and 600 gives 9.
			int _iTextureSizeW = m_iTextureSizeW;
			while(_iTextureSizeW > 1)
			{
				tw ++;
				_iTextureSizeW >>=1;
			}
			int _iTextureSizeH = m_iTextureSizeH;
			while(_iTextureSizeH > 1)
			{
				th ++;
				_iTextureSizeH >>=1;
			}
			
			buff[index++] = (byte)(m_iLetterCount&0xFF); buff[index++] = (byte)((m_iLetterCount>>8)&0xFF);
			buff[index++] = (byte)(tw&0xFF);
			buff[index++] = (byte)(th&0xFF);
			buff[index++] = (byte)(mLetterFormat.m_iBaseHeight&0xFF);
			buff[index++] = (byte)(mLetterFormat.m_iHeight&0xFF);
			
			int i;
			for(i=0; i<m_iLetterCount; i++)
			{
				buff[index++] = (byte)(m_Letters[i].m_iLetter&0xFF);		buff[index++] = (byte)((m_Letters[i].m_iLetter>>8)&0xFF);
				buff[index++] = (byte)((m_Letters[i].m_iLetter>>16)&0xFF);	buff[index++] = (byte)((m_Letters[i].m_iLetter>>24)&0xFF);
				buff[index++] = (byte)(m_Letters[i].m_iFrameX&0xFF);		buff[index++] = (byte)((m_Letters[i].m_iFrameX>>8)&0xFF);
				buff[index++] = (byte)(m_Letters[i].m_iFrameY&0xFF);		buff[index++] = (byte)((m_Letters[i].m_iFrameY>>8)&0xFF);
				buff[index++] = (byte)(m_Letters[i].m_iFrameWidth&0xFF);	buff[index++] = (byte)((m_Letters[i].m_iFrameWidth>>8)&0xFF);
				buff[index++] = (byte)(m_Letters[i].m_iFrameHeight&0xFF);	buff[index++] = (byte)((m_Letters[i].m_iFrameHeight>>8)&0xFF);
			}
			
			CompressorData cpd = new CompressorData();
			cpd.OriginalData = buff;
			Compressor.RLECompress(cpd);
			byte[] prefix = new byte[1];
			prefix[0] = 1;
			byte[] size = new byte[4];
			size[0] = (byte)(cpd.CompressedData.length&0xFF);
			size[1] = (byte)((cpd.CompressedData.length>>8)&0xFF);
			size[2] = (byte)((cpd.CompressedData.length>>16)&0xFF);
			size[3] = (byte)((cpd.CompressedData.length>>24)&0xFF);

			dos.write(prefix);
			dos.write(size);
			dos.write(cpd.CompressedData);

			int[] _iData = new int[m_iTextureSizeW*m_iTextureSizeH];
			m_BufferImage.getRGB(0, 0, m_iTextureSizeW, m_iTextureSizeH, _iData, 0, m_iTextureSizeW);
			int c = 0;
			byte[] bData = new byte[m_iTextureSizeW*m_iTextureSizeH*4];
			for(i=0; i<m_iTextureSizeW*m_iTextureSizeH; i++)
			{
				// Reorders each ARGB int into R, G, B, A bytes; a 1024x1024 texture gives
				// 4,194,304 bytes before compression.
				bData[c++] = (byte)((_iData[i]>>>16)&0xFF);
				bData[c++] = (byte)((_iData[i]>>>8)&0xFF);
				bData[c++] = (byte)(_iData[i]&0xFF);
				bData[c++] = (byte)((_iData[i]>>>24)&0xFF);
			}
			// Only the width goes in this prefix; the table header already carries both sides as
			// tw and th.
			prefix = new byte[2];
			prefix[0] = (byte)(m_iTextureSizeW&0xFF);
			prefix[1] = (byte)((m_iTextureSizeW>>8)&0xFF);
			cpd = new CompressorData();
			cpd.OriginalData = bData;
			Compressor.RLECompress(cpd);
			
			size = new byte[4];
			size[0] = (byte)(cpd.CompressedData.length&0xFF);
			size[1] = (byte)((cpd.CompressedData.length>>8)&0xFF);
			size[2] = (byte)((cpd.CompressedData.length>>16)&0xFF);
			size[3] = (byte)((cpd.CompressedData.length>>24)&0xFF);
			
			dos.write(prefix);
			dos.write(size);
			dos.write(cpd.CompressedData);
			dos.flush();			
			dos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try{ if(dos != null) dos.close(); }catch(IOException e){}
		}
		return 0;
	}

	/**
	 * Adds one glyph frame at the pen position and draws the glyph. Returns 1, without drawing or
	 * counting the glyph, when wrapping to a new row would cross the footer; otherwise returns 0.
	 */
	private int DrawLetter(char c)
	{
		AttributedString as = new AttributedString(""+c);
		as.addAttribute(TextAttribute.FONT, m_font);
		// Drawn fully opaque; the colour's own alpha is applied later by AlphaProcessing.
		as.addAttribute(TextAttribute.FOREGROUND, new Color(m_iFntColor|0xFF000000));
		// Logical bounds relative to the baseline, so getY is minus the ascent.
		Rectangle2D rect = m_font.getStringBounds (as.getIterator(), 0, 1, m_g.getFontRenderContext());
	    if(mLetterFormat == null)
	    {
	    	mLetterFormat = new CLetterFormat();
	    	// The first glyph fixes the metrics for every row: with y -15.2 and height 19.4, base
	    	// height is 16, row height is 20, and the first baseline sits at 16+6 = 22.
	    	mLetterFormat.m_iBaseHeight = (int)(-rect.getY())+1;
	    	mLetterFormat.m_iHeight = (int)(rect.getHeight())+1;
	    	m_iBufferX = 0;
			m_iBufferY = mLetterFormat.m_iBaseHeight+PADDING_LINE;
	    }
	    
	    m_Letters[m_iLetterCount] = new CLetter();
	    m_Letters[m_iLetterCount].m_iLetter = c;
	    m_Letters[m_iLetterCount].m_iFrameX = m_iBufferX;
	    // Frame top is baseline minus base height; every frame gets the shared row height,
	    // whatever the glyph.
	    m_Letters[m_iLetterCount].m_iFrameY = m_iBufferY - mLetterFormat.m_iBaseHeight;
	    m_Letters[m_iLetterCount].m_iFrameWidth = (int)(rect.getWidth())+1;
	    m_Letters[m_iLetterCount].m_iFrameHeight = mLetterFormat.m_iHeight;
	    
	    // Wraps when the glyph plus padding reaches the right edge: with width 1024, x 1000 and
	    // glyph width 20, 1000+20+6 = 1026 wraps.
	    if((m_iBufferX + m_Letters[m_iLetterCount].m_iFrameWidth + PADDING_CHAR) >= m_iTextureSizeW)
	    {
	    	m_iBufferX = 0;
	    	m_iBufferY += mLetterFormat.m_iHeight+PADDING_LINE;
			m_Letters[m_iLetterCount].m_iFrameX = m_iBufferX;
			m_Letters[m_iLetterCount].m_iFrameY = m_iBufferY - mLetterFormat.m_iBaseHeight;
		    // This check runs only on a wrap, testing the new baseline plus row height against the
		    // top of the footer band.
		    if(m_iBufferY + mLetterFormat.m_iHeight > m_iTextureSizeH-TEXTURE_FOOTER_SIZE) //no room left above the footer
		    {
		    	return 1;
		    }
	    }
	    
	    m_g.drawString(as.getIterator(), m_iBufferX, m_iBufferY);
		if(m_isEnableFrameDebug)
		{
			m_g.setColor(Color.PINK);
			m_g.drawRect(m_Letters[m_iLetterCount].m_iFrameX, m_Letters[m_iLetterCount].m_iFrameY, m_Letters[m_iLetterCount].m_iFrameWidth, m_Letters[m_iLetterCount].m_iFrameHeight);
		}
		// Advances the pen past the frame and the gap.
		m_iBufferX += m_Letters[m_iLetterCount].m_iFrameWidth+PADDING_CHAR;
		m_iLetterCount++;
		return 0;
	}
	/**
	 * Reads the whole file with the charset named by the encoding argument. Returns null on any
	 * IOException, including an UnsupportedEncodingException for a name the JVM does not know.
	 */
	private String ReadInput(String filename) 
	{
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Load text file");
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try 
		{
			fis = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fis, m_strtxtEncoding);
			Reader in = new BufferedReader(isr);    
			int ch;
			while ((ch = in.read()) > -1) 
				sb.append((char)ch);

			in.close();
			return sb.toString();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try{ if(fis != null) fis.close(); }catch(IOException e){}
		}
		return null;
	}

	/**
	 * Fills the footer band red and writes two yellow 10-point Courier lines with baselines 12 and
	 * 3 pixels above the bottom. Textures narrower than 512 get a shorter font line.
	 */
	private void Sign()
    {
    	Font zFont = new Font("courier",Font.PLAIN,10);
    	AttributedString upperText = null;
    	if(m_iTextureSizeW < 512)
    		upperText = new AttributedString("Font: "+m_FntFamily+" "+m_iFntSize+" "+m_strStyle+" "+Integer.toHexString(m_iFntColor));
    	else
    		upperText = new AttributedString("Font: "+m_FntFamily+"|Size:"+m_iFntSize+"|Style:"+m_strStyle+"|Color:"+Integer.toHexString(m_iFntColor));
    	AttributedString lowerText = new AttributedString("Count:"+m_iLetterCount+"|Size:"+m_iTextureSizeW+"x"+m_iTextureSizeH);
    	upperText.addAttribute(TextAttribute.FONT, zFont);
    	lowerText.addAttribute(TextAttribute.FONT, zFont);
    	upperText.addAttribute(TextAttribute.FOREGROUND, Color.YELLOW);
    	lowerText.addAttribute(TextAttribute.FOREGROUND, Color.YELLOW);
    	m_g.setColor(Color.RED);
    	m_g.fillRect(0, m_iTextureSizeH-TEXTURE_FOOTER_SIZE, m_iTextureSizeW, TEXTURE_FOOTER_SIZE);
    	m_g.drawString(upperText.getIterator(), 0, m_iTextureSizeH-TEXTURE_FOOTER_SIZE+8);
    	m_g.drawString(lowerText.getIterator(), 0, m_iTextureSizeH-TEXTURE_FOOTER_SIZE+17);
    }
	
	/**
	 * With a .ttf family the argument is a file path, and a load failure falls back to a serif
	 * font of the same style and size rather than failing. Otherwise the argument is used as a
	 * font family name.
	 */
	private Font GetFont(String filename) 
	{
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Setup font");
		Font retVal = null;
		if(m_isUseTTF)
		{
			if(m_isEnableProcessTrace)System.out.println("[FontGen] Load ttf");
			try 
			{
				retVal = Font.createFont(Font.TRUETYPE_FONT, new File(filename)).deriveFont(m_iFntStyle, m_iFntSize);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				System.out.println("[WARNING] "+filename+" not loaded.  Using serif font.");
				retVal = new Font("serif", m_iFntStyle, m_iFntSize);
			}
		}
		else
		{
			retVal = new Font(filename, m_iFntStyle, m_iFntSize);
		}
		return retVal;
	} 

	/**
	 * Hands ToTGA.Convert the .png name that ExportPNG writes and the .tga name to produce;
	 * Process calls ExportPNG first.
	 */
	private void ExportTGA() 
	{
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Save image as tga");
		ToTGA.Convert(m_strOutFilename+".png", m_strOutFilename+".tga");
	}

	/**
	 * Applies the colour's alpha to the whole texture after drawing, and is skipped when that
	 * alpha is FF. Partly transparent pixels are scaled: with alpha 80, a pixel of alpha 100
	 * becomes (100/255)(128/255)*255, truncated to 50.
	 */
	private void AlphaProcessing()
	{
		int iMask = m_iFntColor&0xFF000000;
		float fColorAlpha = ((iMask>>>24)&0xFF);
		fColorAlpha /= 255.0f;
		if(iMask == 0xFF000000)return;
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Alpha processing");
		int[] iData = new int[m_iTextureSizeW*m_iTextureSizeH];
		m_BufferImage.getRGB(0, 0, m_iTextureSizeW, m_iTextureSizeH, iData, 0, m_iTextureSizeW);
			for(int i=0; i<m_iTextureSizeW*m_iTextureSizeH; i++)
			{
				if((iData[i]&0xFF000000) == 0xFF000000) { iData[i] = (iData[i]&0x00FFFFFF)|iMask; continue;} //opaque pixel takes the font alpha
				float fPixelAlpha = (((iData[i]>>>24)&0x000000FF) / 255.0f) * fColorAlpha;
				iData[i] = (iData[i]&0x00FFFFFF) | ((int)(fPixelAlpha*255))<<24;
			}
		m_BufferImage.setRGB(0, 0, m_iTextureSizeW, m_iTextureSizeH, iData, 0, m_iTextureSizeW);
	}
	
    /**
     * Writes the texture as the output name plus .png; a failure is only printed, and Process
     * carries on.
     */
    private void ExportPNG() 
	{
		if(m_isEnableProcessTrace)System.out.println("[FontGen] Save image as png");
		try 
		{
			File filesave = new File(m_strOutFilename+".png");
			ImageIO.write(m_BufferImage, "png", filesave);
		} 
		catch (Exception e) {	e.printStackTrace();}
	}
}
