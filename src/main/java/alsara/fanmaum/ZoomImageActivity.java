/*
 * Reads the image URLs and start index from the starting Intent, and gives the pager an adapter
 * that loads each page through the shared ImageLoader. The back control and the back key both
 * remove the screen through ActivityManager.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.TouchImageView;

/**
 * Full-screen pager over the images of a post ("image"), opened at the tapped one ("position").
 * Each page can be pinch-zoomed.
 */
public class ZoomImageActivity extends Activity {
	ViewPager mPager;
	String[] mArrImage;
	int mIntPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_zoomimage);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mArrImage = getIntent().getStringArrayExtra("image");
		// Missing "position" means the first image.
		mIntPosition = getIntent().getIntExtra("position", 0);
		if (mArrImage == null) {
			// A missing "image" gives an empty pager instead of failing in getCount.
			mArrImage = new String[0];
		}

		mPager = (ViewPager) findViewById(R.id.zoomimage_pager);
		mPager.setAdapter(new ImageAdapter());
		// ViewPager clamps a position past the last page to the last page.
		mPager.setCurrentItem(mIntPosition);
	}

	/**
	 * 이미지 어댑터: one new TouchImageView per page, which is also the page's key.
	 */
	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mArrImage.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is created for every page; pages that ViewPager drops are taken out in
			// destroyItem.
			TouchImageView mImage = new TouchImageView(ZoomImageActivity.this);
			ImageLoader.getInstance().displayImage(mArrImage[position], mImage);
			container.addView(mImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return mImage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself, so identity is enough.
			return view == obj;
		}
	}

	/**
	 * Does the same as the back key below.
	 */
	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
