/*
 * Lets the user write a news-feed post with a category, a title, a body, up to six images and
 * hashtags, and then uploads it as a multipart request. setView reads the category list and the
 * preselected category from the launching intent, and it wires up the list, the grid and both text
 * fields. onImage and onClose edit the list of image paths, using the gallery picker and
 * onActivityResult. onNext validates the form and opens NewsFeedTagActivity; only when that screen
 * returns with isEnd set does upLoadTest build the request from the shared fields and post it. A
 * shared input filter on both text fields rejects inserted text that contains characters in its
 * pattern ranges, unless those characters appear in the R.array.unicode resource.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.ExpandableHeightGridView;
import alsara.fanmaum.adapter.NewsFeedBoardAdapter;
import alsara.fanmaum.adapter.NewsFeedWriteAdapter;
import alsara.fanmaum.http.AndroidMultiPartEntity;
import alsara.fanmaum.http.ByteArrayBody;
import alsara.fanmaum.http.HttpRequest;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.tab1.AsyTaskClient;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.BitmapOption;
import alsara.fanmaum.utils.DialogUtil;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * All form state lives in the activity's own fields, so the request built at upload time reflects
 * whatever the views and lists hold when the tag screen returns.
 */
public class NewsFeedWriteActivity extends Activity {

    ExpandableHeightGridView mGvImage;
    EditText mEtTitle, mEtText;

