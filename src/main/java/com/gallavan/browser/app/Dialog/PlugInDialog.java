/*
 * Fills an expandable list inside a panel view supplied by the caller with up to three groups of
 * similar products, one for each non-empty tmall, taobao and b2c section of the fetched plug-in
 * data. It also shows and hides that panel with slide animations. setPlugInDialogData clears the
 * shared itemList, rebuilds the groups in that fixed order, attaches a new adapter and registers
 * the child click handler. Later, that handler looks up the same itemList by group and child
 * position to find the url it passes to the OnItemClickListener. setEmpty and setNoEmpty switch
 * the panel between the list and an empty-info text.
 */
package com.gallavan.browser.app.Dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallavan.browser.app.Adapter.PlugInExpandableListAdapter;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Model.ScreenChildItemData;
import com.gallavan.browser.app.Model.ScreenItemData;
import com.gallavan.browser.app.Network.WebOperations.GetPlugInDataOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.ScreenExpandableListView;

import java.util.ArrayList;

public class PlugInDialog {

	private Context context;
	private ScreenExpandableListView listView;
	private PlugInExpandableListAdapter adapter;
	private View view;
	/**
	 * Groups in display order. The list is cleared on each data update, so the positions the click
	 * handler receives match the adapter built from it.
	 */
	private ArrayList<ScreenItemData> itemList;
	private GetPlugInDataOperation.PlugInData plugInData;
	private OnItemClickListener listener;
	public interface OnItemClickListener{
		public abstract void onItemClick(String url);
	}
	/**
	 * The panel must contain a list_view of type ScreenExpandableListView and, for setEmpty and
	 * setNoEmpty, an empty_info TextView.
	 */
	public PlugInDialog(Context context,View view){
		this.context = context;
		this.view = view;
		this.listView = (ScreenExpandableListView) view.findViewById(R.id.list_view);
		itemList = new ArrayList<ScreenItemData>();
	}
	
	/**
	 * Replaces the data and rebuilds the list. A null argument raises an exception inside the try
	 * below, which swallows it, so no new adapter is set.
	 */
	public void setPlugInDialogData(GetPlugInDataOperation.PlugInData plugInData){
		this.plugInData = plugInData;
		itemList.clear();
		dialogInitial();
	}
	
