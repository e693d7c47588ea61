/*
 * Serializable record of one ad's lifecycle: a random id fixed at construction, a numeric status
 * code, and one wall-clock timestamp per stage. Each transition method sets the code and stamps
 * the time for that stage. The code is overwritten, but earlier timestamps stay, so toString lists
 * every stage that was reached. The is-predicates compare the code numerically against 4
 * (display), so they depend on the numeric order of the codes rather than on the order of the
 * calls.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class AdStatus implements Serializable {

    /**
     * Created once per instance and serialized with it, so a deserialized copy keeps the same id.
     */
    private final String uuid = UUID.randomUUID().toString();

    //广告状态 -1（初始值） 1（初始化） 2（拉取） 3（转化） 4（展示） 5（失败） 6（结束） 7（关闭） 8（终止） 9（跳过） 10（触发）
    private int status = -1;
    /**
     * Epoch milliseconds from System.currentTimeMillis. The value 0 means the stage was never
     * reached, and formatTime turns 0 into empty text.
     */
    private long initializeTm;//初始化时间
    private long fetchTm; //拉取时间
    private long convertTm;//转化时间
    private long displayTm;//展示时间
    private long failedTm;//失败时间
    private long finishTm;//结束时间
    private long closedTm;//关闭时间
    private long terminatedTm;//终止时间
    private long skippedTm;//跳过时间
    private long triggeredTm;//触发时间


    public AdStatus() {
    }

    /**
     * Returns empty text for null or 0, which drops unreached stages from toString. Any other
     * value is formatted with a fresh formatter that uses a fixed Chinese locale, placed between
     * the label pieces around name.
     */
    public final String formatTime(String name, Long tm) {
        if (tm == null || tm == 0) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.CHINA);
        return StringDecoder.decode("", "") + name + StringDecoder.decode("", "") + sdf.format(tm);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Codes 1 to 10 each have their own text. The initial -1 and any other value fall to the
     * default branch.
     */
    public String getStateText() {
        switch (status) {
            case 1: {
                return StringDecoder.decode("", "");
            }
            case 2: {
                return StringDecoder.decode("", "");
            }
            case 3: {
                return StringDecoder.decode("", "");
            }
            case 4: {
                return StringDecoder.decode("", "");
            }
            case 5: {
                return StringDecoder.decode("", "");
            }
            case 6: {
                return StringDecoder.decode("", "");
            }
            case 7: {
                return StringDecoder.decode("", "");
            }
            case 8: {
                return StringDecoder.decode("", "");
            }
            case 9: {
                return StringDecoder.decode("", "");
            }
            case 10: {
                return StringDecoder.decode("", "");
            }
            default: {
                return StringDecoder.decode("", "");
            }
        }
    }

    /**
     * None of the transition methods checks the current code. For example, calling fetchStatus
     * after failedStatus moves the code from 5 back to 2, and failedTm keeps its stamp.
     */
    public void initializeStatus() {
        status = 1;
        initializeTm = System.currentTimeMillis();
    }

    public void fetchStatus() {
        status = 2;
        fetchTm = System.currentTimeMillis();
    }

    public void convertStatus() {
        status = 3;
        convertTm = System.currentTimeMillis();
    }

    public void displayStatus() {
        status = 4;
        displayTm = System.currentTimeMillis();
    }

    public void failedStatus() {
        status = 5;
        failedTm = System.currentTimeMillis();
    }

    public void finishStatus() {
        status = 6;
        finishTm = System.currentTimeMillis();
    }

    public void closeStatus() {
        status = 7;
        closedTm = System.currentTimeMillis();
    }

    public void terminated() {
        status = 8;
        System.currentTimeMillis();
        terminatedTm = System.currentTimeMillis();
    }

    public void skippedStatus() {
        status = 9;
        skippedTm = System.currentTimeMillis();
    }

    public void triggeredStatus() {
        status = 10;
        triggeredTm = System.currentTimeMillis();
    }

    /**
     * Codes -1, 1, 2 and 3 count as before display; 4 is display; 5 to 10 are after it. For status
     * 3, isNotDisplay and isBeforeDisplay are true and isAfterDisplay is false. For status 4,
     * isAfterDisplay, isDisplay and isBeforeDisplay are all true.
     */
    public boolean isAfterDisplay() {
        return status >= 4;
    }

    public boolean isDisplay() {
        return status == 4;
    }

    public boolean isNotDisplay() {
        return status < 4;
    }

    public boolean isBeforeDisplay() {

        return status <= 4;
    }

    public boolean isFailedStatus() {
        return status == 5;
    }


    /**
     * True for 5 to 10. That includes triggered (10), because the test is purely numeric.
     */
    public boolean isEnd() {
        return status > 4;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // Joins the id, then each reached stage's time in fixed stage order, then the state text
        // for the current code.
        return StringDecoder.decode("", "") + uuid + '\'' +
                formatTime(StringDecoder.decode("", ""), initializeTm) +
                formatTime(StringDecoder.decode("", ""), fetchTm) +
                formatTime(StringDecoder.decode("", ""), convertTm) +
                formatTime(StringDecoder.decode("", ""), displayTm) +
                formatTime(StringDecoder.decode("", ""), failedTm) +
                formatTime(StringDecoder.decode("", ""), finishTm) +
                formatTime(StringDecoder.decode("", ""), closedTm) +
                formatTime(StringDecoder.decode("", ""), terminatedTm) +
                formatTime(StringDecoder.decode("", ""), skippedTm) +
                formatTime(StringDecoder.decode("", ""), triggeredTm) +
                StringDecoder.decode("", "") + getStateText() +
                '}';
    }
}
