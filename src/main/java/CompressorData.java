/**
 * Holds both byte forms for Compressor; the four-byte length header defaults on.
 */
class CompressorData
{
    byte[] OriginalData;
    byte[] CompressedData;

    boolean IsEmbedOriginalSizeInCompressedData;

    CompressorData()
    {
        OriginalData = null;
        CompressedData = null;
        IsEmbedOriginalSizeInCompressedData = true;
    }
}
