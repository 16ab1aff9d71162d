/*
 * Holds one curation category: a serial and a name, plus three arrays of news feed serials, titles
 * and icons. Getter/setter pairs expose each field, and the arrays are kept by reference.
 */
package alsara.fanmaum.list;

public class NewsFeedCurationList {

    String mStrCategorySrl;
    String mStrCategoryName;
    /**
     * Nothing here checks that the three arrays have equal length, so reading one array at
     * another's index relies on the caller.
     */
    String[] mStrNewsFeedSrl;
    String[] mStrTitle;
    String[] mStrIcon;

    /**
     * The image argument is stored in mStrIcon.
     */
    public NewsFeedCurationList(String categorysrl, String categoryname, String[] newsfeedsrl, String[] title, String[] image){
        this.mStrCategorySrl = categorysrl;
        this.mStrCategoryName = categoryname;
        this.mStrNewsFeedSrl = newsfeedsrl;
        this.mStrTitle = title;
        this.mStrIcon = image;
    }

    public String getStrCategorySrl() {
        return mStrCategorySrl;
    }

    public void setStrCategorySrl(String strCategorySrl) {
        this.mStrCategorySrl = strCategorySrl;
    }

    public String getStrCategoryName() {
        return mStrCategoryName;
    }

    public void setStrCategoryName(String strCategoryName) {
        this.mStrCategoryName = strCategoryName;
    }

    public String[] getStrNewsFeedSrl() {
        return mStrNewsFeedSrl;
    }

    public void setStrNewsFeedSrl(String[] strNewsFeedSrl) {
        this.mStrNewsFeedSrl = strNewsFeedSrl;
    }

    public String[] getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String[] strTitle) {
        this.mStrTitle = strTitle;
    }

    public String[] getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String[] strIcon) {
        this.mStrIcon = strIcon;
    }
}
