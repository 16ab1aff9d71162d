package alsara.fanmaum.utils;

/**
 * Each key string is paired with a _NUM code. The codes run 1 to 15 with no repeats, so a new pair
 * should take the next unused number. The _NUM codes are final so that they can be case labels; the
 * key strings are not final, so any class can reassign them.
 */
public class AsyncTaskValue {

    public static String DATA1 = "DATA1";
    public static final int    DATA1_NUM = 1;

    public static String DATA2 = "DATA2";
    public static final int    DATA2_NUM = 2;

    public static String DATA3 = "DATA3";
    public static final int    DATA3_NUM = 3;

    public static String DATA4 = "DATA4";
    public static final int    DATA4_NUM = 4;

    public static String DATA5 = "DATA5";
    public static final int    DATA5_NUM = 5;

    public static String DATA6 = "DATA6";
    public static final int    DATA6_NUM = 6;

    public static String REPLY = "Reply";
    public static final int    REPLY_NUM = 7;

    public static String LIKE_LIST = "LikeList";
    public static final int    LIKE_LIST_NUM = 8;

    public static String REPLY_MORE = "ReplyMore";
    public static final int    REPLY_MORE_NUM = 9;

    public static String REPLY_REPORT = "ReplyReport";
    public static final int    REPLY_REPORT_NUM = 10;

    public static String REPLY_DEL = "ReplyDel";
    public static final int    REPLY_DEL_NUM = 11;

    public static String REPLY_LIKE = "ReplyLike";
    public static final int    REPLY_LIKE_NUM = 12;

    public static String REPLY_LIKE_CANCEL = "ReplyLikeCancel";
    public static final int    REPLY_LIKE_CANCEL_NUM = 13;

    public static String MY_REPLY = "MyReply";
    public static final int    MY_REPLY_NUM = 14;

    public static String REPLY_BEST = "ReplyBest";
    public static final int    REPLY_BEST_NUM = 15;
}
