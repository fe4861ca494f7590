/*
 * Escapes a string for use inside a double-quoted XML attribute by replacing characters with
 * decimal character references. The string is scanned one code point at a time, and the original
 * is returned when no character needed escaping; Util appends the result between double quotes.
 */
package com.tms.android.lib;

public class XMLHelper {

    public static String protectSpecialCharacters(String originalUnprotectedString)
    {
        // Null input returns null rather than an empty string.
        if (originalUnprotectedString == null) {
            return null;
        }

        boolean anyCharactersProtected = false;

        StringBuffer stringBuffer = new StringBuffer();

        boolean controlCharacter = false;
        boolean unicodeButNotAscii = false;
        boolean characterWithSpecialMeaningInXML = false;

        for (int i = 0; i < originalUnprotectedString.length(); i++) {
            int ch = originalUnprotectedString.codePointAt(i);
            // codePointAt reads a whole surrogate pair, so skipping the extra char turns a
            // two-char supplementary character into one reference instead of two.
            i += Character.charCount(ch) - 1;

            // Characters below 32 (tab and newline included), above 126, and < & > " become
            // decimal references, e.g. 'é' becomes "&#233;". Apostrophes pass through.
            controlCharacter = ch < 32;
            unicodeButNotAscii = ch > 126;
            // double quotes are escaped too since values are written into quoted attributes
            characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>' || ch == '"';

            if (characterWithSpecialMeaningInXML
                    || unicodeButNotAscii
                    || controlCharacter) {
                stringBuffer.append("&#" + ch + ";");
                anyCharactersProtected = true;

            } else {
                // The cast loses nothing, since only code points 32 to 126 reach this branch.
                stringBuffer.append((char) ch);

            }
        }

        // With nothing escaped, the buffer is discarded and the same instance is returned.
        if (anyCharactersProtected == false) {
            return originalUnprotectedString;

        } else {
            return stringBuffer.toString();
        }
    }
}
