/*
 * Test screen that shows the search-main layout and fills its tag cloud view with nine fixed tags,
 * all using the launcher icon. The view is looked up, each tag is added, and then drawTags is
 * called once.
 */
package alsara.fanmaum.tag;

import android.app.Activity;
import android.os.Bundle;

import alsara.fanmaum.R;

public class TestActivity extends Activity{
    TagCloudLinkView mViewTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before setView runs, because findViewById searches this content
        // view.
        setContentView(R.layout.fragment_searchmain);

        setView();
    }

    private void setView() {
        mViewTag = (TagCloudLinkView) findViewById(R.id.searchmain_tag);
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG1"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG2"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAGTAGTAGTATAGTAGTAGG4"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG3"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG4"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG5"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG6"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG78"));
        mViewTag.add(new Tag(R.drawable.ic_launcher, "TAG910"));
        // Called only after all nine add calls, so drawTags sees the full tag list.
        mViewTag.drawTags();

    }
}
