/*
 * Checks the ff command end to end: fg first builds a .ff from a small text, then ff extracts it
 * to a text report and a PNG atlas. Both outputs are compared with the frame table that
 * FontGenTest's helpers decode from the same .ff. The RLE Compressor is also checked, both on
 * round trips and on a stream that stops partway.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FFExtractTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void FfWritesTableTextAndAtlasPng() throws Exception
    {
        File txt = m_tmp.newFile("text.txt");
        Files.write(txt.toPath(), "Aé".getBytes(StandardCharsets.UTF_8));
        // fg is given the path without its extension, so the ".ff" built here is cut off again by
        // the substring; ff then reads the file fg writes at this full path.
        String ff = new File(m_tmp.getRoot(), "font").getPath() + ".ff";
        ToolPackTest.Run("fg", txt.getPath(), ff.substring(0, ff.length() - 3), "SansSerif", "12", "N", "FF00FF00", "utf8");

        ToolPackTest.Run("ff", ff);

        byte[] table = FontGenTest.ReadTable(new File(ff));
        // The table has a 6-byte header, then one 12-byte record per letter starting at code 32.
        // 'A' (65) is record 33, at 6 + 33*12 = 402, and its left, top, width and height are the
        // 16-bit fields at offsets 4 to 10 of that record.
        int a = 6 + ('A' - 32) * 12;
        int left = FontGenTest.Read16(table, a + 4);
        int top = FontGenTest.Read16(table, a + 6);
        int width = FontGenTest.Read16(table, a + 8);
        int height = FontGenTest.Read16(table, a + 10);
        String text = new String(Files.readAllBytes(new File(ff + ".txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("Number of letter : 96\n"));
        assertTrue(text.contains("Image size: 256x256\n"));
        // The report line must carry the record index 33, the code 65, and the same rectangle read
        // from the table.
        assertTrue(text.contains("Frame 33 [65] " + left + " " + top + " " + width + " " + height + "\n"));

        BufferedImage png = ImageIO.read(new File(ff + ".png"));
        assertEquals(256, png.getWidth());
        assertEquals(256, png.getHeight());
        // Only the glyph's own rectangle is scanned, and one pixel equal to the fg colour FF00FF00
        // (ARGB, as getRGB returns it) is enough to pass.
        boolean isColourFound = false;
        for (int y = top; y < top + height; y++)
        {
            for (int x = left; x < left + width; x++)
            {
                isColourFound |= png.getRGB(x, y) == 0xFF00FF00;
            }
        }
        assertTrue(isColourFound);
    }

    @Test
    public void FfMissingFileFails()
    {
        // Both a null argument array and a path to an absent file must give -1.
        assertEquals(-1, new FFExtract().Process(null));
        assertEquals(-1, new FFExtract().Process(new String[] {new File(m_tmp.getRoot(), "missing.ff").getPath()}));
    }

    /**
     * Compresses and then decompresses into a fresh CompressorData, setting the same embed flag on
     * both sides so the decoder reads the layout the encoder wrote.
     */
    static byte[] RoundTrip(byte[] original, boolean isEmbedSize)
    {
        CompressorData cpd = new CompressorData();
        cpd.IsEmbedOriginalSizeInCompressedData = isEmbedSize;
        cpd.OriginalData = original;
        Compressor.RLECompress(cpd);
        CompressorData back = new CompressorData();
        back.IsEmbedOriginalSizeInCompressedData = isEmbedSize;
        back.CompressedData = cpd.CompressedData;
        Compressor.RLEDecompress(back);
        return back.OriginalData;
    }

    @Test
    public void CompressorRoundTrips()
    {
        byte[] mixed = new byte[500];
        for (int i = 0; i < 200; i++)
        {
            mixed[i] = (byte)i;          // literal longer than 127
        }
        Arrays.fill(mixed, 200, 400, (byte)7);   // run longer than 127
        mixed[400] = 1;
        Arrays.fill(mixed, 401, 500, (byte)9);   // run at the end
        // The cases cover a literal and a run each longer than 127 bytes, a run at the very end,
        // short mixed inputs, a single byte and an empty array, each with and without the embedded
        // size.
        byte[][] inputs = {mixed, {1, 2, 3}, {2, 1, 1, 1}, {5}, {}};
        for (byte[] input : inputs)
        {
            assertArrayEquals(input, RoundTrip(input, true));
            assertArrayEquals(input, RoundTrip(input, false));
        }
    }

    @Test
    public void CompressorKeepsWhatCutInputDecoded()
    {
        CompressorData cpd = new CompressorData();
        // The stream ends on a control byte 0x84 with nothing after it, and the bytes decoded
        // before that point, {1, 2}, must be kept as OriginalData.
        cpd.CompressedData = new byte[] {6, 0, 0, 0, 2, 1, 2, (byte)0x84};
        Compressor.RLEDecompress(cpd);
        assertArrayEquals(new byte[] {1, 2}, cpd.OriginalData);
    }
}
