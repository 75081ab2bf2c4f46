// Stand-in for the app's backend, not to be had here: the picture work behind the offline
// question routes. The cloud's paper-cut recognition is replaced by a plain split of a page into
// blocks of ink separated by blank rows, and its question matching by an 8x8 average-hash
// fingerprint of the picture. Pictures are read with the JDK's ImageIO.
package com.xh.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class Pictures {

    /** A pixel darker than this (0..255 luminance) is ink. */
    static final int INK_LUMINANCE = 160;
    /** Fingerprints at most this many bits apart show the same question. */
    static final int SAME_PICTURE_BITS = 6;

    private Pictures() {
    }

    /** The decoded picture, or null when the bytes are no image ImageIO reads. */
    static BufferedImage read(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    private static int luminance(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /**
     * The question blocks of a page as {left, top, right, bottom} in pixels, top to bottom: runs of
     * rows holding ink, where blank gaps lower than 1/50 of the page join two runs and runs lower
     * than 1/100 of the page are specks. A blank page has none.
     */
    static List<int[]> questionBoxes(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean[] inkRow = new boolean[height];
        int rowThreshold = Math.max(1, width / 200);
        for (int y = 0; y < height; y++) {
            int count = 0;
            for (int x = 0; x < width; x++) {
                if (luminance(image.getRGB(x, y)) < INK_LUMINANCE) {
                    count++;
                }
            }
            inkRow[y] = count >= rowThreshold;
        }
        int minGap = Math.max(2, height / 50);
        int minBlock = Math.max(2, height / 100);
        List<int[]> runs = new ArrayList<>();
        int y = 0;
        while (y < height) {
            if (!inkRow[y]) {
                y++;
                continue;
            }
            int top = y;
            while (y < height && inkRow[y]) {
                y++;
            }
            int bottom = y;
            int[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
            if (last != null && top - last[1] < minGap) {
                last[1] = bottom;
            } else {
                runs.add(new int[]{top, bottom});
            }
        }
        List<int[]> boxes = new ArrayList<>();
        int pad = Math.max(1, Math.min(width, height) / 100);
        for (int[] run : runs) {
            if (run[1] - run[0] < minBlock) {
                continue;
            }
            int left = width;
            int right = -1;
            for (int yy = run[0]; yy < run[1]; yy++) {
                for (int x = 0; x < width; x++) {
                    if (luminance(image.getRGB(x, yy)) < INK_LUMINANCE) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            boxes.add(new int[]{Math.max(0, left - pad), Math.max(0, run[0] - pad),
                    Math.min(width, right + 1 + pad), Math.min(height, run[1] + pad)});
        }
        return boxes;
    }

    /** 64 bits, one per cell of an 8x8 grid: set where the cell is darker than the picture's mean. */
    static long fingerprint(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        double[] cells = new double[64];
        double sum = 0;
        for (int cy = 0; cy < 8; cy++) {
            for (int cx = 0; cx < 8; cx++) {
                int x0 = cx * width / 8;
                int x1 = Math.max(x0 + 1, (cx + 1) * width / 8);
                int y0 = cy * height / 8;
                int y1 = Math.max(y0 + 1, (cy + 1) * height / 8);
                long total = 0;
                int n = 0;
                for (int y = y0; y < Math.min(y1, height); y++) {
                    for (int x = x0; x < Math.min(x1, width); x++) {
                        total += luminance(image.getRGB(x, y));
                        n++;
                    }
                }
                cells[cy * 8 + cx] = n == 0 ? 255 : (double) total / n;
                sum += cells[cy * 8 + cx];
            }
        }
        double mean = sum / 64;
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] < mean) {
                bits |= 1L << i;
            }
        }
        return bits;
    }

    static boolean samePicture(long a, long b) {
        return Long.bitCount(a ^ b) <= SAME_PICTURE_BITS;
    }

    /**
     * A JPEG page: white, with the given number of dark bars (questions) one below the other,
     * each followed by a blank gap; bar i is shorter by i tenths, so pages differ by their count.
     */
    public static byte[] page(int width, int height, int bars) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        int slot = height / Math.max(1, bars);
        for (int i = 0; i < bars; i++) {
            int barWidth = width * (9 - i % 5) / 10 - width / 10;
            g.fillRect(width / 10, i * slot + slot / 6, Math.max(1, barWidth), slot / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
