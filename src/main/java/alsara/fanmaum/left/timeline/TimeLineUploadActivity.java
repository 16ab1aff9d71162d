/*
 * Lets the user pick up to six gallery images and send them in one multipart request to the
 * timeline upload address. The picker opens on launch and again from the grid's trailing add cell.
 * Each pick appends a file path to mImagePath, and getImage rebuilds the adapter's mImageList from
 * it, so the two lists stay index-aligned with the add cell last. The request is built on the UI
 * thread and sent in the inner Async task. A response containing "success" returns RESULT_OK,
 * which makes the month screen reload.
 */
package alsara.fanmaum.left.timeline;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.TimeLineUploadAdapter;
import alsara.fanmaum.http.ByteArrayBody;
import alsara.fanmaum.http.HttpRequest;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.TimeLineList;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.DialogUtil;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 팬타임라인 업로드 
 */
public class TimeLineUploadActivity extends Activity{
	
	GridView                     mGrid;
	
	TextView                     mTitleText;
	
	TimeLineUploadAdapter        mAdapter;
	/**
	 * Adapter cells: one per chosen image plus a trailing add cell while fewer than six are
	 * chosen.
	 */
	ArrayList<TimeLineList>      mImageList;
	/**
	 * Chosen files in pick order, kept across picks; entry i matches image cell i in mImageList.
	 */
	ArrayList<File>              mImagePath;
	CheckBox                     mCheck;
	String                       mMonth,mYear;
	/**
	 * Set by the check box; when true, the upload leaves out the year and month parts.
	 */
	boolean                      isCheck;
	
