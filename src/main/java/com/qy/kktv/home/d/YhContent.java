/*
 * Models one guide programme and carries it between components as a Parcelable. Equality and
 * hashCode use the same four fields, so a booked copy and the guide's unbooked item compare equal.
 * This is how a stored booking is matched back to the live guide. isPlaying and the display
 * getters compute their answers on every call instead of storing them.
 */
package com.qy.kktv.home.d;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qy.kktv.home.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One programme of a channel's guide (an item of Program.content). Bookings are kept as parcels
 * and matched by hashCode, so equality and hashCode come from the channel id, title, start and
 * end time only; the booking flag and the shown start text do not count.
 */
public class YhContent implements Parcelable {
    private String channelId;
    private String title;
    /**
     * Start time as shown, "HH:mm".
     */
    private String playTime;
    /**
     * Start and end in epoch milliseconds; the programme runs over [startTime, endTime).
     */
    private long startTime;
    private long endTime;
    private boolean appointment;

    public YhContent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * without the other mixes up the fields.
     */
    protected YhContent(Parcel in) {
        channelId = in.readString();
        title = in.readString();
        playTime = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        // The booking flag travels as one byte, and any non-zero value means booked.
        appointment = in.readByte() != 0;
    }

    public static final Creator<YhContent> CREATOR = new Creator<YhContent>() {
        @Override
        public YhContent createFromParcel(Parcel in) {
            return new YhContent(in);
        }

        @Override
        public YhContent[] newArray(int size) {
            return new YhContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(title);
        dest.writeString(playTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // Written as 1 or 0, which the reader turns back into true or false.
        dest.writeByte((byte) (appointment ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, or the default programme text when the guide gives none.
     */
    public String getTitle(Context context) {
        // Falls back only when the title is empty and a context is given; with a null context, the
        // empty or null title is returned as is.
        if (TextUtils.isEmpty(title) && context != null) {
            return context.getString(R.string.program_default_title);
        }
        return title;
    }

    /**
     * The start as "HH:mm"; worked out from startTime when the guide gives no text.
     */
    public String getPlayTime() {
        // Formats in the device's default time zone. With no text and a startTime of 0 or less,
        // the stored text is returned unchanged, and it may be null.
        if (TextUtils.isEmpty(playTime) && startTime > 0) {
            // A new formatter is made on each call, so the non-thread-safe SimpleDateFormat is
            // never shared.
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(startTime));
        }
        return playTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isAppointment() {
        return appointment;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    /**
     * True while the wall clock is inside [startTime, endTime).
     */
    public boolean isPlaying() {
        long now = System.currentTimeMillis();
        // Half-open check: at exactly endTime the programme is over, so back-to-back programmes
        // never both count as playing.
        return now >= startTime && now < endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YhContent)) {
            return false;
        }
        YhContent other = (YhContent) o;
        // Only these four fields count; playTime and appointment are left out, so a booked copy
        // still equals the unbooked guide item.
        return startTime == other.startTime
                && endTime == other.endTime
                && TextUtils.equals(channelId, other.channelId)
                && TextUtils.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items share a hash. Each long is folded to an
        // int by XOR of its two halves; for example, 4294967297 has a high half of 1 and a low
        // half of 1, so it folds to 0.
        int result = channelId != null ? channelId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Uses getPlayTime, so the text may show a computed start, and a null title prints as
        // "null".
        return "YhContent{" + channelId + " " + getPlayTime() + " " + title + "}";
    }
}
