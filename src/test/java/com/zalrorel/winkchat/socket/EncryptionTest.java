package com.zalrorel.winkchat.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket's frames are sealed with Encryption before they are sent and opened with it on arrival. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void aFrameSealedForTheSocketOpensToTheSameText() {
        String json = "{\"path\":\"room/join\",\"body\":{\"roomId\":\"42\",\"name\":\"房间\"}}";
        byte[] sealed = Encryption.encrypt(json);

        assertEquals(0, sealed.length % 16);
        assertNotEquals(json, new String(sealed));
        assertEquals(json, Encryption.desEncrypt(sealed));
    }

    @Test
    public void bytesThatAreNoFrameOpenToNothing() {
        assertEquals("", Encryption.desEncrypt(new byte[] {1, 2, 3}));
    }
}
