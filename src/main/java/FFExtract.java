/*
 * Reads one file given on the command line and, when its first byte is 1, unpacks two run-length
 * compressed blocks. The first block holds a letter table, which is written as text to the input
 * path plus ".txt" with the letter count, power-of-two image size, font heights and each letter's
 * code and rectangle. The second block holds four bytes per pixel and, using a 16-bit width read
 * between the blocks, is written as a PNG at the input path plus ".png". Both blocks are decoded
 * with the default CompressorData, so each must start with its own four-byte length.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

public class FFExtract
{
    int Process(String args[])
    {
        System.out.println("FF FILE EXTRACT");

        // Exactly one argument is required; anything else returns -1.
        if (args == null || args.length != 1)
        {
            System.out.println("[ERROR] Bad command. Use ff <input-file>");
            return -1;
        }

        String LocalPath = args[0];

        byte[] Data = null;

        try
        {
            // File
            File f = new File(LocalPath);
            // Buffer is sized to the whole file length.
            Data = new byte[(int) f.length()];

            // Read file
            BufferedInputStream bi = new BufferedInputStream(new FileInputStream(f));
            bi.read(Data);
            bi.close();
        }
        catch (Exception e)
        {
            System.out.println("[ERROR] Can not open file");
            return -1;
        }

        int i = 0;

        // The first byte selects the layout; only type 1 is unpacked.
        byte FileType = Data[i++];

        int CompressedFramesLen = 0;
        int CompressedImageLen = 0;

        // Get file type

        if (FileType == 1)
        {
            // Read compressed data len
            CompressedFramesLen = ((Data[i  ] & 0x000000FF) | ((Data[i+1] & 0x000000FF) << 8)
                                                      | ((Data[i+2] & 0x000000FF) << 16)
                                                      | ((Data[i+3] & 0x000000FF) << 24));
            i += 4;

            // Copy the letter-table block, whose length comes from the little-endian field just
            // read.
            byte[] CompressedFrames = new byte[CompressedFramesLen];

            // Read compressed data
            for (int j = 0; j < CompressedFramesLen; j++)
            {
                CompressedFrames[j] = Data[i++];
            }

            // Read image width
            int ImageWidth = (Data[i] & 0x000000FF) | ((Data[i+1] & 0x000000FF) << 8);
            // Image width is a 16-bit little-endian value.
            i += 2;

            // Read image data length
            CompressedImageLen = ((Data[i  ] & 0x000000FF) | ((Data[i+1] & 0x000000FF) << 8)
                                                           | ((Data[i+2] & 0x000000FF) << 16)
                                                           | ((Data[i+3] & 0x000000FF) << 24));
            i += 4;

            // Read compressed data
            byte[] CompressedImage = new byte[Data.length - i];

            // The image block is taken as everything up to end of file.
            for (int j = 0; j < CompressedImage.length; j++)
            {
                CompressedImage[j] = Data[i++];
            }

            // Decompress and view result in a text file
            CompressorData CompData = new CompressorData();
            // A fresh CompressorData expects the block to begin with its four-byte length header.
            CompData.CompressedData = CompressedFrames;
            Compressor.RLEDecompress(CompData);

            // Open file
            FileWriter fw = null;
            PrintWriter pw = null;
            try
            {
                int j = 0;

                String TextFilePath = LocalPath + ".txt";
                fw = new FileWriter(TextFilePath);
                pw = new PrintWriter(fw);

                // Number of letters
                int NumberOfLetter = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8);
                j += 2;

                // Letter count is a 16-bit little-endian value at the start of the table.
                pw.println("Number of letter : " + NumberOfLetter);

                // Image size
                int ImageSizeWidth = (1 << CompData.OriginalData[j++]);
                // Width and height are stored as shift exponents, so a byte of 8 means 256.
                int ImageSizeHeight = (1 << CompData.OriginalData[j++]);

                pw.println("Image size: " + ImageSizeWidth + "x" + ImageSizeHeight);

                // Font base height and font height
                int FontBaseHeight = (CompData.OriginalData[j++] & 0x000000FF);
                int FontHeight = (CompData.OriginalData[j++] & 0x000000FF);

                pw.println("Font base height: " + FontBaseHeight);
                pw.println("Font height: " + FontHeight);

                // Frame & Letter size
                for (int k = 0 ; k < NumberOfLetter ; k++)
                {
                    // Each letter record is 12 bytes: a 32-bit code, then 16-bit left, top, width
                    // and height, all little-endian, so letter k starts at byte 6+12k.
                    int Code = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8)
                                   | ((CompData.OriginalData[j+2] & 0x000000FF) << 16)
                                   | ((CompData.OriginalData[j+3] & 0x000000FF) << 24);

                    j += 4;

                    int Left = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8);

                    j += 2;

                    int Top = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8);

                    j += 2;

                    int Width = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8);

                    j += 2;

                    int Height = CompData.OriginalData[j] & 0x000000FF
                                   | ((CompData.OriginalData[j+1] & 0x000000FF) << 8);

                    j += 2;

                    pw.println("Frame " + k + " [" + Code + "] " +  Left + " " + Top + " " + Width + " " + Height);
                }

                // The finally block also closes the writer when an IOException interrupts writing;
                // a second close on a PrintWriter has no effect.
                pw.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (pw != null)
                {
                    pw.close();
                }
            }

            // Decompress the second part
            CompData = new CompressorData();
            CompData.CompressedData = CompressedImage;
            Compressor.RLEDecompress(CompData);

            // Convert to a png image
            int ImageHeight = (CompData.OriginalData.length >> 2) / ImageWidth;
            int[] ImageData = new int[CompData.OriginalData.length >> 2];
            int j = 0;
            for (int k = 0 ; k < ImageData.length ; k++)
            {
                // Bytes are stored red, green, blue, alpha and repacked into an ARGB int with
                // alpha in the top eight bits.
                ImageData[k] = ((CompData.OriginalData[j] & 0x000000FF) << 16) |
                               ((CompData.OriginalData[j+1] & 0x000000FF) << 8) |
                               (CompData.OriginalData[j+2] & 0x000000FF) |
                               ((CompData.OriginalData[j+3] & 0x000000FF) << 24);

                j += 4;
            }
            // TYPE_INT_ARGB matches the packed layout built above.
            BufferedImage image = new BufferedImage(ImageWidth, ImageHeight, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, ImageWidth, ImageHeight, ImageData, 0, ImageWidth);
            try
            {
                ImageIO.write(image, "png", new File(LocalPath + ".png"));
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Any file that could be read returns 1, including types other than 1, which produce no
        // output.
        return 1;
    }
}
