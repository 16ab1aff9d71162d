/*
 * Builds a grid whose first entry opens the gallery picker; each picked image's file path becomes
 * a new entry. Choosing an entry marks it, decodes and re-encodes the file as JPEG into a
 * multipart body with the session key, and uploads it on a background task to
 * URLAddress.CHANGE_PROFILE while a progress dialog shows. A reply containing "success" is parsed
 * for the new picture URL, which is stored through AlsaraSetting and pushed to the left menu,
 * profile and account screens whose references are set, before this screen closes; failures only
 * show a toast and leave it open.
 */
package alsara.fanmaum.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import alsara.fanmaum.LeftMenuFragment;
import alsara.fanmaum.R;
import alsara.fanmaum.adapter.SetProfileImageAdapter;
import alsara.fanmaum.http.ByteArrayBody;
import alsara.fanmaum.http.HttpRequest;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.SetProfileImageList;
import alsara.fanmaum.profile.MyProfileActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.DialogUtil;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Profile picture chooser. The first tile adds a picture from the gallery; the other tiles are the
 * pictures added so far. Choosing one marks it, uploads it as the new profile picture and closes.
 */
public class SetProfileImageActivity extends Activity {
	GridView mGrid;
	SetProfileImageAdapter mAdapter;
	ArrayList<SetProfileImageList> mArrayImage;
	/**
	 * Built by upLoadImage and read by Async.doInBackground; each new upload replaces it.
	 */
	MultipartEntity mReqEntity;
	/**
	 * Created in Async.onPreExecute and dismissed in onPostExecute.
	 */
	DialogUtil mDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_setprofileimage);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mArrayImage = new ArrayList<SetProfileImageList>();
		// The add tile. A check value other than 0 keeps the check overlays hidden.
		mArrayImage.add(new SetProfileImageList(0, null, 1, true, false));
		mAdapter = new SetProfileImageAdapter(this, mArrayImage);

		mGrid = (GridView) findViewById(R.id.setprofileimage_grid);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mArrayImage.get(position).isFirst()) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
					// The request code 1010 is the one onActivityResult checks for.
					startActivityForResult(intent, 1010);
				} else {
					// Check value 0 shows the check overlays on the chosen tile only.
					for (int i = 1; i < mArrayImage.size(); i++) {
						mArrayImage.get(i).setIntCheck(i == position ? 0 : 1);
					}
					mAdapter.notifyDataSetChanged();
					upLoadImage(mArrayImage.get(position).getStrPath());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code does nothing.
		if (resultCode == RESULT_OK && requestCode == 1010) {
			String path = getImagePath(data.getData());
			if (path == null) {
				Utils.setToast(this, R.string.notimage);
			} else {
				// The first value is mArrayImage's size at this moment, which is 1 for the first
				// picked picture since the add tile is already in the list.
				mAdapter.add(new SetProfileImageList(mArrayImage.size(), path, 1, false, false));
			}
		}
	}

	// The file path of a picked gallery image, or null when it has none.
	private String getImagePath(Uri imgUri) {
		String path = null;
		String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA };
		try {
			// Only the DATA column is asked for; a content Uri without that column, or any query
			// failure, leaves path null and the caller shows the not-an-image toast.
			Cursor cursor = getContentResolver().query(imgUri, IMAGE_PROJECTION, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	private void upLoadImage(String path) {
		try {
			// Large pictures are decoded at 1/2 or 1/4 of their size before being sent as JPEG.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Example: a 4032×3024 photo exceeds 4000 in width, so it is decoded at 1008×756; a
			// 3000×2000 one is decoded at 1500×1000; exactly 2000 is not over the limit.
			if (options.outWidth > 4000 || options.outHeight > 4000) {
				options.inSampleSize = 4;
			} else if (options.outWidth > 2000 || options.outHeight > 2000) {
				options.inSampleSize = 2;
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(path, options);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality, so the size of the sent file depends mostly
			// on the sample size chosen above.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			mReqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			mReqEntity.addPart("sskey", new StringBody(AlsaraSetting.getSSKEY(this)));
			// The file name is the calling thread's running time in milliseconds followed by .jpg.
			mReqEntity.addPart("picture0", new ByteArrayBody(bos.toByteArray(), SystemClock.currentThreadTimeMillis() + ".jpg"));
		} catch (Exception e) {
			e.printStackTrace();
			Utils.setToast(this, R.string.notimage);
			return;
		}
		new Async().execute();
	}

	/**
	 * The upload runs off the UI thread; the reply is handled on it.
	 */
	private class Async extends android.os.AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtil = new DialogUtil();
			mDialogUtil.showProgress(SetProfileImageActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.upLoad(URLAddress.CHANGE_PROFILE, mReqEntity);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtil.dismissProgress();
			// A null reply from HttpRequest.upLoad is shown as a network error.
			if (result == null) {
				Utils.setToast(SetProfileImageActivity.this, R.string.networkerror);
			} else if (result.contains("success")) {
				getJsonData1(result);
			} else {
				Utils.setToast(SetProfileImageActivity.this, R.string.setprofile02);
			}
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The stored URL is IMAGE_URL, then picture_base, then picture, joined with no
			// separator, so the reply's parts must carry their own slashes.
			String picture = URLAddress.IMAGE_URL + json.getString("picture_base") + json.getString("picture");
			AlsaraSetting.setPROFILE_IMG(this, picture);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.setToast(this, R.string.setprofile02);
			return;
		}
		// The screens that show the picture and are open now show the new one.
		if (LeftMenuFragment.mLeftContext != null) {
			LeftMenuFragment.mLeftContext.setProfile();
		}
		if (MyProfileActivity.mProfileContext != null) {
			MyProfileActivity.mProfileContext.setProfile();
		}
		if (AccountActivity.mAccountActivity != null) {
			AccountActivity.mAccountActivity.setProfile();
		}
		Utils.setToast(this, R.string.setprofile01);
		// Only a successful, parsable reply reaches this close.
		ActivityManager.getInstance().deleteActivity(this);
	}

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
