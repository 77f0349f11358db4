/**
 * m_iFonts starts null; nothing here ties m_iNumOfFont to it.
 */
class Lang
{
	public String m_strCode;			// Language code
	public boolean m_isUsed;			// Is this language used? TRUE/FALSE
	public int m_iIndex;
	public int[] m_iFonts = null;		// Font indexes
	public int m_iNumOfFont;			// Number of font slots in above array
}
