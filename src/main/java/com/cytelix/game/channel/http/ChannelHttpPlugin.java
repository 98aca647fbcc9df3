/*
 * Decodes the Base64 text of a reply's security field into a UTF-8 string; malformed Base64 throws
 * IllegalArgumentException.
 */
package com.cytelix.game.channel.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ChannelHttpPlugin {
    /** The protocol's data.__security field is Base64 of UTF-8 JSON text. */
    public static String decrypt(String security) {
        return new String(Base64.getDecoder().decode(security), StandardCharsets.UTF_8);
    }
}
