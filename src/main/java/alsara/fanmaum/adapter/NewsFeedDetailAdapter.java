/*
 * Pages feed items for a ViewPager, three items per page: page p shows items 3p, 3p+1 and 3p+2,
 * each with a title, an image loaded from its icon string or a placeholder, and a click area
 * tagged with the item index. The page count is capped at two, so at most six items are ever
 * shown. Each page is inflated fresh in instantiateItem, added to the container, and removed in
 * destroyItem. isViewFromObject works because the page view itself is returned as the key object.
 * The view fields are rebound on every instantiateItem, so they refer only to the most recently
 * created page.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.NewsFeedList;

import java.util.ArrayList;

public class NewsFeedDetailAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    ArrayList<NewsFeedList> mList;
    LinearLayout mLayout01,mLayout02,mLayout03;
    TextView mTvTitle01,mTvTitle02,mTvTitle03;
    ImageView mImg01,mImg02,mImg03;
    private View.OnClickListener mOnClickListener = null;

    public NewsFeedDetailAdapter(Context con, ArrayList<NewsFeedList> list, View.OnClickListener onClickListener)
    {
        mInflater=LayoutInflater.from(con);
        mContext=con;
        mOnClickListener = onClickListener;
        mList = list;
    }

    @Override
    public int getCount()
    {
        // More than three items gives two pages, otherwise one; e.g. 4 items make 2 pages (items
        // 0-2, then item 3), 10 items still make 2 pages so items from index 6 on are not shown,
        // and an empty list still reports one page.
        return mList.size()>3 ? 2 : 1;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // 뷰페이저에 들어갈 뷰를 생성한다. xml파일로 생성한 레이아웃을 바로 inflate하여 사용할 수 있다.
        View v = mInflater.inflate(R.layout.viewpager_newsfeeddetail, null);
        mTvTitle01 = (TextView) v.findViewById(R.id.viewpager_tvtitle01);
        mTvTitle02 = (TextView) v.findViewById(R.id.viewpager_tvtitle02);
        mTvTitle03 = (TextView) v.findViewById(R.id.viewpager_tvtitle03);

        mImg01 = (ImageView) v.findViewById(R.id.viewpager_img01);
        mImg02 = (ImageView) v.findViewById(R.id.viewpager_img02);
        mImg03 = (ImageView) v.findViewById(R.id.viewpager_img03);

        mLayout01 = (LinearLayout) v.findViewById(R.id.viewpager_layout01);
        mLayout02 = (LinearLayout) v.findViewById(R.id.viewpager_layout02);
        mLayout03 = (LinearLayout) v.findViewById(R.id.viewpager_layout03);

        // The first slot is never hidden; on an empty list it stays as inflated, with no text and
        // no listener.
        if(position*3  < mList.size()) {
            mTvTitle01.setText(mList.get(position*3).getStrTitle());
            // An icon string containing "null" means no image, so the placeholder is set as
            // background instead of loading.
            if (!(mList.get(position * 3).getStrIcon().contains("null"))) {
                ImageLoader.getInstance().displayImage(mList.get(position * 3).getStrIcon(), mImg01);
            }
            else{
                mImg01.setBackgroundResource(R.drawable.no_image);
            }
            // The tag is the absolute index into mList, not the slot number, so the listener can
            // use it directly.
            mLayout01.setTag(position*3);
            mLayout01.setOnClickListener(mOnClickListener);
        }
        // A missing item hides its slot; e.g. with 4 items, page 1 fills slot one with item 3 and
        // hides slots two and three.
        if(position*3+1  < mList.size()) {
            mTvTitle02.setText(mList.get(position*3+1).getStrTitle());
            if(!(mList.get(position*3+1).getStrIcon().contains("null"))) {
                ImageLoader.getInstance().displayImage(mList.get(position*3+1).getStrIcon(), mImg02);
            }
            else{
                mImg02.setBackgroundResource(R.drawable.no_image);
            }
            mLayout02.setTag(position*3+1);
            mLayout02.setOnClickListener(mOnClickListener);
        }
        else
            mLayout02.setVisibility(View.GONE);

        if(position*3+2  < mList.size()) {
            mTvTitle03.setText(mList.get(position*3+2).getStrTitle());
            if (!(mList.get(position * 3 + 2).getStrIcon().contains("null"))) {
                ImageLoader.getInstance().displayImage(mList.get(position*3+2).getStrIcon(), mImg03);
            }
            else{
                mImg03.setBackgroundResource(R.drawable.no_image);
            }
            mLayout03.setTag(position*3+2);
            mLayout03.setOnClickListener(mOnClickListener);
        }
        else
            mLayout03.setVisibility(View.GONE);

        // The page has to be added to the container here, because destroyItem removes this same
        // view from it.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(View pager, int position, Object view)
    {
        // ViewPager 위치(position)의 객체(object) 즉, View를 삭제한다. android.support.v4.view.ViewPager에 캐스트 해서 removeView한다.
        // View는 object 파라미터를 View로 변환하면 된다.
        ((ViewPager)pager).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        // instantiateItem 메서드에서 반환된 객체와 이 메서드에 파라미터로 넘어오는 객체가 같은지만 체크하면 된다.
        return view==obj;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores what it gets, so pages are always rebuilt
        // from mList.
        return null;
    }

    @Override
    public void finishUpdate(View arg0) {

    }
}
