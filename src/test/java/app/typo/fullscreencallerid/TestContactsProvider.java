/*
 * Answers contact queries and display-photo opens from fixed data. query returns a cursor with the
 * caller's projection, holding one row with the name when the URI's last path segment exactly
 * matches a key in NAMES, or no rows otherwise. openFile serves PHOTO only for contact 7's
 * display-photo URI and throws FileNotFoundException for any other. Every write does nothing and
 * reports no change.
 */
package app.typo.fullscreencallerid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Stands in for the phone's contacts in tests: two callers, and a display photo for contact 7. */
public class TestContactsProvider extends ContentProvider {
    /**
     * getLastPathSegment decodes the segment, so an encoded "+44#20" matches its key exactly.
     */
    static final Map<String, String> NAMES = new HashMap<>();
    static final long PHOTO_CONTACT = 7;
    static final byte[] PHOTO = {1, 2, 3};

    static {
        NAMES.put("5551234567", "Ada Lovelace");
        NAMES.put("+44#20", "Grace Hopper");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The row holds one value, which lands in the first projected column.
        MatrixCursor cursor = new MatrixCursor(projection);
        String name = NAMES.get(uri.getLastPathSegment());
        if (name != null) {
            cursor.addRow(new Object[]{name});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only Contacts.CONTENT_URI/7/display_photo matches, and any other URI fails. For contact
        // 8, openDisplayPhoto gives null.
        Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, PHOTO_CONTACT),
                Contacts.Photo.DISPLAY_PHOTO);
        if (!photo.equals(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            // Each open writes a fresh temp file and hands back a read-only descriptor on it.
            File file = File.createTempFile("photo", ".jpg");
            Files.write(file.toPath(), PHOTO);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile may throw only FileNotFoundException, so a write failure is rethrown as
            // one.
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
