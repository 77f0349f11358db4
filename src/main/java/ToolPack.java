/**
 * The first argument picks a tool, and the rest are passed to it.
 */
public class ToolPack {
	static final int CMD_HELP			= 0;
	static final int CMD_FNTGEN			= 1;
	static final int CMD_FNTGEN_DBG		= 2;
	static final int CMD_TGA			= 3;
	static final int CMD_FF_EXTRACT		= 4;
	static final int CMD_LANG_EXPORT	= 5;
	
	static final String  CMD_TXTS[] = {
		"",
		"fg",		// Generate font
		"fgd",		// Generate font, debugging mode
		"tga",		// Convert image to tga
		"ff",		// Extract font
		"le"		// Language exporter
	};
	
	static int 			s_iCmd;
	static String[] 	s_strParams;
	
	public static void main(String[] args) {
		// Find command		
		if ( args.length>=1 ) {
			// A name that matches nothing leaves s_iCmd at 0, which prints help.
			for (int i=0; i<CMD_TXTS.length; i++)
				if (args[0].compareTo( CMD_TXTS[i] )==0)
					s_iCmd = i;
			// Stays null when only a command name is given. Every tool rejects null with -1.
			s_strParams = null;
			if (args.length>1) {
				s_strParams = new String[ args.length-1 ];
				for ( int i=1; i<args.length; i++ )
					s_strParams[i-1] = args[i];
			}
		}
		else {
			s_iCmd = CMD_HELP;
		}

		// Run command
		switch ( s_iCmd)
		{
			case CMD_LANG_EXPORT:
				LanguageExporter lee = new LanguageExporter();
				lee.Process( s_strParams );
				lee = null;
			break;
			case CMD_FF_EXTRACT:
				FFExtract ffe = new FFExtract();
				ffe.Process( s_strParams );
				ffe = null;
			break;

			case CMD_FNTGEN:
			case CMD_FNTGEN_DBG:
			{
				// Starts at 256x256, unlike LanguageExporter's list, which starts at 128x128.
				int resXY[] = {256,256,512,256,512,512,1024,512,1024,1024,2048,1024,2048,2048};
				for (int i=0; i<resXY.length; i+=2) {
					FontGen fgen = new FontGen();
					fgen.EnableProcessTrace( s_iCmd==CMD_FNTGEN_DBG );
					int status = fgen.Process( s_strParams, resXY[i],resXY[i+1]);
					// 0 or -1 stops. Any other status retries with the next larger pair.
					if (status==0 || status==-1)
						break;
					fgen = null;
				}
			}
			break;
			case CMD_TGA:
				ToTGA tga = new ToTGA();
				tga.Process( s_strParams );
				tga = null;
			break;
			
			case CMD_HELP:
				System.out.println( "Use fg <text-file> <output-name> <font-family> <font-size> <fontstyle: N|B|I|A> <font-color hexa> <ascii|unicode|utf8|utf16>" );
				System.out.println( "Use fgd <same parameters as fg>: prints the trace and frames, and draws frame boxes" );
				System.out.println( "Use tga <input-file> [<output-file>]" );
				System.out.println( "Use ff <input-file>" );
				System.out.println( "Use le <excel-file>" );
			break;
		}
		

	}

}
