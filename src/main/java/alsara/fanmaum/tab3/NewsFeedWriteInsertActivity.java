/*
 * Lets the user edit and resubmit a news feed post: the launching intent supplies the post's
 * images, title, text, category serial, post serial and tags, and the server supplies the category
 * list shown in a hideable list. The user can pick a category, add images up to six and remove
 * images, then onNext validates the form and opens the tag screen. When that screen returns with
 * isEnd set, upLoadImage builds a multipart request, Async sends it in the background, and on
 * success setHttpChangeTag posts the tags. Only when that tag call reports success does onDelFile
 * close the screen.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.ExpandableHeightGridView;
import alsara.fanmaum.adapter.NewsFeedBoardAdapter;
import alsara.fanmaum.adapter.NewsFeedWriteInsertAdapter;
import alsara.fanmaum.http.AndroidMultiPartEntity;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.ByteArrayBody;
import alsara.fanmaum.http.HttpRequest;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.BitmapOption;
import alsara.fanmaum.utils.DialogUtil;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class NewsFeedWriteInsertActivity extends Activity implements
		OnTask {

	/**
	 * Image grid adapter; its mBitmap array holds decoded bitmaps by image position and is read
	 * and rewritten by upLoadImage and onClose.
	 */
	NewsFeedWriteInsertAdapter mAdapterWrite;
	NewsFeedBoardAdapter mAdapterBoard;
	ExpandableHeightGridView mGvImage;
	/**
	 * mArrayStr holds one entry per image (path or address as category name, origin flag "1" for
	 * server images or "0" for picked ones as srl); mArrayBoard holds the selectable categories.
	 */
	ArrayList<NewsFeedList> mArrayStr, mArrayBoard;
	EditText mEtTitle, mEtText;
	TextView mTvTitle, mTvHideTitle;
	LinearLayout mLayoutHide;
	ListView mLvList;
	Button mBtnHide;
	String mStrTitle, mStrText, mStrCategory, mStrNewsFeedSrl;
	String[] mArrImage;
	DialogUtil dialogUtil;
	/**
	 * Upload response, written on the background thread and read in onProgressUpdate.
	 */
	String mResult;
	ArrayList<String> mArrayTag;
	AndroidMultiPartEntity mReqEntity;
	List<NameValuePair> mParams;

	AsyncTask mAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets the deleteActivity calls below close this screen.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_newsfeedwrite);
		setView();
	}

	private void setView() {

		Utils.makeDir(this);

		// Starts the category request first; its answer comes back later through onTask with
		// DATA1_NUM.
		setHttpCategory();

		mArrayStr = new ArrayList<NewsFeedList>();
		mArrayBoard = new ArrayList<NewsFeedList>();
		mArrayTag = new ArrayList<String>();

		// The image, title and text extras must be present: the image array is looped over and the
		// title and text lengths are taken below, so a missing one throws.
		mArrImage = getIntent().getStringArrayExtra("image");
		mStrTitle = getIntent().getStringExtra("title");
		mStrText = getIntent().getStringExtra("text");
		mStrCategory = getIntent().getStringExtra("category");
		mStrNewsFeedSrl = getIntent().getStringExtra("newsfeedsrl");
		mArrayTag = getIntent().getStringArrayListExtra("tag");

		for (int i = 0; i < mArrImage.length; i++) {
			// Flag "1" marks the image as already on the server, which upLoadImage uses to find a
			// GIF's local copy.
			mArrayStr.add(new NewsFeedList(mArrImage[i], "1"));

			// The extension is the text after the last dot, e.g. "photos/a.gif" gives "gif"; with
			// no dot lastIndexOf is -1 and the whole string is tested.
			if (mArrImage[i]
					.substring(mArrImage[i].lastIndexOf(".") + 1,
							mArrImage[i].length()).contains("gif")) {
				// The index is passed as text; doInBackground treats any parameter other than
				// "upload" as an image position to download.
				new Async().execute(String.valueOf(i));
			}
		}

		mAdapterWrite = new NewsFeedWriteInsertAdapter(this, mArrayStr);
		mEtTitle = (EditText) findViewById(R.id.newsfeedwrite_et01);
		mEtText = (EditText) findViewById(R.id.newsfeedwrite_et02);
		mTvTitle = (TextView) findViewById(R.id.newsfeedwrite_tv01);

		mLvList = (ListView) findViewById(R.id.newsfeedwrite_list);
		mLayoutHide = (LinearLayout) findViewById(R.id.newsfeedwrite_hidelayout);
		mBtnHide = (Button) findViewById(R.id.newsfeedwrite_hidebtn);
		mTvHideTitle = (TextView) findViewById(R.id.newsfeedwrite_tv02);
		mAdapterBoard = new NewsFeedBoardAdapter(this, mArrayBoard);
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Choosing a row sets the category serial sent with the upload and collapses the
				// list.
				String name = mArrayBoard.get(position).getStrCategoryName();
				mStrCategory = mArrayBoard.get(position).getStrCategorySrl();
				mTvTitle.setText(name);
				mTvHideTitle.setText(name);
				mBtnHide.setVisibility(View.GONE);
				mLayoutHide.setVisibility(View.GONE);
			}
		});

		mLvList.setAdapter(mAdapterBoard);
		mGvImage = (ExpandableHeightGridView) findViewById(R.id.newsfeedwrite_grid);

		mGvImage.setAdapter(mAdapterWrite);
		mGvImage.setExpanded(true);
		mGvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});

		mEtTitle.setText(mStrTitle);
		// Puts the cursor at the end of the prefilled text.
		mEtTitle.setSelection(mStrTitle.length());
		mEtText.setText(mStrText);
		mEtText.setSelection(mStrText.length());

		// The same filter rejects emoji input in both fields.
		mEtTitle.setFilters(new InputFilter[] { eidtfilter });
		mEtText.setFilters(new InputFilter[] { eidtfilter });
	}

	private void setHttpCategory() {

		mParams = new ArrayList<NameValuePair>();

		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.NEWSFEED_CATEGORY, AsyncTaskValue.DATA1, this);

	}

	@Override
	public void onTask(int output, String result) {

		// Both server calls report here; DATA1_NUM is the category list and DATA2_NUM is the tag
		// update.
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		} else if (output == AsyncTaskValue.DATA2_NUM) {
			// Any response containing "success" counts as success.
			if (result.contains("success"))
				onDelFile();
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);

			for (int i = 0; i < jsonArray.length(); i++) {
				String newsfeed_category_srl = jsonArray.getJSONObject(i)
						.getString("newsfeed_category_srl");

				String category = jsonArray.getJSONObject(i).getString(
						"category");

				// The first two categories returned are never offered, e.g. five entries give
				// three rows.
				if (i != 0 && i != 1) {
					mArrayBoard.add(new NewsFeedList(category,
							newsfeed_category_srl, "0"));
				}
			}

		} catch (Exception e) {
			// Rows parsed before a failure stay in the list and the highlighting below still runs.
			e.printStackTrace();
		}

		for (int i = 0; i < mArrayBoard.size(); i++) {
			// Marks the category the post already has as selected ("1") and shows its name in red
			// in both titles.
			if (mArrayBoard.get(i).getStrCategorySrl().equals(mStrCategory)) {
				mArrayBoard.get(i).setStrText("1");
				mTvTitle.setText(mArrayBoard.get(i).getStrCategoryName());
				mTvHideTitle.setText(mArrayBoard.get(i).getStrCategoryName());
				mTvTitle.setTextColor(Color.parseColor("#e82b47"));
				mTvHideTitle.setTextColor(Color.parseColor("#e82b47"));
			}
		}

		mAdapterBoard.notifyDataSetChanged();

	}

	protected InputFilter eidtfilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// The pattern is compiled on every call of the filter, i.e. for each edit.
			Pattern ps = Pattern
					.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");
			// Every symbol of the inserted text from these ranges is checked, longer text too.
			Matcher matcher = ps.matcher(source);
			while (matcher.find()) {

				// Characters listed in the R.array.unicode resource are allowed even when they
				// fall in the blocked ranges.
				String[] items = getResources().getStringArray(R.array.unicode);

				boolean allowed = false;
				for (String text : items) {
					if (text.equals(matcher.group()))
						allowed = true;
				}
				if (allowed)
					continue;
				Utils.setToast(NewsFeedWriteInsertActivity.this, R.string.noemoji);
				// Returning an empty string drops the whole inserted text; returning null keeps
				// the input unchanged.
				return "";
			}

			return null;
		}
	};

	/**
	 * One task type does two jobs: "upload" sends the prepared multipart entity, and a numeric
	 * parameter downloads the server image at that index.
	 */
	private class Async extends android.os.AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			if (params[0].equals("upload")) {

				mResult = HttpRequest.upLoad(URLAddress.NEWSFEED_INSERT,
						mReqEntity);
				if (mResult == null) {
					// Progress 0 means no response and 1 means a response to inspect; the toasts
					// must run in onProgressUpdate on the UI thread.
					publishProgress(0);
				} else {
					publishProgress(1);
				}
			} else {

				int position = Integer.parseInt(params[0]);

				String url = mArrImage[position];

				String filename = mArrImage[position].substring(
						mArrImage[position].lastIndexOf("/") + 1,
						mArrImage[position].length());

				// The file name is the last path segment of the address, which upLoadImage uses
				// again to find the GIF copy.
				Utils.download(url, filename, NewsFeedWriteInsertActivity.this);
			}

			// The return value is not used; onPostExecute only closes the dialog.
			return 1;
		}

		@Override
		protected void onPreExecute() {

			// Tasks share one progress dialog: a new one is shown only when none is open, and the
			// first task to finish dismisses it and clears the field.
			if (dialogUtil == null) {
				dialogUtil = new DialogUtil();
				dialogUtil.showProgress(NewsFeedWriteInsertActivity.this);
			}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (values[0] == 0) {
				Utils.setToast(NewsFeedWriteInsertActivity.this,
						R.string.networkerror);
			} else {

				Log.e("result", mResult);
				if (mResult.contains("success")) {
					Utils.setToast(NewsFeedWriteInsertActivity.this,
							R.string.write03);
					// The tag update is sent only after the post upload succeeds.
					setHttpChangeTag();
				} else {
					Utils.setToast(NewsFeedWriteInsertActivity.this,
							R.string.write04);
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (dialogUtil != null) {
				dialogUtil.dismissProgress();
				dialogUtil = null;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs only when the tag screen returns with isEnd set, so the post text and category are
	 * already validated.
	 */
	private void upLoadImage() {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			mReqEntity = new AndroidMultiPartEntity(
					new AndroidMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {

						}
					});

			for (int i = 0; i < mArrayStr.size(); i++) {

				// 확장자만 자르기
				String strName = mArrayStr
						.get(i)
						.getStrCategoryName()
						.substring(
								mArrayStr.get(i).getStrCategoryName()
										.lastIndexOf(".") + 1,
								mArrayStr.get(i).getStrCategoryName()
										.length());

				// Bitmaps the adapter already decoded are reused; other non-GIF images are decoded
				// here from their path.
				if (mAdapterWrite.mBitmap[i] == null) {
					if (!strName.contains("gif")) {
						BitmapOption.changeRotate(mArrayStr.get(i)
								.getStrCategoryName());

						// A full decode first measures the image so the sample size can be chosen.
						Bitmap bm = BitmapFactory.decodeFile(mArrayStr.get(i)
								.getStrCategoryName());

						// For example 3000x1500 gives inSampleSize 2, so the second decode is
						// about 1500x750; over 4000 on either side gives 4.
						if (bm.getWidth() > 4000 || bm.getHeight() > 4000) {
							options.inSampleSize = 4;
						} else if (bm.getWidth() > 2000 || bm.getHeight() > 2000) {
							options.inSampleSize = 2;
						} else {
							options.inSampleSize = 1;
						}

						mAdapterWrite.mBitmap[i] = BitmapFactory.decodeFile(
								mArrayStr.get(i).getStrCategoryName(), options);
					}
				}

				// GIFs are sent as files, not as re-encoded bitmaps: a server GIF as the copy saved in
				// the gif folder under the last path segment of its address, a picked one as itself.
				if (strName.contains("gif")) {
					String filename = mArrayStr
							.get(i)
							.getStrCategoryName()
							.substring(
									mArrayStr.get(i).getStrCategoryName()
											.lastIndexOf("/") + 1,
									mArrayStr.get(i).getStrCategoryName()
											.length());

					File sourceFile = mArrayStr.get(i).getStrCategorySrl().equals("1") ? new File(
							getFilesDir(), "gif/" + filename) : new File(mArrayStr.get(i).getStrCategoryName());

					// Part names are 1-based by grid position: picture1, picture2 and so on.
					String param1 = "picture" + String.valueOf(i + 1);

					mReqEntity.addPart(param1, new FileBody(sourceFile));
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Non-GIF images are always re-encoded as JPEG at quality 100, named by thread
					// CPU time plus ".jpg".
					mAdapterWrite.mBitmap[i].compress(Bitmap.CompressFormat.JPEG,
							100, bos);
					byte[] data = bos.toByteArray();
					ByteArrayBody bab = new ByteArrayBody(data,
							String.valueOf(SystemClock.currentThreadTimeMillis())
									+ ".jpg");

					String param1 = "picture" + String.valueOf(i + 1);
					mReqEntity.addPart(param1, bab);
				}
			}

			// Title and text are sent as UTF-8; the other string parts use StringBody's default
			// charset.
			mReqEntity.addPart("title",
					new StringBody(mEtTitle.getText().toString(), Charset.forName("UTF-8")));
			mReqEntity.addPart("sskey",
					new StringBody(AlsaraSetting.getSSKEY(this)));
			mReqEntity.addPart("star_srl",
					new StringBody(StarSetting.getSTAR_SELECT_INDEX(this)));
			mReqEntity.addPart("text",
					new StringBody(mEtText.getText().toString(), Charset.forName("UTF-8")));
			mReqEntity.addPart("newsfeed_category_srl", new StringBody(
					mStrCategory));
			mReqEntity.addPart("newsfeed_srl", new StringBody(mStrNewsFeedSrl));

		} catch (Exception e) {
			// Any failure while building the request, including an image that cannot be decoded,
			// shows the failure toast and sends nothing.
			e.printStackTrace();
			Utils.setToast(this, R.string.write04);
			return;
		}

		new Async().execute("upload");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, and super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			// 10014 is the gallery pick from onImage and 10013 is the tag screen from onNext.
			if (requestCode == 10014) {

				Uri uri = data.getData();

				getImage(uri);
			} else if (requestCode == 10013) {
				boolean isEnd = data.getBooleanExtra("isEnd", false);
				// The tag screen's list replaces the current tags, whether or not the upload
				// follows.
				mArrayTag = data.getStringArrayListExtra("isList");

				if (isEnd == true) {
					upLoadImage();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Tags are sent as indexed fields, e.g. ["a","b"] gives hashtag[0]=a and hashtag[1]=b,
	 * followed by the post serial.
	 */
	private void setHttpChangeTag() {

		mParams = new ArrayList<NameValuePair>();

		for (int i = 0; i < mArrayTag.size(); i++) {
			mParams.add(new BasicNameValuePair("hashtag[" + String.valueOf(i)
					+ "]", mArrayTag.get(i)));
		}

		mParams.add(new BasicNameValuePair("newsfeed_srl", mStrNewsFeedSrl));
		// Utils.getSSKEY returns the list that is actually sent.
		mParams = Utils.getSSKEY(this, mParams);

		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.NEWSFEED_TAG_MODIFY,
				AsyncTaskValue.DATA2, this);

	}

	private void getImage(Uri imgUri) {
		final String[] IMAGE_PROJECTION = { "_data", "_id" };

		File mImage;
		try {
			Cursor cursorImages = getContentResolver().query(imgUri,
					IMAGE_PROJECTION, null, null, null);

			try {
				// Only the last row's first projected column (_data, the file path) is used.
				if (cursorImages != null && cursorImages.moveToLast()) {
					if (cursorImages != null && cursorImages.moveToLast()) {

						mImage = new File(cursorImages.getString(0));
						// Flag "0" marks a newly picked image that is uploaded from its own path.
						mArrayStr.add(new NewsFeedList(mImage.toString(), "0"));
					}
				}
			} finally {
				if (cursorImages != null) {
					cursorImages.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The grid is refreshed even when no image was added.
		mAdapterWrite.notifyDataSetChanged();

	}

	public void onNext(View v) {

		// 카테고리 선택안했을때
		if (mTvTitle.getText().toString()
				.equals(getString(R.string.writexml02))) {
			Utils.setToast(this, R.string.write02);
			return;

		} else if (Utils.checkLength(mEtTitle)) {
			// 컨텐츠명
			Utils.setToast(this, R.string.company01);
			return;
		} else if (Utils.checkLength(mEtText)) {
			// 상세 소개
			Utils.setToast(this, R.string.company05);
			return;
		} else {
			Intent intent = new Intent(this, NewsFeedTagActivity.class);
			intent.putExtra("isList", mArrayTag);
			intent.putExtra("insert", true);
			// Passes the current tags to the tag screen; its answer arrives in onActivityResult
			// with request code 10013.
			startActivityForResult(intent, 10013);
		}

	}

	private void onDelFile() {

		try {
			// This runs only after the tag update reports success. It clears the gif folder,
			// returns RESULT_OK and closes the screen.
			File file = new File(getFilesDir(), "gif");
			// If the gif folder does not exist, listFiles returns null and the resulting exception
			// is caught, so the result is still set.
			File[] flist = file.listFiles();

			for (int i = 0; i < flist.length; i++) {
				flist[i].delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK);
		// Closing goes through ActivityManager, the same way as the back paths.
		ActivityManager.getInstance().deleteActivity(this);
	}

	public void onHide(View v) {

		mBtnHide.setVisibility(View.GONE);
		mLayoutHide.setVisibility(View.GONE);
	}

	public void onShow(View v) {

		mBtnHide.setVisibility(View.VISIBLE);
		mLayoutHide.setVisibility(View.VISIBLE);

		// Selection is rebuilt by matching category names against the shown title, not by serial.
		for (int i = 0; i < mArrayBoard.size(); i++) {
			mArrayBoard.get(i).setStrText("0");
			if (mArrayBoard.get(i).getStrCategoryName()
					.equals(mTvTitle.getText().toString()))
				mArrayBoard.get(i).setStrText("1");
		}

		mAdapterBoard.notifyDataSetChanged();
	}

	public void onClose(View v) {

		// The clicked view's tag must hold the image index as an Integer.
		int position = (Integer) v.getTag();

		mArrayStr.remove(position);
		// the loaded bitmaps move up with the images after the removed one
		System.arraycopy(mAdapterWrite.mBitmap, position + 1, mAdapterWrite.mBitmap, position, mAdapterWrite.mBitmap.length - position - 1);
		// For a six-slot array with position 2 removed, slots 3–5 move to 2–4 and slot 5 is
		// cleared so no bitmap appears twice.
		mAdapterWrite.mBitmap[mAdapterWrite.mBitmap.length - 1] = null;
		mAdapterWrite.notifyDataSetChanged();
	}

	public void onImage(View v) {

		// Six images is the limit; the picker opens only below it.
		if (mArrayStr.size() == 6) {
			Utils.setToast(this, R.string.write01);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
			startActivityForResult(intent, 10014);
		}

	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
			ActivityManager.getInstance().deleteActivity(this);
		return super.onKeyDown(keyCode, event);
	}

}
