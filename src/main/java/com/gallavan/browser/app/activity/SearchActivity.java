/*
 * Runs the search screen. Its text field drives a SearchModel, and a SearchAdapter list shows
 * either the stored keywords or suggestions. Each edit asks the model for suggestions (non-empty
 * text) or for the stored list (empty text). The model answers through dataChanged, which picks
 * the matching list and refreshes the adapter. Submitting from the keyboard or tapping a list cell
 * stores the keyword with saveData and opens SearchResultActivity, passing the keyword and the
 * search type read from the launching intent. When that screen returns with its result code, the
 * keyboard is shown again.
 */
package com.gallavan.browser.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.SearchAdapter;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.model.SearchModel;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.gallavan.browser.app.view.SimpleDividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class SearchActivity extends AppCompatActivity implements BaseSaleModel.DataChangedCallback {

    /**
     * Extra key used twice: to read the search type from the launching intent and to pass it on to
     * SearchResultActivity.
     */
    public static final String SEARCH_TYPE = "SEARCH_TYPE";

    /**
     * Request code for startActivityForResult; onActivityResult checks only the result code, not
     * this value.
     */
    public static final int SEARCH_REQUEST_CODE = 10004;

    /**
     * Created at the end of initView, after the listeners that use it are registered. Those
     * listeners reach it only when they fire later, on user input.
     */
    private SearchModel mModel;

    private EditText mSearchbarEdit;
    private SearchAdapter mAdapter;

    /**
     * Stays 0 when the intent has no extras or no SEARCH_TYPE key.
     */
    private int mSearchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // load ui
        initView();
    }

    @Override
    public void dataChanged(boolean isChanged, Network.State state, Object userInfo) {
        // A false isChanged leaves the list untouched.
        if (isChanged) {
            boolean isSuggestData = false;
            if (userInfo != null) {
                // userInfo must be a Map<String, String>; any other non-null object makes this
                // cast throw ClassCastException.
                Map<String, String> param = (Map<String, String>) userInfo;
                String dataType = param.get("DATA_TYPE");
                // A DATA_TYPE of "2" marks suggestion results. Any other value, or a null
                // userInfo, means the stored keyword list.
                isSuggestData = "2".equals(dataType);
            }

            List<String> items = isSuggestData?mModel.getSuggestData():mModel.getData();

            // The footer shows only for a non-empty stored list. It stays hidden for suggestions
            // and for an empty stored list.
            if (isSuggestData) {
                mAdapter.setFooterEnable(false);
            } else {
                if (items.isEmpty()) {
                    mAdapter.setFooterEnable(false);
                } else {
                    mAdapter.setFooterEnable(true);
                }
            }

            // The cells are replaced on the calling thread. Only notifyDataSetChanged goes through
            // runOnUiThread, which runs it at once on the UI thread or posts it there from any
            // other thread.
            mAdapter.setCells(items);

            // sync ui
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.searchbar);
        TextView mSearchbarTip = (TextView) findViewById(R.id.search_bar_textview);
        mSearchbarEdit = (EditText) findViewById(R.id.search_bar_edittext);
        final ImageView mSearchClearBtn = (ImageView) findViewById(R.id.search_clear_btn);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);

        // init view
        mSearchbarTip.setVisibility(View.GONE);
        mSearchbarEdit.setVisibility(View.VISIBLE);
        // The field must hold focus for the implicit showSoftInput request below to target it.
        mSearchbarEdit.requestFocus();

        // show input ime
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchbarEdit, InputMethodManager.SHOW_IMPLICIT);

        mSearchbarEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogTools.i("SearchActivity", charSequence.toString());

                // The text is trimmed, so whitespace-only input such as "  " counts as empty: the
                // clear button hides and the stored list reloads.
                String keyword = charSequence.toString().trim();

                if (keyword.isEmpty()) {
                    mSearchClearBtn.setVisibility(View.GONE);
                    // first reload
                    mModel.requestData();
                } else {
                    mSearchClearBtn.setVisibility(View.VISIBLE);
                    mModel.requestSuggestData(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Makes the keyboard show a search action, which the editor-action listener below matches
        // by IME_ACTION_SEARCH.
        mSearchbarEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchbarEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true for other actions and for an empty keyword, consuming them with no
                // search. Returns false once a search has been launched.
                boolean isHandled = true;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = textView.getText().toString().trim();
                    if (!keyword.isEmpty()) {
                        isHandled = false;

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                        mModel.saveData(keyword);
                        startSearchResultActivity(keyword);
                    }
                }
                return isHandled;
            }
        });

        mSearchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with empty text, which hides this button
                // and reloads the stored list.
                mSearchbarEdit.setText(null);
            }
        });


        // init toolbar
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // mainview
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, 20, false));
        mAdapter = new SearchAdapter(this);
        mAdapter.setCallback(new SearchAdapter.SearchAdapterCallback() {
            @Override
            public void searchHistoryDidClearAll() {
                mModel.clearData();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this) {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                // Only rows of the Cell view type start a search; taps on rows of any other view
                // type are ignored.
                if (viewType == SearchAdapter.ViewType.Cell.ordinal()) {
                    detectListItemClickEvent(view, position);
                }
            }
        });


        Bundle data = getIntent().getExtras();
        if (data != null && ! data.isEmpty()) {
            // getInt falls back to 0 when the key is missing.
            mSearchType = data.getInt(SEARCH_TYPE, 0);
        }

        // init model
        mModel = new SearchModel(this);
        mModel.setCallback(this);
        // Initial load of the stored keyword list. Its result arrives later through dataChanged.
        mModel.requestData();
    }

    private void detectListItemClickEvent(View view, int position) {
        // hide input ime
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // A null keyword is not stored but is still passed to the result screen.
        String keyword = mAdapter.getItem(position);

        if (keyword != null) {
            mModel.saveData(keyword);
        }

        // keyword event
        startSearchResultActivity(keyword);
    }

    private void startSearchResultActivity(String keyword) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        Bundle data = new Bundle();
        data.putString("SEARCH_KEYWORD", keyword);
        data.putInt(SEARCH_TYPE, mSearchType);
        intent.putExtras(data);

        startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches only SearchResultActivity's result code. The keyboard is requested after a 500
        // ms delay rather than at once.
        if (resultCode == SearchResultActivity.SEARCH_RESULT_CODE) {
            // open input
            mSearchbarEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchbarEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500L);
        }
    }

    @Override
    public void onResume() {
        // Each page start here is paired with the page end in onPause, under the same simple class
        // name.
        super.onResume();

        // 自动化统计接口，无需任何统计代码
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // 手动统计代码
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 自动化统计接口，无需任何统计代码
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // 手动统计代码
        MobclickAgent.onPause(this);
    }
}