    ListView mLvList;
    LinearLayout mLayoutHide;
    TextView mTvTitle, mTvHideTitle;
    Button mBtnHide;
    /**
     * File paths of the chosen images, in pick order. The grid adapter shares this list, so each
     * change must be followed by notifyDataSetChanged, and onImage stops offering the picker once
     * it holds six entries.
     */
    ArrayList<String> mArrayStr;
    /**
     * Hashtags returned by the tag screen. The list is handed back to that screen on each onNext
     * so earlier tags appear again, and it is replaced wholesale by whatever list comes back.
     */
    ArrayList<String> mArrayTag;
    /**
     * Category entries from the launching intent. setView iterates this list right away, so the
     * "list" extra must be present.
     */
    ArrayList<NewsFeedList> mArrayNewsFeed;
    /**
     * Category serial from the intent; it is compared with getStrCategorySrl to preselect an
     * entry.
     */
    String mStrCategory;
    NewsFeedWriteAdapter mAdapterWrite;
    NewsFeedBoardAdapter mAdapterBoard;
    // 전송 객체
    AndroidMultiPartEntity mReqEntity;
    String mResult;
    /**
     * Progress dialog of the current upload. Null means none is showing, which is how onStart and
     * onFinish avoid showing two dialogs or dismissing one twice.
     */
    DialogUtil dialogUtil;
    /**
     * Index into mArrayNewsFeed of the chosen category. It stays 0 when no entry matches
     * mStrCategory, and upLoadTest sends that entry's serial as newsfeed_category_srl.
     */
    int mIntPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityManager; onBack and the back key later pass this same instance to
        // deleteActivity.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_newsfeedwrite);
        setView();
    }

    private void setView() {
        // 초기화
        mArrayTag = new ArrayList<String>();
        mArrayStr = new ArrayList<String>();
        // 이전 화면으로 부터 받은 데이터
        mArrayNewsFeed = getIntent().getParcelableArrayListExtra("list");
        mStrCategory = getIntent().getStringExtra("category");
        // 그리드 뷰
        mAdapterWrite = new NewsFeedWriteAdapter(this, mArrayStr);
        // The board adapter shares mArrayNewsFeed, so the flags that onShow writes into the
        // entries appear on its next refresh.
        mAdapterBoard = new NewsFeedBoardAdapter(this, mArrayNewsFeed);
        mGvImage = (ExpandableHeightGridView) findViewById(R.id.newsfeedwrite_grid);
        // 리스트 뷰
        mLvList = (ListView) findViewById(R.id.newsfeedwrite_list);
        // The listener uses mTvTitle, mTvHideTitle, mBtnHide and mLayoutHide, which are looked up
        // further down; this works because a click can only arrive after setView has returned.
        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Picking a row stores its index for the upload, copies its name into both title
                // views in the highlight colour and closes the category panel.
                mIntPosition = position;
                String name = mArrayNewsFeed.get(mIntPosition).getStrCategoryName();
                mTvTitle.setText(name);
                mTvTitle.setTextColor(Color.parseColor("#e82b47"));
                mTvHideTitle.setText(name);
                mTvHideTitle.setTextColor(Color.parseColor("#e82b47"));
                mBtnHide.setVisibility(View.GONE);
                mLayoutHide.setVisibility(View.GONE);
            }
        });
        mLvList.setAdapter(mAdapterBoard);
        mGvImage.setAdapter(mAdapterWrite);
        mGvImage.setExpanded(true);
        mGvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View arg1,
                    int position, long arg3) {
            }
        });
        mEtTitle = (EditText) findViewById(R.id.newsfeedwrite_et01);
        mEtText = (EditText) findViewById(R.id.newsfeedwrite_et02);

        mLayoutHide = (LinearLayout) findViewById(R.id.newsfeedwrite_hidelayout);
        mBtnHide = (Button) findViewById(R.id.newsfeedwrite_hidebtn);
        mTvTitle = (TextView) findViewById(R.id.newsfeedwrite_tv01);
        mTvHideTitle = (TextView) findViewById(R.id.newsfeedwrite_tv02);

        // 카테고리 선택
        for (int i = 0; i < mArrayNewsFeed.size(); i++) {
            // The loop does not stop at the first match, so if several entries share the serial,
            // the last one becomes the selection.
            if (mArrayNewsFeed.get(i).getStrCategorySrl().equals(mStrCategory)) {
                mTvTitle.setText(mArrayNewsFeed.get(i).getStrCategoryName());
                mTvTitle.setTextColor(Color.parseColor("#e82b47"));
                mIntPosition = i;
            }
        }
        
        // Both fields share one filter instance, which keeps no state between calls.
        mEtTitle.setFilters(new InputFilter[] {eidtfilter});
        mEtText.setFilters(new InputFilter[] {eidtfilter});
    }

    // 이미지 추가
    public void onImage(View v) {
        // The count is checked before the picker launches, so with five images the picker still
        // opens once more, and with six only the toast appears.
        if (mArrayStr.size() == 6) {
            Utils.setToast(this, R.string.write01);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            // Request code 10014 is matched in onActivityResult to add the picked image.
            startActivityForResult(intent, 10014);
        }
    }

    // 이미지 삭제
    public void onClose(View v) {
        // The tag is unboxed to int, so ArrayList.remove(int) drops the entry by index instead of
        // searching for an equal Integer object.
        int position = (Integer) v.getTag();
        mArrayStr.remove(position);
        mAdapterWrite.notifyDataSetChanged();
    }

    // 화면 안보이게
    public void onHide(View v) {
        mBtnHide.setVisibility(View.GONE);
        mLayoutHide.setVisibility(View.GONE);
    }

    //화면 보이게
    public void onShow(View v) {
        // Opens the category panel and marks the current choice before the list redraws.
        mBtnHide.setVisibility(View.VISIBLE);
        mLayoutHide.setVisibility(View.VISIBLE);
        for (int i = 0; i < mArrayNewsFeed.size(); i++) {
            // Each entry's text field is reset to "0", and the entry whose name equals the current
            // title gets "1". For example, with four entries and the title matching the third, the
            // flags become 0, 0, 1, 0.
            mArrayNewsFeed.get(i).setStrText("0");
            if (mArrayNewsFeed.get(i).getStrCategoryName()
                    .equals(mTvTitle.getText().toString()))
                mArrayNewsFeed.get(i).setStrText("1");
        }
        mAdapterBoard.notifyDataSetChanged();
    }

    // fadein.xml에 설정한 효과를 불러온다
    public void fadeInAnimation() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // 종료시
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only when the animation ends, so it stays on screen while it
                // fades.
                mBtnHide.setVisibility(View.GONE);
                mLayoutHide.setVisibility(View.GONE);
            }
        });
        mLayoutHide.startAnimation(fadeInAnimation);
    }

    // fadeout.xml에 설정한 효과를 불러온다
    public void fadeOutAnimation() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The panel is made visible as soon as the animation starts, so the fade can be
                // seen.
                mLayoutHide.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        mLayoutHide.startAnimation(fadeOutAnimation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or tag screen falls through without changing any state, and super is
        // called only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            // 이미지 선택
            if (requestCode == 10014) {
                Uri selectedImageURI = data.getData();
                // The content URI is turned into a file path because upLoadTest reads each image
                // from disk by path.
                File imageFile = new File(getRealPathFromURI(selectedImageURI));
                mArrayStr.add(imageFile.toString());
                mAdapterWrite.notifyDataSetChanged();
            }
            // 테그 등록
            else if (requestCode == 10013) {
                boolean end = data.getBooleanExtra("isEnd", false);
                // The returned list replaces the previous tags even when isEnd is false, so
                // leaving the tag screen early still keeps the edited tags.
                mArrayTag = data.getStringArrayListExtra("isList");

                // Only a finished tag screen triggers the upload.
                if (end)
                    upLoadTest();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            // Without a cursor, the URI's own path is used as it is.
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            // The first row's DATA column of the media store holds the file path on disk.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    /**
     * 이미지의 실제 위치를 구해 목록에 추가한다.
     * */
    private void getImage(Uri imgUri) {
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID
        };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(imgUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null,
                    null, null);
            // 가장 최근에 추가된 이미지의 컬럼 데이터가져오기
            if (cursor != null && cursor.moveToLast() && cursor != null && cursor.moveToLast()) {
                File mImage = new File(cursor.getString(0));
                mArrayStr.add(mImage.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        mAdapterWrite.notifyDataSetChanged();
    }

    // 이전
    public void onBack(View v) {
        ActivityManager.getInstance().deleteActivity(this);
    }

    // 태그
    public void onNext(View v) {
        // Checks run in order: the title view must no longer show the writexml02 text, then the
        // title field and then the body must pass Utils.checkLength. The first failure shows its
        // toast and stops.
        if (mTvTitle.getText().toString().equals(getString(R.string.writexml02))) {
            Utils.setToast(this, R.string.write02);
            return;
        } else if (Utils.checkLength(mEtTitle)) {
            Utils.setToast(this, R.string.company01);
            return;
        } else if (Utils.checkLength(mEtText)) {
            Utils.setToast(this, R.string.company05);
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtText.getWindowToken(), 0);
        // 키보드가 내린 후 실행
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 액티비티 이동
                Intent intent = new Intent(NewsFeedWriteActivity.this, NewsFeedTagActivity.class);
                // 테그 정보 설정
                 intent.putExtra("isList", mArrayTag);
                // Request code 10013 routes the tag screen's result to the tag branch of
                // onActivityResult.
                startActivityForResult(intent, 10013);                
            }
        }, 500);

    }

    // RequestParams로 전송
    private void upLoadTest() {
        try {           
            // This runs on the main thread, so every image is decoded and re-encoded before the
            // asynchronous post begins.
            RequestParams params = new RequestParams();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // 이미지가 있는 경우
            for (int i = 0; i < mArrayStr.size(); i++) {
                // Add File
                String ext = mArrayStr.get(i).substring(
                        mArrayStr.get(i).lastIndexOf(".") + 1,
                        mArrayStr.get(i).length());
                if (ext.contains("gif")) {
                    File sourceFile = new File(mArrayStr.get(i));
                    String param1 = "picture" + String.valueOf((i + 1));
                    // GIF files are attached as files without re-encoding.
                    params.put(param1, sourceFile);
                } else {
                    // 이미지가 회전 되어 있다면 원상복귀 시킨다.
                    BitmapOption.changeRotate(mArrayStr.get(i));
                    // 이미지 크기 및 리사이징
                    Bitmap bm = BitmapFactory.decodeFile(mArrayStr.get(i));
                    // The first full decode is used only to read the dimensions. A 3000x1500 image
                    // exceeds 2000 and gets a sample size of 2, decoding to about 1500x750; a
                    // 5000x3000 image gets 4, about 1250x750; a 1200x900 image gets 1.
                    if (bm.getWidth() > 4000 || bm.getHeight() > 4000) {
                        options.inSampleSize = 4;
                    } else if (bm.getWidth() > 2000 || bm.getHeight() > 2000) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }
                    // byte로 변환
                    Bitmap rebm = BitmapFactory.decodeFile(mArrayStr.get(i), options);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Non-GIF images are re-encoded as JPEG at quality 100 in memory.
                    rebm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();

                    //파라메터 이름 생성 picture(1 ~ n);
                    String param1 = "picture" + String.valueOf((i + 1));
                    // Field names follow list order, so the image at index 0 is sent as picture1.
                    // The file name is the current time in milliseconds plus .jpg.
                    params.put(param1, new ByteArrayInputStream(data), System.currentTimeMillis() + ".jpg");
                }
            }
            // title
            params.put("title", mEtTitle.getText().toString());
            // sskey
            params.put("sskey", AlsaraSetting.getSSKEY(this));
            params.put("star_srl", StarSetting.getSTAR_SELECT_INDEX(this));
            params.put("text", mEtText.getText().toString());
            params.put("newsfeed_category_srl", mArrayNewsFeed.get(mIntPosition).getStrCategorySrl());
            // tag
            for (int i = 0; i < mArrayTag.size(); i++) {
                // 태그가 있는경우
                if (!mArrayTag.get(i).equals("")) {
                    // The key uses the list index, so skipped blank tags leave gaps: ["a", "",
                    // "b"] gives hashtag[0]=a and hashtag[2]=b.
                    params.put("hashtag[" + String.valueOf(i) + "]", mArrayTag.get(i));
                }
            }

            AsyTaskClient.post(URLAddress.NEWSFEED_UPLOAD, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The response body is read as text and searched for "success". On a
                            // match the result is set to RESULT_OK and the activity is handed to
                            // deleteActivity.
                            if (new String(responseBody).contains("success")) {
                                Utils.setToast(NewsFeedWriteActivity.this, R.string.write03);
                                setResult(RESULT_OK);
                                ActivityManager.getInstance().deleteActivity(NewsFeedWriteActivity.this);

                            } else if (new String(responseBody).contains("duplication")) {
                                // A body containing "duplication" shows a toast but leaves the
                                // screen open; any other body does nothing.
                                Utils.setToast(NewsFeedWriteActivity.this, R.string.write03);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onStart creates the dialog and onFinish clears it, so the null check
                            // pairs each show with one dismiss.
                            if (dialogUtil != null) {
                                dialogUtil.dismissProgress();
                                dialogUtil = null;
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            if (dialogUtil == null) {
                                dialogUtil = new DialogUtil();
                                dialogUtil.showProgress(NewsFeedWriteActivity.this);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On a network failure the screen stays open, so the user can send
                            // again through onNext.
                            Utils.setToast(NewsFeedWriteActivity.this, R.string.networkerror);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while the request is being built lands here, and no request is sent.
            // For example, decodeFile returns null for a file it cannot decode, and the dimension
            // check then throws.
            Utils.setToast(this, R.string.write04);
        }
    }

    // 전송
    private void upLoadImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            mReqEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {
                }
            });

            // 이미지가 있는 경우
            for (int i = 0; i < mArrayStr.size(); i++) {
                // Add File
                String ext = mArrayStr.get(i).substring(
                        mArrayStr.get(i).lastIndexOf(".") + 1,
                        mArrayStr.get(i).length());
                if (ext.contains("gif")) {
                    File sourceFile = new File(mArrayStr.get(i));
                    String param1 = "picture" + String.valueOf((i + 1));
                    mReqEntity.addPart(param1, new FileBody(sourceFile));
                } else {
                    // 이미지가 회전 되어 있다면 원상복귀 시킨다.
                    BitmapOption.changeRotate(mArrayStr.get(i));
                    // 이미지 크기 및 리사이징
                    Bitmap bm = BitmapFactory.decodeFile(mArrayStr.get(i));
                    if (bm.getWidth() > 4000 || bm.getHeight() > 4000) {
                        options.inSampleSize = 4;
                    } else if (bm.getWidth() > 2000 || bm.getHeight() > 2000) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }
                    // byte로 변환
                    Bitmap rebm = BitmapFactory.decodeFile(mArrayStr.get(i), options);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    rebm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
                    ByteArrayBody bab = new ByteArrayBody(data, SystemClock.currentThreadTimeMillis() + ".jpg");
                    //파라메터 이름 생성 picture(1 ~ n);
                    String param1 = "picture" + String.valueOf((i + 1));
                    mReqEntity.addPart(param1, bab);

                }
            }

            // title
            mReqEntity.addPart("title", new StringBody(mEtTitle.getText().toString()));
            // sskey
            mReqEntity.addPart("sskey", new StringBody(AlsaraSetting.getSSKEY(this)));
            mReqEntity.addPart("star_srl", new StringBody(StarSetting.getSTAR_SELECT_INDEX(this)));
            mReqEntity.addPart("text", new StringBody(mEtText.getText().toString()));
            mReqEntity.addPart("newsfeed_category_srl", new StringBody(mArrayNewsFeed.get(mIntPosition).getStrCategorySrl()));
            // tag
            for (int i = 0; i < mArrayTag.size(); i++) {
                // 태그가 있는경우
                if (!mArrayTag.get(i).equals("")) {
                    mReqEntity.addPart("hashtag[" + String.valueOf(i) + "]", new StringBody(mArrayTag.get(i)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        new Async().execute("upload");
    }

    // 전송 Task
    private class Async extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // 전송                
            if (params[0].equals("upload")) {
                mResult = HttpRequest.upLoad(URLAddress.NEWSFEED_UPLOAD, mReqEntity);
                if (mResult == null) {
                    publishProgress(0);
                } else {
                    publishProgress(1);
                }
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            // 다이얼로그        	
            if (dialogUtil == null) {
                dialogUtil = new DialogUtil();
                dialogUtil.showProgress(NewsFeedWriteActivity.this);
            }
            super.onPreExecute();
        }

        // 결과 처리
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 0) {
                Utils.setToast(NewsFeedWriteActivity.this, R.string.networkerror);
            } else {
                if (mResult.contains("success")) {
                    Utils.setToast(NewsFeedWriteActivity.this, R.string.write03);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.setToast(NewsFeedWriteActivity.this, R.string.write04);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 다이얼로그            
            if (dialogUtil != null) {
                dialogUtil.dismissProgress();
                dialogUtil = null;
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 복귀
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also hands the activity to deleteActivity before the default key
            // handling runs.
            ActivityManager.getInstance().deleteActivity(this);
        }	
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Rejects inserted text that contains characters from the pattern's ranges, unless each such
     * character is listed in R.array.unicode.
     */
    protected InputFilter eidtfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Every character of the inserted chunk from these ranges is checked, so longer
			// pastes are too.
			Pattern ps = Pattern.compile("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]|[\u2700-\u27BF]");
			Matcher matcher = ps.matcher(source);
			while (matcher.find()) {
				// The allow-list resource is read again for every match found.
				String Emoji[] = getResources().getStringArray(R.array.unicode);
				boolean allowed = false;
				for(String text : Emoji){
					if(text.equals(matcher.group())){
						allowed = true;
					}
				}
				// Allowed characters skip the rejection and the search moves on to the next match.
				if (allowed) {
					continue;
				}
				// 없는 경우
                Utils.setToast(NewsFeedWriteActivity.this, R.string.noemoji);
				// Returning "" drops the whole inserted chunk, not just the rejected character;
				// returning null at the end keeps the input unchanged.
				return "";
			}
			return null;
		}
	};

}
