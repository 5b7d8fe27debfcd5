/*
 * Builds 10-character ID strings in three ways: by drawing random characters from a 32-character
 * alphabet, by joining pieces of two random UUID strings, or by mapping UUID characters onto the
 * same alphabet with a 5-bit mask. The alphabet has 32 characters and the mask keeps values 0 to
 * 31, so every masked value is a valid index.
 */
package com.pelnenix.util;

import java.util.Random;

public class OidGenerator {
        
    public static final int OID_BITMASK_5BITS = 0x1F;
    /**
     * 22 letters and 10 digits, 32 in all; a, i, o and u are left out.
     */
    public static final String OID_CHARACTERS = "bcdefghjklmnpqrstvwxyz1234567890";

        /**
         * Shared by all calls and seeded once with the current time when the class loads.
         */
        public static Random randomizer = new Random(System.currentTimeMillis());

        /**
         * This returns a random string of 10 characters.
         */
        public static String generateOidString() {
            StringBuffer oidSb = new StringBuffer();

            int oidCharacterLength = OID_CHARACTERS.length();
            for(int i = 0; i < 10; i++) {
                int nextNum = randomizer.nextInt(oidCharacterLength);
                oidSb.append(OID_CHARACTERS.charAt(nextNum));
            }

            return oidSb.toString();
        }

        /**
         * Builds a 10 character ID from the first 5 characters of one UUID string and the last 5 of another.
         */
        public static String generateOidStringMethod1() {
            String oid = null;

            // The first five characters of a UUID string are hex digits, since its first hyphen
            // comes at index 8.
            String uuidPart1 = java.util.UUID.randomUUID().toString().substring(0, 5);
            String uuidPart2 = java.util.UUID.randomUUID().toString();

            int remainder = 10 - uuidPart1.length();

            if(remainder > 0) {
                // remainder is always 5, so this takes the last 5 hex digits of the second UUID;
                // for example "3f2a9" plus "c41d7" gives "3f2a9c41d7".
                oid = uuidPart1 + uuidPart2.substring(uuidPart2.length() - remainder);
            }

            return oid;
        }

        /**
         * Builds a 10 character ID by masking the first ten bytes of a UUID string down to 5 bits each.
         */
        public static String generateOidStringMethod2() {
            String uuidString = java.util.UUID.randomUUID().toString() + java.util.UUID.randomUUID().toString();

            String oid = null;


            byte[] uuidBytes = uuidString.getBytes();

            if(uuidBytes.length > 10) {

                // Only the first ten bytes of the first UUID are used: eight hex digits, a hyphen
                // and one more hex digit. Masking '0' (0x30) gives 16, which picks 't', and 'a'
                // (0x61) gives 1, which picks 'c'. The hyphen (0x2D) gives 13, so the ninth
                // character is always 'q'.
                String part1 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[0]));
                String part2 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[1]));
                String part3 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[2]));
                String part4 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[3]));
                String part5 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[4]));
                String part6 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[5]));
                String part7 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[6]));
                String part8 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[7]));
                String part9 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[8]));
                String part10 = OidGenerator.substringAtPosition(stripHighBits(uuidBytes[9]));

                oid = part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8 + part9 + part10;
            }

            return oid;
        }

        private static int stripHighBits(byte byteToStrip) {
            // Masking with 0xFF turns the signed byte into 0 to 255 before only the low 5 bits are
            // kept, giving 0 to 31.
            int uint8 = byteToStrip & 0xFF;
            int strippedValue = uint8 & OidGenerator.OID_BITMASK_5BITS;

            return strippedValue;
        }

        private static String substringAtPosition(int position) {
            return OidGenerator.OID_CHARACTERS.substring(position, position + 1);
        }
    }
