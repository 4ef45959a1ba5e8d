/*
 * Static helpers for barcode work: classifying scanned text into a content type, mapping format
 * names to ZXing BarcodeFormat values, and small QR facts such as error-correction capacity,
 * symbol size per version and 6×6 mask previews. classifyContent runs the content checks in a
 * fixed order. Each Bitcoin check does cheap length and prefix tests before handing the string to
 * isBase58Check for a checksum decode. No state is kept, so calls can come in any order.
 */
package com.dorvefen.qrcodescanner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.qr.QrContentType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Base58;

public abstract class BarcodeUtils {
    /**
     * Returns true only when bitcoinj's decodeChecked accepts the string, meaning every character
     * is in the Base58 alphabet and the trailing checksum matches; only AddressFormatException is
     * caught, so any other exception still propagates.
     */
    public static boolean isBase58Check(String base58) {
        try {
            Base58.decodeChecked(base58); // Throws if invalid
            return true;
        } catch (AddressFormatException e) {
            return false;
        }
    }

    /**
     * The first match wins, so a string that passes isUrl is never reported as Bitcoin content,
     * and anything unmatched falls back to TEXT; a null content throws in isUrl because
     * Pattern.matcher rejects null.
     */
    public static QrContentType classifyContent(String content) {
        if (isUrl(content)) {
            return QrContentType.WEBLINK;
        } else if (isBitcoinAddress(content)) {
            return QrContentType.BITCOIN_ADDRESS;
        } else if (isBitcoinPrivateKeyCompressed(content)) {
            return QrContentType.BITCOIN_PRIV_KEY_COMP;
        } else if (isBitcoinPrivateKeyUncompressed(content)) {
            return QrContentType.BITCOIN_PRIV_KEY_UNCOMP;
        } else {
            return QrContentType.TEXT;
        }
    }

    /**
     * Names must match exactly, upper case with underscores, e.g. "QR_CODE"; any other name,
     * including MAXICODE or RSS_14, yields null, and a null name throws in the String switch.
     */
    static BarcodeFormat toBarcodeFormat(String name) {
        switch (name) {
            case "AZTEC": return BarcodeFormat.AZTEC;
            case "CODABAR": return BarcodeFormat.CODABAR;
            case "CODE_39": return BarcodeFormat.CODE_39;
            case "CODE_93": return BarcodeFormat.CODE_93;
            case "CODE_128": return BarcodeFormat.CODE_128;
            case "DATA_MATRIX": return BarcodeFormat.DATA_MATRIX;
            case "EAN_8": return BarcodeFormat.EAN_8;
            case "EAN_13": return BarcodeFormat.EAN_13;
            case "ITF": return BarcodeFormat.ITF;
            case "PDF_417": return BarcodeFormat.PDF_417;
            case "QR_CODE": return BarcodeFormat.QR_CODE;
            case "UPC_A": return BarcodeFormat.UPC_A;
            case "UPC_E": return BarcodeFormat.UPC_E;
            default: return null;
        }
    }

    /**
     * Returns the well-known approximate percentage of codewords each QR level can recover, e.g. M
     * gives 15; a null level throws in the enum switch.
     */
    static int getErrorCorrectionCapacity(ErrorCorrectionLevel ecLevel) {
        switch (ecLevel) {
            case L: return 7;
            case M: return 15;
            case Q: return 25;
            case H: return 30;
            default: return 0;
        }
    }

    /**
     * Builds a 6×6 preview of one of the standard QR data masks, with x as column and y as row,
     * setting a module wherever the case's condition holds; a mask outside 0..7 leaves every
     * module unset.
     */
    static BitMatrix createMaskPattern(int mask) {
        int size = 6;
        BitMatrix matrix = new BitMatrix(size);

        switch (mask) {
            case 0: // (row + column) % 2 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if ((x + y) % 2 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 1: // column % 2 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (x % 2 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 2: // row % 3 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (y % 3 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 3: // (row + column) % 3 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if ((x + y) % 3 == 0) matrix.set(x, y);
                    }
                }
                break;

            // Example: x=2, y=0 gives 1 + 0 = 1, which is odd, so that module stays unset, while
            // x=0..1 with y=0..2 gives 0 and is set.
            case 4: // ((column / 2) + (row / 3)) % 2 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if ((x / 2 + y / 3) % 2 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 5: // ((row * column) % 2) + ((row * column) % 3) == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if ((y * x) % 2 + (y * x) % 3 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 6: // (((row * column) % 2) + ((row * column) % 3)) % 2 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (((y * x) % 2 + (y * x) % 3) % 2 == 0) matrix.set(x, y);
                    }
                }
                break;

            case 7: // (((row + column) % 2) + ((row * column) % 3)) % 2 == 0
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (((x + y) % 2 + (y * x) % 3) % 2 == 0) matrix.set(x, y);
                    }
                }
                break;
        }

        return matrix;
    }

    /**
     * QR symbols grow by 4 modules per version from a base of 17, so version 1 is 21×21 and
     * version 40 is 177×177.
     */
    static int getDimensionForVersion(int version) {
        return 17 + 4 * version;
    }

    public static boolean isUrl(String input) {
        Pattern pattern = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static boolean isBitcoinAddress(String content) {
        // Any bitcoin: URI is accepted on its prefix alone, with no check of the address inside
        // it.
        if (content.startsWith("bitcoin:")) { // URI format
            return true;
        }

        // Only strings that start with 1 and are 27 to 34 characters long reach the checksum test.
        if (!content.startsWith("1") || content.length() < 27 || content.length() > 34) {
            return false;
        }

        return isBase58Check(content); // Check Base58Check validity
    }

    public static boolean isBitcoinPrivateKeyCompressed(String content) {
        int comp_length = 52;

        // The length test runs first, so charAt(0) is always in range.
        if (content.length() != comp_length) {
            return false;
        }
        if (content.charAt(0) != 'K' && content.charAt(0) != 'L') {
            return false;
        }
        return isBase58Check(content); // Check Base58Check validity
    }

    public static boolean isBitcoinPrivateKeyUncompressed(String content) {
        int uncomp_length = 51;

        // Requires 51 characters, a leading 5 and a second character of K, J or H before the
        // checksum decode; checking the length first keeps charAt(1) in range.
        if (content.length() != uncomp_length) {
            return false;
        }
        if (content.charAt(0) != '5') {
            return false;
        }
        if (content.charAt(1) != 'K' && content.charAt(1) != 'J' && content.charAt(1) != 'H') {
            return false;
        }

        return isBase58Check(content); // Check Base58Check validity
    }
}
