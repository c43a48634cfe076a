/*
 * Shows a paged list of records from the getIndoorMendList service, with pull-to-refresh and
 * load-more. Without a status argument it adds a header with a greeting, a service phone, a banner
 * and module shortcuts; with one, requests are filtered by status. The fields mCurPageIndex,
 * mCurListCnt and mIsReqListData carry the paging state between requests. Refresh, search and
 * login-change events restart at page 1, and each successful answer advances the page only while
 * more rows remain.
 */
package com.ky.manage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ky.manage.BaseApplication;
import com.ky.manage.R;
import com.ky.manage.activity.indoor.IndoorMendListDetailActivity;
import com.ky.manage.activity.indoor.IndoorMendListEditDetailActivity;
import com.ky.manage.activity.outdoor.OutdoorSecurityCheckActivity;
import com.ky.manage.adapter.HomeAdapter;
import com.ky.manage.base.BaseActivity;
import com.ky.manage.base.BaseFragment;
import com.ky.manage.constant.OverallData;
import com.ky.manage.model.LoginUserInfo;
import com.ky.manage.model.response.IndoorMendListResp;
import com.ky.manage.ui.RecycleViewDivider;
import com.ky.manage.utils.ImageLoader.GlideImageLoader;
import com.ky.manage.utils.ScreenUtils;
import com.ky.manage.utils.StringUtil;
import com.ky.manage.utils.ToastUtils;
import com.ky.manage.utils.Utils;
import com.ky.manage.utils.ZyUtils;
import com.ky.manage.utils.http.AsyncHttpUtils;
import com.ky.manage.utils.http.BusinessHttpReqUtils;
import com.ky.manage.utils.log.ObjectUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: 首页
 *
 */
