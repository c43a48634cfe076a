/*
 * Checks write access to the call log by inserting an incoming-call row and reporting whether the
 * returned URI carries a positive id. The finally block deletes the rows even when the insert
 * throws, and exceptions from the insert still propagate to the caller.
 */
package com.snail.permission.checker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

/**
 * <p>If you need to write the user's call history, call {@link android.Manifest.permission#WRITE_CALL_LOG}.</p>
 */
class CallLogWriteTest implements PermissionTest {

    private ContentResolver mResolver;

    CallLogWriteTest(Context context) {
        this.mResolver = context.getContentResolver();
    }

    @Override
    public boolean test() throws Throwable {
        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.NUMBER, "1");
            values.put(CallLog.Calls.DATE, 20080808);
            values.put(CallLog.Calls.NEW, "0");
            Uri uri = mResolver.insert(CallLog.Calls.CONTENT_URI, values);
            // A positive row id means the provider really stored the row.
            long id = ContentUris.parseId(uri);
            return id > 0;
        } finally {
            String selection = CallLog.Calls.NUMBER + "=?";
            String[] args = new String[]{"1"};
            // Deletes every row whose number equals "1", not only the row inserted above.
            mResolver.delete(CallLog.Calls.CONTENT_URI, selection, args);
        }
    }
}
