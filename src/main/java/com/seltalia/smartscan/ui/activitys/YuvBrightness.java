/*
 * Estimates the mean brightness of a camera preview frame. The frame is laid out as a full-size
 * luma plane followed by interleaved half-resolution chroma. Each pixel is converted to RGB in
 * integer arithmetic and one channel is averaged.
 */
package com.seltalia.smartscan.ui.activitys;

public class YuvBrightness {

    public static int averageBrightness(byte[] imageData, int width, int height) {
        if (imageData == null) return 0;
        // Integer division truncates, and a width or height of zero throws ArithmeticException.
        // The int sum stays in range while width×height×255 is below Integer.MAX_VALUE, which is
        // about 8.4 million pixels.
        return sumBrightness(imageData, width, height) / (width * height);
    }

    // Converts NV21-style YUV data to RGB per pixel and sums the red channel.
    private static int sumBrightness(byte[] data, int preWidth, int preHeight) {
        if (data == null) return 0;
        int sumY = 0;
        //y index
        int yIndex = 0;
        int r = 0, g = 0, b = 0;
        //image data row length
        int dataRowLen = preWidth;
        //UV index
        int uvIndex = preWidth * preHeight;

        for (int j = 0; j < preHeight; j++) {
            // Chroma starts after the width×height luma bytes. Each chroma row serves two luma
            // rows, hence j>>1.
            int uvp = uvIndex + (j >> 1) * dataRowLen;
            int u = 0, v = 0;
            for (int i = 0; i < dataRowLen; i++) {
                int y = (0xff & data[yIndex]) - 16;
                if (y < 0) {
                    y = 0;
                }

                // A V,U pair is read on even columns and reused for the following odd column.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }

                int y1192 = 1192 * y;

                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                // Clamping to 262143, which is 18 bits, keeps each channel within 0..255 after the
                // 10-bit fixed-point shift.
                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }

                int sum = 0xff000000 | ((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                // Keeps only the red byte. Luma 235 with neutral chroma 128 gives y=219 and
                // r=261048, and 261048>>10 is 254.
                sum = (sum >> 16) & 0xFF;
                sumY += sum;
                yIndex++;
            }
        }
        return sumY;
    }


}
