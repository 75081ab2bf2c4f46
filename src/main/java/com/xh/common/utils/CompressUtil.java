package com.xh.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Long answer data is stored as gzip-compressed text in base64; these tell it apart from plain
 * text and unpack it.
 */
public class CompressUtil {
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");

    private CompressUtil() {
    }

    /**
     * Whether the text is base64 of gzip data (it starts with the gzip magic bytes).
     */
    public static boolean isBase64(String text) {
        if (TextUtils.isEmpty(text) || text.length() % 4 != 0 && text.indexOf('\n') < 0) return false;
        if (!BASE64.matcher(text).matches()) return false;
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The text packed in base64 gzip data, or the input as it is when it cannot be unpacked.
     */
    public static String unGzip(String text) {
        if (TextUtils.isEmpty(text)) return text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }
}
