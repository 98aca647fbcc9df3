/*
 * Checks how HJPay reads a reply that JacksonParser parses; pay wraps the given data object in a
 * reply with code 0. The payment URL comes from the __url inside the Base64-encoded __security
 * JSON when that field is present, and from the plain url field otherwise.
 */
package com.cytelix.game.channel.hardgame.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytelix.game.jackson.JacksonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HJPayTest {
    private static HJPay pay(String data) throws Exception {
        return JacksonParser.parser("{\"code\":0,\"data\":" + data + "}", HJPay.class);
    }

    @Test
    public void switchPayIsOnOnlyForOne() throws Exception {
        assertTrue(pay("{\"switchPay\":1}").switchPay());
        assertFalse(pay("{\"switchPay\":2}").switchPay());
        // An absent switchPay counts as off, the same as any value other than 1.
        assertFalse(pay("{}").switchPay());
    }

    @Test
    public void paymentUrlComesFromSecurityElseFromDataUrl() throws Exception {
        String security = Base64.getEncoder().encodeToString("{\"__url\":\"https://pay/secure\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("https://pay/secure", pay("{\"__security\":\"" + security + "\",\"url\":\"https://pay/plain\"}").getPaymentUrl());
        assertEquals("https://pay/plain", pay("{\"url\":\"https://pay/plain\"}").getPaymentUrl());
    }
}
