/*
 * Shows the known shopping sites as a grid, three per row, and lets the user mark each one as
 * added or not. onCreate fills storeList from the saved daily request through loadStore, or from
 * initDefaultStore when that yields nothing. It then reads the saved added-site ids and calls
 * initContainerView to build the rows. Each cell's add view, added view and whole-cell tap write
 * the change through SharedPreUtility and swap which of the two views is visible.
 */
package com.gallavan.browser.app.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation.HomeStoreData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.WebImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMarketActivity extends GallaVanBrowserNetworkActivity {
	/**
	 * These six id arrays are indexed by i % 3, the cell's slot within a row, so all must keep
	 * three entries in the same slot order.
	 */
	private final static int[] LAYOUTS_IDS = new int[] {
			R.id.market_item_1,
			R.id.market_item_2,
			R.id.market_item_3,
	};
	private final static int[] ICONS_IDS = new int[] {
			R.id.market_item_icon_1,
			R.id.market_item_icon_2,
			R.id.market_item_icon_3,
	};
	
	private final static int[] NAMES_IDS = new int[] {
			R.id.market_item_name_1,
			R.id.market_item_name_2,
			R.id.market_item_name_3,
	};
	
	private final static int[] MARKET_ALL_IDS = new int[] {
			R.id.market_all_item_1,
			R.id.market_all_item_2,
			R.id.market_all_item_3,
	};
	
	private final static int[] MARKET_ADD_IDS = new int[] {
			R.id.market_item_1_add_view,
			R.id.market_item_2_add_view,
			R.id.market_item_3_add_view,
	};
	
	private final static int[] MARKET_HAS_ADDED_IDS = new int[] {
			R.id.market_item_1_has_added_view,
			R.id.market_item_2_has_added_view,
			R.id.market_item_3_has_added_view,
	};
	
	private LinearLayout containerView;
	private ArrayList<HomeStoreData> storeList;
	private ArrayList<String> marketAddedList;
	private boolean isStoreLoaded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_market_view);
		storeList = loadStore();
		// loadStore never returns null: a JSONException leaves it returning whatever it parsed
		// before the failure, which may be nothing.
		if (storeList.size() == 0) {
			// nothing saved, fall back to the built-in stores
			initDefaultStore();
			isStoreLoaded = false;
		} 
		else{
			isStoreLoaded = true;
		}
		// Read once here and used only to set each cell's first state; later clicks update the
		// preferences and the views directly, not this list.
		marketAddedList = SharedPreUtility.getSharedPre(this).getMarketAdded();
		containerView = (LinearLayout) findViewById(R.id.container);
		initContainerView();
		findViewById(R.id.finish_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllMarketActivity.this.finish();				
			}
		});
		
	}

	private void initContainerView()
	{
		// Clearing first lets this method rebuild the grid without duplicating rows.
		containerView.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Holds the row being filled; null means the next store starts a new row.
		LinearLayout view = null;
		for (int i = 0; i < storeList.size(); i ++)
		{
			if (view == null) {
				view = (LinearLayout) inflater.inflate(R.layout.market_linear_item_view, null);
				containerView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				LinearLayout marketLinearItem = (LinearLayout) view.findViewById(R.id.market_linear_item_view);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) marketLinearItem.getLayoutParams();
				// Row height is a third of the screen width, so three cells across come out near
				// square; for example, a width of 720 gives rows 240 px high. When the width reads
				// as 0, a fixed 200 is used.
				if(DeviceUtility.getInstance(this).getScreenWidth() != 0)
				{
					lp.height = DeviceUtility.getInstance(this).getScreenWidth() / 3;
				}
				else
				{
					lp.height = 200;
				}
				marketLinearItem.setLayoutParams(lp);
			}
			
			final HomeStoreData store = storeList.get(i);
			// Picks the slot in the current row, for example i = 4 goes to the middle cell of the
			// second row. Only filled slots are made visible, so a short last row keeps the
			// inflated state of its unused cells.
			View marketItem = view.findViewById(LAYOUTS_IDS[i % 3]);
			marketItem.setVisibility(View.VISIBLE);
			// The cell carries its store's URL as its tag.
			marketItem.setTag(store.url);			
			// set name
			TextView nameView = (TextView) view.findViewById(NAMES_IDS[i % 3]);
			nameView.setText(store.name);
			
			// set pic
			WebImageView imageView = (WebImageView) view.findViewById(ICONS_IDS[i % 3]);
			// Linear search of marketSiteIds for the parsed site_id; a match uses the bundled
			// drawable at the same index in marketIcons. For example, "83" matches index 7.
			// Reaching the last index with no match falls back to loading the icon URL through
			// ImageLoader. A match on that last index still wins, because the equality test comes
			// first.
			try {
				for (int j = 0; j < GallaVanBrowser.marketSiteIds.length; j++) {
					if(Integer.parseInt(store.site_id) == GallaVanBrowser.marketSiteIds[j])
					{
						imageView.setImageResource(GallaVanBrowser.marketIcons[j]);
						break;
					}
					else if(j == GallaVanBrowser.marketSiteIds.length - 1)
					{
						imageView.setNeedEncrypt(false);							
						imageView.setImageBitmap(null);
						imageView.setIsPermanent(true);						
						imageView.setImageURL(store.icon);
						ImageLoader.getInstance(this).showImage(imageView);
					}
				}
			}
			catch (Exception e)
			{
				imageView.setNeedEncrypt(false);
				imageView.setImageBitmap(null);
				imageView.setIsPermanent(true);
				imageView.setImageURL(store.icon);
				ImageLoader.getInstance(this).showImage(imageView);
			}
			// set add
			final View marketAddView = view.findViewById(MARKET_ADD_IDS[i % 3]);
			final View marketHasAddedView = view.findViewById(MARKET_HAS_ADDED_IDS[i % 3]);
			// The cell counts as added when its site_id appears anywhere in the saved list. The
			// "not added" state is set only after the last entry fails to match. An empty list
			// gets its own branch because the loop would not run and would leave both views as
			// inflated.
			if (marketAddedList.size() != 0) {
				for (int j = 0; j < marketAddedList.size(); j++) {
					if (store.site_id.equals(marketAddedList.get(j))) 
					{
						marketHasAddedView.setVisibility(View.VISIBLE);
						marketAddView.setVisibility(View.GONE);
						break;
					}
					else if(j == marketAddedList.size() - 1)
					{
						marketHasAddedView.setVisibility(View.GONE);
						marketAddView.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				marketHasAddedView.setVisibility(View.GONE);
				marketAddView.setVisibility(View.VISIBLE);
			}
			
			// Each listener captures this iteration's store and views, so a tap changes only its
			// own cell.
			marketAddView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					SharedPreUtility.getSharedPre(AllMarketActivity.this).setMarketAdded(store.site_id);
					marketAddView.setVisibility(View.GONE);
					marketHasAddedView.setVisibility(View.VISIBLE);					
				}
				
			});
			
			marketHasAddedView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					SharedPreUtility.getSharedPre(AllMarketActivity.this).deleteMarketAdded(store.site_id);
					marketAddView.setVisibility(View.VISIBLE);
					marketHasAddedView.setVisibility(View.GONE);					
				}
				
			});
			
			// A tap on the cell toggles on the add view's current visibility: visible means not
			// yet added, so it adds; otherwise it removes.
			marketItem.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (marketAddView.getVisibility() == View.VISIBLE) {
						SharedPreUtility.getSharedPre(AllMarketActivity.this).setMarketAdded(store.site_id);
						marketAddView.setVisibility(View.GONE);
						marketHasAddedView.setVisibility(View.VISIBLE);
					}
					else
					{
						SharedPreUtility.getSharedPre(AllMarketActivity.this).deleteMarketAdded(store.site_id);
						marketAddView.setVisibility(View.VISIBLE);
						marketHasAddedView.setVisibility(View.GONE);
					}	
				}
			});
			// After the third slot, the row is dropped so the next store inflates a new one. The
			// eight default stores make three rows: i 0–2, 3–5 and 6–7.
			if (i % 3 == 2) {
				view = null;
			}
		}
	}
	
	/**
	 * Appends to storeList, so it must run after loadStore has set it. Every id here is in
	 * GallaVanBrowser.marketSiteIds, so each gets a built-in icon even without an icon URL.
	 */
	private void initDefaultStore() 
	{
		HomeStoreData store = new HomeStoreData();
		store.site_id = "123";
		store.name = "淘宝网";
		store.url = "http://m.taobao.com/";
		storeList.add(store);
		store = new HomeStoreData();
		store.site_id = "3";
		store.name = "京东";
		store.url = "http://m.jd.com/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "83";
		store.name = "天猫";
		store.url = "http://m.tmall.com/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "15";
		store.name = "易迅";
		store.url = "http://m.51buy.com/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "1";
		store.name = "亚马逊";
		store.url = "http://m.amazon.cn/";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "25";
		store.name = "苏宁";
		store.url = "http://m.suning.com";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "31";
		store.name = "一号店";
		store.url = "http://m.yihaodian.com";
		storeList.add(store);
		
		store = new HomeStoreData();
		store.site_id = "2";
		store.name = "当当网";
		store.url = "http://m.dangdang.com";
		storeList.add(store);
		
	}

	/**
	 * Parses the "store_list" array of the saved daily request into HomeStoreData. A missing
	 * string field becomes "" and a missing array field becomes an empty list, so these fields are
	 * never null for callers.
	 */
	private ArrayList<HomeStoreData> loadStore()
	{
		ArrayList<HomeStoreData> result = new ArrayList<HomeStoreData>();
		try 
		{
			JSONObject object = DailyRequestManager.getInstance(this).getSavedDailyRequest();
			// Throws JSONException when "store_list" is absent or not an array, which yields an
			// empty result and so the built-in stores.
			JSONArray jsonArray = object.getJSONArray("store_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HomeStoreData homeStore = new HomeStoreData();
				if (jsonObject.has("site_id")) {
					homeStore.site_id = jsonObject.getString("site_id");
				}
				else 
				{
					homeStore.site_id = "";
				}
				if (jsonObject.has("name")) {
					homeStore.name = jsonObject.getString("name");
				}
				else 
				{
					homeStore.name = "";
				}
				if (jsonObject.has("name_en")) {
					homeStore.name_en = jsonObject.getString("name_en");
				}
				else 
				{
					homeStore.name_en = "";
				}
				if (jsonObject.has("icon")) {
					homeStore.icon = jsonObject.getString("icon");
				}
				else 
				{
					homeStore.icon = "";
				}
				if (jsonObject.has("url")) {
					homeStore.url = jsonObject.getString("url");
				}
				else 
				{
					homeStore.url = "";
				}
				
				if (jsonObject.has("pattern")) {
					JSONArray jArray = jsonObject.getJSONArray("pattern");
					homeStore.patternList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); j++) {
						String pattern = jArray.getString(j);
						homeStore.patternList.add(pattern);
					}
				}
				else 
				{
					homeStore.patternList = new ArrayList<String>();
				}
				if (jsonObject.has("isbn")) {
					JSONArray jArray = jsonObject.getJSONArray("isbn");
					homeStore.isbnList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); j++) {
						String isbn = jArray.getString(j);
						homeStore.isbnList.add(isbn);
					}
				}
				else 
				{
					homeStore.isbnList = new ArrayList<String>();
				}
				if (jsonObject.has("title")) {
					JSONArray jArray = jsonObject.getJSONArray("title");
					homeStore.titleList = new ArrayList<String>();
					for (int j = 0; j < jArray.length(); j++) {
						String title = jArray.getString(j);
						homeStore.titleList.add(title);
					}
				}
				else 
				{
					homeStore.titleList = new ArrayList<String>();
				}
				result.add(homeStore);
			}
		} catch (JSONException e) {
		}
		return result;
	}		
}
