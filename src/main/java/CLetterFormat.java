/**
 * Plain data holder for two heights; no range checks happen here.
 */
class CLetterFormat // Letter format
{
    public int m_iBaseHeight;
    public int m_iHeight;
}
