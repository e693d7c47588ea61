/*
 * Keeps booked programmes in one SQLite table through a single process-wide helper built on the
 * application context. The key is channel id plus start time, so saving the same slot again
 * replaces its row, and deletes and lookups match on those columns. Reads rebuild each YhContent
 * from its stored parcel bytes and flag it as an appointment; the title and name columns are
 * written but not read back here. Every method is synchronized on the instance. Database errors
 * are logged and swallowed: writes then do nothing, and reads return an empty map or null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite store of the booked programmes (reminders). One row per channel and start time; the
 * whole programme is kept as its parcel bytes. Every value goes in as a query parameter.
 */
public class ProgramDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "kk_appoint.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "appoint_program";
    private static final String COL_CHANNEL_ID = "channel_id";
    private static final String COL_CHANNEL_NAME = "channel_name";
    private static final String COL_TITLE = "title";
    private static final String COL_START = "start_time";
    private static final String COL_END = "end_time";
    private static final String COL_DATA = "data";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile ProgramDatabase instance;

    private ProgramDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static ProgramDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ProgramDatabase.class) {
                if (instance == null) {
                    // The application context is kept, so the static instance does not hold the
                    // caller's Activity.
                    instance = new ProgramDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each channel and start pair unique, which the
        // CONFLICT_REPLACE in saveAppointProgram relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COL_CHANNEL_ID + " TEXT NOT NULL, "
                + COL_CHANNEL_NAME + " TEXT, "
                + COL_TITLE + " TEXT, "
                + COL_START + " INTEGER NOT NULL, "
                + COL_END + " INTEGER, "
                + COL_DATA + " BLOB, "
                + "PRIMARY KEY (" + COL_CHANNEL_ID + ", " + COL_START + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every booking instead of migrating the rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Saves (or replaces) the booking of this programme. */
    public synchronized void saveAppointProgram(YhContent content, String channelName) {
        // The channel id is part of the key and declared NOT NULL, so content without one is
        // skipped silently.
        if (content == null || content.getChannelId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_CHANNEL_ID, content.getChannelId());
        values.put(COL_CHANNEL_NAME, channelName);
        values.put(COL_TITLE, content.getTitle());
        values.put(COL_START, content.getStartTime());
        values.put(COL_END, content.getEndTime());
        // The whole object goes in as parcel bytes, and the readers rebuild it from this column
        // alone.
        values.put(COL_DATA, ParcelUtils.toByteArray(content));
        try {
            // Booking channel "a" at 1000 twice leaves a single row that holds the second call's
            // data.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.w("ProgramDatabase", "save failed " + e);
        }
    }

    public synchronized void deleteAppointProgram(YhContent content) {
        if (content == null || content.getChannelId() == null) {
            return;
        }
        try {
            // Matches on both key columns. The start time is bound as its decimal string, for
            // example "5000".
            getWritableDatabase().delete(TABLE, COL_CHANNEL_ID + "=? AND " + COL_START + "=?",
                    new String[]{content.getChannelId(), String.valueOf(content.getStartTime())});
        } catch (Exception e) {
            Log.w("ProgramDatabase", "delete failed " + e);
        }
    }

    /** Drops the bookings whose programme has already started. */
    public synchronized void deleteOverTimeAppointProgram() {
        try {
            // Compares against wall-clock epoch milliseconds. With now at 1000, a row starting at
            // 999 is removed and one starting at 1000 is kept.
            getWritableDatabase().delete(TABLE, COL_START + "<?",
                    new String[]{String.valueOf(System.currentTimeMillis())});
        } catch (Exception e) {
            Log.w("ProgramDatabase", "delete expired failed " + e);
        }
    }

    /** All bookings by channel id, each channel's list ordered by start time. */
    public synchronized Map<String, List<YhContent>> getAllAppointedProgramContent() {
        Map<String, List<YhContent>> result = new HashMap<>();
        Cursor cursor = null;
        try {
            // Ordering the whole table by start time keeps each channel's list in start order as
            // rows are appended to it.
            cursor = getReadableDatabase().query(TABLE, new String[]{COL_CHANNEL_ID, COL_DATA},
                    null, null, null, null, COL_START + " ASC");
            while (cursor.moveToNext()) {
                YhContent content = toContent(cursor.getBlob(1));
                // Rows for which toContent gives null are skipped instead of failing the whole
                // read.
                if (content == null) {
                    continue;
                }
                String channelId = cursor.getString(0);
                List<YhContent> list = result.get(channelId);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(channelId, list);
                }
                list.add(content);
            }
        } catch (Exception e) {
            Log.w("ProgramDatabase", "query failed " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** The booking that starts exactly at millis, or null. */
    public synchronized YhContent getAppointedProgramContent(long millis) {
        Cursor cursor = null;
        try {
            // Only the start time is matched. When two channels have bookings at the same instant,
            // the one returned is whichever row SQLite yields first, limited to one row.
            cursor = getReadableDatabase().query(TABLE, new String[]{COL_DATA},
                    COL_START + "=?", new String[]{String.valueOf(millis)}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return toContent(cursor.getBlob(0));
            }
        } catch (Exception e) {
            Log.w("ProgramDatabase", "query failed " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static YhContent toContent(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        YhContent content = ParcelUtils.toParcelable(bytes, YhContent.CREATOR);
        if (content != null) {
            // Restored objects are marked as appointments because they came from this table.
            content.setAppointment(true);
        }
        return content;
    }
}
