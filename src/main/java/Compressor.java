/**
 * Run-length codes a byte array held in a CompressorData and decodes it back. RLECompress reads
 * OriginalData, splits it into alternating literal and repeated zones, sizes the output exactly,
 * optionally writes a four-byte little-endian original length, then emits control bytes. A control
 * byte with the high bit clear is a count of literal bytes that follow. With the high bit set, its
 * low seven bits say how many times the single next byte repeats. RLEDecompress reads
 * CompressedData in that format into OriginalData, so both sides must agree on the header flag.
 */
public class Compressor
{
    /**
     * Largest count one control byte can carry, since it must fit in the low seven bits.
     */
    public static int RLE_MAX_BLOCK_LEN = 127;

    /**
     * High bit of a control byte: set marks a run, clear marks literal bytes.
     */
    public static int RLE_SIGN_MASK = 128;

    public static void RLECompress(CompressorData Data)
    {
        int CompressedDataLen;

        // A null input returns at once and leaves CompressedData as it was.
        if (Data.OriginalData == null)
        {
            return;
        }

        // Found zones alternate: even indices are literal zones (possibly empty), odd indices are
        // runs of at least two equal bytes. One slot more than the input length, so an empty input
        // still has its zone 0.
        int[] Offset = new int[Data.OriginalData.length + 1];
        int[] Size = new int[Data.OriginalData.length + 1];

        int BlockCount = 0;
        int SameZoneLen = 0;

        // SameZoneLen counts consecutive equal pairs; a run is only recorded when a different byte
        // follows, so a run at the very end stays inside the trailing literal zone (e.g. "AAA"
        // becomes one 3-byte literal zone).
        for (int i = 1; i < Data.OriginalData.length; i++)
        {
            if (Data.OriginalData[i] == Data.OriginalData[i-1])
            {
                SameZoneLen++;
            }
            else
            {
                if (SameZoneLen > 0)
                {
                    // Detect a new zone
                    int IdentZoneOffset = i - SameZoneLen - 1;
                    // The run ended at i-1 and spans SameZoneLen+1 bytes; for "ABBC" at i=3 this
                    // gives offset 1, length 2, preceded by literal zone 0 of size 1.
                    int IdentZoneLen = SameZoneLen + 1;
                    // Add data zone
                    if (BlockCount == 0)
                    {
                        Offset[BlockCount] = 0;
                        Size[BlockCount] = IdentZoneOffset;
                    }
                    else
                    {
                        // A literal zone starts where the previous run ended and has size 0 when
                        // two runs touch, as in "AABB".
                        Offset[BlockCount] = Offset[BlockCount-1] + Size[BlockCount-1];
                        Size[BlockCount] = (IdentZoneOffset - Offset[BlockCount]);
                    }
                    BlockCount++;
                    // Add zone of the same caracters
                    Offset[BlockCount] = IdentZoneOffset;
                    Size[BlockCount] = IdentZoneLen;
                    BlockCount++;
                    SameZoneLen = 0;
                }
            }
        }

        if (BlockCount > 0)
        {
            // Trailing literal zone covers everything after the last recorded run.
            Offset[BlockCount] = Offset[BlockCount-1] + Size[BlockCount-1];
            Size[BlockCount] = Data.OriginalData.length - Offset[BlockCount];
            BlockCount++;
        }
        else
        {
            // No run was closed: the whole input is the literal zone 0.
            Offset[0] = 0; Size[0] = Data.OriginalData.length;
            BlockCount = 1;
        }

        // Compute the compressed data length
        CompressedDataLen = 0;
        // Literal zones cost one control byte per 127-byte chunk plus the bytes (size 300 gives
        // 300+1+2 = 303, chunks 127,127,46); run zones cost two bytes per chunk (size 300 gives
        // 6).
        for (int i = 0; i < BlockCount; i++)
        {
            // Empty zones emit nothing, matching the skip at the writing loop.
            if (Size[i] != 0)
            {
                if (i % 2 == 0)
                {
                    // Drop data
                    CompressedDataLen += (Size[i] + 1 + (Size[i] - 1) / RLE_MAX_BLOCK_LEN);
                }
                else
                {
                    // Drop identical data
                    CompressedDataLen += ((1 + (Size[i] - 1) / RLE_MAX_BLOCK_LEN) << 1);
                }
            }
        }

        if (Data.IsEmbedOriginalSizeInCompressedData == true)
        {
            CompressedDataLen += 4;
        }

        Data.CompressedData = new byte[CompressedDataLen];

        int m  = 0;
        if (Data.IsEmbedOriginalSizeInCompressedData == true)
        {
            // Original length is stored little-endian, lowest byte first.
            Data.CompressedData[m++] = (byte)(Data.OriginalData.length & 0x000000FF);
            Data.CompressedData[m++] = (byte)((Data.OriginalData.length >> 8) & 0x000000FF);
            Data.CompressedData[m++] = (byte)((Data.OriginalData.length >> 16) & 0x000000FF);
            Data.CompressedData[m++] = (byte)((Data.OriginalData.length >> 24) & 0x000000FF);
        }

        for (int i = 0; i < BlockCount; i++)
        {
            int CurrentSize = Size[i];
            int BlockLen = (CurrentSize > RLE_MAX_BLOCK_LEN ? RLE_MAX_BLOCK_LEN : CurrentSize);

            if (BlockLen == 0)
            {
                // Skip this block (no compression instruct)
            }
            else if (i % 2 == 0)
            {
                // Drop data
                while (CurrentSize > 0)
                {
                    BlockLen = (CurrentSize > RLE_MAX_BLOCK_LEN ? RLE_MAX_BLOCK_LEN : CurrentSize);

                    Data.CompressedData[m++] = (byte)BlockLen;

                    for (int j = Offset[i]; j < Offset[i] + BlockLen; j++)
                    {
                        Data.CompressedData[m++] = Data.OriginalData[j];
                    }

                    // Advancing the zone's offset makes the next chunk copy the following bytes.
                    Offset[i] += BlockLen;
                    CurrentSize -= BlockLen;
                }
            }
            else
            {
                // Drop identical data
                while (CurrentSize > 0)
                {
                    BlockLen = (CurrentSize > RLE_MAX_BLOCK_LEN ? RLE_MAX_BLOCK_LEN : CurrentSize);

                    // Every chunk of a run repeats the same byte, so the offset is not advanced.
                    Data.CompressedData[m++] = (byte)(BlockLen | RLE_SIGN_MASK);
                    Data.CompressedData[m++] = Data.OriginalData[Offset[i]];

                    CurrentSize -= BlockLen;
                }
            }
        }
    }

