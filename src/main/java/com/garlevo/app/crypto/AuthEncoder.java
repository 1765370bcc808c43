/*
 * Implements standard Base64 with the alphabet A–Z, a–z, 0–9, '+' and '/', plus '=' padding. It
 * uses two tables built once in the static block: encodeTable maps a 6-bit value to its character,
 * and decodeTable maps an ASCII code back to that value or to -1. Encoding packs each 3 input
 * bytes into 4 characters, and decoding strips trailing '=' and reverses that. Codec uses encode
 * for AES output, and Base64Decoder uses decode for key material.
 */
package com.garlevo.app.crypto;

/**
 * Base64 编解码
 */
public class AuthEncoder
{
    private static char[] encodeTable;
    /**
     * Indexed by character code, so only codes 0–127 can be looked up; decode checks this before
     * indexing.
     */
    private static byte[] decodeTable;

    static {
        encodeTable = new char[64];
        int index = 0;

        int value;
        for(value = 65; value <= 90; ++value) {
            encodeTable[index++] = (char)value;
        }

        for(value = 97; value <= 122; ++value) {
            encodeTable[index++] = (char)value;
        }

        for(value = 48; value <= 57; ++value) {
            encodeTable[index++] = (char)value;
        }

        encodeTable[index++] = 43;
        encodeTable[index++] = 47;

        decodeTable = new byte[128];

        // -1 marks every code outside the alphabet, and decode rejects those codes.
        for(value = 0; value < decodeTable.length; ++value) {
            decodeTable[value] = -1;
        }

        for(value = 0; value < 64; ++value) {
            decodeTable[encodeTable[value]] = (byte)value;
        }
    }

    public static char[] encode(byte[] data) {
        return encode(data, data.length);
    }

    /**
     * The decoded bytes become a String in the platform default charset, while encodeUtf8 fixes
     * UTF-8 on the way in.
     */
    public static String decodeToString(String encoded) {
        return new String(decode(encoded));
    }

    public static String encodeUtf8(String source) throws Exception{
        char[] encoded =  encode(source.getBytes("UTF-8"));
        return new String(encoded);
    }

    public static char[] encode(byte[] data, int length) {
        // Number of non-padding characters, which is ceil(length*4/3); the output array is rounded
        // up to whole 4-character groups. For length 1, dataLength is 2 and out has 4 chars, so
        // the last two are '='. For length 2, dataLength is 3 and there is one '='.
        int dataLength = (length * 4 + 2) / 3;
        char[] out = new char[(length + 2) / 3 * 4];
        int inIndex = 0;
        int outIndex = 0;

        while(inIndex < length) {
            int in0 = data[inIndex++] & 255;
            // Missing trailing bytes are taken as 0, so the last group can still be split into
            // four 6-bit values.
            int in1 = inIndex < length ? data[inIndex++] & 255 : 0;
            int in2 = inIndex < length ? data[inIndex++] & 255 : 0;
            int out0 = in0 >>> 2;
            int out1 = (in0 & 3) << 4 | in1 >>> 4;
            int out2 = (in1 & 15) << 2 | in2 >>> 6;
            int out3 = in2 & 63;
            out[outIndex++] = encodeTable[out0];
            out[outIndex++] = encodeTable[out1];
            // Positions at or past dataLength are written as padding.
            out[outIndex] = outIndex < dataLength ? encodeTable[out2] : '=';
            outIndex++;
            out[outIndex] = outIndex < dataLength ? encodeTable[out3] : '=';
            outIndex++;
        }

        return out;
    }

    public static byte[] decode(String encoded) {
        return decode(encoded.toCharArray());
    }

    public static byte[] decode(char[] encoded) {
        int length = encoded.length;
        // An empty array passes this check and yields an empty result.
        if(length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        } else {
            while(length > 0 && encoded[length - 1] == 61) {
                --length;
            }

            // The length after dropping '=' decides the byte count. For example, "QQ==" becomes 2
            // characters, and 2*3/4 gives 1 byte.
            int outLength = length * 3 / 4;
            byte[] out = new byte[outLength];
            int inIndex = 0;

            int outIndex;
            for(outIndex = 0; inIndex < length; ) {
                char in0 = encoded[inIndex++];
                char in1 = encoded[inIndex++];
                // Stripped padding positions are filled with 'A', which decodes to 0 and adds no
                // bits to any byte that is written.
                char in2 = inIndex < length?encoded[inIndex++]:65;
                char in3 = inIndex < length?encoded[inIndex++]:65;
                // Keeps each lookup inside decodeTable's 128 entries.
                if(in0 <= 127 && in1 <= 127 && in2 <= 127 && in3 <= 127) {
                    byte value0 = decodeTable[in0];
                    byte value1 = decodeTable[in1];
                    byte value2 = decodeTable[in2];
                    byte value3 = decodeTable[in3];
                    if(value0 >= 0 && value1 >= 0 && value2 >= 0 && value3 >= 0) {
                        byte out0 = (byte)(value0 << 2 | value1 >>> 4);
                        byte out1 = (byte)((value1 & 15) << 4 | value2 >>> 2);
                        byte out2 = (byte)((value2 & 3) << 6 | value3);
                        out[outIndex++] = out0;
                        // These checks stop the last group from writing bytes that came only from
                        // padding.
                        if(outIndex < outLength) {
                            out[outIndex++] = out1;
                        }

                        if(outIndex < outLength) {
                            out[outIndex++] = out2;
                        }
                    } else {
                        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                    }
                } else {
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                }
            }

            return out;
        }
    }
}
