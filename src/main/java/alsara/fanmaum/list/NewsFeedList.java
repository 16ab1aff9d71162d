/*
 * Holds either a news feed row or a category entry, depending on which of four constructors built
 * it. It implements Android's Parcelable so it can travel through a Parcel. Only the category name
 * and serial go through the parcel: writeToParcel writes those two, and readFromParcel reads them
 * back in the same order. Every other field is null after unparcelling. Fields that a constructor
 * does not set also stay null.
 */
package alsara.fanmaum.list;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsFeedList implements Parcelable {

    String mStrCategoryName;
    String mStrCategorySrl;
    String mStrText;
    String mStrNewsFeedSrl;
    String mStrTitle;
    String mStrIcon;
    String mStrNick;
    String mStrLikeCnt;
    String mStrReplyCnt;
    String mStrTime;
    String mStrBtn;
    String mStrWidth;
    String mStrHeight;

    /**
     * Feed-row constructor. It sets every field except the category name and serial, which are the
     * only two fields the parcel carries.
     */
    public NewsFeedList(String newsfeedsrl, String title, String text, String nick, String likecnt, String replycnt, String time, String btn, String icon, String width, String height){
        mStrNewsFeedSrl = newsfeedsrl;
        mStrTitle = title;
        mStrText = text;
        mStrNick = nick;
        mStrLikeCnt = likecnt;
        mStrReplyCnt = replycnt;
        mStrTime = time;
        mStrBtn = btn;
        mStrIcon = icon;
        mStrWidth = width;
        mStrHeight = height;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String strTitle) {
        mStrTitle = strTitle;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        mStrIcon = strIcon;
    }

    public String getStrWidth() {
        return mStrWidth;
    }

    public void setStrWidth(String strWidth) {
        this.mStrWidth = strWidth;
    }

    public String getStrHeight() {
        return mStrHeight;
    }

    public void setStrHeight(String strHeight) {
        this.mStrHeight = strHeight;
    }

    public String getStrNewsFeedSrl() {
        return mStrNewsFeedSrl;
    }

    public void setStrNewsFeedSrl(String strNewsFeedSrl) {
        this.mStrNewsFeedSrl = strNewsFeedSrl;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        this.mStrNick = strNick;
    }

    public String getStrText() {
        return mStrText;
    }

    public void setStrText(String strText) {
        this.mStrText = strText;
    }

    public String getStrLikeCnt() {
        return mStrLikeCnt;
    }

    public void setStrLikeCnt(String strLikeCnt) {
        this.mStrLikeCnt = strLikeCnt;
    }

    public String getStrReplyCnt() {
        return mStrReplyCnt;
    }

    public void setStrReplyCnt(String strReplyCnt) {
        this.mStrReplyCnt = strReplyCnt;
    }

    public String getStrTime() {
        return mStrTime;
    }

    public void setStrTime(String strTime) {
        this.mStrTime = strTime;
    }

    public String getStrBtn() {
        return mStrBtn;
    }

    public void setStrBtn(String strBtn) {
        this.mStrBtn = strBtn;
    }

    /**
     * Category constructor. It sets only name and serial, the two fields a parcel round trip
     * keeps.
     */
    public NewsFeedList(String name, String srl){
        this.mStrCategoryName = name;
        this.mStrCategorySrl = srl;
    }

    /**
     * Adds text to the category pair. Text is not written to the parcel, so it comes back null
     * after a round trip.
     */
    public NewsFeedList(String name, String srl, String text){
        this.mStrCategoryName = name;
        this.mStrCategorySrl = srl;
        this.mStrText = text;
    }

    // etc is unused; it only selects this overload
    public NewsFeedList(String srl, String title, String image, int etc){
        // Only the serial, title and icon are set; the other fields stay null.
        this.mStrNewsFeedSrl = srl;
        this.mStrTitle = title;
        this.mStrIcon = image;
    }

    public String getStrCategoryName() {
        return mStrCategoryName;
    }

    public void setStrCategoryName(String strCategoryName) {
        this.mStrCategoryName = strCategoryName;
    }

    public String getStrCategorySrl() {
        return mStrCategorySrl;
    }

    public void setStrCategorySrl(String strCategorySrl) {
        this.mStrCategorySrl = strCategorySrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match readFromParcel: name first, then serial. Swapping the order on
        // one side only would swap the two values after unparcelling.
        dest.writeString(mStrCategoryName);
        dest.writeString(mStrCategorySrl);
    }

    /**
     * The Parcelable contract requires a static field named CREATOR, which is used to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<NewsFeedList> CREATOR = new Parcelable.Creator<NewsFeedList>(){

        @Override
        public NewsFeedList createFromParcel(Parcel in) {
            return new NewsFeedList(in);
        }

        @Override
        public NewsFeedList[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new NewsFeedList[size];
        }
    };

    /**
     * Called by CREATOR.createFromParcel. It reads the fields from the parcel's current position.
     */
    public NewsFeedList(Parcel in){
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in){
        mStrCategoryName = in.readString();
        mStrCategorySrl = in.readString();
    }
}
