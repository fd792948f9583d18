/*
 * Shows one search's results. It reads the keyword and type from the intent extras, builds the
 * matching sale fragment, passes it the keyword in its arguments and places it in
 * search_result_content. The fragment reports back through updateFilter, which marks the filter
 * button, and through updateTitle, which writes the category name and total into the title. The
 * filter button forwards each tap to the fragment. onResume and onPause pair the analytics page
 * start and end around the time the screen is visible.
 */
package com.gallavan.browser.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.activity.fragment.BaseSaleFragment;
import com.gallavan.browser.app.activity.fragment.GTaoFragment;
import com.gallavan.browser.app.activity.fragment.NineDotNineFragment;
import com.gallavan.browser.app.activity.fragment.SpSaleFragment;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.umeng.analytics.MobclickAgent;

/**
 * Result list for a keyword from SearchActivity: SEARCH_TYPE picks the fragment (0 SpSale, 1 GTao,
 * 2 Nine), which gets SEARCH_KEYWORD in its arguments. Tapping the search bar returns
 * SEARCH_RESULT_CODE so SearchActivity reopens its keyboard; filter results reach the fragment
 * through FragmentActivity.
 */
public class SearchResultActivity extends AppCompatActivity
        implements BaseSaleFragment.FilterResultCallback, BaseSaleFragment.SearchResultCallback {

    public static final int SEARCH_RESULT_CODE = 10005;

    private BaseSaleFragment mFragment;
    private ImageView mFilterBtn;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        Bundle data = getIntent().getExtras();
        // Missing extras give an empty keyword and type 0, so the SpSale fragment is used.
        String keyword = data == null ? "" : data.getString("SEARCH_KEYWORD", "");
        int type = data == null ? 0 : data.getInt(SearchActivity.SEARCH_TYPE, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.search_bar_textview)).setText(keyword);
        findViewById(R.id.searchbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the back arrow finishes with no result set, which gives
                // RESULT_CANCELED, so this code lets the caller tell a search-bar tap from going
                // back.
                setResult(SEARCH_RESULT_CODE);
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        mFilterBtn = (ImageView) findViewById(R.id.sale_filter);
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFragment is assigned later in onCreate, before any tap can be delivered, so it
                // is already set here.
                mFragment.detectFilterBtnEvent();
            }
        });

        // Any type other than 1 or 2, for example 5, falls through to SpSaleFragment.
        mFragment = type == 1 ? new GTaoFragment() : type == 2 ? new NineDotNineFragment() : new SpSaleFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_KEYWORD", keyword);
        mFragment.setArguments(args);
        mFragment.setFilterCallback(this);
        // On a recreated activity onCreate runs again, and replace swaps out any fragment the
        // manager restored into the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_result_content, mFragment).commit();
    }

    @Override
    public void updateFilter(boolean isSelected) {
        mFilterBtn.setSelected(isSelected);
    }

    @Override
    public void updateTitle(BaseSaleModel.SaleModelType type, int total) {
        // The string resource takes the type's cnname and then the total, in that order, as its
        // format arguments.
        mTitle.setText(getString(R.string.search_result_title, type.cnname(), total));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the class's simple name, so this start and the end in onPause pair up
        // under the same key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
