/*
 * Tests BarcodeUtils.classifyContent against a few strings and checks the mask previews drawn by
 * QrDetailsActivity against the row and column rules.
 */
package com.dorvefen.qrcodescanner;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.bitcoinj.core.Base58;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.qr.QrContentType;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void contentIsClassifiedByItsFirstMatchingRule() {
        String address = Base58.encodeChecked(0, new byte[20]);
        // Changing the last character breaks the Base58 checksum, so the string must be classified
        // as plain text. The a/b choice makes sure the character really changes.
        String badAddress = address.substring(0, address.length() - 1) + (address.endsWith("a") ? "b" : "a");
        Object[][] cases = {
                {"www.example.com", QrContentType.WEBLINK},
                {"Example.com", QrContentType.TEXT},
                {"bitcoin:anything", QrContentType.BITCOIN_ADDRESS},
                {badAddress, QrContentType.TEXT},
        };
        for (Object[] c : cases) {
            // The input serves as the assertion message, so a failure names its case.
            assertEquals((String) c[0], c[1], BarcodeUtils.classifyContent((String) c[0]));
        }
    }

    @Test
    public void maskPreviewsFollowTheStandardsRowsAndColumns() {
        QrDetailsActivity details = GenerateTest.generate("mask", 0, 0, 0, 0);
        // Mask 1 darkens even rows, mask 2 every third column; 22 pixels a module.
        Bitmap rows = details.createVersionPreview(1);
        Bitmap columns = details.createVersionPreview(2);
        // Sampling every 11 px hits each 22 px module twice. At i = 44, 44 / 22 = 2 is even, so
        // under mask 1 that row is dark. Since 2 % 3 != 0, under mask 2 that column is light.
        for (int i = 0; i < 132; i += 11) {
            assertEquals(i / 22 % 2 == 0 ? Color.BLACK : Color.WHITE, rows.getPixel(100, i));
            assertEquals(i / 22 % 3 == 0 ? Color.BLACK : Color.WHITE, columns.getPixel(i, 100));
        }
        assertEquals(Color.WHITE, details.createVersionPreview(8).getPixel(0, 0));
    }
}