	String                       mResult;
	ByteArrayBody                bab;
	DialogUtil                   dialogUtil;
	MultipartEntity              mReqEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timelineupload);	
		
        // The picker starts before setView, which works because the result is delivered only after
        // onCreate returns, by when mAdapter exists.
        Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
	    startActivityForResult(intent, 1009);
			
		ActivityManager.getInstance().addActivity(this);
		
		setView();
				
	}
	
	private void setView() {
		
		mYear        = getIntent().getStringExtra("year");
		mMonth       = getIntent().getStringExtra("month");
		
		mTitleText   = (TextView) findViewById(R.id.timelineupload_tv01);
		
		// Year 9999 picks a different title and forces the uploaded month to 99; other years fill
		// {YEAR} and {MONTH} in the title.
		if(mYear.equals("9999")){
			mTitleText.setText(R.string.timelineupload01);
			mMonth = "99";
		}else{
			mTitleText.setText(getString(R.string.timelineuploadxml01).replace("{YEAR}", mYear).replace("{MONTH}", mMonth));
		}
		
		mGrid        = (GridView) findViewById(R.id.timelineupload_grid);
		mCheck       = (CheckBox) findViewById(R.id.timelineupload_check);
		
		mImageList   = new ArrayList<TimeLineList>();
		mAdapter     = new TimeLineUploadAdapter(this, mImageList);
		mGrid.setAdapter(mAdapter);
		
		mImagePath   = new ArrayList<File>();
		
		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				isCheck  = isChecked;
				
			}
		});
		
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only the last cell reopens the picker, and only while fewer than six images are
				// chosen: getImage puts the add button there then.
				if(position == mImageList.size()-1 && mImagePath.size() < 6){
					
			        Intent intent = new Intent(Intent.ACTION_PICK);
				    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				    startActivityForResult(intent, 1009);
					
				}
				
			}		
			
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	     // A cancelled first pick leaves an add-button cell so the picker can be reopened.
	     if(resultCode != RESULT_OK) {
	    	 if(mImageList.isEmpty()) mImageList.add(new TimeLineList("", true, false));
	    	 mAdapter.notifyDataSetChanged();
	     }else {
	    	 
	    	 // Only picker results (code 1009) add an image; data.getData() is the picked image's
	    	 // content Uri.
	    	 if(requestCode == 1009){
				Uri uri = data.getData();
				getImage(uri);
	    	 }
	    	 
	         super.onActivityResult(requestCode, resultCode, data);
	    	     
	     }
		
	}
	
	// 사진 리스트
	private void getImage(Uri imgUri) {
		
		// The cell list is rebuilt from mImagePath on every pick, while this method only ever adds
		// to mImagePath.
		mImageList.removeAll(mImageList);
		
		String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA,
										MediaStore.Images.Media._ID };
		
		Cursor cursorImages = null;
		
		try {
			
			// The last row's file path is appended; a null cursor, no rows or a failure adds
			// nothing, and the cells are rebuilt anyway.
			cursorImages = getContentResolver().query(imgUri, IMAGE_PROJECTION, null, null, null);
		
			if (cursorImages != null && cursorImages.moveToLast()){
				
				File mImage = new File(cursorImages.getString(0));
				mImagePath.add(new File(mImage.toString()));
			}
			
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursorImages != null) cursorImages.close();
		}
		
		// 최대 6장, 6장 미만이면 마지막에 추가 버튼
		for(int i=0; i<6; i++){
			
			if(i < mImagePath.size()){
				mImageList.add(new TimeLineList(mImagePath.get(i).toString(), false, true));
			}else{
				mImageList.add(new TimeLineList("", true, false));
				break;
			}
			
		}
		
		mAdapter.notifyDataSetChanged();		
		
	}
	
	public void onClick(View v) {
		
	   // The remove button's tag is the Integer index of its cell, and that index is removed from
	   // both lists, which is right only while they stay aligned.
	   int i = (Integer)v.getTag();
	   mImageList.remove(i);
	   mImagePath.remove(i);
	   
	   // Going from six images to five brings back the add cell that was absent at six; with fewer
	   // images the add cell is already last and stays.
	   if(mImagePath.size() == 5){
		   mImageList.add(new TimeLineList("", true, false));
	   }
	   
	   mAdapter.notifyDataSetChanged();
		
	}
	
	public void onUpload(View v) {
		
		if(mImagePath.size() == 0){
			Utils.setToast(this, R.string.timelineupload02);
		}else{
			upLoadImage();
		}
		
	}
	
	private void upLoadImage() {
		
		try{
			
			// One Options object is reused, and inSampleSize is set again for every image before
			// the second decode.
			BitmapFactory.Options options	= new BitmapFactory.Options();
			mReqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);				
			mReqEntity.addPart("star_srl", new StringBody(StarSetting.getSTAR_SELECT_INDEX(this), Consts.UTF_8));
				
			for(int i=0; i<mImagePath.size(); i++){
						
				// This first decode only measures the image; decodeFile returns null for an
				// unreadable file, and getWidth then throws into the catch.
				Bitmap bm		= BitmapFactory.decodeFile(mImagePath.get(i).toString());
							
				// If either side is over 4000 the sample size is 4, and over 2000 it is 2; a
				// 3000x2000 image becomes about 1500x1000.
				if(bm.getWidth() > 4000 || bm.getHeight() > 4000){
					options.inSampleSize = 4;
				}else if(bm.getWidth() > 2000 || bm.getHeight() > 2000){
					options.inSampleSize = 2;
				}else{
					options.inSampleSize = 1;
				}
			
				Bitmap rebm = BitmapFactory.decodeFile(mImagePath.get(i).toString(), options);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Re-encoded in memory as JPEG at quality 100, then sent as parts named picture1,
				// picture2 and so on.
				rebm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();
				// SystemClock.currentThreadTimeMillis is the calling thread's CPU time, not the
				// wall clock.
				bab	= new ByteArrayBody(data, SystemClock.currentThreadTimeMillis() + ".jpg");        
				String param1 = "picture" +String.valueOf(i+1);
				mReqEntity.addPart(param1, bab);
			
				
			}
		
			if(!isCheck){
				mReqEntity.addPart("year", new StringBody(mYear, Consts.UTF_8));
				mReqEntity.addPart("month", new StringBody(mMonth, Consts.UTF_8));
					
			}
				
			mReqEntity.addPart("sskey", new StringBody(AlsaraSetting.getSSKEY(this), Consts.UTF_8));
	
		
		}catch(Exception e){
				// Any failure while building the request shows the upload error toast and sends
				// nothing.
				e.printStackTrace();
				Utils.setToast(this, R.string.timelineupload04);
				return;
		}
			
		new Async().execute("upload");
		
	}
	
	private class Async extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {

			if(params[0].equals("upload")){
				
			   mResult = HttpRequest.upLoad(URLAddress.TIMELINE_UPLOAD,mReqEntity);
			   
			   // The outcome goes to onProgressUpdate so that toasts and finish run on the UI
			   // thread: 0 for a null response, 1 otherwise.
			   if(mResult == null){
				   publishProgress(0);
			   }else{
				   publishProgress(1);
			   }

			}
			
		    return 1;
		}
		
		@Override
		protected void onPreExecute() {
			    
			// A dialog is created only when none exists, and onPostExecute clears the field so the
			// next upload gets a new one.
			if (dialogUtil == null) {
		        dialogUtil = new DialogUtil();
		        dialogUtil.showProgress(TimeLineUploadActivity.this);
			}		
			
			super.onPreExecute();
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			if(values[0] == 0){
				Utils.setToast(TimeLineUploadActivity.this, R.string.networkerror);
			}else{
				
				// Success means the substring success appears anywhere in the response; RESULT_OK
				// then makes TimeLineMonthActivity reload page 1.
				if(mResult.contains("success")){
					Utils.setToast(TimeLineUploadActivity.this, R.string.timelineupload03);
					setResult(RESULT_OK);
					finish();
				}else{
					Utils.setToast(TimeLineUploadActivity.this, R.string.timelineupload04);
				}
				
			}

		}
		
		@Override
		protected void onPostExecute(Integer result) {

			// Runs after onProgressUpdate, so the dialog is dismissed even after finish was
			// called.
			if (dialogUtil != null) {
				dialogUtil.dismissProgress();
				dialogUtil = null;
			}

			super.onPostExecute(result);
		}
		
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	switch (keyCode) {
		// The back key makes the same ActivityManager call, then default handling runs through
		// super.
		case KeyEvent.KEYCODE_BACK:
			ActivityManager.getInstance().deleteActivity(this);
			break;

		default:
			break;
		}
    	
		return super.onKeyDown(keyCode, event);
		
	}
	
}
