package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.EndOrderAdatper;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Completed-orders list: the first page is loaded asynchronously on open, and later pages are
 * appended by a background thread when the user scrolls to the end of the list.
 */
public class EndOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private MstoreTitleBar mtitleBar;
    private ListView orderListView;
    /**
     * Shared by the adapter and both loaders; the first load replaces its contents and each later
     * page is appended to it.
     */
    private List<OrderBO> orderList=new ArrayList<OrderBO>();
    private EndOrderAdatper endOrderAdapter;
    /**
     * 1-based page number sent with each request; it is raised when a load-more thread starts, and
     * each page asks for 10 orders.
     */
    private int page=1;
    private LinearLayout progressLayout;
    private RelativeLayout promptLayout;
    private TextView nopromptTv;
    private View lvFootLayout;
    private ProgressBar lvFootProgress;
    private TextView lvFootTextView;
    /**
     * Only one load-more thread runs at a time; it is cleared by stopLoadMoreThread once the
     * handler has seen its result.
     */
    public MoreDataTheard loadMoreThread;
    private Button goBtn; 
    
    /*handler用于控制页面操作*/
    private BaseHandler handler=new BaseHandler(this){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           
            switch (msg.what) {
           
            // Message 3 carries the page the thread fetched: drop the thread so the next scroll can
            // start a new one, then append the page and refresh the list.
            case 3:
                stopLoadMoreThread();
                lvFootProgress.setVisibility(View.GONE);
                orderListView.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
                orderList.addAll((List<OrderBO>) msg.obj);
                endOrderAdapter.notifyDataSetChanged();
                break;
                
            // Message 5 means the server returned no further orders; the footer text becomes the
            // "no more data" string, and onScrollStateChanged checks that text to stop further
            // loads.
            case 5:
                stopLoadMoreThread();
                lvFootProgress.setVisibility(View.GONE);
                lvFootTextView.setText(getString(R.string.no_more_data));
                break;
                
            case 6:
                orderListView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
       
        }
     
    };
    
    
    /**
     * 初始化控件
     */
    private void initWidget() {
        progressLayout=(LinearLayout) findViewById(R.id.progress_layout);
        promptLayout=(RelativeLayout) findViewById(R.id.no_data_layout);
        goBtn=(Button) findViewById(R.id.go_btn);
        goBtn.setOnClickListener(this);
        nopromptTv=(TextView) findViewById(R.id.no_prompt_tv);
        // Footer holding the progress bar and the status text; its text doubles as the end-of-data
        // flag.
        lvFootLayout = LayoutInflater.from(this).inflate(R.layout.more_listview_footer, null);
        lvFootProgress = (ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);
        lvFootTextView = (TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
        lvFootProgress.setVisibility(View.GONE);
        orderListView=(ListView) findViewById(R.id.order_lv);
        endOrderAdapter=new EndOrderAdatper(this, orderList);
        orderListView.setAdapter(endOrderAdapter);
        orderListView.setOnItemClickListener(this);
        // The footer adds one row, so clicks on it arrive with position equal to orderList.size().
        orderListView.addFooterView(lvFootLayout);
        orderListView.setOnScrollListener(this);
       
    }
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar(){
        mtitleBar=(MstoreTitleBar) findViewById(R.id.titlebar);
        mtitleBar.setTitle("已完成订单", this);
        mtitleBar.addBackTitleBtn(this);
        mtitleBar.addHomeRightBtn(this);
    }
    
    /**
     * HTTP 开启异步请求 HttpPost
     */
    public void asynPostRequest() {
        // paramMap is an inherited field, also written by MoreDataTheard, so it is rebuilt here
        // instead of reused.
        paramMap = new HashMap<String, Object>();
        paramMap.put(UserBO.USERID,  MstoreApplication.userBo.userId);
        paramMap.put(StoreBO.PAGE, page);
        paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
        String url =Httprequest.BASE_REQUEST_URL;
        GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, url);
        ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_ENDORDERLIST, paramMap, this);

        mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {

            @Override
            public void textLoaded(String text) {
                progressLayout.setVisibility(View.GONE);
                String mValue=text;
                // Escape conversion runs only on non-empty text; an empty reply goes straight to
                // parsing, and the resulting failure or empty result shows the no-orders prompt.
                if (!TextUtils.isEmpty(text)) {
                    mValue= ParamUtil.unicodeToChinese(text);
                }
                try{
                    OrderBO orderBo= GsonUtil.getObjectFromGson(mValue, OrderBO.class);
                    // A non-empty first page replaces the list; if the reply is empty but orders
                    // are already held, they stay on screen instead of showing the prompt.
                    if (orderBo!=null&&orderBo.data.size()>0) {
                        orderListView.setVisibility(View.VISIBLE);
                        promptLayout.setVisibility(View.GONE);
                        orderList.clear();
                        orderList.addAll(orderBo.data);
                        endOrderAdapter.notifyDataSetChanged();
                        orderListView.setAdapter(endOrderAdapter);
                    }else if (orderList!=null&&orderList.size()>0) {
                        orderListView.setVisibility(View.VISIBLE);
                        promptLayout.setVisibility(View.GONE);
                        endOrderAdapter.notifyDataSetChanged();
                        orderListView.setAdapter(endOrderAdapter);
                    }else {
                        nopromptTv.setText(R.string.no_order_prompt);
                        orderListView.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e) {
                    nopromptTv.setText(R.string.no_order_prompt);
                    orderListView.setVisibility(View.GONE);
                    promptLayout.setVisibility(View.VISIBLE);
                }

            }

        });
    }

    /* (non-Javadoc)
     * @see com.pelredex.yun.common.base.BaseActivity#initActivity(android.os.Bundle)
     */
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        setContentView(R.layout.orderlist_layout);
        initTitleBar();
        initWidget();
        asynPostRequest();
    }
    
    /* 
     * (非 Javadoc) 
     * <p>Title: onClick</p> 
     * <p>Description: </p> 
     * @param v 
     * @see com.pelredex.yun.common.base.BaseActivity#onClick(android.view.View) 
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_btn:
            Intent intent=new Intent(this, NearStoreListActivity.class);
            UIHelperUtil.startAndFinishActivity(this, intent);
            break;

        default:
            break;
        }
        
    }
    /*
     * (非 Javadoc)
     * <p>Title: onItemClick</p>
     * <p>Description: </p>
     * @param parent
     * @param view
     * @param position
     * @param id
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Filters out clicks on the footer row, whose position is past the last order.
        if (position<orderList.size()) {
            Intent intent=new Intent(this, WaitOrderDetailActivity.class);
            intent.putExtra(OrderBO.TAG, orderList.get(position));
            UIHelperUtil.startActivity(this, intent);
        }
    }
    /*
     * (非 Javadoc)
     * <p>Title: onScroll</p>
     * <p>Description: </p>
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }
    /*
     * (非 Javadoc)
     * <p>Title: onScrollStateChanged</p>
     * <p>Description: </p>
     * @param view
     * @param scrollState
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on every scroll-state change while the last row, the footer, is visible; page rises
        // only when a thread starts.
        if (view.getLastVisiblePosition()==view.getCount()-1) { //在最后一条

            // 获取更多数据。
            String footerText=  lvFootTextView.getText().toString().trim();
            // Once the footer reads "no more data", no further loads start for this activity.
            if (!footerText.equals(getString(R.string.no_more_data))) {
                lvFootProgress.setVisibility(View.VISIBLE);
                if (loadMoreThread==null) {
                    loadMoreThread=new MoreDataTheard();
                }
                // Only a thread not yet started is started, so a running or finished one is left.
                if (loadMoreThread.getState()==Thread.State.NEW) 
                {
                    page++;            //增加页码
                    loadMoreThread.start();
                    // Moves the view back one row so the footer is not left as the last visible
                    // item while loading.
                    orderListView.setSelection(view.getLastVisiblePosition()-1);
                }
            }
        }
    
    }
    
    public void stopLoadMoreThread()
    {
        if(loadMoreThread!=null)
        {
            // The thread has posted its result and ends; clearing the reference lets a new thread
            // start.
            loadMoreThread.interrupt();
            loadMoreThread = null;
        }
    }
    
    protected class MoreDataTheard extends Thread
    {
        public void run()
        {
            // Prepares a Looper on this worker thread; it quits before loop() at the end, so the
            // loop returns at once and the thread ends.
            Looper.prepare();
            MstoreApplication.httpRequest = Httprequest.getInstance(EndOrderListActivity.this);
            paramMap=new HashMap<String, Object>();
            paramMap.put(UserBO.USERID,  MstoreApplication.userBo.userId);
            paramMap.put(StoreBO.PAGE, page);
            paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
            retJson = MstoreApplication.httpRequest.syncRequestString(ServerInterEnum.GET_ENDORDERLIST, paramMap);
                OrderBO orderBo= GsonUtil.getObjectFromGson(retJson, OrderBO.class);
                // A page is appended only when resultId is 1 and data is non-empty; it is handed to
                // the UI thread, which appends it. Anything else is the end of the data.
                if (orderBo!=null&&orderBo.resultId==1) {
                    if (orderBo!=null&&orderBo.data.size()>0) {
                        handler.obtainMessage(3, orderBo.data).sendToTarget();
                    }else {
                        handler.sendEmptyMessage(5);
                    }
                }else {
                    handler.sendEmptyMessage(5);
                }
          
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
    
  
}
