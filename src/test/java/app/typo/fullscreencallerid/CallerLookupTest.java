/*
 * Calls InService's static lookup helpers, and one instance method, directly, with
 * TestContactsProvider registered under the contacts authority where a test needs contact rows.
 */
package app.typo.fullscreencallerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The caller lookup calls of InService. */
@RunWith(RobolectricTestRunner.class)
public class CallerLookupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactNameIsLookedUpWithTheNumberEncoded() {
        // Before the provider is registered, the lookup finds nothing and returns null.
        assertNull(InService.getContactName(app, "5551234567"));
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        // A raw '+' or '#' would break the query URI, so the name is found only if the number is
        // encoded.
        assertEquals("Grace Hopper", InService.getContactName(app, "+44#20"));
        assertNull(InService.getContactName(app, "5550000000"));
    }

    @Test
    public void numbersAreFormattedFromTheEnd() {
        assertEquals("(555)123-4567", InService.formatPhoneNumber("5551234567"));
        assertEquals("1(555)123-4567", InService.formatPhoneNumber("15551234567"));
        // Groups are taken from the right: 555123456 gives 3456, then 512, then 55 with a closing
        // parenthesis but no opening one. 911 is left as it is.
        assertEquals("55)512-3456", InService.formatPhoneNumber("555123456"));
        assertEquals("911", InService.formatPhoneNumber("911"));
    }

    @Test
    public void displayPhotoIsOpenedOrNull() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        // Built but not created, since openDisplayPhoto needs no onCreate.
        InService service = Robolectric.buildService(InService.class).get();
        try (InputStream photo = service.openDisplayPhoto(TestContactsProvider.PHOTO_CONTACT)) {
            assertArrayEquals(TestContactsProvider.PHOTO, photo.readAllBytes());
        }
        // A contact with no photo gives null rather than a stream.
        assertNull(service.openDisplayPhoto(TestContactsProvider.PHOTO_CONTACT + 1));
    }
}
