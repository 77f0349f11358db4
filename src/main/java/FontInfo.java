/**
 * Holds five string fields: name, font family, size, flag and colour.
 */
class FontInfo
{
	public String m_strName;
	public String m_strFontFamilly;
	public String m_strSize;
	public String m_strFlag;
	public String m_strColor;
}