public class HomeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ImageView mToTopIv;

    /**
     * Page number of the next request; it only moves forward in onSuccess when the server reports
     * more rows.
     */
    private int mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
    private HomeAdapter mHomeAdapter;
    private RefreshLayout refreshLayout;
    /**
     * True from the start of a request until its answer; the refresh and load-more listeners
     * return while it is set.
     */
    private boolean mIsReqListData = false;
    /**
     * An empty word means no searchValue is sent; repeating the same word is ignored.
     */
    private String mLastSearchWord= "";
    /**
     * Number of rows loaded so far, compared with resp.total to decide whether more pages exist.
     */
    private int mCurListCnt;
    private TextView mWelcomeTv;

    /**
     * Null means the plain home list with a header. A non-empty value filters requests by status.
     * It is read from the arguments in initView, so a fragment that the system recreates through
     * the no-arg constructor keeps it.
     */
    private String mStatus;
    public HomeFragment(){
    }

    /**
     * Stores the status in the arguments; a null status leaves mStatus null, so the header is
     * shown.
     */
    public HomeFragment(String status){
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }


    @Override
    protected int layoutId() {
        return R.layout.layout_home_tab_fragment;
    }

    @Override
    protected void initView(View mRootView) {
        mStatus = getArguments() == null ? null : getArguments().getString("status");

        // Scrolls back to the first row and hides the button until a later load-more shows it
        // again.
        mToTopIv = findView(R.id.to_top_iv,(v)->{
            recyclerView.smoothScrollToPosition(0);
            mToTopIv.setVisibility(View.GONE);
        });

        recyclerView = findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//纵向列表

        recyclerView.setLayoutManager(layoutManager);

        //列表条目增加间距
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, ScreenUtils.dp2px(10),mContext.getColor(R.color.gray_light)));
        // The adapter starts empty; rows arrive only from requests.
        mHomeAdapter = new HomeAdapter(mContext,R.layout.layout_zheng_gai_log_item, new ArrayList<>());

        // Must come after the adapter is created, because the header is added to it.
        initHeadView();

        mHomeAdapter.setOnItemClickListener((adapter, view, position) -> {
            IndoorMendListResp.IndoorMendInfo info = mHomeAdapter.getItem(position);
            // Rows with status "1" open the edit page and all others open the detail page; both
            // receive recordId and indoorId.
            if ("1".equals(info.status)){//状态为"1"时跳编辑页
                IndoorMendListEditDetailActivity.toIndoorMendEditDetailPage(
                        (BaseActivity) getActivity(), info.recordId,info.indoorId);
            }else{
                IndoorMendListDetailActivity.toIndoorMendListDetailPage(
                        (BaseActivity) getActivity(), info.recordId,info.indoorId);
            }
        });

        recyclerView.setAdapter(mHomeAdapter);
        mHomeAdapter.notifyDataSetChanged();

        refreshLayout = findView(R.id.refreshLayout);
        //设置 Header 为 经典 样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        //设置 Footer 为 经典 样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        // This starts the header animation; the refresh listener set just below is what sends the
        // page 1 request.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener((refreshLayout1) -> { // 下拉刷新
            if(mIsReqListData){
                return;
            }

            // A refresh always reloads from page 1 and replaces the list.
            mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;

            // 请求列表数据
            requestIndoorMendListData();
        });
        refreshLayout.setOnLoadMoreListener((refreshLayout1) -> { // 上拉加载和底部的文字提示
            if(mIsReqListData){
                return;
            }

            // The top button shows once the next page is 3 or later. For example, after pages 1
            // and 2 have loaded, mCurPageIndex is 3.
            mToTopIv.setVisibility((mCurPageIndex > 2) ? View.VISIBLE : View.GONE);
            requestIndoorMendListData();
        });

    }

    /**
     * Clears the rows and shows the empty layout instead of a blank list.
     */
    private void showEmptyView(){
        mHomeAdapter.getData().clear();
        mHomeAdapter.setEmptyView(R.layout.layout_empty_data);
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the listeners, this does not check mIsReqListData, so it can start a request while
     * another is running.
     */
    public void searchBykeyword(String  searchStr) {
        ZyUtils.getInstance().insertLog("searchBykeyword", "searchStr = " + searchStr);
        if(mLastSearchWord.equals(searchStr)){
            return;
        }
        mLastSearchWord = searchStr;
        mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;

        // 请求列表数据
        requestIndoorMendListData();
    }

    /**
     * 请求整改列表数据
     */
    private void requestIndoorMendListData(){
        // When logged out or offline, both indicators are stopped without a request, and
        // mIsReqListData stays false.
        if(BaseApplication.getLoginUserInfo() == null || !ZyUtils.getInstance().isNetConnected()){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        mIsReqListData = true;
        // The answer is handled by the page asked for here: a search or a login change sets
        // mCurPageIndex back to 1 while a later page may still be on its way.
        final int pageIndex = mCurPageIndex;

        RequestParams httpParams = new RequestParams();
        // pageNum is 1-based, with 15 rows per page.
        httpParams.put("pageNum", mCurPageIndex);
        httpParams.put("pageSize", OverallData.REQ_PAGE_CNT);
        if(!TextUtils.isEmpty(mLastSearchWord)){
            httpParams.put("searchValue", mLastSearchWord);
        }

        
        // Status is sent only when non-empty; the header-only list sends none.
        if (mStatus!=null && !"".equals(mStatus)){
            httpParams.put("status", mStatus);
        }

        ZyUtils.getInstance().insertLog("requestIndoorMendListData", "req mCurPageIndex = " + mCurPageIndex + ", httpParams = " + ObjectUtil.objectToString(httpParams));

        AsyncHttpUtils.getInstance().get(BusinessHttpReqUtils.SERVICE_DOMAIN + "/appApi/getIndoorMendList", httpParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                ZyUtils.getInstance().insertLog("requestIndoorMendListData", "onFailure statusCode = " + statusCode+ ", errorResponse = " + errorResponse + ", throwable = " + throwable.getMessage());

                ToastUtils.showRoundRectToast("获取列表数据失败："+throwable.getMessage());

                // The running indicator is stopped. A load-more asks for page 1 too while the
                // first page has not loaded.
                if (!refreshLayout.isLoading()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                mIsReqListData = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An unparsable body yields null; a toast is shown and both indicators are
                // stopped.
                IndoorMendListResp resp = BusinessHttpReqUtils.getInstance().parseJsonObj(responseString, IndoorMendListResp.class);
                if (null == resp) {
                    ToastUtils.showRoundRectToast("获取列表数据失败");
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else if (200 == resp.code) {
                    // Missing rows count as zero.
                    int curPageListCount = ((null == resp.rows) ? 0 : resp.rows.size()); //本次请求获取到的条目数

                    // Page 1 replaces the whole list; later pages are appended below.
                    if (pageIndex == OverallData.DEFAULT_REQ_PAGE_NUM) {
                        mHomeAdapter.setList(curPageListCount == 0 ? new ArrayList<IndoorMendListResp.IndoorMendInfo>() : resp.rows);
                        mCurListCnt = curPageListCount;
                        // For example, with a total of 40, page 1 returns 15 rows, 15 < 40, so the
                        // next page becomes 2.
                        if ((mCurListCnt == 0) || (mCurListCnt >= resp.total)) {
                            refreshLayout.finishRefreshWithNoMoreData();

                            if (mCurListCnt == 0) {
                                // setList has already emptied the adapter; this adds the empty
                                // layout.
                                showEmptyView();
                            }

                        } else {
                            refreshLayout.finishRefresh();
                            // A load-more that asked for page 1 is stopped too.
                            refreshLayout.finishLoadMore();
                            mCurPageIndex = pageIndex + 1;
                        }

                    } else {
                        // A later page adds its rows and keeps the running count. For example, 30
                        // + 10 = 40 reaches the total of 40 and ends paging.
                        if (curPageListCount > 0) {
                            mHomeAdapter.addData(resp.rows);
                        }

                        mCurListCnt += curPageListCount;
                        // An empty page also ends paging, even if the count is still below the
                        // total.
                        if ((curPageListCount == 0) || (mCurListCnt >= resp.total)) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            ZyUtils.getInstance().insertLog("requestIndoorMendListData", "\u6ca1\u6709\u66f4\u591a\u6570\u636e");

                        } else {
                            refreshLayout.finishLoadMore();
                            mCurPageIndex = pageIndex + 1;
                            ZyUtils.getInstance().insertLog("requestIndoorMendListData", "\u6709\u66f4\u591a\u6570\u636e");
                        }
                    }

                } else if (resp.code == OverallData.CODE_LOGIN_INVALID) {
                    // This only starts a new login; the list is not requested again here.
                    BusinessHttpReqUtils.getInstance().autoPwdLogin(mContext);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                } else {
                    ToastUtils.showRoundRectToast("获取列表数据失败: " + resp.msg);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // Cleared on every success path, including an unparsable body and error codes,
                // which have stopped the running indicator above.
                mIsReqListData = false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Only the list without a status filter gets the header, so mWelcomeTv stays null on filtered
     * lists.
     */
    private void initHeadView() {
        if (mStatus!=null){
            return;
        }

        View header = LayoutInflater.from(mContext).inflate(R.layout.layout_home_header_view, null, false);
        if(null != header) {
            LoginUserInfo loginUserInfo = BaseApplication.getLoginUserInfo();
            mWelcomeTv = header.findViewById(R.id.welcome_tv);
            // Shows "Hi" when logged out, otherwise "Hi~ " followed by the nickname.
            mWelcomeTv.setText(loginUserInfo == null ? "Hi": ("Hi~ "+loginUserInfo.nickName));

            View phoneInfoLl = header.findViewById(R.id.phone_info_ll);
            TextView mPhoneTv = header.findViewById(R.id.phone_tv);
            mPhoneTv.setText(OverallData.CUSTOMER_SERVICE_PHONE);
            phoneInfoLl.setOnClickListener((v)-> Utils.callPhone(mContext, OverallData.CUSTOMER_SERVICE_PHONE));

            // 轮播图片
            Banner banner = header.findViewById(R.id.banner);
            List<Object> images = new ArrayList<>();
            images.add(R.mipmap.banner);
            banner.setImages(images);
            banner.setImageLoader(new GlideImageLoader());
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(6)
                    .setOnBannerListener((position) -> {
                    })
                    .start();

            // 以下模块跳转
            header.findViewById(R.id.module_wei_xiu_ll).setOnClickListener((v)-> ToastUtils.showRoundRectToast(StringUtil.getResString(R.string.to_do_prompt)));
            // The patrol shortcut opens its screen only after BaseApplication confirms a valid
            // login.
            header.findViewById(R.id.module_xun_jian_ll).setOnClickListener((v)-> {
                if (BaseApplication.isValidLogin((BaseActivity) getActivity(), true)){
                    toActivity(new Intent(mContext,OutdoorSecurityCheckActivity.class));
                }
            });
            // The header sits above the rows and stays in place when setList replaces the data.
            mHomeAdapter.addHeaderView(header);
        }
    }

    // 主线程回调的地方
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStateChange(LoginUserInfo stateInfo) {
        // Receives LoginUserInfo events through the EventBus registration made in
        // BaseFragment.onAttach; null events are ignored.
        if(stateInfo == null) {
            return;
        }

        // 带状态筛选的页面没有头部视图
        if (mWelcomeTv != null) {
            // Shows the userName after "Hi~ " when logged in, otherwise nothing after it.
            mWelcomeTv.setText("Hi~ " + (stateInfo.isLogin && !TextUtils.isEmpty(stateInfo.userName) ? stateInfo.userName : ""));
        }
        // Reloads from page 1 so that the list matches the new login state.
        mCurPageIndex = OverallData.DEFAULT_REQ_PAGE_NUM;
        requestIndoorMendListData();

    }
}
