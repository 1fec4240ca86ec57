/*
 * Shows one store's details above a paged product list and lets the user add products to a cart
 * kept in the local database. The store arrives as a serialized StoreBO extra. initActivity builds
 * the title bar and views, then requests fresh store info; that callback triggers the first
 * product load. onStart rereads the local order and, once store info is done, reloads page one.
 * Full loads, name searches, category picks and scroll paging all fill the shared productList, and
 * each of them attaches the store's saved order lines to products with the same id. Tapping a
 * product saves an order line, flies its image to the cart badge and raises the badge count when
 * the animation ends.
 */
package com.pelredex.yun.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ProductAdapter;
import com.pelredex.yun.app.adapter.ProductTypeAdapter;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ProductTypeBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.StringUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 带有商品的店铺信息
 */
public class StoreDetailHasProductActivity extends BaseActivity{
	
	/**
	 * Saved order lines for this store, reread by initOrder. Each product load attaches the line
	 * whose id equals a product's id, so rows show what is already in the cart.
	 */
	private List<OrderDetailBO> localOrderDetailList=new ArrayList<OrderDetailBO>();
	
	/**
	 * Category chooser dialog. showCategoryPopupWindow builds it once and reuses it on later
	 * opens.
	 */
	private Dialog dialog;
	
	private PopupWindow categoryPopupWindow;
	
	//*********************************************************************店铺相关
	private StoreBO storeBO;
	
	/**
	 * Starts true. asyncGetStoreInfo clears it until its reply arrives, so on first launch onStart
	 * skips the product load and the store-info callback does it instead.
	 */
	private boolean isLoadStoreInfoFinished=true;
	
	/**
	 * Set after a successful like in this instance; later taps only show a message.
	 */
	private boolean isDoneGoodValue=false;
	
	private TextView storeAddrTextView;
	
	private TextView storeTelTextView;
	
	private TextView storeDiliverPriceTextView;
	
	private TextView storeDiliverDescTextView;
	
	private TextView storeOnlineStateTextView;
	
	private LinearLayout goodValueLinearLayout;
	
	private TextView goodValueNumTextView;
	
	private ImageView goodValueImageView;
	
	private LinearLayout userCollectLinearLayout;
	
	private ImageView collectStar;
	
	/**
	 * Set by initTitleBar when storeType is 2, and handed to ProductAdapter when initWidget builds
	 * it.
	 */
	private boolean isEatStore=false;
	//********************************************************************商品列表相关
	private boolean isSearchProduct=false;  //当前是否是在查询商品？
	
	private boolean isSearchLayoutShow=false; //查询商品布局是否显示
	
	/**
	 * Backs productAdapter. Full loads and searches clear and refill it; scroll paging appends to
	 * it.
	 */
	private List<ProductBO> productList=Collections.synchronizedList(new ArrayList<ProductBO>());
	
	private ProductAdapter productAdapter;  //商品列表的适配器
	
	/**
	 * Local order for this store, replaced by initOrder on each onStart. Every order line built on
	 * a tap points back to it.
	 */
	public OrderBO orderBo=new OrderBO();
	/**
	 * Holds what OrderBO.doOperateOrder returned in initOrder. While it is false, each successful
	 * product load calls doOperateOrder again with the store attached.
	 */
	private boolean isCreateOrder=false; //是否此店铺之前已创建了订单
	
	private TextView shopingCartProductNum;
	private RelativeLayout shopingCartLayout;
	/**
	 * Cart badge count. initOrder reads it from the database for the whole cart, and
	 * changeShopingCartNum changes it afterwards.
	 */
	private int orderProductNum=0; //订单里商品总数
	
	private boolean isStoreOnLine=true;  //店铺是否在线下单
	
	private ProductTypeAdapter productTypeAdapter;
	
	/**
	 * Sent as typeId in product requests. A successful full load overwrites its typeId with the
	 * server's categoryTypeId. When picked from the chooser it is the same object held in
	 * categoryList.
	 */
	private ProductTypeBO selectedProductTypeBO=new ProductTypeBO();  //当前选中的商品分类
	
	private List<ProductTypeBO> categoryList=new ArrayList<ProductTypeBO>();
	
	/**当前列表显示分页*/
	private int currentPage=1;
	/*********************************************************************共享组件*/
	private RelativeLayout storeTitleLayout; //标题布局
	
	private LinearLayout searchProductLayout;  //查询商品布局
	
	private LinearLayout showSearchLinearLayout;  //显示出查询布局
	
	private LinearLayout categoryLinearLayout;  //分类
	
	private EditText productNameEditText;
	
	private MstoreTitleBar mtitleBar;
	
	private ImageView searchBtnImageView;
	private ImageView clearImageView;
	
	private ListView categoryListView;
	
	private View categoryProgressView;  //分类进度条视图
	
	private TextView lvFootTextView;
	
	private ProgressBar  lvFootProgress;
	
	/**
	 * Views inflated in initWidget. The footer carries the load-more text and spinner; the header
	 * carries the store address, phone and delivery rows.
	 */
	private View productNoDataView,categoryNoDataView,lvFootLayout,productProgressView,lvHeaderLayout;
	
