/*
 * Pairs a hashtag with its count. Both are stored as strings as given and exposed through
 * getter/setter pairs; the count is never parsed.
 */
package alsara.fanmaum.list;

public class SearchTagList {

    String mStrHashTag;
    String mStrCount;
    public SearchTagList(String hashtag, String count){
        this.mStrHashTag = hashtag;
        this.mStrCount = count;
    }

    public String getStrHashTag() {
        return mStrHashTag;
    }

    public void setStrHashTag(String strHashTag) {
        this.mStrHashTag = strHashTag;
    }

    public String getStrCount() {
        return mStrCount;
    }

    public void setStrCount(String strCount) {
        this.mStrCount = strCount;
    }
}
