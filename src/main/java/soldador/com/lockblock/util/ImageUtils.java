/*
 * Each bitmap helper draws a source once onto a new transparent ARGB_8888 bitmap through a Canvas,
 * with a Paint that scales, recolours or shadows it; the decode helpers all end in the private
 * scale. Text helpers size a Paint by measuring at a fixed reference size and scaling in
 * proportion. The download helpers share connect, which checks the status first, and copy, which
 * streams the body in chunks.
 */
package soldador.com.lockblock.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static helpers for bitmaps, text sizes, string resources by name, hashes and downloads. They
 * keep no state, so any thread may call them. Every bitmap they return is new and mutable.
 */
public final class ImageUtils {

    /** Text is measured at this size and then scaled to the wanted one. */
    private static final float REFERENCE_TEXT_SIZE = 100f;

    /** Half-transparent black. */
    private static final int SHADOW_COLOR = 0x80000000;

    /**
     * No instances; every member is static.
     */
    private ImageUtils() {
    }

    /**
     * Transparent ARGB_8888 bitmap.
     */
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Keeps the aspect ratio: the largest size inside maxWidth x maxHeight, scaling up as well
     * as down.
     */
    public static Bitmap decodeResourceFit(Resources res, int resId, int maxWidth, int maxHeight) {
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        // The smaller ratio wins so both sides fit: a 200x100 source in 50x50 gives min(0.25, 0.5)
        // = 0.25 and so 50x25.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        return scale(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    /**
     * Stretched to exactly width x height.
     */
    public static Bitmap decodeResourceFill(Resources res, int resId, int width, int height) {
        return scale(BitmapFactory.decodeResource(res, resId), width, height);
    }

    /**
     * Exactly height tall; the width keeps the aspect ratio.
     */
    public static Bitmap decodeResourceScaledToHeight(Resources res, int resId, int height) {
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        // The cast makes the product a float before the division, so 300x200 at height 100 gives
        // 300 * 100 / 200 = 150 wide with no integer truncation in between.
        return scale(source, Math.round((float) source.getWidth() * height / source.getHeight()), height);
    }

    /**
     * Height as above, unless the width would then pass maxWidth: it is then scaled to
     * maxWidth. That is the largest size inside maxWidth x height.
     */
    public static Bitmap decodeResourceScaledToHeight(Resources res, int resId, int height, int maxWidth) {
        // The same as decodeResourceFit with maxWidth by height as the box.
        return decodeResourceFit(res, resId, maxWidth, height);
    }

    /**
     * Exactly width wide; the height keeps the aspect ratio.
     */
    public static Bitmap decodeResourceScaledToWidth(Resources res, int resId, int width) {
        Bitmap source = BitmapFactory.decodeResource(res, resId);
        // For a 200x300 source at width 100 the height is 300 * 100 / 200 = 150.
        return scale(source, width, Math.round((float) source.getHeight() * width / source.getWidth()));
    }

    private static Bitmap scale(Bitmap source, int width, int height) {
        Bitmap result = createBitmap(width, height);
        // A null source rectangle takes the whole source; the filter flag smooths the resampling.
        new Canvas(result).drawBitmap(source, null, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * delta, which may be negative, is added to red, green and blue, clamped to 0..255; alpha
     * and size stay. src is not changed.
     */
    public static Bitmap adjustBrightness(Bitmap src, int delta) {
        Paint paint = new Paint();
        // The matrix gives R' = R + delta, and the same for G and B, and copies alpha. A pixel
        // (250, 10, 128) with delta 20 becomes (255, 30, 148).
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, delta,
                0, 1, 0, 0, delta,
                0, 0, 1, 0, delta,
                0, 0, 0, 1, 0})));
        Bitmap result = createBitmap(src.getWidth(), src.getHeight());
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * Same size, with src at (0, 0) over its own shape in half-transparent black, moved right
     * and down by a sixteenth of the width. src is not changed; null gives null.
     */
    public static Bitmap addShadow(Bitmap src) {
        if (src == null) {
            return null;
        }
        Paint shadow = new Paint();
        // SRC_IN keeps the shadow colour only where src has alpha, so the shadow has src's
        // outline.
        shadow.setColorFilter(new PorterDuffColorFilter(SHADOW_COLOR, PorterDuff.Mode.SRC_IN));
        // A 64 pixel wide source gives an offset of 4. Under 16 pixels the offset is 0 and the
        // shadow lies hidden under src. Shadow pixels moved past the right or bottom edge are cut
        // off.
        int offset = src.getWidth() / 16;
        Bitmap result = createBitmap(src.getWidth(), src.getHeight());
        Canvas canvas = new Canvas(result);
        // The shadow is drawn first so src covers it.
        canvas.drawBitmap(src, offset, offset, shadow);
        canvas.drawBitmap(src, 0, 0, null);
        return result;
    }

    /**
     * Sets the text size at which sample's bounds are height pixels tall.
     */
    public static void setTextSizeToHeight(Paint p, float height, String sample) {
        p.setTextSize(REFERENCE_TEXT_SIZE);
        // Text bounds grow in proportion to size: if the sample is 70 pixels tall at 100 and 35
        // are wanted, the size becomes 100 * 35 / 70 = 50. The sample must have visible ink, or
        // the height it divides by is 0.
        p.setTextSize(REFERENCE_TEXT_SIZE * height / measureTextBounds(p, sample).height());
    }

    /**
     * Sets the text size at which sample's bounds are width pixels wide.
     */
    public static void setTextSizeToWidth(Paint p, float width, String sample) {
        p.setTextSize(REFERENCE_TEXT_SIZE);
        // The same proportion, on the width.
        p.setTextSize(REFERENCE_TEXT_SIZE * width / measureTextBounds(p, sample).width());
    }

    public static Rect measureTextBounds(Paint p, String text) {
        Rect bounds = new Rect();
        p.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Writes the response body over dest. Any status but 200 throws before dest is touched.
     */
    public static void downloadToFile(String url, File dest) throws IOException {
        HttpURLConnection connection = connect(url);
        try {
            InputStream in = connection.getInputStream();
            try {
                // FileOutputStream truncates an existing dest; if copy fails partway, dest keeps
                // what was written.
                OutputStream out = new FileOutputStream(dest);
                try {
                    copy(in, out);
                } finally {
                    // Closed in reverse order of opening, each in its own finally, so a failure
                    // closing one still closes the others and disconnects.
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The whole response body. Any status but 200 throws.
     */
    public static byte[] downloadBytes(String url) throws IOException {
        // An in-memory stream needs no closing.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpURLConnection connection = connect(url);
        try {
            InputStream in = connection.getInputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return out.toByteArray();
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request and reads the status line, so a bad status shows here
        // before any body is read.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // Disconnected here because the callers' finally blocks only start after connect
            // returns.
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream; only the bytes read this time are written, since the
        // last chunk may not fill the buffer.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The string resource of that name, or null if there is none. Names may hold dots, like
     * "phase.1.name".
     */
    public static String getStringResource(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        // getIdentifier returns 0 when no resource has that name.
        return id == 0 ? null : ctx.getString(id);
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null hashes as "".
     */
    public static String md5Hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            // The signum 1 keeps the number positive, and %032x pads leading zeros, so a digest
            // starting with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
