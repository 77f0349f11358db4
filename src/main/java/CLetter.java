/**
 * Plain data holder: one character plus four int frame fields.
 */
class CLetter
{
    public char m_iLetter;
    public int m_iFrameX;
    public int m_iFrameY;
    public int m_iFrameWidth;
    public int m_iFrameHeight;
}
