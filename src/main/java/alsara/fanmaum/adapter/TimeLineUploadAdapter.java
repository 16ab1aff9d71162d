package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.TimeLineList;
import alsara.fanmaum.utils.BitmapLruCache;
import alsara.fanmaum.utils.BitmapOption;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid of the pictures picked for upload. A picture cell shows the picture and a delete icon
 * whose tag is the cell index; the icon calls the screen's onClick(View) from the layout. The add
 * cell shows a plus and is handled by the grid's item click.
 */
public class TimeLineUploadAdapter extends BaseAdapter {

	/** 썸네일 최대 크기 (px) **/
	static final int THUMB_SIZE = 300;

	Context mContext;
	private ArrayList<TimeLineList> mList = null;
	private LayoutInflater layout_In = null;
	BitmapLruCache mLru;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public TimeLineUploadAdapter(Context context, ArrayList<TimeLineList> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLru = new BitmapLruCache();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public TimeLineList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_timelineupload, null);
			holder.mImgImage = (ImageView) convertView.findViewById(R.id.listupload_img01);
			holder.mImgDel = (ImageView) convertView.findViewById(R.id.listupload_img02);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TimeLineList upload = mList.get(position);

		if (upload != null) {
			if (upload.isBooleanSec()) {
				// 선택한 사진
				holder.mImgImage.setImageBitmap(getThumbnail(upload.getStrPath()));
				holder.mImgDel.setVisibility(View.VISIBLE);
				holder.mImgDel.setTag(position);
			} else {
				// 사진 추가
				holder.mImgImage.setImageResource(R.drawable.o1120_plus);
				holder.mImgDel.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Decodes the picture at path scaled down to about THUMB_SIZE and turned upright by its EXIF
	 * orientation. Thumbnails are cached by path. Returns null when the file can't be read.
	 */
	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = mLru.get(path);
		if (bitmap != null)
			return bitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE)
			sample *= 2;

		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;

		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			bitmap = BitmapOption.rotate(bitmap, BitmapOption.exifOrientationToDegrees(orientation));
		} catch (IOException e) {
			e.printStackTrace();
		}

		mLru.put(path, bitmap);
		return bitmap;
	}

	public class Holder {
		ImageView mImgImage;
		ImageView mImgDel;
	}
}
