/**
 * m_iFonts starts null; nothing here ties m_iNumOfFont to it.
 */
class Lang
{
	public String m_strCode;
	public boolean m_isUsed;
	public int m_iIndex;
	public int[] m_iFonts = null;
	public int m_iNumOfFont;
}
