/*
 * Holds one timeline item's values and can be passed between Android components as a Parcelable.
 * One constructor sets cnt, another sets the like and reply counts with width and height, and a
 * third sets a path and two booleans. writeToParcel and readFromParcel must list fields in the
 * same order, because a Parcel is read back strictly in sequence. CREATOR sends unparcelling
 * through the Parcel constructor.
 */
package alsara.fanmaum.list;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeLineList implements Parcelable {

    String mStrTimeLineSrl;
    String mStrStarSrl;
    String mStrYear;
    String mStrMonth;
    String mStrIcon;
    String mStrCnt;
    String mStrLikeCnt;
    String mStrReplyCnt;
    String mStrMyLike;
    String mStrWidth;
    String mStrHeight;
    String mStrPath;
    /**
     * Both flags are set only by the path constructor or their setters, and default to false
     * everywhere else.
     */
    boolean isBooleanFirst;
    boolean isBooleanSec;


    public TimeLineList(String timesrl,String starsrl, String year, String month, String icon, String cnt){
        this.mStrTimeLineSrl=timesrl;
        this.mStrStarSrl=starsrl;
        this.mStrYear=year;
        this.mStrMonth=month;
        this.mStrIcon=icon;
        this.mStrCnt=cnt;
    }
    /**
     * Width and height are kept as Strings, so any size arithmetic needs parsing by the caller
     * first.
     */
    public TimeLineList(String timesrl,String starsrl, String year, String month, String icon, String likecnt,String replycnt, String mylike,String width,String height){
        this.mStrTimeLineSrl=timesrl;
        this.mStrStarSrl=starsrl;
        this.mStrYear=year;
        this.mStrMonth=month;
        this.mStrIcon=icon;
        this.mStrLikeCnt=likecnt;
        this.mStrReplyCnt=replycnt;
        this.mStrMyLike=mylike;
        this.mStrWidth=width;
        this.mStrHeight=height;
    }

    /**
     * Leaves every String field except the path null.
     */
    public TimeLineList(String path, boolean first, boolean sec){
        this.mStrPath=path;
        this.isBooleanFirst=first;
        this.isBooleanSec=sec;

    }

    public String getStrPath() {
        return mStrPath;
    }

    public void setStrPath(String strPath) {
        mStrPath = strPath;
    }

    public boolean isBooleanFirst() {
        return isBooleanFirst;
    }

    public void setBooleanFirst(boolean isBooleanFirst) {
        this.isBooleanFirst = isBooleanFirst;
    }

    public boolean isBooleanSec() {
        return isBooleanSec;
    }

    public void setBooleanSec(boolean isBooleanSec) {
        this.isBooleanSec = isBooleanSec;
    }

    public String getStrWidth() {
        return mStrWidth;
    }

    public void setStrWidth(String strWidth) {
        mStrWidth = strWidth;
    }

    public String getStrHeight() {
        return mStrHeight;
    }

    public void setStrHeight(String strHeight) {
        mStrHeight = strHeight;
    }

    public String getStrMyLike() {
        return mStrMyLike;
    }

    public void setStrMyLike(String strMyLike) {
        mStrMyLike = strMyLike;
    }

    public String getStrLikeCnt() {
        return mStrLikeCnt;
    }

    public void setStrLikeCnt(String strLikeCnt) {
        mStrLikeCnt = strLikeCnt;
    }

    public String getStrReplyCnt() {
        return mStrReplyCnt;
    }

    public void setStrReplyCnt(String strReplyCnt) {
        mStrReplyCnt = strReplyCnt;
    }

    public String getStrTimeLineSrl() {
        return mStrTimeLineSrl;
    }

    public void setStrTimeLineSrl(String strTimeLineSrl) {
        mStrTimeLineSrl = strTimeLineSrl;
    }

    public String getStrStarSrl() {
        return mStrStarSrl;
    }

    public void setStrStarSrl(String strStarSrl) {
        mStrStarSrl = strStarSrl;
    }

    public String getStrYear() {
        return mStrYear;
    }

    public void setStrYear(String strYear) {
        mStrYear = strYear;
    }

    public String getStrMonth() {
        return mStrMonth;
    }

    public void setStrMonth(String strMonth) {
        mStrMonth = strMonth;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        mStrIcon = strIcon;
    }

    public String getStrCnt() {
        return mStrCnt;
    }

    public void setStrCnt(String strCnt) {
        mStrCnt = strCnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStrIcon);
        dest.writeString(mStrTimeLineSrl);
        dest.writeString(mStrLikeCnt);
        dest.writeString(mStrReplyCnt);
        dest.writeString(mStrMyLike);
        dest.writeString(mStrWidth);
        dest.writeString(mStrHeight);

    }

    /**
     * Android reads this static CREATOR field to rebuild single objects and arrays from a Parcel;
     * createFromParcel hands off to the Parcel constructor.
     */
    public static final Parcelable.Creator<TimeLineList> CREATOR
            = new Parcelable.Creator<TimeLineList>() {
        public TimeLineList createFromParcel(Parcel in) {
            return new TimeLineList(in);
        }

        public TimeLineList[] newArray(int size) {
            return new TimeLineList[size];
        }
    };

    /**
     * Builds the object only from the Parcel, through readFromParcel.
     */
    public TimeLineList(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: icon, timeline serial, like count, reply
     * count, my-like, width, height. A new field must be added at the same position in both
     * methods, or every later value shifts into the wrong field.
     */
    private void readFromParcel(Parcel in) {

        mStrIcon = in.readString();
        mStrTimeLineSrl=in.readString();
        mStrLikeCnt=in.readString();
        mStrReplyCnt=in.readString();
        mStrMyLike=in.readString();
        mStrWidth=in.readString();
        mStrHeight=in.readString();

    }

}
