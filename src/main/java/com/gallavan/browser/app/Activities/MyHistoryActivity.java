/*
 * Shows the browsing history kept by SharedPreUtility in a single list with refresh and load-more
 * turned off. Tapping an entry opens its URL in the web view and closes this screen. A confirmed
 * long press deletes the entry from storage, then re-reads the whole history and rebinds the
 * adapter. Each view, click, long press and delete is reported to the MobclickAgent event
 * "MyHistoryActivityClickEvent", with a "to" value naming the action.
 */
package com.gallavan.browser.app.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.Adapter.MyURLAdapter;
import com.gallavan.browser.app.Model.URLData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MyHistoryActivity extends GallaVanBrowserActivity {
	private ArrayList<URLData> historyList;
	private CommonRefreshableListView commonListView;
	private MyURLAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_history_view);

		findViewById(R.id.top_navigator_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

		// No listener is passed; the list is filled once from local storage further down.
		commonListView = new CommonRefreshableListView(this, null);
		commonListView.setStatus(CommonListView.ListStatus.LOADING,
				R.string.pull_to_refresh_refreshing_label);
		commonListView.getListView().setLoadMoreEnabled(false);
		commonListView.getListView().setRefreshEnabled(false);
		mAdapter = new MyURLAdapter(this);
		commonListView.getListView().setAdapter(mAdapter);
		commonListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Item i of historyList sits at list position i + 1.
						URLData item = historyList.get(position - 1);
						HashMap<String,String> h = new HashMap<String,String>();
						h.put("to","浏览器");
						MobclickAgent.onEvent(MyHistoryActivity.this, "MyHistoryActivityClickEvent",h);
						ActivityUtility.gotoMyWebViewActivity(
								MyHistoryActivity.this, item.url, item.name);
						// finish() removes the history screen, so going back from the web view
						// does not return here.
						finish();
					}
				});
		commonListView.getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The item is captured before the dialog opens, so confirming deletes this
						// entry.
						final URLData item = historyList.get(position - 1);
						HashMap<String,String> h = new HashMap<String,String>();
						h.put("to","长按");
						MobclickAgent.onEvent(MyHistoryActivity.this, "MyHistoryActivityClickEvent",h);
						new AlertDialog.Builder(MyHistoryActivity.this)
								.setMessage("确认删除该浏览历史?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HashMap<String,String> h = new HashMap<String,String>();
												h.put("to","删除");
												MobclickAgent.onEvent(MyHistoryActivity.this, "MyHistoryActivityClickEvent",h);
												deleteItem(item);
											}
										})
								.setNegativeButton("取消", null).show();
						return true;
					}
				});
		// The same historyList instance is bound to the adapter and read by both click handlers;
		// deleteItem clears and refills it rather than replacing it.
		historyList = new ArrayList<URLData>();
		historyList.addAll(SharedPreUtility.getSharedPre(
				MyHistoryActivity.this).getUrlHistory());
		mAdapter.clear();
		mAdapter.addGroup("", historyList);
		mAdapter.setHasMore(false);
		commonListView.getListView().requestLayout();
		if (historyList.size() == 0){
			HashMap<String,String> h = new HashMap<String,String>();
			h.put("to","显示-无内容");
			MobclickAgent.onEvent(MyHistoryActivity.this, "MyHistoryActivityClickEvent",h);
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, "暂无浏览历史");
		}else {
			HashMap<String,String> h = new HashMap<String,String>();
			h.put("to","显示");
			MobclickAgent.onEvent(MyHistoryActivity.this, "MyHistoryActivityClickEvent",h);
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		}
	}

	/**
	 * Deletes by the entry's date, name and url, then rebuilds the list from storage instead of
	 * removing the item locally, so the list shows exactly what is stored. Before returning, the
	 * empty or idle status replaces the loading status set first.
	 */
	private void deleteItem(URLData item) {
		commonListView.setStatus(CommonListView.ListStatus.LOADING,
				R.string.pull_to_refresh_refreshing_label);
		SharedPreUtility.getSharedPre(MyHistoryActivity.this).deleteUrlHistory(item.date, item.name, item.url);
		historyList.clear();
		historyList.addAll(SharedPreUtility.getSharedPre(
				MyHistoryActivity.this).getUrlHistory());
		mAdapter.clear();
		mAdapter.addGroup("", historyList);
		mAdapter.setHasMore(false);
		commonListView.getListView().requestLayout();
		if (historyList.size() == 0)
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, "暂无浏览历史");
		else
			commonListView.setStatus(CommonListView.ListStatus.IDLE);

	}
}
