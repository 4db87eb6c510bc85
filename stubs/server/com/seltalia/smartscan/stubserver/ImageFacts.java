/*
 * Part of the stand-in for the app's server (see StubServer), not the real server: the plain
 * measurements of an uploaded image that the stand-in's AI answers are computed from.
 */
package com.seltalia.smartscan.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Size, mean colour, dark blobs and text-line bands of one image. */
final class ImageFacts {

    /** A bounding box in the image's own pixels. */
    static final class Box {
        final int left, top, width, height;
        /** Share of the box's (sampled) pixels that are dark, 0..1. */
        final double fill;

        Box(int left, int top, int width, int height, double fill) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.fill = fill;
        }
    }

    private static final int GRID = 200;
    private static final int MIN_BLOB_CELLS = 4;

    final int width;
    final int height;
    final int meanRed, meanGreen, meanBlue;
    final double darkShare;
    final List<Box> blobs = new ArrayList<>();
    final List<Box> lines = new ArrayList<>();

    private ImageFacts(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
        int gw = (width + step - 1) / step;
        int gh = (height + step - 1) / step;
        int[][] lum = new int[gh][gw];
        long r = 0, g = 0, b = 0, lumSum = 0, n = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                int rgb = image.getRGB(Math.min(width - 1, x * step), Math.min(height - 1, y * step));
                int cr = (rgb >> 16) & 0xff, cg = (rgb >> 8) & 0xff, cb = rgb & 0xff;
                r += cr;
                g += cg;
                b += cb;
                lum[y][x] = (299 * cr + 587 * cg + 114 * cb) / 1000;
                lumSum += lum[y][x];
                n++;
            }
        }
        meanRed = (int) (r / n);
        meanGreen = (int) (g / n);
        meanBlue = (int) (b / n);
        int meanLum = (int) (lumSum / n);
        // dark: clearly darker than the picture as a whole, and dark in itself
        int threshold = Math.min(100, meanLum - 40);
        boolean[][] dark = new boolean[gh][gw];
        long darkCount = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                dark[y][x] = lum[y][x] < threshold;
                if (dark[y][x]) darkCount++;
            }
        }
        darkShare = darkCount / (double) n;
        findBlobs(dark, gw, gh, step);
        findLines(dark, gw, gh, step);
    }

    static ImageFacts of(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("not an image");
        }
        return new ImageFacts(image);
    }

    private void findBlobs(boolean[][] dark, int gw, int gh, int step) {
        boolean[][] seen = new boolean[gh][gw];
        int[] stack = new int[gw * gh];
        for (int y0 = 0; y0 < gh; y0++) {
            for (int x0 = 0; x0 < gw; x0++) {
                if (!dark[y0][x0] || seen[y0][x0]) continue;
                int minX = x0, maxX = x0, minY = y0, maxY = y0, cells = 0, sp = 0;
                stack[sp++] = y0 * gw + x0;
                seen[y0][x0] = true;
                while (sp > 0) {
                    int p = stack[--sp];
                    int x = p % gw, y = p / gw;
                    cells++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    int[][] next = {{x + 1, y}, {x - 1, y}, {x, y + 1}, {x, y - 1}};
                    for (int[] q : next) {
                        if (q[0] >= 0 && q[0] < gw && q[1] >= 0 && q[1] < gh
                                && dark[q[1]][q[0]] && !seen[q[1]][q[0]]) {
                            seen[q[1]][q[0]] = true;
                            stack[sp++] = q[1] * gw + q[0];
                        }
                    }
                }
                if (cells >= MIN_BLOB_CELLS) {
                    double fill = cells / (double) ((maxX - minX + 1) * (maxY - minY + 1));
                    blobs.add(box(minX, minY, maxX, maxY, step, fill));
                }
            }
        }
    }

    private void findLines(boolean[][] dark, int gw, int gh, int step) {
        int start = -1, minX = gw, maxX = -1, cells = 0;
        for (int y = 0; y <= gh; y++) {
            int rowMin = gw, rowMax = -1, rowCells = 0;
            if (y < gh) {
                for (int x = 0; x < gw; x++) {
                    if (dark[y][x]) {
                        rowCells++;
                        rowMin = Math.min(rowMin, x);
                        rowMax = Math.max(rowMax, x);
                    }
                }
            }
            boolean inked = rowCells > 0 && rowCells * 100 >= gw;
            if (inked) {
                if (start < 0) start = y;
                minX = Math.min(minX, rowMin);
                maxX = Math.max(maxX, rowMax);
                cells += rowCells;
            } else if (start >= 0) {
                double fill = cells / (double) ((maxX - minX + 1) * (y - start));
                lines.add(box(minX, start, maxX, y - 1, step, fill));
                start = -1;
                minX = gw;
                maxX = -1;
                cells = 0;
            }
        }
    }

    private Box box(int minX, int minY, int maxX, int maxY, int step, double fill) {
        int left = minX * step, top = minY * step;
        return new Box(left, top, Math.min(width, (maxX + 1) * step) - left,
                Math.min(height, (maxY + 1) * step) - top, fill);
    }

    String meanColourHex() {
        return String.format("#%02x%02x%02x", meanRed, meanGreen, meanBlue);
    }

    /** The nearest of a few named colours (Chinese names, as the app shows them). */
    String meanColourName() {
        String[] names = {"黑色", "白色", "灰色", "红色", "绿色", "蓝色", "黄色", "橙色", "紫色", "棕色"};
        int[][] rgb = {{0, 0, 0}, {255, 255, 255}, {128, 128, 128}, {220, 40, 40}, {40, 170, 60},
                {40, 80, 220}, {240, 220, 40}, {250, 140, 20}, {140, 50, 170}, {130, 80, 40}};
        int best = 0;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < names.length; i++) {
            long dr = meanRed - rgb[i][0], dg = meanGreen - rgb[i][1], db = meanBlue - rgb[i][2];
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return names[best];
    }
}
