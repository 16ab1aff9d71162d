/*
 * Builds a hot-issue tab: a list of news-feed categories under a header that holds two swipeable
 * curation sections, each with its own row of page dots. On first attach it requests curation
 * data, and the success handler fills the two support lists and dot rows, then requests the news
 * feed for the selected star, whose handler fills the category list. Both requests carry the
 * session key only for a logged-in user, and a failed request shows a network-error toast without
 * retrying. onReFresh re-fetches just the news feed, and onTask runs the same parse chain for
 * results delivered through the OnTask callback.
 */
package alsara.fanmaum.tab1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import alsara.fanmaum.R;
import alsara.fanmaum.adapter.HotIssueListAdapter;
import alsara.fanmaum.adapter.HotIssuePagerAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.NewsFeedCurationList;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.pulltorefresh.PullToRefreshBase;
import alsara.fanmaum.pulltorefresh.PullToRefreshListView;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CountAdapter;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotIssueFragment extends Fragment implements OnTask {

	/**
	 * Set from getActivity in onActivityCreated; the request handlers and click listeners use it,
	 * so they rely on the fragment having been attached first.
	 */
	Context mContext;	
	/**
	 * Inflated once and kept across onCreateView calls, so the list, its header and the loaded
	 * data survive the view being asked for again.
	 */
	View mView;	
	/**
	 * Non-null once setView has run; onActivityCreated uses it as the flag that setup and the
	 * first load are already done.
	 */
	View mHeader;
	
	PullToRefreshListView mLvPull;
	ListView mLvActual;
	
	LinearLayout mLayoutCount01;
	LinearLayout mLayoutCount02;
	LinearLayout mLayoutHotissue1;
	LinearLayout mLayoutHotissue2;
	
	TextView mTvTitle1;
	TextView mTvTitle2;
	TextView mTvText1;
	TextView mTvText2;
	TextView mTvNewsFeed1;
	TextView mTvNewsFeed2;
	
	ViewPager mPager01;
	ViewPager mPager02;
	
	ImageView mImgHide;
	
	HotIssueListAdapter mAdapterHotIssue;
	HotIssuePagerAdapter mAdapterPager01;
	HotIssuePagerAdapter mAdapterPager02;
	
	/**
	 * mArraySupport1 backs the first pager and first dot row, and mArraySupport2 the second; the
	 * adapters hold these same list objects, so they are filled in place and not reassigned after
	 * setView.
	 */
	ArrayList<NewsFeedCurationList> mArrayNewsFeed;
	ArrayList<SupportList> mArraySupport1;
	ArrayList<SupportList> mArraySupport2;
	
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	
	String mStrTitle1;
	String mStrTitle2;
	String mStrText1;
	String mStrText2;
	
	public static HotIssueFragment getInstance(){
		HotIssueFragment mMain = new HotIssueFragment();
		return mMain;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable
			Bundle savedInstanceState){
		// Returning the cached view keeps earlier content; inflating with a null parent means
		// layout params from the container are not applied to the root.
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_hotissue, null);
			}
		
		return mView;
		}

	@Override
	public void onActivityCreated(@Nullable
			Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		mContext = getActivity();
		
		// setHttpCuration only issues the request; setView builds the views and lists that its
		// response handler writes into.
		if(mHeader == null){
			setHttpCuration();
			
			setView();
			}
		
		}
	
	private void setView(){
		
		if(mView == null){
			mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_hotissue, null);
			}
		
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.header_hotissue, null);
		
		mPager01 = (ViewPager)mHeader.findViewById(R.id.headerhotissue_viewpager01);
		mPager02 = (ViewPager)mHeader.findViewById(R.id.headerhotissue_viewpager02);
		
		mLayoutCount01 = (LinearLayout)mHeader.findViewById(R.id.headerhotissue_countlayout01);
		mLayoutCount02 = (LinearLayout)mHeader.findViewById(R.id.headerhotissue_countlayout02);
		
		mTvTitle1 = (TextView)mHeader.findViewById(R.id.headerhotissue_tv01);
		mTvTitle2 = (TextView)mHeader.findViewById(R.id.headerhotissue_tv03);
		mTvText1 = (TextView)mHeader.findViewById(R.id.headerhotissue_tv02);
		mTvText2 = (TextView)mHeader.findViewById(R.id.headerhotissue_tv04);
		
		mLayoutHotissue1 = (LinearLayout)mHeader.findViewById(R.id.headerhotissue_layout01);
		mLayoutHotissue2 = (LinearLayout)mHeader.findViewById(R.id.headerhotissue_layout02);
		
		mTvNewsFeed1 = (TextView)mHeader.findViewById(R.id.hotissue_tv01);
		mTvNewsFeed2 = (TextView)mHeader.findViewById(R.id.hotissue_tv02);
		// The {STAR} placeholder in the string resource is replaced with the selected star's name;
		// onReFresh repeats this so the heading follows a change of star.
		mTvNewsFeed2.setText(getString(R.string.hotissuexml02).replace("{STAR}", StarSetting.getSTAR_SELECT_NAME(mContext)));
		
		mImgHide = (ImageView)mHeader.findViewById(R.id.hideimg);
		
		mArrayNewsFeed = new ArrayList<NewsFeedCurationList>();
		mArraySupport1 = new ArrayList<SupportList>();
		mArraySupport2 = new ArrayList<SupportList>();
		
		mAdapterPager01 = new HotIssuePagerAdapter(mContext, mArraySupport1, mPagerClick1);
		mAdapterPager02 = new HotIssuePagerAdapter(mContext, mArraySupport2, mPagerClick2);
		mAdapterHotIssue = new HotIssueListAdapter(mContext, mArrayNewsFeed, mListClick);
		
		mPager01.setAdapter(mAdapterPager01);
		mPager02.setAdapter(mAdapterPager02);
		
		mLvPull = (PullToRefreshListView)mView.findViewById(R.id.hotissue_list);
		// Pull gestures are turned off, and the wrapped ListView is used as a plain list.
		mLvPull.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvActual = mLvPull.getRefreshableView();
		
		// The header is added before the adapter is set, the order older Android versions require
		// for header views.
		mLvActual.addHeaderView(mHeader);
		mLvActual.setAdapter(mAdapterHotIssue);
		
		mPager01.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state){
				
				}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels){
				
				}

			@Override
			public void onPageSelected(int position){
				
				// Each selection first turns every dot off, then turns on the dot whose index
				// equals the selected page position.
				for(int i = 0; i < mLayoutCount01.getChildCount(); i++){
					mLayoutCount01.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
					}
				
				mLayoutCount01.getChildAt(position).setBackgroundResource(R.drawable.curation_page_on);
				}
			
			});
		
		mPager02.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state){
				
				}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels){
				
				}

			@Override
			public void onPageSelected(int position){
				// Same dot handling as the first pager, applied to the second row.
				for(int i = 0; i < mLayoutCount02.getChildCount(); i++){
					mLayoutCount02.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
					}
				
				mLayoutCount02.getChildAt(position).setBackgroundResource(R.drawable.curation_page_on);
				}
			
			});
		
		}
	
	private void setHttpCuration(){

		RequestParams request = new RequestParams();
	      // The session key is sent only for a logged-in user; otherwise the request goes out with
	      // no parameters.
	      if(AlsaraSetting.getLOGIN_OK(mContext) == true){
	    	  request.add("sskey", AlsaraSetting.getSSKEY(mContext));
	        }
		
		AsyTaskClient.post(URLAddress.HOTISSUE_CURATION, request, new AsyncHttpResponseHandler(){

	        @Override
	      public void onSuccess(int statusCode, Header[] headers,
	          byte[] responseBody) {
	          getJsonData1(new String(responseBody));
	          // The news-feed request is chained here, so it starts only after curation data has
	          // been parsed, and never after a curation failure.
	          setHttpNewsFeed();
	      }

	        @Override
	      public void onFailure(int statusCode, Header[] headers,
	          byte[] responseBody, Throwable error) {
	          Utils.setToast(mContext, R.string.networkerror);
	      }
	      
	      
	    });
		}
	
	private void setHttpNewsFeed(){
		
		RequestParams request = new RequestParams();
	      if(AlsaraSetting.getLOGIN_OK(mContext) == true){
	    	  request.add("sskey", AlsaraSetting.getSSKEY(mContext));
	        }
	      
	    // The selected star's index is sent whether or not the user is logged in.
	    request.add("star_srl", StarSetting.getSTAR_SELECT_INDEX(mContext)); 
		
		AsyTaskClient.post(URLAddress.NEWSFEE_CURATION, request, new AsyncHttpResponseHandler(){

	        @Override
	      public void onSuccess(int statusCode, Header[] headers,
	          byte[] responseBody) {
	          getJsonData2(new String(responseBody));
	      }

	        @Override
	      public void onFailure(int statusCode, Header[] headers,
	          byte[] responseBody, Throwable error) {
	          Utils.setToast(mContext, R.string.networkerror);
	      }
	      
	      
	    });
		}
	
	@Override
	public void onTask(int output, String result){
		// Mirrors the HTTP handlers: a DATA1_NUM result triggers the news-feed fetch just as a
		// curation success does, while DATA2_NUM only fills the list.
		if(output == AsyncTaskValue.DATA1_NUM){
			getJsonData1(result);
			setHttpNewsFeed();
			}else if(output == AsyncTaskValue.DATA2_NUM){
				getJsonData2(result);
				}
		}
	
	private void getJsonData1(String result){
		try{
			// count is 1 for the first entry and larger afterwards, so the first entry fills slot
			// 1 and every later entry writes slot 2's texts and list; with three entries, the
			// third overwrites the second's title and text and appends to list 2.
			int count = 0;
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");
			JSONArray jsonArray = new JSONArray(data);
			
			for(int i = 0; i < jsonArray.length(); i++){
				count++;
				// The value is discarded, but getString throws if the key is missing, which ends
				// the parse for all remaining entries.
				jsonArray.getJSONObject(i).getString("support_curation_srl");
				String title = jsonArray.getJSONObject(i).getString("title");
				String description = jsonArray.getJSONObject(i).getString("description");
				String Supports = jsonArray.getJSONObject(i).getString("Supports");
				
				if(count == 1){
					mTvTitle1.setText(title);
					mTvText1.setText(description);
					}else{
						mTvTitle2.setText(title);
						mTvText2.setText(description);
						}
				
				// Supports is read as a string and parsed again as its own JSON array.
				JSONArray jsonArray2 = new JSONArray(Supports);
				
				// An entry with an empty Supports array hides the section of the slot that entry
				// fills.
				if(jsonArray2.length() == 0 ){
					(count == 1 ? mLayoutHotissue1 : mLayoutHotissue2).setVisibility(View.GONE);
					}
				
				for(int j = 0; j < jsonArray2.length(); j++){
					String support_srl = jsonArray2.getJSONObject(j).getString("support_srl");
					jsonArray2.getJSONObject(j).getString("star_member_srl");
					String supporttitle = jsonArray2.getJSONObject(j).getString("title");
					String heart_goal = jsonArray2.getJSONObject(j).getString("heart_goal");
					String heart_now = jsonArray2.getJSONObject(j).getString("heart_now");
					String thumbnail_base = jsonArray2.getJSONObject(j).getString("sns_base");
					String thumbnail = jsonArray2.getJSONObject(j).getString("sns");
					// The image address is IMAGE_URL, the base path and the file name joined with
					// no separator added.
					String icon = URLAddress.IMAGE_URL+thumbnail_base+thumbnail;
					String end_time = jsonArray2.getJSONObject(j).getString("end_time");
					
					if(count == 1){
						mArraySupport1.add(new SupportList(support_srl, supporttitle, heart_goal, heart_now, icon, end_time));
						}else{
							mArraySupport2.add(new SupportList(support_srl, supporttitle, heart_goal, heart_now, icon, end_time));
							}
					
					}
				}
			}catch(Exception e){
				// On a parse error the lists keep whatever was added before it, and the notify and
				// dot steps below still run.
				e.printStackTrace();
				}
		
		mAdapterPager01.notifyDataSetChanged();
		mAdapterPager02.notifyDataSetChanged();
		
		// Each dot row is built in setCountLayout only when its own list has entries.
		setCountLayout();
		}
	
	private void setCountLayout(){
		
		CountAdapter countAdapter = new CountAdapter();
		// The dot count is half the list size rounded up: five supports give 2 + 1 = 3 dots, four
		// give 2 + 0 = 2.
		int size01 = mArraySupport1.size()/2;
		int size02 = mArraySupport1.size()%2;
		
		// For an empty list no dots are added, and getChildAt(0) below is never reached.
		if(mArraySupport1.size() != 0){
			
		for(int i = 0; i < size01+size02; i++){
			mLayoutCount01.addView(countAdapter.getView(mContext, i, 1));
			}
			
			for(int i = 0; i < mLayoutCount01.getChildCount(); i++){
				mLayoutCount01.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
				}
			
			// The first dot starts on, matching a pager that opens at page 0.
			mLayoutCount01.getChildAt(0).setBackgroundResource(R.drawable.curation_page_on);
			}
		
		if(mArraySupport2.size() != 0){
			
  		size01 = mArraySupport2.size()/2;
  		size02 = mArraySupport2.size()%2;
  			
  		for(int i = 0; i < size01+size02; i++){
  			mLayoutCount02.addView(countAdapter.getView(mContext, i, 1));
  			}
  			
  			for(int i = 0; i < mLayoutCount02.getChildCount(); i++){
  				mLayoutCount02.getChildAt(i).setBackgroundResource(R.drawable.curation_page_off);
  				}
  			
  			mLayoutCount02.getChildAt(0).setBackgroundResource(R.drawable.curation_page_on);
			}
		
		
		}
	
	private void getJsonData2(String result){
		try{
			
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("Data");
			JSONArray jsonArray = new JSONArray(data);
			
			for(int i = 0; i < jsonArray.length(); i++){
				
				// Fixed arrays of three per category; slots past the category's item count stay
				// null.
				String[] newsfeedsrl = new String[3];
				String[] title = new String[3];
				String[] icon = new String[3];
				
				String newsfeed_category_srl = jsonArray.getJSONObject(i).getString("newsfeed_category_srl");
				// Categories with serial "1" or "2" are left out of the list entirely.
				if(newsfeed_category_srl.equals("1") || newsfeed_category_srl.equals("2")){
					continue;
					}
				String category = jsonArray.getJSONObject(i).getString("category");
				String Newsfeeds = jsonArray.getJSONObject(i).getString("Newsfeeds");
				
				JSONArray jsonArray2 = new JSONArray(Newsfeeds);
				
				// A category with no news feeds adds no row.
				if(jsonArray2.length() == 0 ){
					continue;
					}
				
				for(int j = 0; j < jsonArray2.length(); j++){
					newsfeedsrl[j] = jsonArray2.getJSONObject(j).getString("newsfeed_srl");
					title[j] = jsonArray2.getJSONObject(j).getString("title");
					
					String imageInfo = jsonArray2.getJSONObject(j).getString("imageInfo");
					JSONObject jsonObject2 = new JSONObject(imageInfo);
					String image_base = jsonObject2.getString("image_base");
					String image = jsonObject2.getString("image");
					// The text "null" for the image stores a Java null instead of building an
					// address from it.
					icon[j] = image.equals("null") ? null : URLAddress.IMAGE_URL+image_base+image;
					}
				
				mArrayNewsFeed.add(new NewsFeedCurationList(newsfeed_category_srl, category, newsfeedsrl, title, icon));
				
				}
			}catch(Exception e){
				e.printStackTrace();
				}
		
		// Runs after the catch, so a partly parsed result is still shown.
		mAdapterHotIssue.notifyDataSetChanged();
		
		// An empty result shows the placeholder image in place of both news-feed headings.
		if(mArrayNewsFeed.size() == 0){
			mImgHide.setVisibility(View.VISIBLE);
			mTvNewsFeed1.setVisibility(View.GONE);
			mTvNewsFeed2.setVisibility(View.GONE);
			}else{
				mImgHide.setVisibility(View.GONE);
				mTvNewsFeed1.setVisibility(View.VISIBLE);
				mTvNewsFeed2.setVisibility(View.VISIBLE);
				}
		}
	
	View.OnClickListener mPagerClick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              // The tag is cast to an Integer and used as an index into mArraySupport1; a view
              // without an Integer tag throws here.
              int position = (Integer) v.getTag();

              Intent intent = new Intent(mContext, SupportIngDetailActivity.class);
              intent.putExtra("supportsrl", mArraySupport1.get(position).getStrSupportSrl());
              mContext.startActivity(intent);
        }
      };
      
	View.OnClickListener mPagerClick2 = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                int position = (Integer) v.getTag();

                Intent intent = new Intent(mContext, SupportIngDetailActivity.class);
                intent.putExtra("supportsrl", mArraySupport2.get(position).getStrSupportSrl());
                mContext.startActivity(intent);
          }
        };
        
        View.OnClickListener mListClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The tag is a String in both branches: for the more button Utils.subStringInt
                  // turns it into a category index, otherwise it is passed on as the news-feed
                  // serial itself.
                  String position = (String) v.getTag();
                  
                  if(v.getId() == R.id.listhotissue_btn01){
                	  Intent intent = new Intent(mContext, NewsFeedMoreActivity.class);
                	  intent.putExtra("categorysrl", mArrayNewsFeed.get(Utils.subStringInt(position)).getStrCategorySrl());
                	  intent.putExtra("categoryname", mArrayNewsFeed.get(Utils.subStringInt(position)).getStrCategoryName());
                	  mContext.startActivity(intent);
                	  }else{
                		  
                		  Intent intent = new Intent(mContext, NewsFeedDetailActivity.class);
                          intent.putExtra("newsfeedsrl", position);
                          mContext.startActivity(intent);
                		  }

            }
          };
          
          public void onReFresh(){
        	  if(mArrayNewsFeed == null){
        		  mArrayNewsFeed = new ArrayList<NewsFeedCurationList>();
        		  }
      		
      		// Removing the list from itself empties it. Only the news feed is re-fetched, and
      		// curation data and the page dots stay as they are. The adapter is told of the emptied
      		// list at once, and again when getJsonData2 fills it.
      		mArrayNewsFeed.removeAll(mArrayNewsFeed);
      		mAdapterHotIssue.notifyDataSetChanged();
      		mTvNewsFeed2.setText(getString(R.string.hotissuexml02).replace("{STAR}", StarSetting.getSTAR_SELECT_NAME(mContext)));
      		// Both pagers return to page 0, which fires onPageSelected and moves the dots as well
      		// whenever the page actually changes.
      		mPager01.setCurrentItem(0);
      		mPager02.setCurrentItem(0);
      		
      		// The new response is appended to the emptied list by getJsonData2.
      		setHttpNewsFeed();
        	  }
	}
