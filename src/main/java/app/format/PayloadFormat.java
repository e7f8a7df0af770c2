package app.format;

import java.nio.charset.StandardCharsets;

/**
 * Format-string holder for `(%s,%s,%s,value)` payload shapes.
 */
public final class PayloadFormat {
    /**
     * Kept as UTF-8 bytes; three %s slots precede literal "value".
     */
    public static final byte[] template = "(%s,%s,%s,value)".getBytes(StandardCharsets.UTF_8);
}
