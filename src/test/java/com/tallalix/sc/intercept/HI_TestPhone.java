/*
 * Fakes the phone's contact and call-log providers for the intercept tests. Static lists hold the
 * rows a test adds, install clears them and registers this provider for both authorities, and
 * query turns them into cursors. waitFor pumps the main looper so results posted by background
 * loads reach the UI. Because the lists are static, install must run before a test adds rows.
 */
package com.tallalix.sc.intercept;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.tallalix.sc.intercept.utils.HI_HarassmentUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call log for the tests: a provider registered for the
 * com.android.contacts and call_log authorities, over rows the test adds.
 */
public class HI_TestPhone extends ContentProvider {
    /**
     * Each entry is {name, number}; query adds it as a two-value row, so the caller's projection
     * must have exactly two columns, name first.
     */
    private static final List<String[]> contacts = new ArrayList<>();
    /**
     * Each entry is {id, number, date, type}, kept sorted newest first.
     */
    private static final List<Object[]> calls = new ArrayList<>();

    /**
     * Registers the provider with no rows, and gives the app a fresh HI_HarassmentUtil: the
     * process-wide one keeps the first test's context, which Robolectric replaces for each test.
     */
    static void install() throws Exception {
        contacts.clear();
        calls.clear();
        Robolectric.setupContentProvider(HI_TestPhone.class, "com.android.contacts");
        Robolectric.setupContentProvider(HI_TestPhone.class, CallLog.AUTHORITY);
        // Reflection reaches the private holder's INSTANCE field and the private constructor.
        Class<?> holder = Class.forName(HI_HarassmentUtil.class.getName() + "$HI_HarassmentUtilHolder");
        Field instance = holder.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Constructor<HI_HarassmentUtil> constructor = HI_HarassmentUtil.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, constructor.newInstance());
    }

    static void contact(String name, String number) {
        contacts.add(new String[] { name, number });
    }

    static void call(String number, long date, int type) {
        // The id is the 1-based insertion count taken before sorting, so ids do not follow the
        // stored order: calls at times 100 then 200 get ids 1 and 2 and are stored as [2, 1].
        calls.add(new Object[] { calls.size() + 1, number, date, type });
        // Sorts by date descending; List.sort is stable, so calls with equal dates keep their
        // insertion order.
        calls.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
    }

    /** Runs the main looper until done holds, while background work finishes. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep each, about five seconds plus idling time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // No sleep once the condition already holds.
            if (!done.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Call-log queries ignore projection, selection and sort order and return all four columns
        // for every call.
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE, CallLog.Calls.TYPE });
            for (Object[] call : calls) {
                cursor.addRow(call);
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] contact : contacts) {
            // data/phones lists every number; phone_lookup/N the contacts whose number matches N
            if (path.get(0).equals("data") || PhoneNumberUtils.compare(contact[1], path.get(1))) {
                cursor.addRow(new Object[] { contact[0], contact[1] });
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not stored; only the static lists feed queries.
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
