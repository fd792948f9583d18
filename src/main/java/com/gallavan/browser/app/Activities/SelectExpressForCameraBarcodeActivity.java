/*
 * Shows a fixed list of courier companies so that a scanned tracking number can be looked up with
 * the company the user picks. initData fills expressList before the adapter receives it, and the
 * click handler reads that same list by position, so the rows on screen and expressList share one
 * order. A tap logs the company name and opens a tracking page in the in-app web view, passing the
 * company's type code and the encoded barcode value; this screen is not finished.
 */
package com.gallavan.browser.app.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.Adapter.ExpressCompanyAdapter;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.ExpressCompany;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.View.CommonRefreshableListView;

import java.util.ArrayList;

public class SelectExpressForCameraBarcodeActivity extends GallaVanBrowserActivity {

    /**
     * Intent extra key holding the scanned tracking number.
     */
    public static final String BARCODE_RESULT = "barcode_result";

    private CommonRefreshableListView commonListView;
    /**
     * Built once by initData; the same list object is handed to the adapter as its only group and
     * indexed directly by the click handler.
     */
    private ArrayList<ExpressCompany> expressList;
    private ExpressCompanyAdapter adapter;
    private String barcodeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_express_company_view);

        // This value goes into the tracking URL encoded, so it stays one query value.
        barcodeResult = getIntent().getStringExtra(BARCODE_RESULT);
        // navigation bar
        navigationBar.setTitle("选择快递公司");
        // Must run before addGroup and before any click can happen, since both use expressList.
        initData();
        // No retry or refresh listener is passed; the content is static, so refresh and load-more
        // are switched off.
        commonListView = new CommonRefreshableListView(this, null);
        commonListView.getListView().setRefreshEnabled(false);
        commonListView.getListView().setLoadMoreEnabled(false);
        adapter = new ExpressCompanyAdapter(this);
        commonListView.getListView().setAdapter(adapter);

        // The whole list goes in as a single group with an empty name, and loading-more is cleared
        // because every entry is already present.
        adapter.addGroup("",expressList);
        adapter.setLoadingMore(false);
        commonListView.getListView().requestLayout();
        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before indexing, so position 1
                // selects the first entry, whose type is shunfeng.
                ExpressCompany expressCompany = expressList.get(position-1);
                GallaVanBrowserLog.log("express_name", expressCompany.name);

                // Only the barcode is encoded; type comes from the fixed lowercase codes in
                // initData. For example, type yunda with barcode "12 34" yields
                // type=yunda&postid=12%2034.
                String url = String.format("http://m.kuaidi100.com/index_all.html?type=%s&postid=%s",expressCompany.type, Uri.encode(barcodeResult));
                ActivityUtility.gotoMyWebViewActivity(SelectExpressForCameraBarcodeActivity.this, url,"运单查询");
            }
        });
    }

    /**
     * Creates 20 entries in display order. name is the row label and the logged value, type is the
     * code placed into the tracking URL, and iconId is the row's drawable. The type is set
     * separately and does not follow the label's spelling, as with huitongkuaidi or jjwl.
     */
    private void initData() {
        expressList = new ArrayList<>();
        ExpressCompany shunfengExpress = new ExpressCompany();
        shunfengExpress.name = "顺丰速运";
        shunfengExpress.type = "shunfeng";
        shunfengExpress.iconId = R.drawable.icon_express_shunfeng;
        expressList.add(shunfengExpress);

        ExpressCompany shentongExpress = new ExpressCompany();
        shentongExpress.name = "申通快递";
        shentongExpress.type = "shentong";
        shentongExpress.iconId = R.drawable.icon_express_shentong;
        expressList.add(shentongExpress);

        ExpressCompany yuantongExpress = new ExpressCompany();
        yuantongExpress.name = "圆通速递";
        yuantongExpress.type = "yuantong";
        yuantongExpress.iconId = R.drawable.icon_express_yuantong;
        expressList.add(yuantongExpress);

        ExpressCompany zhongtongExpress = new ExpressCompany();
        zhongtongExpress.name = "中通快递";
        zhongtongExpress.type = "zhongtong";
        zhongtongExpress.iconId = R.drawable.icon_express_zhongtong;
        expressList.add(zhongtongExpress);

        ExpressCompany yundaExpress = new ExpressCompany();
        yundaExpress.name = "韵达快递";
        yundaExpress.type = "yunda";
        yundaExpress.iconId = R.drawable.icon_express_yunda;
        expressList.add(yundaExpress);

        ExpressCompany emsExpress = new ExpressCompany();
        emsExpress.name = "EMS";
        emsExpress.type = "ems";
        emsExpress.iconId = R.drawable.icon_express_ems;
        expressList.add(emsExpress);

        // The type here is huitongkuaidi, not a form of the display name; the URL receives this
        // code unchanged.
        ExpressCompany huitongExpress = new ExpressCompany();
        huitongExpress.name = "百世汇通";
        huitongExpress.type = "huitongkuaidi";
        huitongExpress.iconId = R.drawable.icon_express_huitongkuaidi;
        expressList.add(huitongExpress);

        ExpressCompany tiantianExpress = new ExpressCompany();
        tiantianExpress.name = "天天快递";
        tiantianExpress.type = "tiantian";
        tiantianExpress.iconId = R.drawable.icon_express_tiantian;
        expressList.add(tiantianExpress);

        ExpressCompany quanfengExpress = new ExpressCompany();
        quanfengExpress.name = "全峰快递";
        quanfengExpress.type = "quanfengkuaidi";
        quanfengExpress.iconId = R.drawable.icon_express_quanfengkuaidi;
        expressList.add(quanfengExpress);

        ExpressCompany youshuExpress = new ExpressCompany();
        youshuExpress.name = "优速快递";
        youshuExpress.type = "youshuwuliu";
        youshuExpress.iconId = R.drawable.icon_express_youshuwuliu;
        expressList.add(youshuExpress);

        ExpressCompany zhaijiExpress = new ExpressCompany();
        zhaijiExpress.name = "宅急送";
        zhaijiExpress.type = "zhaijisong";
        zhaijiExpress.iconId = R.drawable.icon_express_zhaijisong;
        expressList.add(zhaijiExpress);

        ExpressCompany debangExpress = new ExpressCompany();
        debangExpress.name = "德邦物流";
        debangExpress.type = "debangwuliu";
        debangExpress.iconId = R.drawable.icon_express_debangwuliu;
        expressList.add(debangExpress);

        ExpressCompany sueExpress = new ExpressCompany();
        sueExpress.name = "速尔快递";
        sueExpress.type = "sue";
        sueExpress.iconId = R.drawable.icon_express_sue;
        expressList.add(sueExpress);

        ExpressCompany kuaijieExpress = new ExpressCompany();
        kuaijieExpress.name = "快捷快递";
        kuaijieExpress.type = "kuaijiesudi";
        kuaijieExpress.iconId = R.drawable.icon_express_kuaijiesudi;
        expressList.add(kuaijieExpress);

        ExpressCompany rufengdaExpress = new ExpressCompany();
        rufengdaExpress.name = "如风达";
        rufengdaExpress.type = "rufengda";
        rufengdaExpress.iconId = R.drawable.icon_express_rufengda;
        expressList.add(rufengdaExpress);

        // Latin-named companies still get lowercase type codes, matching every other entry.
        ExpressCompany dhlExpress = new ExpressCompany();
        dhlExpress.name = "DHL中国";
        dhlExpress.type = "dhl";
        dhlExpress.iconId = R.drawable.icon_express_dhl;
        expressList.add(dhlExpress);

        ExpressCompany nengdaExpress = new ExpressCompany();
        nengdaExpress.name = "能达快递";
        nengdaExpress.type = "ganzhongnengda";
        nengdaExpress.iconId = R.drawable.icon_express_ganzhongnengda;
        expressList.add(nengdaExpress);

        // Another case where the type code, jjwl, is a short code unrelated to the displayed name.
        ExpressCompany jiajiExpress = new ExpressCompany();
        jiajiExpress.name = "佳吉快运";
        jiajiExpress.type = "jjwl";
        jiajiExpress.iconId = R.drawable.icon_express_jjwl;
        expressList.add(jiajiExpress);

        ExpressCompany tiandihuayuExpress = new ExpressCompany();
        tiandihuayuExpress.name = "天地华宇";
        tiandihuayuExpress.type = "tiandihuayu";
        tiandihuayuExpress.iconId = R.drawable.icon_express_tiandihuayu;
        expressList.add(tiandihuayuExpress);

        // Last entry; to add a company, append another block here so it reaches the adapter in
        // onCreate at the matching position.
        ExpressCompany shenghuiExpress = new ExpressCompany();
        shenghuiExpress.name = "盛辉物流";
        shenghuiExpress.type = "shenghuiwuliu";
        shenghuiExpress.iconId = R.drawable.icon_express_shenghuiwuliu;
        expressList.add(shenghuiExpress);

    }
}
