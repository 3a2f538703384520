package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The provider's avatar catalogue for viewing profiles, read from stubs/data/avatars.json: categories,
 * each with a name and items; an item is an image file name ("fox.png"), a colour ("#RRGGBB") and a
 * shape ("circle", "square" or "diamond"). Each item's image is drawn on demand as a PNG: its shape
 * filled with its colour on a transparent ground. Keys not known here are ignored.
 */
class Avatars {
    /** The side of an avatar image, in pixels. */
    static final int SIZE = 64;
    /** Sub-samples per pixel side, for smooth edges. */
    private static final int SAMPLES = 4;

    static class Item {
        /** The image's file name, "{file}.png"; the first item with a name is the one served. */
        String image;
        /** "#RRGGBB". */
        String color;
        /** "circle", "square" or "diamond". */
        String shape;
    }

    static class Category {
        String name;
        List<Item> items = new ArrayList<>();
    }

    List<Category> categories = new ArrayList<>();

    /** The first item whose image is this file name, or null. */
    Item item(String image) {
        for (Category category : categories) {
            for (Item item : category.items) {
                if (item.image != null && item.image.equals(image)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The item's image: a SIZE x SIZE RGBA PNG; IllegalArgumentException for a bad colour or shape. */
    static byte[] png(Item item) {
        int rgb = color(item.color);
        String shape = item.shape == null ? "" : item.shape.toLowerCase(Locale.ROOT);
        if (!shape.equals("circle") && !shape.equals("square") && !shape.equals("diamond")) {
            throw new IllegalArgumentException("avatar " + item.image + " has shape " + item.shape);
        }
        // Each row: filter byte 0 (none), then R, G, B, A per pixel; alpha is the pixel's part inside the shape.
        byte[] raw = new byte[SIZE * (1 + 4 * SIZE)];
        int at = 0;
        for (int y = 0; y < SIZE; y++) {
            raw[at++] = 0;
            for (int x = 0; x < SIZE; x++) {
                int inside = 0;
                for (int sy = 0; sy < SAMPLES; sy++) {
                    for (int sx = 0; sx < SAMPLES; sx++) {
                        if (inside(shape, x + (sx + 0.5) / SAMPLES, y + (sy + 0.5) / SAMPLES)) {
                            inside++;
                        }
                    }
                }
                int alpha = Math.round(inside * 255f / (SAMPLES * SAMPLES));
                raw[at++] = (byte) (alpha == 0 ? 0 : rgb >>> 16);
                raw[at++] = (byte) (alpha == 0 ? 0 : rgb >>> 8);
                raw[at++] = (byte) (alpha == 0 ? 0 : rgb);
                raw[at++] = (byte) alpha;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = new byte[13];
        putInt(header, 0, SIZE);
        putInt(header, 4, SIZE);
        header[8] = 8; // bits per sample
        header[9] = 6; // colour type: RGBA
        // compression, filter and interlace methods stay 0
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", deflate(raw));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Whether the point (x, y) of the image is in the shape; every shape fills the image less a 2-pixel margin. */
    private static boolean inside(String shape, double x, double y) {
        double half = SIZE / 2.0;
        double reach = half - 2;
        double dx = Math.abs(x - half);
        double dy = Math.abs(y - half);
        switch (shape) {
            case "circle":
                return dx * dx + dy * dy <= reach * reach;
            case "square":
                return dx <= reach && dy <= reach;
            default: // diamond
                return dx + dy <= reach;
        }
    }

    /** "#RRGGBB" as 0xRRGGBB. */
    private static int color(String color) {
        if (color == null || !color.matches("#[0-9A-Fa-f]{6}")) {
            throw new IllegalArgumentException("avatar colour " + color + " is not #RRGGBB");
        }
        return Integer.parseInt(color.substring(1), 16);
    }

    private static byte[] deflate(byte[] raw) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /** A PNG chunk: length, type, data, then the CRC-32 of type and data. */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        byte[] number = new byte[4];
        putInt(number, 0, data.length);
        png.writeBytes(number);
        png.writeBytes(typeBytes);
        png.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        putInt(number, 0, (int) crc.getValue());
        png.writeBytes(number);
    }

    /** value as 4 big-endian bytes at bytes[at]. */
    private static void putInt(byte[] bytes, int at, int value) {
        bytes[at] = (byte) (value >>> 24);
        bytes[at + 1] = (byte) (value >>> 16);
        bytes[at + 2] = (byte) (value >>> 8);
        bytes[at + 3] = (byte) value;
    }
}