	private ListView storeProductListView;  //商品列表
	
	/**
	 * 商品列表点击监听，点击商品加入购物车
	 */
	private AdapterView.OnItemClickListener productListOnItemClickListener=new AdapterView.OnItemClickListener() {
		// The list has one header view, so position 0 is the header and product i sits at position
		// i+1. The footer position fails the size check and is ignored.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Example: with 10 products, position 1 maps to index 0, while position 11 (the
			// footer) is rejected because 10 is not below 10.
			if((position-1)<productList.size()&&position>0)
			{
				int posi=position-1;
				ProductBO productBo=productList.get(posi);
				// An existing line (id above 0) is raised by one; otherwise a fresh line starts at
				// one. The line's id is then set to the product id, which is what later loads
				// match saved lines on.
				if(productBo.orderDetail!=null&&productBo.orderDetail.id>0)
				{
					productList.get(posi).orderDetail.buycount++;
				}
				else
				{
					productList.get(posi).orderDetail=new OrderDetailBO();
					productList.get(posi).orderDetail.buycount=1;
				}
				productList.get(posi).orderDetail.id=productBo.id;
				productList.get(posi).orderDetail.name=productBo.name;
				productList.get(posi).orderDetail.productPhoto=productBo.photo;
				productList.get(posi).orderDetail.standard=productBo.standard;
				productList.get(posi).orderDetail.unit=productBo.unit;
				productList.get(posi).orderDetail.price=productBo.price;
				productList.get(posi).orderDetail.orderBo=orderBo;
				// Saves the line to the local database. Only on a non-null result does the row
				// adopt it, redraw and play the fly-to-cart animation; the animation's end then
				// raises the badge.
				OrderDetailBO retDetail=OrderDetailBO.doUpdateOrderDetail(productList.get(posi).orderDetail, true, MstoreApplication.dbHelper);
				if(retDetail!=null)
				{
					productList.get(posi).orderDetail=retDetail;
					productAdapter.notifyDataSetChanged();
					setAnim(view, productBo.photo);
				}
			}
			else if(position==0)
			{
				//说明点击了header中的电话，直接拨打
				if(!TextUtils.isEmpty(storeBO.storeTel))
				{
					// A header tap dials the store phone when one is known.
					UIHelperUtil.doCallByTel(StoreDetailHasProductActivity.this, storeBO.storeTel);
				}
			}
		}
	};
	
	/**
	 * 监听listView显示情况
	 */
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when scrolling stops with the last adapter item, the footer, on screen.
			if(scrollState==SCROLL_STATE_IDLE&&(view.getLastVisiblePosition()==view.getCount()-1))
			{
				// Fewer than 10 loaded products counts as a single short page, so the footer
				// switches straight to the no-more text.
				if(productList.size()>=10)
				{
					// The page number is advanced before the footer check, so the worker thread
					// asks for the next page. Example: after a first page of 10 items, page 2 is
					// requested.
					currentPage++;
					// Once message 5 has set the no-more text, no further page thread starts until
					// a full load resets the footer to 更多.
					if(!lvFootTextView.getText().toString().trim().equals("没有更多"))
					{
						lvFootProgress.setVisibility(View.VISIBLE);
						MoreDataTheard moreData=new MoreDataTheard();
						moreData.start();
						// Pulls the selection back one row so the footer is not left as the last
						// visible item.
						storeProductListView.setSelection(view.getLastVisiblePosition()-1);
					}
				}
				else
				{
					handler.sendEmptyMessage(5);
				}
			}
		}
		public void onScroll(final AbsListView view, int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
		}
	};
	
	/**
	 * PopupWindow中分类的listView监听
	 */
	private AdapterView.OnItemClickListener popupListItemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a category shows the spinner, hides the list, reloads page one for that type
			// and closes the chooser.
			if(position<categoryList.size())
			{
				selectedProductTypeBO=categoryList.get(position);
				productProgressView.setVisibility(View.VISIBLE);
				storeProductListView.setVisibility(View.GONE);
				asyncGetProductList();
				closeCategoryPopupWindow();
			}
		}
	};
	/**
	 * 刷新listView中footer布局的handler
	 */
	private BaseHandler handler=new BaseHandler(this)
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 3 follows a successful page append, 5 marks the end of paging, and 6 hides
			// the list.
			switch (msg.what) {
			case 3:   //获取完新的数据后，刷新UI
				lvFootProgress.setVisibility(View.GONE);
				break;
			case 5:  //没有更多数据时
				lvFootProgress.setVisibility(View.GONE);
				lvFootTextView.setText("没有更多");
				break;
			case 6: //没有更多商品数据时显示
				storeProductListView.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		
		setContentView(R.layout.store_detail_has_product_layout);
		// The animation overlay is added to the decor view right after the content view is set, so
		// it sits above the whole layout.
		anim_mask_layout=createAnimLayout();
		// The StoreBO extra is needed here: the title bar, the store-info request and the browse
		// record all read storeBO.
		Serializable object=getIntent().getSerializableExtra(StoreBO.TAG);
		if(object!=null)
		{
			storeBO=(StoreBO) object;
		}
		// Order matters. initTitleBar sets isEatStore, which initWidget hands to the adapter, and
		// the widgets must exist before asyncGetStoreInfo's callback fills them.
		initTitleBar();
		initWidget();
		asyncGetStoreInfo();
		// Records this store in the local browse table named by the third argument.
		StoreBO.initBrowserStore(storeBO, MstoreApplication.dbHelper, "m_store_browse");
	}
	
	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible. The cart badge and saved lines are reread
		// after returning from the cart, and the list is reloaded so it shows them.
		super.onStart();
		initOrder();
		productProgressView.setVisibility(View.VISIBLE);
		storeProductListView.setVisibility(View.GONE);
		if(isLoadStoreInfoFinished)
		{
			asyncGetProductList();
		}
	}
	
	//***********************************************************从服务端查询店铺信息
	private void asyncGetStoreInfo()
	{
		// Cleared before the request so onStart fires no product load until this callback does.
		isLoadStoreInfoFinished=false;
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, storeBO.storeId);
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		GalHttpRequest mRequest=GalHttpRequest.requestWithURL(StoreDetailHasProductActivity.this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_STOREINFO, paramMap,StoreDetailHasProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				if(!TextUtils.isEmpty(text))
					text=ParamUtil.unicodeToChinese(text);
				// The text is passed through unicodeToChinese when non-empty and then parsed. A
				// null parse keeps the intent's StoreBO and shows an error.
				StoreBO storeBOinfo=GsonUtil.getObjectFromGson(text, StoreBO.class);
				if(storeBOinfo!=null)
				{
					storeBO=storeBOinfo;
					initStoreInfoWidgetData(storeBO);
				}
				else
				{
					//获取店铺详情出错时给出提示
					UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "获取店铺信息失败!");
				}
				isLoadStoreInfoFinished=true;
				// The product list is loaded whether the store info succeeded or failed.
				asyncGetProductList();
			}
		});
	}
	//*****************************************初始化所有组件的数据
	private void initStoreInfoWidgetData(StoreBO storeBO)
	{
		//店铺地址
		storeAddrTextView.setText(storeBO.storeAddr);
		//店铺电话
		storeTelTextView.setText(storeBO.storeTel);
		//店铺名称
		if(!TextUtils.isEmpty(storeBO.storeName))
		{
			mtitleBar.setTitle(storeBO.storeName, StoreDetailHasProductActivity.this);
		}
		//送货上门描述信息
		if(storeBO.isDeliver==1)
		{
			//如果能够送货上门，则显示其送货个上门所需的价格
			if(!TextUtils.isEmpty(storeBO.deliverPrice))
			{
				// isDeliver 1 means delivery: with deliverPrice "20" the row reads 送货上门(20元起送). A
				// value of 2 shows unknown, and any other value shows no delivery and hides the
				// description row.
				storeDiliverPriceTextView.setText("送货上门("+storeBO.deliverPrice+"元起送)");
			}
			else
			{
				storeDiliverPriceTextView.setText("送货上门");
			}
		}
		else if(storeBO.isDeliver==2)
		{
			storeDiliverPriceTextView.setText("未知");
		}
		else
		{	
			storeDiliverPriceTextView.setText("不送货");
			storeDiliverDescTextView.setVisibility(View.GONE);
		}
		//店铺配送方式描述信息
		if(!TextUtils.isEmpty(storeBO.deliverDesc))
		{
			storeDiliverDescTextView.setText(storeBO.deliverDesc);
		}
		else
		{
			storeDiliverDescTextView.setVisibility(View.GONE);
		}
		//店铺是否在线下单
		if(storeBO.storeState==0)
		{
			//暂时无法在线下单
			isStoreOnLine=false;
		}
		else if(storeBO.storeState==1)
		{
			//可以在线下单
			isStoreOnLine=true;
		}
		//店铺点赞数
		goodValueNumTextView.setText(String.valueOf(storeBO.goodValue));
		// Only a collected state changes the star; otherwise the layout's default star stays.
		if(storeBO.isCollected==1)
		{
			collectStar.setBackgroundResource(R.drawable.store_activity_collect_pressed);
		}
	}
	
	//产生测试数据
	private void generateTestData()
	{
		for (int i = 0; i < 15; i++) {
			ProductBO pbBo=new ProductBO();
			pbBo.name="可可可乐"+i;
			pbBo.standard="500ml";
			pbBo.price=i;
			productList.add(pbBo);
		}
		for (int i = 0; i < 15; i++) {
			ProductTypeBO ptbBo=new ProductTypeBO();
			ptbBo.typeName="分类"+i;
			ptbBo.typeId=i;
			categoryList.add(ptbBo);
		}
		selectedProductTypeBO=categoryList.get(1);
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidget()
	{
		//下拉加载更多footer布局加载
		lvFootLayout=LayoutInflater.from(this).inflate(R.layout.more_listview_footer, null);
		lvFootProgress=(ProgressBar) lvFootLayout.findViewById(R.id.listview_foot_progress);
		lvFootTextView=(TextView) lvFootLayout.findViewById(R.id.listview_foot_more_tv);
		// The footer spinner stays hidden until a page request starts.
		lvFootProgress.setVisibility(View.GONE);
		//header布局
		lvHeaderLayout=LayoutInflater.from(this).inflate(R.layout.store_info_before_listview, null);
		// These four rows live in the list header, so they scroll with the products.
		storeAddrTextView=(TextView) lvHeaderLayout.findViewById(R.id.store_addr_textview);
		storeTelTextView=(TextView) lvHeaderLayout.findViewById(R.id.store_tel_textview);
		storeDiliverPriceTextView=(TextView) lvHeaderLayout.findViewById(R.id.store_diliver_price_textview);
		storeDiliverDescTextView=(TextView) lvHeaderLayout.findViewById(R.id.store_diliver_desc_textview);
		animImageView=(ImageView) findViewById(R.id.anim_image);
		storeTitleLayout=(RelativeLayout) findViewById(R.id.store_title);
		searchProductLayout=(LinearLayout) findViewById(R.id.search_product_layout);
		storeOnlineStateTextView=(TextView) findViewById(R.id.store_online_state_text);
		goodValueLinearLayout=(LinearLayout) findViewById(R.id.good_value_linearlayout);
		goodValueImageView=(ImageView) findViewById(R.id.good_value_imageview);
		userCollectLinearLayout=(LinearLayout) findViewById(R.id.user_collect_linearlayout);
		collectStar=(ImageView) findViewById(R.id.collect_star);
		showSearchLinearLayout=(LinearLayout) findViewById(R.id.show_search_linearlayout);
		categoryLinearLayout=(LinearLayout) findViewById(R.id.category_linearlayout);
		goodValueNumTextView=(TextView) findViewById(R.id.good_value_num_textview);
		productNameEditText=(EditText) findViewById(R.id.product_name);
		clearImageView=(ImageView) findViewById(R.id.clear_iv);
		searchBtnImageView=(ImageView) findViewById(R.id.search_image_btn);
		productProgressView=(LinearLayout) findViewById(R.id.loading_data_progress);
		productNoDataView=(LinearLayout) findViewById(R.id.no_data);
		storeProductListView=(ListView) findViewById(R.id.store_product_listview);
		// Footer and header are added before setAdapter; on older Android versions a ListView
		// accepts them only before its adapter is set.
		storeProductListView.addFooterView(lvFootLayout);
		storeProductListView.addHeaderView(lvHeaderLayout);
		//商品列表适配
		productAdapter=new ProductAdapter(this, productList, isEatStore);
		storeProductListView.setAdapter(productAdapter);
		storeProductListView.setOnItemClickListener(productListOnItemClickListener);
		storeProductListView.setOnScrollListener(onScrollListener);
		
		//购物车
		shopingCartLayout=(RelativeLayout) findViewById(R.id.shoping_cart_layout);
		shopingCartProductNum=(TextView) findViewById(R.id.shoping_cart_product_num);
		
		// All of these clicks are handled by onClick in this activity.
		showSearchLinearLayout.setOnClickListener(this);
		clearImageView.setOnClickListener(this);
		searchBtnImageView.setOnClickListener(this);
		goodValueLinearLayout.setOnClickListener(this);
		userCollectLinearLayout.setOnClickListener(this);
		categoryLinearLayout.setOnClickListener(this);
		shopingCartLayout.setOnClickListener(this);
	}
	
	//********************************************************************初始化
	/**
	 * 标题栏初始化
	 */
	private void initTitleBar()
	{
		mtitleBar=(MstoreTitleBar) findViewById(R.id.titlebar);
		// Uses the intent's StoreBO, so a title shows before fresh store info arrives;
		// initStoreInfoWidgetData may replace it later.
		if(!TextUtils.isEmpty(storeBO.storeName))
		{
			mtitleBar.setTitle(storeBO.storeName, StoreDetailHasProductActivity.this);
		}
		mtitleBar.addBackTitleBtn(StoreDetailHasProductActivity.this);
		// The right discount button appears only when isHadDiscount is above 0. Its click reaches
		// onClick as right_titlebar_layout.
		if(storeBO.isHadDiscount>0)
		{
			mtitleBar.addRightTitleBtn(this, StoreDetailHasProductActivity.this,R.drawable.icon_tabitem_discount_);
		}
		// storeType 2 marks an eating store. The flag must be set before initWidget builds the
		// adapter with it.
		if(storeBO.storeType==2)
		{
			isEatStore=true;
		}
	}
	
	/**
	 * 初始化购物车数据状态
	 */
	private void initOrder()
	{
		// Reads this store's order from the database and attaches the current store before passing
		// it to doOperateOrder.
		orderBo=OrderBO.getOrderByStoreId(storeBO.storeId,MstoreApplication.dbHelper);
		orderBo.storeBo=storeBO;
		isCreateOrder=OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
		localOrderDetailList=OrderDetailBO.getOrderDetailListByStoreId(storeBO.storeId, MstoreApplication.dbHelper);
		// The count is taken without a store id, so it covers the whole cart. Zero hides the
		// badge.
		orderProductNum=OrderBO.GetTotalOrderProductNum(MstoreApplication.dbHelper);
		if(orderProductNum>0)
		{
			shopingCartProductNum.setText(orderProductNum+"");
			shopingCartProductNum.setVisibility(View.VISIBLE);
		}
		else
		{
			shopingCartProductNum.setVisibility(View.GONE);
		}
	}
	//************************************************异步查询信息 ****************************************************************
	/**
	 * 从服务端异步加载商品列表
	 */
	private void asyncGetProductList()
	{
		// Every call restarts at page 1. It serves the first load, onStart, category picks and
		// leaving search.
		HashMap<String, Object> paramMap=new HashMap<String, Object>();
		// Without a selected type, no typeId is sent.
		if(selectedProductTypeBO!=null)
		{
			paramMap.put("typeId", selectedProductTypeBO.typeId);
		}
		// The assignment inside put resets currentPage to 1 and sends that 1.
		paramMap.put(ProductTypeBO.PAGE, currentPage=1);
		paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
		paramMap.put(StoreBO.STOREID, storeBO.storeId);
		GalHttpRequest mRequest=GalHttpRequest.requestWithURL(StoreDetailHasProductActivity.this, Httprequest.BASE_REQUEST_URL);
		ServerInterEnum actionString=ServerInterEnum.GET_PRODUCTLIST_WITHTYPE;
		ParamUtil.initPostRequest(mRequest, actionString, paramMap,StoreDetailHasProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				
				productProgressView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(text))
					text=ParamUtil.unicodeToChinese(text);
				
				// The list is cleared before parsing, so a failed load leaves it empty.
				productList.clear();
				ProductBO productBo=GsonUtil.getObjectFromGson(text, ProductBO.class);
				// Success needs a parse, a positive resultId and at least one product.
				if(productBo!=null&&productBo.resultId>0&&productBo.data!=null&&productBo.data.size()>0)
				{
					selectedProductTypeBO.typeId=productBo.categoryTypeId;
					storeProductListView.setVisibility(View.VISIBLE);
					productNoDataView.setVisibility(View.GONE);
					if(!isCreateOrder)
					{
						orderBo.storeBo=storeBO;
						OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
					}
					// Nested match of each product against each saved line by id. Example: 20
					// products and 3 lines make 60 comparisons, and a later matching line
					// overwrites an earlier one.
					if(localOrderDetailList!=null&&localOrderDetailList.size()>0)
					{
						for (int i = 0; i < productBo.data.size(); i++) {
							for (OrderDetailBO orderDetail : localOrderDetailList) {
								if(productBo.data.get(i).id==orderDetail.id)
								{
									productBo.data.get(i).orderDetail=orderDetail;
								}
							}
						}
					}
					productList.addAll(productBo.data);
					productAdapter.notifyDataSetChanged();
					// Resets the footer text so scroll paging can run again after an earlier
					// no-more.
					lvFootTextView.setText("更多");
				}
				else
				{
					// On failure the empty list is still shown, with a message instead of the
					// no-data view.
					productAdapter.notifyDataSetChanged();
					storeProductListView.setVisibility(View.VISIBLE);
					productNoDataView.setVisibility(View.GONE);
					UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "暂未获取到数据，请重新加载");
				}
			}
		});
	}
	
	/**
	 * 加载下一页商品数据
	 */
	protected class MoreDataTheard extends Thread
	{
		public MoreDataTheard(){}
		@Override
		public void run() {
			// The thread gets its own message queue here. The looper is quit just before
			// Looper.loop() at the end, so the loop returns and the thread ends.
			Looper.prepare();
			// Uses currentPage as already advanced by the scroll listener, and runs the request
			// synchronously on this worker thread.
			HashMap<String, Object> paramMap=new HashMap<String, Object>();
			paramMap.put(ProductTypeBO.PAGE, currentPage);
			paramMap.put(StoreBO.PERPAGE, ConstantBO.PERPAGE);
			paramMap.put(StoreBO.STOREID, storeBO.storeId);
			ServerInterEnum actionUrl=ServerInterEnum.GET_PRODUCTLIST_WITHTYPE;
			// In search mode the next page comes from the name-search endpoint, with the typed
			// text and an empty barcode. Otherwise it comes from the typed list, with -1 sent when
			// no type is selected.
			if(isSearchProduct)
			{
				paramMap.put(ProductBO.NAME, productNameEditText.getText().toString().trim());
				paramMap.put(ProductBO.PRODUCTBARCODE, "");
				actionUrl=ServerInterEnum.GET_PRODUCTLIST;
			}
			else
			{
				paramMap.put("typeId", selectedProductTypeBO!=null?selectedProductTypeBO.typeId:-1);
			}
			retJson=Httprequest.syncRequestString(actionUrl, paramMap);
			final ProductBO productBo=GsonUtil.getObjectFromGson(retJson, ProductBO.class);
			// Same success test and saved-line merge as the full load.
			if(productBo!=null&&productBo.resultId>0&&productBo.data!=null&&productBo.data.size()>0)
			{
				
				if(!isCreateOrder)
				{
					orderBo.storeBo=storeBO;
					OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
				}
				if(localOrderDetailList!=null&&localOrderDetailList.size()>0)
				{
					for (int i = 0; i < productBo.data.size(); i++) {
						for (OrderDetailBO orderDetail : localOrderDetailList) {
							if(productBo.data.get(i).id==orderDetail.id)
							{
								productBo.data.get(i).orderDetail=orderDetail;
							}
						}
					}
				}
				// The append and redraw are posted to the UI thread because the adapter's list
				// feeds a view; message 3 then hides the footer spinner.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						productList.addAll(productBo.data);
						productAdapter.notifyDataSetChanged();
					}
				});
				handler.sendEmptyMessage(3);
			}
			else
			{
				// An empty or failed page ends paging: message 5 sets the no-more text, which
				// stops further scroll requests.
				handler.sendEmptyMessage(5);
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	
	/**
	 * 查询店铺商品信息
	 */
	public void asynSearchProduct()
	{
		// A search always starts at page 1 with the trimmed text from the name box.
		paramMap=new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, storeBO.storeId);
		paramMap.put(ProductBO.NAME, productNameEditText.getText().toString().trim());
		paramMap.put(ProductBO.PRODUCTBARCODE, "");
		paramMap.put(ProductBO.PAGE, currentPage=1);
		paramMap.put(ProductBO.PERPAGE, ConstantBO.PERPAGE);
		GalHttpRequest mRequest=GalHttpRequest.requestWithURL(StoreDetailHasProductActivity.this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_PRODUCTLIST, paramMap,StoreDetailHasProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				
				productProgressView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(text))
					text=ParamUtil.unicodeToChinese(text);
				
				ProductBO productBo=GsonUtil.getObjectFromGson(text, ProductBO.class);
				// On success the results replace the list. On failure the list is cleared and the
				// footer shows the not-found text.
				if(productBo!=null&&productBo.resultId>0&&productBo.data!=null&&productBo.data.size()>0)
				{
					storeProductListView.setVisibility(View.VISIBLE);
					productNoDataView.setVisibility(View.GONE);
					if(!isCreateOrder)
					{
						orderBo.storeBo=storeBO;
						OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
					}
					if(localOrderDetailList!=null&&localOrderDetailList.size()>0)
					{
						for (int i = 0; i < productBo.data.size(); i++) {
							for (OrderDetailBO orderDetail : localOrderDetailList) {
								if(productBo.data.get(i).id==orderDetail.id)
								{
									productBo.data.get(i).orderDetail=orderDetail;
								}
							}
						}
					}
					productList.clear();
					productList.addAll(productBo.data);
					productAdapter.notifyDataSetChanged();
					storeProductListView.setAdapter(productAdapter);
					lvFootTextView.setText("更多");
				}
				else
				{
					productList.clear();
					productAdapter.notifyDataSetChanged();
					lvFootTextView.setText("没有找到商品");
					storeProductListView.setVisibility(View.VISIBLE);
					productNoDataView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 改变购物车中商品数量
	 * @param isAdd 是增加还是减少
	 */
	public void changeShopingCartNum(boolean isAdd)
	{
		// Example add: a count of 0 shows the badge, which then reads 1. Example remove: 1 becomes
		// 0 and the badge is hidden.
		if(isAdd)
		{
			if(orderProductNum==0)
			{
				shopingCartProductNum.setVisibility(View.VISIBLE);
			}
			shopingCartProductNum.setText(String.valueOf(++orderProductNum));
		}
		else
		{
			shopingCartProductNum.setText(String.valueOf(--orderProductNum));
			if(orderProductNum==0)
			{
				shopingCartProductNum.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.show_search_linearlayout:
			// Shows the search bar in place of the title; the flag lets Back close it.
			isSearchLayoutShow=true;
			storeTitleLayout.setVisibility(View.GONE);
			searchProductLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.search_image_btn:
			// Search mode is set even when the box is empty, in which case only a shake animation
			// plays.
			isSearchProduct=true;
			if(productNameEditText.getText()==null||productNameEditText.getText().toString().equals(""))
			{
				Animation anim = AnimationUtils.loadAnimation(StoreDetailHasProductActivity.this, R.anim.shake_x);
				productNameEditText.startAnimation(anim);
			}
			else
			{
				asynSearchProduct();
				UIHelperUtil.hideSoftInput(productNameEditText);
			}
			break;
		case R.id.clear_iv:
			isSearchLayoutShow=false;
			UIHelperUtil.hideSoftInput(productNameEditText);
			storeTitleLayout.setVisibility(View.VISIBLE);
			searchProductLayout.setVisibility(View.GONE);
			isSearchProduct=false;
			// The full list is reloaded only when the box held text.
			if(!TextUtils.isEmpty(productNameEditText.getText()))
			{
				productNameEditText.setText("");
				asyncGetProductList();
			}
			break;
		case R.id.shoping_cart_layout:
			Intent intent=new Intent(StoreDetailHasProductActivity.this, ShopingCartActivity.class);
			UIHelperUtil.startActivity(StoreDetailHasProductActivity.this, intent);
			break;
		case R.id.right_titlebar_layout:
			Intent intentDiscount=new Intent(StoreDetailHasProductActivity.this, StoreDetailHasDiscount.class);
			intentDiscount.putExtra(StoreBO.TAG, storeBO);
			UIHelperUtil.startActivity(StoreDetailHasProductActivity.this, intentDiscount);
			break;
		case R.id.good_value_linearlayout:
			//点赞
			if(!isDoneGoodValue)
			{
				new StoreGoodValueLoadingDialog(StoreDetailHasProductActivity.this, R.string.goodvalue_loading, R.string.goodvalue_fail).execute();
			}
			else
			{
				UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "您已经赞过了哦!");
			}
			break;
		case R.id.user_collect_linearlayout:
			//收藏店铺
			if(SharedPreferencesUtils.isLogined(StoreDetailHasProductActivity.this))
			{
				new StoreCollectLoadingDialog(StoreDetailHasProductActivity.this, R.string.collect_loading, R.string.collect_fail).execute();
			}
			else
			{
				Intent intentToLogin=new Intent(StoreDetailHasProductActivity.this, UserLoginActivity.class);
				UIHelperUtil.startActivity(StoreDetailHasProductActivity.this, intentToLogin);
			}
			break;
		case R.id.category_linearlayout:
			//按分类查询商品
			showCategoryPopupWindow(categoryLinearLayout);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open search bar, leaves search mode and reloads the full list,
		// without leaving the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK&&isSearchLayoutShow)
		{
			UIHelperUtil.hideSoftInput(productNameEditText);
			storeTitleLayout.setVisibility(View.VISIBLE);
			searchProductLayout.setVisibility(View.GONE);
			productNameEditText.setText("");
			isSearchLayoutShow=false;
			isSearchProduct=false;
			asyncGetProductList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 商品分类显示情况
	 */
	private void showCategoryPopupWindow(View parentView)
	{
		// Built only once. The category list is requested only on the first open, and later opens
		// show the stored results.
		if(dialog==null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View v = layoutInflater.inflate(R.layout.popup_category_layout, null);
			categoryListView=(ListView) v.findViewById(R.id.category_listview);
			categoryProgressView=(LinearLayout) v.findViewById(R.id.progress_bar);
			categoryNoDataView=(LinearLayout) v.findViewById(R.id.no_data);
			productTypeAdapter=new ProductTypeAdapter(StoreDetailHasProductActivity.this, categoryList,selectedProductTypeBO);
			categoryListView.setAdapter(productTypeAdapter);
			categoryListView.setOnItemClickListener(popupListItemClickListener);
			
			categoryProgressView.setVisibility(View.VISIBLE);
			categoryListView.setVisibility(View.GONE);
			categoryNoDataView.setVisibility(View.GONE);
			asyncGetCategoryList();
			
			dialog = new Dialog(this,R.style.dialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity=Gravity.CENTER;
			// The width is 300 raw pixels, not scaled by screen density.
			params.width=300;
			params.height=WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			// The no-title feature is requested before setContentView, which Android requires.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(v);
		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	private void closeCategoryPopupWindow()
	{
		// Dismisses whichever of the dialog and the popup window exists.
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		if(categoryPopupWindow!=null)
		{
			categoryPopupWindow.dismiss();
		}
	}
	
	//异步加载分类列表
	private void asyncGetCategoryList()
	{
		paramMap=new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, storeBO.storeId);
		GalHttpRequest mRequest=GalHttpRequest.requestWithURL(StoreDetailHasProductActivity.this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_PRODUCTTYPEBYSTOREID, paramMap,StoreDetailHasProductActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			public void textLoaded(String text) {
				
				categoryProgressView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(text))
					text=ParamUtil.unicodeToChinese(text);
				
				ProductTypeBO typeBo=GsonUtil.getObjectFromGson(text, ProductTypeBO.class);
				// A response with no categories, or one whose filtered list comes out empty, shows
				// the no-data view.
				if(typeBo!=null&&typeBo.data!=null&&typeBo.data.size()>0)
				{
					categoryList.clear();
					// Results pass through StringUtils.FilterTypeList before display, in place of
					// the old list.
					categoryList.addAll(StringUtils.FilterTypeList(typeBo.data));
					if(categoryList.size()>0)
					{
						productTypeAdapter.notifyDataSetChanged();
						categoryNoDataView.setVisibility(View.GONE);
						categoryListView.setVisibility(View.VISIBLE);
					}
					else
					{
						categoryListView.setVisibility(View.GONE);
						categoryNoDataView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					categoryListView.setVisibility(View.GONE);
					categoryNoDataView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	//**********************************************************************动画效果 ****************************************************************
	private ViewGroup anim_mask_layout;//动画层
	
	/**
	 * Duration shared by the scale and the move.
	 */
	private int animationDuration=600;//ms
	private View animImageView;
	
	private ViewGroup createAnimLayout() {
		// A transparent full-size layout on the decor view, so the flying image can be placed in
		// window coordinates above all content.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup parent, final View view, final int[] location) {
		int x = location[0];
		int y = location[1];
		parent.addView(view);
		// A fixed 58x58 pixel image, offset by margins equal to the tapped row's window position.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(58,58);
		lp.leftMargin = x;
		lp.topMargin = y;
		
		view.setLayoutParams(lp);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	private void setAnim(final View v, String url) {
		// Shrinks from 1.5 times to 0.1 times, with the pivot at 10% of the image's width and
		// height.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(animationDuration);
		mScaleAnimation.setFillAfter(true);
		int[] start_location = new int[2];// 存储点击项在窗口中的X、Y坐标
		v.getLocationInWindow(start_location);
		// The image view is removed from its current parent first, because a view can have only
		// one parent.
		ViewGroup vg=(ViewGroup) animImageView.getParent();
		vg.removeView(animImageView);
		if(!TextUtils.isEmpty(url))
		{
			MstoreApplication.imageLoader.displayImage(url, (ImageView)animImageView);
		}
		else
		{
			((ImageView)animImageView).setImageDrawable(getResources().getDrawable(R.drawable.default_product_image));
		}
		final View view = addViewToAnimLayout( anim_mask_layout, animImageView, start_location);
		int[] end_location = new int[2];// 存储动画结束时的坐标信息
		shopingCartProductNum.getLocationInWindow(end_location);
		// 计算位移
		int endX = end_location[0];
		// The horizontal travel is the badge's window x; the vertical travel is the gap between
		// the badge and the tapped row. Example: row at y 400 and badge at (600, 1200) move the
		// image 600 right and 800 down.
		int endY = end_location[1] - start_location[1];
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0,endX,0,endY);
		mTranslateAnimation.setDuration(animationDuration);
		// false lets each child keep its own interpolator; with fill after off for the set, the
		// image is then hidden on end.
		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		view.startAnimation(mAnimationSet);
		// The listener sits on the move, so its start and end frame the whole flight.
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//当动画开始时，使商品详情点击监听失效，避免产生重复操作
				storeProductListView.setOnItemClickListener(null);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The badge count changes only here, after the flight, and item clicks come back
				// at the same time.
				animImageView.setVisibility(View.GONE);
				changeShopingCartNum(true);
				//动画结束时，重新激活商品操作项
				storeProductListView.setOnItemClickListener(productListOnItemClickListener);
			}
		});
	}
	
	//*******************************************************************************************************内部类
	//******************************************收藏店铺
		/**
		 * 收藏店铺
		 */
		class StoreCollectLoadingDialog extends LoadingDialog<Object, BaseBO>
		{
			public StoreCollectLoadingDialog(Context context, int messageId,
					int exceptionMessageId) {
				super(context, messageId, exceptionMessageId);
			}
			
			@Override
			protected BaseBO doInBackground(Object... params) {
				// Runs on LoadingDialog's background path. It calls the collect endpoint when
				// isCollected is 0, and the uncollect endpoint otherwise.
				HashMap<String, Object> paramMap=new HashMap<String, Object>();
				paramMap.put(StoreBO.STOREID, storeBO.storeId);
				paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
				if(storeBO.isCollected==0)
				{
					retJson=Httprequest.syncRequestString(ServerInterEnum.DO_COLLECTSTORE, paramMap);
				}
				else
				{
					retJson=Httprequest.syncRequestString(ServerInterEnum.DO_UNCOLLECTSTORE, paramMap);
				}
				BaseBO baseBo=GsonUtil.getObjectFromGson(retJson, BaseBO.class);
				return baseBo;
			}
			
			@Override
			public void doStuffWithResult(BaseBO result) {
				// A resultId of 1 flips the local flag and the star; any other result changes
				// nothing here.
				if(result!=null&&result.resultId==1)
				{
					if(storeBO.isCollected==1)
					{
						storeBO.isCollected=0;
						UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "您已取消对该店家的收藏!");
						collectStar.setBackgroundResource(R.drawable.store_activity_collect_normal2);
					}
					else
					{
						storeBO.isCollected=1;
						UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "您已经成功收藏该店家信息!");
						collectStar.setBackgroundResource(R.drawable.store_activity_collect_pressed);
					}
				}
			}
		}
	//****************************************商家点赞
		/**
		 * 商家点赞
		 */
		class StoreGoodValueLoadingDialog extends LoadingDialog<Object, BaseBO>
		{
			public StoreGoodValueLoadingDialog(Context context, int messageId,
					int exceptionMessageId) {
				super(context, messageId, exceptionMessageId);
			}
			
			@Override
			protected BaseBO doInBackground(Object... params) {
				// Sends the store id and user id to the like endpoint on the background path.
				HashMap<String, Object> paramMap=new HashMap<String, Object>();
				paramMap.put(StoreBO.STOREID, storeBO.storeId);
				paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
				retJson=Httprequest.syncRequestString(ServerInterEnum.DO_PRAISESTORE, paramMap);
				BaseBO baseBo=GsonUtil.getObjectFromGson(retJson, BaseBO.class);
				return baseBo;
			}
			
			@Override
			public void doStuffWithResult(BaseBO result) {
				if(result!=null&&result.resultId==1)
				{
					UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "谢谢您的赞扬，我们会做得更好！");
					// The count is raised locally and the header is redrawn by
					// initStoreInfoWidgetData, without fetching the store again.
					storeBO.goodValue=storeBO.goodValue+1;
					initStoreInfoWidgetData(storeBO);
					goodValueImageView.setBackgroundResource(R.drawable.store_activity_goodvalue_pressed);
					isDoneGoodValue=true;
				}
				else
				{
					UIHelperUtil.showMsg(StoreDetailHasProductActivity.this, "提交赞扬失败！");
				}
			}
		}
}
