/**
 * Plain row and column pair; the constructor stores both values unchanged.
 */
class CCellPos // Helper class cell position
{
    public int m_iRow;
    public int m_iCol;

    public CCellPos(int iRow, int iCol)
    {
        m_iRow = iRow;
        m_iCol = iCol;
    }
}
