/*
 * Seals byte blocks laid out as a 16-byte header, a payload and a 4-byte trailer. An HMAC-SHA1
 * over payload and header is truncated to an int and stored in the trailer; the payload is then
 * XORed with a keystream of HMAC-SHA1 outputs keyed with the encryption key over the header and a
 * counter. ValueEncryptor builds such blocks from a timestamp-and-random header or a
 * caller-supplied seed, fills in a long or a string, and Base64-encodes the result. Both keys of
 * an HmacKeyPair are checked when the pair is built.
 */
package com.soltebex.util.encrypt;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public abstract class SignedCipher {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HmacKeyPair keys;

    public static class HmacKeyPair {
        private final SecretKey encryptionKey;
        private final SecretKey macKey;

        /**
         * Initializing a Mac with each key makes an unusable key fail here with
         * InvalidKeyException rather than at first use.
         */
        public HmacKeyPair(SecretKey encryptionKey2, SecretKey macKey2) throws InvalidKeyException {
            encryptionKey = encryptionKey2;
            macKey = macKey2;
            Mac createHmacSha1 = SignedCipher.createHmacSha1();
            createHmacSha1.init(encryptionKey2);
            createHmacSha1.reset();
            createHmacSha1.init(macKey2);
            createHmacSha1.reset();
        }

        public SecretKey getEncryptionKey() {
            return encryptionKey;
        }

        public SecretKey getMacKey() {
            return macKey;
        }

        @Override
        public int hashCode() {
            return encryptionKey.hashCode() ^ macKey.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HmacKeyPair)) {
                return false;
            }
            HmacKeyPair hmacKeyPair = (HmacKeyPair) obj;
            return encryptionKey.equals(hmacKeyPair.encryptionKey) && macKey.equals(hmacKeyPair.macKey);
        }
    }

    public SignedCipher(HmacKeyPair hmacKeyPair) {
        keys = hmacKeyPair;
    }

    /**
     * A new Mac per call means no Mac state is shared between methods or threads.
     */
    private static Mac createHmacSha1() {
        Mac instance;
        try {
            instance = Mac.getInstance("HmacSHA1");
            return instance;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encryptBytes(byte[] bArr) {
        byte[] clone = bArr.clone();
        ByteBuffer wrap = ByteBuffer.wrap(clone);
        // The trailer is written from the plaintext before the XOR, and the XOR never touches the
        // last four bytes. The block must hold at least 20 bytes.
        wrap.putInt(clone.length - 4, computeTruncatedMac(clone));
        xorWithKeystream(clone);
        return clone;
    }

    /**
     * Performs exactly the same steps as encryptBytes.
     */
    public byte[] decryptBytes(byte[] bArr) {
        byte[] clone = bArr.clone();
        ByteBuffer wrap = ByteBuffer.wrap(clone);
        wrap.putInt(clone.length - 4, computeTruncatedMac(clone));
        xorWithKeystream(clone);
        return clone;
    }

    private void xorWithKeystream(byte[] keystream) {
        int i = 0;
        // Payload length is the total minus 16 header bytes and 4 trailer bytes, and the loop runs
        // (total-1)/20 times. A 28-byte block gives an 8-byte payload and one round covering
        // offsets 16 to 23, while a 20-byte block gives none.
        int length = keystream.length - 20;
        int i2 = (keystream.length - 1) / 20;
        Mac createHmacSha1 = createHmacSha1();
        // Bytes 0 to 19 receive each MAC output, and bytes 20 to 22 hold a counter of up to three
        // bytes that is fed after the header from the second round on.
        byte[] bArr = new byte[23];
        int i3 = 0;

        while (i < i2) {
            int min = Math.min(length - (i * 20), 20);

            try {
                createHmacSha1.reset();
                createHmacSha1.init(keys.getEncryptionKey());
                createHmacSha1.update(keystream, 0, 16);
                // The first round hashes the header alone. Later rounds add the counter bytes,
                // starting with a single 0 byte in the second round.
                if (i3 != 0) {
                    createHmacSha1.update(bArr, 20, i3);
                }
                createHmacSha1.doFinal(bArr, 0);
                for (int i4 = 0; i4 < min; i4++) {
                    keystream[(i * 20) + 16 + i4] = (byte) (keystream[(i * 20) + 16 + i4] ^ bArr[i4]);
                }
                // Only the MAC output is zeroed; the counter bytes are kept.
                Arrays.fill(bArr, 0, 20, (byte) 0);
                // Counter bytes live after the 20-byte MAC output; a new counter byte is added on overflow
                boolean extendCounter = true;
                // After the first round one counter byte is created. After that the last counter
                // byte increments, and a new byte is added only when it wraps to 0, so rounds 2 to
                // 257 use values 0 to 255 and round 258 continues with two zero bytes.
                if (i3 != 0) {
                    byte b = (byte) (bArr[19 + i3] + 1);
                    bArr[i3 + 19] = b;
                    if (b != 0) {
                        extendCounter = false;
                    }
                }
                if (extendCounter) {
                    i3++;
                }
                i++;
            } catch (ShortBufferException | InvalidKeyException e) {
                throw new IllegalStateException(e);
            }
        }

    }

    private int computeTruncatedMac(byte[] bArr) {
        try {
            Mac createHmacSha1 = createHmacSha1();
            createHmacSha1.init(keys.getMacKey());
            // The MAC covers the payload first and then the header, leaving out the trailer. Its
            // first four output bytes, read big-endian, become the trailer.
            createHmacSha1.update(bArr, 16, bArr.length - 20);
            createHmacSha1.update(bArr, 0, 16);
            return ByteUtils.bytesToInt(createHmacSha1.doFinal());
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class ValueEncryptor extends SignedCipher {
        public ValueEncryptor(HmacKeyPair hmacKeyPair) {
            super(hmacKeyPair);
        }

        private String encryptTimestamp(long j, byte[] seed) {
            return toBase64(buildTimestampBlock(j, seed));
        }

        private byte[] buildTimestampBlock(long j, byte[] bArr) {
            byte[] createBlock = createBlock(8, bArr);
            // The 8-byte payload stores the value at offset 16, just after the header, in a
            // 28-byte block.
            ByteBuffer.wrap(createBlock).putLong(16, j);
            return encryptBytes(createBlock);
        }

        private byte[] buildStringBlock(String str, byte[] bArr) {
            // Payload length is the byte length in the platform default charset. The block is
            // finished with decryptBytes, whose steps equal those of encryptBytes.
            byte[] createBlock = createBlock(str.getBytes().length, bArr);
            System.arraycopy(str.getBytes(), 0, createBlock, 16, str.getBytes().length);
            return decryptBytes(createBlock);
        }

        public String encryptDuration(double duration) {
            // The duration is multiplied by one million and truncated, so 1.5 becomes 1500000; the
            // null seed makes the header generated.
            return encryptTimestamp((long) (duration * 1000000.0d), null);
        }

        public String encryptString(String value) {
            return toBase64(buildStringBlock(value, null));
        }
    }

    protected String toBase64(byte[] bytes) {
        // Flag 0 is Base64.DEFAULT, which inserts line breaks in long output and ends with one.
        return bytes == null ? null : Base64.encodeToString(bytes, 0);
    }

    private static long encodeTimestamp(long j) {
        // Splits milliseconds into whole seconds in the upper 32 bits and the remaining
        // milliseconds times 1000 in the lower bits, so 1500 gives (1 << 32) | 500000.
        return ((j / 1000) << 32) | ((j % 1000) * 1000);
    }

    protected byte[] createBlock(int i, byte[] bArr) {
        byte[] bArr2 = new byte[(i + 20)];
        // With no seed, the header is the encoded current time followed by a random long. With a
        // seed, at most its first 16 bytes are copied, and the rest of a shorter header stays
        // zero.
        if (bArr == null) {
            ByteBuffer wrap = ByteBuffer.wrap(bArr2);
            wrap.putLong(0, encodeTimestamp(System.currentTimeMillis()));
            wrap.putLong(8, RANDOM.nextLong());
        } else {
            System.arraycopy(bArr, 0, bArr2, 0, Math.min(16, bArr.length));
        }
        return bArr2;
    }
}