    public static void RLEDecompress(CompressorData Data)
    {
        if (Data.CompressedData == null)
        {
            return;
        }

        // Without a header the output capacity defaults to 10 MiB.
        int l = 1024*1024*10;
        int HeaderLen = (Data.IsEmbedOriginalSizeInCompressedData == true ? 4 : 0);

        // Data too short to hold the header decodes to an empty array.
        if (Data.CompressedData.length < HeaderLen)
        {
            Data.OriginalData = new byte[0];
            return;
        }

        if (Data.IsEmbedOriginalSizeInCompressedData == true)
        {
            l = (Data.CompressedData[0] & 0x000000FF) | ((Data.CompressedData[1] & 0x000000FF) << 8)
                                                      | ((Data.CompressedData[2] & 0x000000FF) << 16)
                                                      | ((Data.CompressedData[3] & 0x000000FF) << 24);
        }

        // The output can never be longer than what the compressed data can produce
        long MaxOutputLen = (long)(Data.CompressedData.length - HeaderLen) * RLE_MAX_BLOCK_LEN;
        // A header whose top bit is set reads as negative and is clamped to zero.
        if (l < 0)
        {
            l = 0;
        }
        // Each input byte yields at most 127 output bytes, so 10 bytes after the header cap the
        // buffer at 1270.
        l = (int)Math.min(l, MaxOutputLen);

        byte[] TmpBuf = new byte[l];

        int k = 0;
        // From here l is reused as the end index of the compressed input.
        l = Data.CompressedData.length;
        int i = HeaderLen;
        while (i < l)
        {
            byte CompressorInstruct = Data.CompressedData[i++];

            if ((CompressorInstruct & RLE_SIGN_MASK) == 0)
            {
                // Just copy from compressed data
                if (CompressorInstruct > l - i || CompressorInstruct > TmpBuf.length - k)
                {
                    break;
                }
                for (int j = 0 ; j < CompressorInstruct ; j++)
                {
                    TmpBuf[k++] = Data.CompressedData[i++];
                }
            }
            else
            {
                // Replace a sequence by N identical values, indicated by the next value
                int LenOfIdenticalElt = (CompressorInstruct & RLE_MAX_BLOCK_LEN);

                // A run needs its value byte and must fit in the buffer, otherwise decoding ends.
                if (i >= l || LenOfIdenticalElt > TmpBuf.length - k)
                {
                    break;
                }
                for (int j = 0 ; j < LenOfIdenticalElt ; j++)
                {
                    TmpBuf[k++] = Data.CompressedData[i];
                }

                i++;
            }
        }

        // Only the k bytes actually produced are kept, which can be fewer than the header length.
        Data.OriginalData = new byte[k];

        for (int j = 0 ; j < k ; j++)
        {
            Data.OriginalData[j] = TmpBuf[j];
        }
    }

}
