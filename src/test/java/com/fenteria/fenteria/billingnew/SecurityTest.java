/*
 * Checks that Security.verifyPurchase returns false for a signature that does not verify against
 * DATA, for text that is not Base64, and for empty or null input.
 */
package com.fenteria.fenteria.billingnew;

import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase-signature rule the game's payment rests on, with the key the class keeps. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseState\":0}";

    @Test
    public void refusesSignatureThatDoesNotMatch() {
        // A 256-byte pattern that decodes as Base64 but is not a signature over DATA.
        byte[] forged = new byte[256];
        for (int i = 0; i < forged.length; i++) forged[i] = (byte) (i * 7);
        assertFalse(Security.verifyPurchase(DATA, Base64.encodeToString(forged, Base64.NO_WRAP)));
        // The check must return false here, not throw.
        assertFalse(Security.verifyPurchase(DATA, "not base64 at all !!"));
    }

    @Test
    public void refusesEmptySignatureOrData() {
        assertFalse(Security.verifyPurchase(DATA, ""));
        assertFalse(Security.verifyPurchase(DATA, null));
        assertFalse(Security.verifyPurchase("", "c2ln"));
    }
}
