/*
 * Checks that Security.decrypt returns the text sealed by UploadPropsMaker.encrypt only for the
 * same password, and returns an empty string, without throwing, for a wrong password, for input
 * that is not Base64 and for null.
 */
package score.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import stubs.UploadPropsMaker;

/** The upload settings open only with the event's upload password. */
public class SecurityTest {

    @Test
    void decryptsWithTheRightPasswordOnlyAndNeverThrows() throws Exception {
        String sealed = UploadPropsMaker.encrypt("# cup|Spring Cup|cup", "s3cret");
        assertEquals("# cup|Spring Cup|cup", Security.decrypt(sealed, "s3cret"));
        assertEquals("", Security.decrypt(sealed, "S3cret"));
        assertEquals("", Security.decrypt("not base64 at all!", "s3cret"));
        assertEquals("", Security.decrypt(null, "s3cret"));
    }
}
