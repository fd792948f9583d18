/*
 * Shows the signed-in user's collected products as a paged list, narrowed by a search keyword and
 * by a product class picked in the right-hand sliding menu. Every change of keyword or class, and
 * every retry, goes through loadData. loadData sends a GetMyCollectProductsOperation for the
 * current page, keyword and class, and its callback replaces or extends productList, rebuilds the
 * class menu from the returned classes and redraws the list in showListView. The adapter's loading
 * flag is the shared busy state read by loadData, both callbacks and the menu button. A long press
 * asks for confirmation, then sends a delete request for that product and removes it locally when
 * the server answers "1".
 */
package com.gallavan.browser.app.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserSlideMenuNetworkActivity;
import com.gallavan.browser.app.Adapter.CollectProductListAdapter;
import com.gallavan.browser.app.Adapter.ScreenExpandableListAdapter;
import com.gallavan.browser.app.Dialog.SearchProductDialog;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.CollectProduct;
import com.gallavan.browser.app.Model.CollectProductData;
import com.gallavan.browser.app.Model.ProductClass;
import com.gallavan.browser.app.Model.ScreenChildItemData;
import com.gallavan.browser.app.Model.ScreenItemData;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetMyCollectProductsOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestDeleteCollectProductOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;
import com.gallavan.browser.app.View.RefreshableListView;
import com.gallavan.browser.app.View.ScreenExpandableListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MyCollectsActivity extends GallaVanBrowserSlideMenuNetworkActivity {
	/**
	 * Rows shown by the adapter: replaced on a fresh load, appended to on a load-more, and a
	 * deleted product is removed once the server confirms.
	 */
	private ArrayList<CollectProduct> productList;
	private CommonRefreshableListView commonListView;
	private CollectProductListAdapter adapter;
	private String userId;
	/**
	 * Class filter sent with each request; it comes from the menu child's id, so choosing "全部分类"
	 * sends an empty id.
	 */
	private String classId;
	private String className;
	/**
	 * Search filter sent with each request; the close button sets it back to an empty string.
	 */
	private String keyword;
	/**
	 * Next page to request: a fresh load resets it to 1 and each successful response raises it by
	 * one, so after page 1 arrives a load-more asks for page 2.
	 */
	private int page;
	/** A fresh load asked for while a page request was running; it starts when that one ends. */
	private boolean reloadPending;
	private LinearLayout searchKeywordLinerLayout;
	private TextView searchKeywordView;
	private SearchProductDialog searchDialog;
	private ArrayList<ScreenItemData> screenList;
	private ScreenExpandableListView screenListView;
	private ScreenExpandableListAdapter screenAdapter;
	/**
	 * Id of the progress dialog shown during a delete; the dialog is built in onCreateDialog.
	 */
	private static final int DIALOG_DELETE_COLLECT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sliding menu on the right, opened by touch on the whole content
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setContentView(R.layout.my_collects_view);

		searchKeywordLinerLayout = (LinearLayout) findViewById(R.id.search_product_keyword_liner_view);
		searchKeywordView = (TextView) findViewById(R.id.liner_keyword);
		searchDialog = new SearchProductDialog(this);
		searchDialog.setOnSearchButtonClickListener(new SearchProductDialog.OnSearchButtonClickListener() {
			@Override
			public void onClick(String searchEdit) {
				// Both search listeners do the same thing: store the keyword, start a fresh load
				// from page 1 and show the bar with the active keyword.
				keyword = searchEdit;
				loadData(false,false);
				searchKeywordLinerLayout.setVisibility(View.VISIBLE);
				searchKeywordView.setText(keyword);
			}
		});

		searchDialog.setOnSearchSoftKeyActionDoneClickListener(new SearchProductDialog.OnSearchSoftKeyActionDoneClickListener(){
			@Override
			public void onClick(String searchEdit) {
				keyword = searchEdit;
				loadData(false,false);
				searchKeywordLinerLayout.setVisibility(View.VISIBLE);
				searchKeywordView.setText(keyword);
			}
		});

		findViewById(R.id.liner_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keyword = "";
				// A short last page of the search result may have switched load-more off, so it is
				// turned back on here; loadData does this again for any fresh load it starts.
				commonListView.getListView().setLoadMoreEnabled(true);
				loadData(false, false);
				searchKeywordLinerLayout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//搜索
				searchDialog.showDialog();

			}
		});
		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// userId is read once here and sent with every list request.
		userId = User.getUser(this).getUserId();
		commonListView = new CommonRefreshableListView(this, new CommonListView.OnRetryLoadingListListener() {
			
			@Override
			public void retryLoadingList() {
				// A retry restarts from page 1 rather than repeating the failed page.
				loadData(false,false);
			}
		}, new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// Load-more requests the page held in page; loadData drops the call if a request
				// is already running.
				loadData(true,false);
			}
		});
		commonListView.getListView().setRefreshEnabled(false);
		commonListView.getListView().setLoadMoreEnabled(true);

		adapter = new CollectProductListAdapter(this);
		commonListView.getListView().setAdapter(adapter);
		commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from productList, so position 1 is the first
				// product.
				CollectProduct product = productList.get(position-1);
				// A product whose site_cnt_onsale is exactly "1" opens its url in the web view;
				// any other value, including empty or null, opens the where-to-buy screen by
				// url_crc and site_id.
				if(!TextUtils.isEmpty(product.site_cnt_onsale)&&product.site_cnt_onsale.equals("1")) {
					ActivityUtility.gotoMyWebViewActivity(MyCollectsActivity.this,product.url,"");
				} else {
					ActivityUtility.gotoProductWhereBuyActivity(MyCollectsActivity.this,product.url_crc,product.site_id);
				}
			}
		});
		commonListView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				// The product is captured now, so the confirm button deletes this product even if
				// the list changes while the dialog is open.
				final CollectProduct product = productList.get(position - 1);
				new AlertDialog.Builder(MyCollectsActivity.this).setMessage("确认删除该收藏商品?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteColllectProduct(product,position);
					}
				}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		loadData(false,false);
		
		screenListView = (ScreenExpandableListView) screenView.findViewById(R.id.slide_menu_screen_list_view);
		screenListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only group 0 exists: the class group built in updateScreenView. Returning false
				// leaves the click to the list's default handling.
				if (groupPosition == 0) {
					try {
						// The class id and name are stored before the fresh load, so the request
						// carries the new class and the menu title shows it.
						setClassId(screenList.get(groupPosition).getChildItem(
								childPosition).getChildItemId());
						setClassName(screenList.get(groupPosition).getChildItem(
								childPosition).getChildItemName());
						loadData(false,false);
					} catch (Exception e) {

					}
				}
				return false;
			}
		});
		
		findViewById(R.id.screen_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// updateScreenView rebuilds the class menu whenever a request succeeds, so the
				// menu only opens while no request is running.
				if (adapter.isLoadingMore()) {
					Toast.makeText(MyCollectsActivity.this, "正在刷新,请稍后", Toast.LENGTH_SHORT).show();
				} else {
					toggle();
				}
			}
		});
		
	}

	/**
	 * The adapter's loading flag serves as the busy guard, so a load-more made during a running
	 * request is dropped, and a fresh load (a search, a class, the keyword closed) waits for it to
	 * end. The flag is cleared in showListView or in the failure callback.
	 */
	private void loadData(final boolean loadingMore,final boolean refreshing) {
		if(adapter.isLoadingMore()) {
			if(!loadingMore) {
				reloadPending = true;
			}
			return;
		}
		// The flag is set before the request is sent, so a second call made before the callback
		// returns is treated as busy.
		adapter.setLoadingMore(true);
		// Closing the menu brings the reloading list into view when the load was started from a
		// class click.
		if(getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		}
		// A fresh load restarts at page 1 with load-more on. A load-more keeps the page left by the
		// last success.
		if(!loadingMore) {
			page = 1;
			commonListView.getListView().setLoadMoreEnabled(true);
			commonListView.setStatus(CommonListView.ListStatus.LOADING,
					R.string.pull_to_refresh_refreshing_label);
		}
		WebOperation productListOperation = new GetMyCollectProductsOperation(userId, page, keyword, classId, new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
				CollectProductData result = (CollectProductData)data.getResponseContent();
				if(result == null) {
					operationExecutedFailed(operation, null);
				} else {
					page++;
					// A page with fewer than 10 products counts as the last one. For example, 7
					// products on page 1 turn load-more off, while exactly 10 leave it on and the
					// next load-more may return an empty page.
					if(result.productList.size() < 10) {
						commonListView.getListView().setLoadMoreEnabled(false);
					}
					if(!loadingMore) {
						productList = result.productList;
					} else {
						// A load-more appends its rows and must end the footer's loading state; a
						// fresh load replaces the list outright.
						productList.addAll(result.productList);
						commonListView.getListView().onLoadMoreComplete();
					}
					
					// The class menu is rebuilt from every successful response, load-mores
					// included.
					updateScreenView(result.classList);
					// showListView clears the loading flag. That must happen before the pending
					// reload below, or loadData would see itself busy and only set reloadPending
					// again.
					showListView(loadingMore);
					if(reloadPending) {
						reloadPending = false;
						loadData(false, false);
					}
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				// The flag is cleared first for the same reason: otherwise the pending reload
				// below would only set reloadPending again.
				adapter.setLoadingMore(false);
				// A failed fresh load sets the list's error status; a failed load-more keeps the
				// rows already shown and only shows a toast.
				if(!loadingMore) {
					commonListView.setStatus(CommonListView.ListStatus.ERROR, R.string.loading_fail);
				} else {
					Toast.makeText(MyCollectsActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
					commonListView.getListView().onLoadMoreComplete();
					commonListView.getListView().requestLayout();
				}
				if(reloadPending) {
					reloadPending = false;
					loadData(false, false);
				}
			}
		});
		getScheduler().sendOperation(productListOperation);
	}


	/**
	 * Builds the single menu group at index 0 from the returned classes. While a class is chosen,
	 * the group title names it, a "全部分类" child with an empty id comes first so the filter can be
	 * cleared, and the chosen class itself is left out. For example, with className "B" and
	 * classes A, B, C the children are 全部分类, A, C. The adapter is recreated each time and group 0
	 * is expanded.
	 */
	private void updateScreenView(ArrayList<ProductClass> classList) {
		screenList = new ArrayList<ScreenItemData>();
		String classGroupTitle = "";
		if (!TextUtils.isEmpty(className)&&!className.equals("全部分类")) {
			classGroupTitle = "分类:"+className;
		} else {
			classGroupTitle = "分类";
		}
		ScreenItemData classScreenItem = new ScreenItemData(
				classGroupTitle, 0);
		ArrayList<ScreenChildItemData> classChildList = new ArrayList<ScreenChildItemData>();
		if (!TextUtils.isEmpty(className)&&!className.equals("全部分类")) {
			ScreenChildItemData classChildItem = new ScreenChildItemData();

			classChildItem.setChildItemId("");
			classChildItem.setChildItemName("全部分类");
			classChildList.add(classChildItem);
		}

		// The chosen class is left out by matching on name, not on id.
		for (int i = 0; i < classList.size(); i++) {
// 有条件过滤
			if(TextUtils.isEmpty(className) ||
					!className.equals(classList.get(i).className)) {
				ScreenChildItemData child = new ScreenChildItemData();
				GallaVanBrowserLog.log("classId", classList.get(i).classId);
				child.setChildItemId(classList.get(i).classId);
				child.setChildItemName(classList.get(i).className);

				if (!TextUtils.isEmpty(classList.get(i).sum))
					child.setChildItemSum(classList.get(i).sum);

				classChildList.add(child);
			}
		}
		classScreenItem.addAllChild(classChildList);
		screenList.add(classScreenItem);
		screenAdapter = new ScreenExpandableListAdapter(
				this, screenList);
		screenListView.setGroupIndicator(null);
		screenListView.setAdapter(screenAdapter);
		screenListView.expandGroup(0);
	}
	
	private void setClassId(String classId) {
		this.classId = classId;
	}
	
	/**
	 * Updates the group title on the current screenList in place, so the menu shows the choice
	 * before the reload ends; updateScreenView later rebuilds the list by the same rule.
	 */
	private void setClassName(String className) {
		if (!TextUtils.isEmpty(className)&&!className.equals("全部分类")) {
			screenList.get(0).setGroupItemTitle("分类:"+className);
		} else {
			screenList.get(0).setGroupItemTitle("分类");
		}
		this.className = className;
	}
	
	/**
	 * Rebinds the adapter to the whole productList and clears the loading flag; each successful
	 * load and each local delete ends here.
	 */
	private void showListView(boolean loadingMore) {
		adapter.clear();
		adapter.addGroup("", productList);
		adapter.setLoadingMore(false);
		commonListView.getListView().requestLayout();
		if(!loadingMore) {
			// Only a fresh load scrolls back to the top; a load-more or a delete keeps the current
			// position.
			commonListView.getListView().setSelection(0);
		}
		// An empty productList, such as a search with no matches, shows the no-content status
		// instead of an empty list.
		if(productList.size() > 0) {
			commonListView.setStatus(CommonListView.ListStatus.IDLE);
		} else {
			commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
		}
	}

	/**
	 * position is the list position at long-press time; the product, not that index, is removed.
	 */
	private void deleteColllectProduct(final CollectProduct product,final int position) {
		// The progress dialog stays up until one of the two callbacks dismisses it.
		showDialog(DIALOG_DELETE_COLLECT);
		String dpId ;
		// Products from site 83 or 123 are identified by url_crc alone; the others use url_crc and
		// site_id joined by a hyphen, so "abc" and "5" give "abc-5".
		if (product.site_id.equals("83") || product.site_id.equals("123")) {
			dpId =  product.url_crc;
		} else {
			dpId = product.url_crc + "-" +product.site_id;
		}
		
		// The delete request carries the stored email and auth values, not userId.
		String email = User.getUser(this).getEmail(); 
		String auth = User.getUser(this).getAuth();
		getScheduler().sendOperation(new RequestDeleteCollectProductOperation(email, auth, dpId,
				new WebOperation.WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(WebOperation operation,
							WebOperation.WebOperationRequestResult data) {
						dismissDialog(DIALOG_DELETE_COLLECT);
						String result = (String)data.getResponseContent();
						// The server answers with a code: "1" is success, "4" means the product
						// was not in the collection, and anything else is reported as a failure
						// with the list left unchanged.
						if(result.equals("1")) {
							Toast.makeText(MyCollectsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
							// The product itself is removed: the list may have changed since the
							// long press.
							productList.remove(product);
							// Passing true keeps the scroll position instead of jumping to the
							// top.
							showListView(true);
						} else if(result.equals("4")) {
							Toast.makeText(MyCollectsActivity.this, "您尚未收藏该商品", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyCollectsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						dismissDialog(DIALOG_DELETE_COLLECT);
						Toast.makeText(MyCollectsActivity.this, R.string.default_network_error, Toast.LENGTH_LONG).show();
					}
				}));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_DELETE_COLLECT:
			// The cancel listener does nothing, so cancelling only closes the dialog; the delete
			// request keeps running and its callback still updates the list.
			dialog = DialogUtil.createProgressDialog(this, getString(R.string.delete_collect), new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface cancelledDialog) {
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
