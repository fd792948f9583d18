/*
 * Builds a list of stores, one inflated row per store, where the user toggles whether each store's
 * site id is in the added set kept through SharedPreUtility. onCreate first loads stores from the
 * saved daily-request JSON via loadStore, which keeps only white-listed site ids. If none survive,
 * it falls back to initDefaultStore's fixed entries. It then reads the added ids and calls
 * initContainerView, which needs both lists set. In each row the add and added views are mutually
 * exclusive, and three click targets flip them while writing the change through SharedPreUtility.
 */
package com.gallavan.browser.app.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation.HomeStoreData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.WebImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAllMarketActivity extends GallaVanBrowserNetworkActivity{
	/**
	 * Stores to show, in display order; filled by loadStore or, if that yields none, by
	 * initDefaultStore, and read by initContainerView.
	 */
	private ArrayList<HomeStoreData> storeList;
	/**
	 * Site ids already added, read once in onCreate; row clicks change SharedPreUtility and the
	 * row's own views but not this list.
	 */
	private ArrayList<String> marketAddedList;
	private boolean isStoreLoaded = false;
	/**
	 * Each id array has one element, so every row uses index 0; the ids name views inside one
	 * inflated new_market_linear_item_view row.
	 */
	private static final int[] LAYOUTS_IDS = new int[] { R.id.market_item_1};
	private static final int[] ICONS_IDS = new int[] { R.id.market_item_icon_1};
	private static final int[] NAMES_IDS= new int[] {R.id.market_item_name_1};
	private static final int[] DESCRIPTION_IDS = new int[] { R.id.market_item_description_1};
	private static final int[] MARKET_ADD_IDS = new int[] { R.id.market_add_item_1 };
	private static final int[] MARKET_ADDED_IDS = new int[] {R.id.market_added_item_1 };
	
	private LinearLayout containerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.all_market_view);
		
		// loadStore never returns null, so its size can be checked directly; when empty,
		// initDefaultStore appends to this same list object.
		storeList = loadStore();
        if(storeList.size() == 0)
        {
        initDefaultStore();
        isStoreLoaded = false;
        }
        else
        {
        	isStoreLoaded = true;
        }
        marketAddedList = SharedPreUtility.getSharedPre(this).getMarketAdded();
        
		containerView = (LinearLayout)findViewById(R.id.container);
		// Runs after both storeList and marketAddedList are set, because it reads each of them for
		// every row.
		initContainerView();
		
		findViewById(R.id.finish_btn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				NewAllMarketActivity.this.finish();
			}
		});
		
		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewAllMarketActivity.this.finish();
			}
		});
		
	}
	
	@SuppressLint("InflateParams")
	private void initContainerView()
	{
		// Clearing first lets the rows be rebuilt without duplicating earlier ones.
		containerView.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = null;
		for (int i = 0; i < storeList.size(); i++) {
			// Every index is divisible by 1, so a new row is inflated and added for each store,
			// and view is never null when used below.
			if(i%1==0){
				view = (LinearLayout) inflater.inflate(R.layout.new_market_linear_item_view, null);
				containerView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			final HomeStoreData store = storeList.get(i);
			
			View marketItem = view.findViewById(LAYOUTS_IDS[0]);
			marketItem.setVisibility(View.VISIBLE);
			marketItem.setTag(store.url);
			
			TextView nameView =(TextView) view.findViewById(NAMES_IDS[0]);
			nameView.setText(store.name);
			
			// Stores from initDefaultStore, and JSON entries without a description key, leave
			// description null; TextUtils.isEmpty covers both null and empty, leaving the layout's
			// text in place.
			if(!TextUtils.isEmpty(store.description))
			{
			TextView desView =(TextView) view.findViewById(DESCRIPTION_IDS[0]);
			desView.setText(store.description);
			}
            
			// Known markets use a bundled icon, others load the icon from its URL
			WebImageView imageView = (WebImageView)view.findViewById(ICONS_IDS[0]);
			try
			{
				// Linear search of marketSiteIds; a match at index j uses marketIcons[j], so the
				// two arrays must stay aligned by index.
				for(int j=0;j<GallaVanBrowser.marketSiteIds.length;j++)
				{
					if(Integer.parseInt(store.site_id)==GallaVanBrowser.marketSiteIds[j])
					{
						imageView.setImageResource(GallaVanBrowser.marketIcons[j]);
						break;
					}
					// Reached only when the last id also failed to match, so the URL load runs
					// once after every bundled id has been checked; e.g. with three ids and no
					// match it runs at j == 2.
					if(j==GallaVanBrowser.marketSiteIds.length-1)
					{
					     imageView.setNeedEncrypt(false);
				           imageView.setImageBitmap(null);
				           imageView.setIsPermanent(true);
					       imageView.setImageURL(store.icon);
					       ImageLoader.getInstance(NewAllMarketActivity.this).showImage(imageView);
					}
				}
				
				
			}
			catch(Exception e)
			{
		           // A site_id that Integer.parseInt rejects, such as an empty string, lands here
		           // and takes the same URL load as an unmatched id.
		           imageView.setNeedEncrypt(false);
		           imageView.setImageBitmap(null);
		           imageView.setIsPermanent(true);
			       imageView.setImageURL(store.icon);
			       ImageLoader.getInstance(NewAllMarketActivity.this).showImage(imageView);
			}
			
			
		final View marketAddView = view.findViewById(MARKET_ADD_IDS[0]);
		final View marketHasAddedView = view.findViewById(MARKET_ADDED_IDS[0]);
			
		
		// A store counts as added when its site_id equals, as a string, any entry; an empty list
		// goes straight to showing the add view.
		if(marketAddedList.size()!=0){
			for(int j=0;j<marketAddedList.size();j++){
				if(store.site_id.equals(marketAddedList.get(j)))
				{
					marketHasAddedView.setVisibility(View.VISIBLE);
					marketAddView.setVisibility(View.GONE);
					break;
				}
				// As in the icon search, the not-added state is set only after the last entry
				// fails to match.
				if(j==marketAddedList.size()-1)
				{
					marketHasAddedView.setVisibility(View.GONE);
					marketAddView.setVisibility(View.VISIBLE);	
				}
		    }
		}else{
			marketHasAddedView.setVisibility(View.GONE);
			marketAddView.setVisibility(View.VISIBLE);
		}
	
		
		// Adding and removing write through SharedPreUtility and flip the two views directly, so
		// the row stays in step without rebuilding the list.
		marketAddView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreUtility.getSharedPre(NewAllMarketActivity.this).setMarketAdded(store.site_id);
				marketAddView.setVisibility(View.GONE);
				marketHasAddedView.setVisibility(View.VISIBLE);
				
			}
			
		});
		
		
		marketHasAddedView.setOnClickListener(new View.OnClickListener(){
			

			@Override
			public void onClick(View v) {
				SharedPreUtility.getSharedPre(NewAllMarketActivity.this).deleteMarketAdded(store.site_id);
				marketAddView.setVisibility(View.VISIBLE);
				marketHasAddedView.setVisibility(View.GONE);
	
			}
			
		});
		
		
		marketItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				// The add view's visibility serves as the current state: visible means not yet
				// added, so a tap adds; otherwise a tap removes.
				if(marketAddView.getVisibility()==View.VISIBLE)
				{
				SharedPreUtility.getSharedPre(NewAllMarketActivity.this).setMarketAdded(store.site_id);
				marketAddView.setVisibility(View.GONE);
				marketHasAddedView.setVisibility(View.VISIBLE);
				}
				else
				{
					SharedPreUtility.getSharedPre(NewAllMarketActivity.this).deleteMarketAdded(store.site_id);
					marketAddView.setVisibility(View.VISIBLE);
					marketHasAddedView.setVisibility(View.GONE);
				}
				
			}
			
		});
			
		}
	}
	
	/**
	 * Appends eight fixed entries with site id, name and url only; icon and description stay
	 * unset.
	 */
	private void initDefaultStore() {
		HomeStoreData store = new HomeStoreData();
		store.site_id = "123";
		store.name = "淘宝网";
		store.url="http://m.taobao.com/";
		storeList.add(store);
		store = new HomeStoreData();
		store.site_id = "3";
		store.name = "京东";
		store.url="http://m.jd.com/";
		storeList.add(store);
		store = new HomeStoreData();
		store.site_id = "83";
		store.name = "天猫";
		store.url="http://m.tmall.com/";
		storeList.add(store);
		store = new HomeStoreData();
		store.site_id = "15";
		store.name = "易迅";
		store.url="http://m.51buy.com/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "1";
		store.name = "亚马逊";
		store.url="http://m.amazon.cn/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "25";
		store.name = "苏宁";
		store.url="http://m.suning.com";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "31";
		store.name = "一号店";
		store.url="http://m.yihaodian.com";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "2";
		store.name = "当当网";
		store.url="http://m.dangdang.com";
		storeList.add(store);
		
	}
	
	/**
	 * Reads the store_list array from the saved daily request and maps each object to a
	 * HomeStoreData, defaulting missing strings to "" and missing arrays to empty lists.
	 */
	private ArrayList<HomeStoreData> loadStore() {
		ArrayList<HomeStoreData> result = new ArrayList<HomeStoreData>();

		try {
			JSONArray jsonArray = DailyRequestManager.getInstance(this).getSavedDailyRequest().getJSONArray("store_list");
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HomeStoreData homeStore = new HomeStoreData();
				if (jsonObject.has("site_id"))
					homeStore.site_id = jsonObject.getString("site_id");
				else
					homeStore.site_id = "";
				if (jsonObject.has("name"))
					homeStore.name = jsonObject.getString("name");
				else
					homeStore.name = "";
				if (jsonObject.has("name_en"))
					homeStore.name_en = jsonObject.getString("name_en");
				else
					homeStore.name_en = "";
				if (jsonObject.has("icon"))
					homeStore.icon = jsonObject.getString("icon");
				else
					homeStore.icon = "";
				if (jsonObject.has("url"))
					homeStore.url = jsonObject.getString("url");
				else
					homeStore.url = "";
				if (jsonObject.has("pattern")) {
					JSONArray jArray = jsonObject.getJSONArray("pattern");
					homeStore.patternList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); ++j) {
						String pattern = jArray.getString(j);
						homeStore.patternList.add(pattern);
					}
				} else
					homeStore.patternList = new ArrayList<String>();

				if (jsonObject.has("isbn")) {
					JSONArray jArray = jsonObject.getJSONArray("isbn");
					homeStore.isbnList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); ++j) {
						String isbn = jArray.getString(j);
						homeStore.isbnList.add(isbn);
					}
				} else
					homeStore.isbnList = new ArrayList<String>();

				if (jsonObject.has("title")) {
					JSONArray jArray = jsonObject.getJSONArray("title");
					homeStore.titleList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); ++j) {
						String title = jArray.getString(j);
						homeStore.titleList.add(title);
					}
				} else
					homeStore.titleList = new ArrayList<String>();

				// description has no default, so it stays null when the key is absent.
				if (jsonObject.has("description"))
				{
					homeStore.description =jsonObject.getString("description");
					GallaVanBrowserLog.log("description", homeStore.description);
				}
					
				
				// Entries are filtered after parsing, so stores outside the white list never reach
				// the result.
				if(isWhiteList(homeStore.site_id))
					result.add(homeStore);
			}
		} catch (JSONException e) {
		}

		// A JSONException stops parsing but keeps stores added before it; e.g. if the third object
		// is malformed, the first two white-listed ones are returned, and a missing store_list
		// yields an empty list.
		return result;
	}
	
	// Only stores whose site id is in the white list are shown
	private boolean isWhiteList(String siteId) {
		// A site_id that is not an integer, including the "" default, is not white-listed.
		int id;
		try {
			id = Integer.parseInt(siteId);
		} catch (NumberFormatException e) {
			return false;
		}
		// Linear scan; e.g. "83" parses to 83 and is accepted only if 83 appears in
		// marketWhiteListSiteIds.
		for (int i = 0; i < GallaVanBrowser.marketWhiteListSiteIds.length; i++) {
			if (id == GallaVanBrowser.marketWhiteListSiteIds[i]) {
				return true;
			}
		}
		return false;
	}

}
