/*
 * Builds the bottom sheet the plug-in panel shows for one product group, or hands back the price
 * trend dialog. setPluginData stores the page's data and starts the trend request, setProductType
 * picks the group, and getDialog builds a fresh list dialog on each call. buildProductList turns
 * the chosen group into rows behind a banner row, product fills each row, and a tap on a product
 * row dismisses the sheet and passes its url and title to the listener.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Adapter.PluginDialogProductListAdapter;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Model.PluginDialogProduct;
import com.gallavan.browser.app.Model.PriceTrendInfo;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetPlugInDataOperation;
import com.gallavan.browser.app.Network.WebOperations.GetPriceTrendInfo;
import com.gallavan.browser.app.R;

import java.util.ArrayList;

/**
 * The plug-in panel's dialog: types 0 (b2c), 1 (tmall) and 2 (taobao) list that group's products
 * under a banner, and a tap hands the product to the listener; type 3 is the price trend chart of
 * now_dp_id, fetched when the data is set.
 */
public class NewPluginDialog {
	private Context context;
	private Dialog dialog;
	/**
	 * Values 0, 1 and 2 pick the b2c, tmall and taobao groups and 3 the trend dialog; any other
	 * value gives a list with the banner row only.
	 */
	private int productType;
	private GetPlugInDataOperation.PlugInData plugInData;
	private PriceTrendDialog priceTrendDialog;
	private OnProductItemClickListener listener;

	public interface OnProductItemClickListener{
		public abstract void onItemClick(String url, String title);
	}

	public NewPluginDialog(Context context){
		this.context = context;
		priceTrendDialog = new PriceTrendDialog(context);
	}

	public void setOnProductItemClickListener(OnProductItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * A new trend dialog replaces the last page's one, so the trend stays null until this page's
	 * history arrives.
	 */
	public void setPluginData(GetPlugInDataOperation.PlugInData plugInData){
		// The context must be a GallaVanBrowserNetworkActivity, whose scheduler sends the trend
		// request.
		this.plugInData = plugInData;
		// The reply is written into this local dialog, not the field, so a late reply for an
		// earlier page fills that page's dialog and never the current one.
		final PriceTrendDialog trendDialog = new PriceTrendDialog(context);
		priceTrendDialog = trendDialog;
		// With no product id, no request is sent and the new trend dialog stays without data.
		if(TextUtils.isEmpty(plugInData.now_dp_id)){
			return;
		}
		((GallaVanBrowserNetworkActivity) context).getScheduler().sendOperation(new GetPriceTrendInfo(plugInData.now_dp_id, new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
				trendDialog.setPriceTrendInfo((PriceTrendInfo) data.getResponseContent());
			}

			// A failed request is ignored, so the trend dialog stays empty for this page.
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
			}
		}));
	}

	/**
	 * Returns this so a call can chain into getDialog.
	 */
	public NewPluginDialog setProductType(int productType){
		this.productType = productType;
		return this;
	}

	/**
	 * Null while the data (or, for type 3, the trend) has not arrived.
	 */
	public Dialog getDialog(){
		// Type 3 does not need the plug-in data, only the trend dialog.
		if(productType == 3){
			return priceTrendDialog.getDialog();
		}
		if(plugInData == null){
			return null;
		}
		// A new Dialog and adapter are built on every call, so each call reflects the current data
		// and type.
		dialogInitial();
		return dialog;
	}

	private ArrayList<PluginDialogProduct> buildProductList(){
		ArrayList<PluginDialogProduct> list = new ArrayList<PluginDialogProduct>();
		// The banner is always row 0, and its productType, set below, tells the adapter which
		// group's banner to draw.
		PluginDialogProduct banner = new PluginDialogProduct();
		banner.isBanner = true;
		list.add(banner);
		// A missing group leaves the list with only the banner.
		if(productType == 0 && plugInData.b2c != null){
			banner.productType = GallaVanBrowser.PLUGIN_B2C;
			for(GetPlugInDataOperation.PlugInB2CProduct p : plugInData.b2c.productList){
				list.add(product(p.title, "商城:" + p.site_name, "", p.price, p.img_url, p.url));
			}
		}else if(productType == 1 && plugInData.tmall != null){
			banner.productType = GallaVanBrowser.PLUGIN_TMALL;
			for(GetPlugInDataOperation.PlugInTmallProduct p : plugInData.tmall.productList){
				list.add(product(p.title, "店铺:" + p.nick, p.volume, p.price, p.pic_url, p.url));
			}
		}else if(productType == 2 && plugInData.taobao != null){
			banner.productType = GallaVanBrowser.PLUGIN_TAOBAO;
			for(GetPlugInDataOperation.PlugInTaobaoProduct p : plugInData.taobao.productList){
				list.add(product(p.title, "店铺:" + p.nick + "(" + p.item_location + ")", p.volume, p.price, p.pic_url, p.url));
			}
		}
		return list;
	}

	private PluginDialogProduct product(String title, String from, String volume, String price, String imgUrl, String url){
		PluginDialogProduct product = new PluginDialogProduct();
		product.title = title;
		product.from = from;
		// With no sales volume the label is empty; the b2c rows always pass an empty volume, so
		// they never show one. For volume "12" the label reads 最近销量:12件.
		product.volume = TextUtils.isEmpty(volume) ? "" : "最近销量:" + volume + "件";
		product.price = price;
		product.img_url = imgUrl;
		product.url = url;
		// Product rows carry the dialog's type number (0 to 2), while the banner carries a
		// GallaVanBrowser plug-in constant.
		product.productType = productType;
		return product;
	}

	private void dialogInitial(){
		dialog = new Dialog(context, R.style.SelectScreenDialog);
		dialog.setContentView(R.layout.new_plugin_dialog_view);
		// Full width and only as tall as its content, shown at the bottom as a sheet that slides
		// in with its animation.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowBottomAnim);

		final PluginDialogProductListAdapter adapter = new PluginDialogProductListAdapter(context);
		adapter.addGroup(null, buildProductList());
		ListView listView = (ListView) dialog.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PluginDialogProduct product = (PluginDialogProduct) adapter.getItem(position);
				// Taps on the banner row do nothing.
				if(!product.isBanner){
					dialog.dismiss();
					listener.onItemClick(product.url, product.title);
				}
			}
		});
	}
}