	private void dialogInitial(){ 
		try {
			// Counts the groups that get added, so groupCount - 1 is the index of the last one.
			// For example, if only taobao and b2c have products, groupCount is 2 and group 1, the
			// b2c group, is expanded.
			int groupCount = 0;
		// A section becomes a group only when it is present and its productList is non-empty. An
		// exception anywhere in the try skips the remaining sections and the adapter setup.
		if (null != this.plugInData.tmall && this.plugInData.tmall.productList.size() != 0) {
			groupCount++;
			// The title embeds the product count; for example, 5 products put 5 inside the
			// parentheses.
			String groupTitle = "天猫(" + this.plugInData.tmall.productList.size() + "件相似款)";
			// Each group carries its section's min_price together with a type constant from
			// GallaVanBrowser.
			ScreenItemData groupItem = new ScreenItemData(groupTitle, GallaVanBrowser.PLUGIN_TMALL,this.plugInData.tmall.min_price);//天猫
			ArrayList<ScreenChildItemData> children = new ArrayList<ScreenChildItemData>();
			// Copies each product into a child item field by field. Children from tmall get no
			// item_location, while the taobao children below do.
			for(int i = 0;i<this.plugInData.tmall.productList.size();i++){
				ScreenChildItemData tempChild = new ScreenChildItemData();
				tempChild.title = this.plugInData.tmall.productList.get(i).title;
				tempChild.nick = this.plugInData.tmall.productList.get(i).nick;
				tempChild.num_iid = this.plugInData.tmall.productList.get(i).num_iid;
				tempChild.url = this.plugInData.tmall.productList.get(i).url;
				tempChild.pic_url = this.plugInData.tmall.productList.get(i).pic_url;
				tempChild.ori_pic_url = this.plugInData.tmall.productList.get(i).ori_pic_url;
				tempChild.price = this.plugInData.tmall.productList.get(i).price;
				tempChild.volume = this.plugInData.tmall.productList.get(i).volume;
				children.add(tempChild);
				}
			groupItem.addAllChild(children);
			itemList.add(groupItem);
			}
			
			if (null != this.plugInData.taobao && this.plugInData.taobao.productList.size() != 0) {
				groupCount++;
				String groupTitle = "淘宝(" + this.plugInData.taobao.productList.size() + "件相似款)";
				ScreenItemData groupItem = new ScreenItemData(groupTitle, GallaVanBrowser.PLUGIN_TAOBAO,this.plugInData.taobao.min_price);//淘宝
				ArrayList<ScreenChildItemData> children = new ArrayList<ScreenChildItemData>();
				for(int i = 0;i<this.plugInData.taobao.productList.size();i++){
					ScreenChildItemData tempChild = new ScreenChildItemData();
					tempChild.title = this.plugInData.taobao.productList.get(i).title;
					tempChild.nick = this.plugInData.taobao.productList.get(i).nick;
					tempChild.item_location = this.plugInData.taobao.productList.get(i).item_location;
					tempChild.num_iid = this.plugInData.taobao.productList.get(i).num_iid;
					tempChild.url = this.plugInData.taobao.productList.get(i).url;
					tempChild.pic_url = this.plugInData.taobao.productList.get(i).pic_url;
					tempChild.ori_pic_url = this.plugInData.taobao.productList.get(i).ori_pic_url;
					tempChild.price = this.plugInData.taobao.productList.get(i).price;
					tempChild.volume = this.plugInData.taobao.productList.get(i).volume;
					children.add(tempChild);
				}
				groupItem.addAllChild(children);
				itemList.add(groupItem);
			}

			// The b2c section maps a different set of fields: dp_id, price and oprice, more,
			// site_name and fee, with img_url taken from getImageUrl_160 instead of pic_url.
			if (null != this.plugInData.b2c && this.plugInData.b2c.productList.size() != 0) {
				groupCount++;
				String groupTitle = "商城(" + this.plugInData.b2c.productList.size() + "件同款)";
				ScreenItemData groupItem = new ScreenItemData(groupTitle, GallaVanBrowser.PLUGIN_B2C,this.plugInData.b2c.min_price);//商城
				ArrayList<ScreenChildItemData> children = new ArrayList<ScreenChildItemData>();
				for (int i = 0; i < this.plugInData.b2c.productList.size(); i++) {
					ScreenChildItemData tempChild = new ScreenChildItemData();
					tempChild.dp_id = this.plugInData.b2c.productList.get(i).dp_id;
					tempChild.title = this.plugInData.b2c.productList.get(i).title;
					tempChild.url = this.plugInData.b2c.productList.get(i).url;
					tempChild.img_url = this.plugInData.b2c.productList.get(i).getImageUrl_160();
					tempChild.ori_pic_url = this.plugInData.b2c.productList.get(i).ori_pic_url;
					tempChild.price = this.plugInData.b2c.productList.get(i).price;
					tempChild.oprice = this.plugInData.b2c.productList.get(i).oprice;
					tempChild.more = this.plugInData.b2c.productList.get(i).more;
					tempChild.site_name = this.plugInData.b2c.productList.get(i).site_name;
					tempChild.fee = this.plugInData.b2c.productList.get(i).fee;
					children.add(tempChild);
				}
				groupItem.addAllChild(children);
				itemList.add(groupItem);
			}
			this.adapter =  new PlugInExpandableListAdapter(context,itemList);
			// Passing null removes the default expand indicator from the group rows.
			this.listView.setGroupIndicator(null);
			this.listView.setAdapter(adapter);
			// Only the last group added starts expanded and the others start collapsed. With zero
			// groups the index passed here is -1.
			this.listView.expandGroup(groupCount - 1);
		}catch(Exception e){
			
		}
		
		// Registered outside the try, so it is set even when building the groups failed. The panel
		// is hidden before the url is looked up. Any exception from the lookup or from an unset
		// listener is swallowed, in which case the click only closes the panel.
		this.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				dismissDialog();
				try{
					String redirectUrl = itemList.get(groupPosition).getChildItem(childPosition).url;
					listener.onItemClick(redirectUrl);
				}catch(Exception e){
					
				}
				return false;
			}
		});
	}
	
	/**
	 * Only changes the visibility of the panel given to the constructor; no Dialog window is
	 * involved.
	 */
	public void showDialog(){
		Animation animation =  AnimationUtils.loadAnimation(context, R.anim.plugin_in_from_bottom);  //加载动画资源文件
		view.setVisibility(View.VISIBLE); //开始动画前，将布局设置为可见
		view.setAnimation(animation);
	}
	
	/**
	 * The slide-out animation is attached and the view is set GONE straight away, in that order.
	 */
	public void dismissDialog(){
		Animation animation =  AnimationUtils.loadAnimation(context, R.anim.plugin_out_to_bottom);  //加载动画资源文件
		view.setAnimation(animation);
		view.setVisibility(android.view.View.GONE);

	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Hides the list and shows empty_info; setNoEmpty reverses this. Neither method touches the
	 * list data.
	 */
	public void setEmpty(){
		listView.setVisibility(View.GONE);
		TextView emptyInfo = (TextView) view.findViewById(R.id.empty_info);
		emptyInfo.setVisibility(View.VISIBLE);
	}
	
	public void setNoEmpty(){
		listView.setVisibility(View.VISIBLE);
		TextView emptyInfo = (TextView) view.findViewById(R.id.empty_info);
		emptyInfo.setVisibility(View.GONE);
	}
}
