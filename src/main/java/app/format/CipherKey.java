package app.format;

import java.nio.charset.StandardCharsets;

/**
 * The AES key of encrypt and decrypt in CipherUtils.
 */
public final class CipherKey {
    /**
     * Kept as UTF-8 bytes; values stored encrypted can only be read back with this key.
     */
    public static final byte[] KEY = "(%s,%s,%s,value)".getBytes(StandardCharsets.UTF_8);
}
