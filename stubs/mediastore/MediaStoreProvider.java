/** Stand-in for the device's media store, which Robolectric lacks: image (and video) rows in SQLite, each backed by the file in its _data; registered under authority "media" by the start and the tests. */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Answers content://media/&lt;volume&gt;/images/media[/&lt;id&gt;] (and .../video/media), every volume sharing one
 * table per kind. Rows inserted with a relative_path "DCIM/&lt;name&gt;" get bucket_display_name &lt;name&gt; and
 * _data external-storage/DCIM/&lt;name&gt;/&lt;_display_name&gt;. Other Uris get null or 0.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MediaColumns.DATA + " TEXT, " + MediaColumns.DISPLAY_NAME + " TEXT, " + MediaColumns.TITLE + " TEXT, "
            + MediaColumns.MIME_TYPE + " TEXT, " + MediaColumns.DATE_ADDED + " INTEGER, "
            + MediaColumns.DATE_TAKEN + " INTEGER, " + MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, "
            + MediaColumns.RELATIVE_PATH + " TEXT, " + MediaColumns.BUCKET_DISPLAY_NAME + " TEXT)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so rows last only as long as this provider,
        // while the device's media store keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images" + COLUMNS);
                db.execSQL("CREATE TABLE video" + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** "images" or "video" for a collection or item Uri of that kind, else null. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        boolean media = (segments.size() == 3 || segments.size() == 4) && segments.get(2).equals("media");
        return media && (segments.get(1).equals("images") || segments.get(1).equals("video")) ? segments.get(1) : null;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    /** The selection, narrowed to the item's _id for an item Uri; the id goes last in args(). */
    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return helper.getReadableDatabase().query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null || isItem(uri)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (row.getAsString(MediaColumns.DATA) == null) {
            File dir = new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaColumns.RELATIVE_PATH));
            row.put(MediaColumns.DATA, new File(dir, row.getAsString(MediaColumns.DISPLAY_NAME)).getPath());
        }
        File file = new File(row.getAsString(MediaColumns.DATA));
        if (!row.containsKey(MediaColumns.DISPLAY_NAME)) {
            row.put(MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaColumns.BUCKET_DISPLAY_NAME)) {
            row.put(MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://media/external/" + table + "/media"), id);
    }

    /** Deletes the matching rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(table, new String[]{MediaColumns.DATA}, where(uri, selection), args(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        return db.delete(table, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        // Changes only the row: a new relative_path or _display_name neither moves the file nor
        // updates _data and bucket_display_name, as the device's media store does from Android 10.
        return table == null ? 0 : helper.getWritableDatabase().update(table, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // A collection Uri gets null here, whereas the device's media store gives the directory
        // MIME type for it.
        return isItem(uri) ? column(uri, MediaColumns.MIME_TYPE) : null;
    }

    /** Opens the item's _data file in the given mode ("r", "w", "rw", ...), creating its folders. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(uri) ? column(uri, MediaColumns.DATA) : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private String column(Uri uri, String column) {
        try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
