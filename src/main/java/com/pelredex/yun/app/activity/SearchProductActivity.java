/*
 * Searches one store's products by keyword and lets the user add matches to that store's local
 * shopping order. initActivity reads the keyword and the StoreBO from the intent and fills the
 * search box. initOrder then loads or creates the store's OrderBO and its saved order details from
 * the local database. onStart, and the search icon in onClick, run asynPostRequest whenever the
 * box is not empty, and the reply fills productList, attaching any saved order detail whose id
 * matches a product. Tapping a row updates that item's order detail through
 * OrderDetailBO.doUpdateOrderDetail, and the title bar's right button opens the order once it has
 * an id.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.ProductAdapter;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ProductBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.listview.CornerListView;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;
import com.pelredex.yun.common.cache.Httprequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchProductActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private ImageView searchIv;
	private EditText searchEdit; // 商品关键字搜索框

	private LinearLayout progressLayout;
	private RelativeLayout promptLayout;
	private CornerListView productListView;
	private ProductAdapter productAdapter;
	private List<ProductBO> productList = new ArrayList<ProductBO>();

	/**
	 * Order details already saved for this store, loaded once in initOrder and matched against
	 * each search reply by product id.
	 */
	private List<OrderDetailBO> localOrderDetailList = new ArrayList<OrderDetailBO>();
	private OrderBO orderBo = new OrderBO();
	private StoreBO intentStoreBo;
	private boolean isCreateOrder = false; // 该店铺条目订单是否创建成功
	private String productName; // 接收键入的关键字

	/**
	 * Page number sent with every search; nothing in this class changes it, so each search asks
	 * for page 1.
	 */
	protected int page = 1;

	private MstoreTitleBar mtitleBar;

	@Override
	protected void initActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.searchproduct_layout);

		// Keyword passed in by the caller; if it is null or empty the box stays empty and onStart
		// shows the error instead of searching.
		productName = this.getIntent().getStringExtra(ProductBO.NAME);
 		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		
		initTitleBar();

		searchEdit = (EditText) findViewById(R.id.search_edt);
		searchEdit.setHint("输入商品关键字");
		searchIv = (ImageView) findViewById(R.id.search_iv);
		searchIv.setOnClickListener(this);

		// 如果商品名关键字 不为空，则赋值，并定位到文本末尾
		if (!TextUtils.isEmpty(productName))
		{
			searchEdit.setText(productName);
			searchEdit.setSelection(productName.length());
		}

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		promptLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

		productListView = (CornerListView) findViewById(R.id.product_lv);
		// The adapter is built here but is only attached to the list after the first non-empty
		// reply, in asynPostRequest.
		productAdapter = new ProductAdapter(this, productList, intentStoreBo.storeType == 2);
		productListView.setOnItemClickListener(this);

		// initOrder needs the store from the intent, so it runs after the extras are read; it also
		// reads the store extra again itself.
		initOrder();
	}

	/**
	 * Runs on every start, including a return from the order screen, so the results are reloaded
	 * each time the activity becomes visible.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// 如果搜索商品名称不为空，则去搜索商品
		if (!TextUtils.isEmpty(searchEdit.getText().toString()))
		{
			asynPostRequest();
		}
		else
		{
			searchEdit.setError("请输入商品关键字");
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			searchEdit.startAnimation(anim);
		}
	}

	private void initOrder()
	{
		intentStoreBo = (StoreBO) getIntent().getSerializableExtra(StoreBO.TAG);
		// The order loaded for this store is tagged with the store and passed to doOperateOrder,
		// whose boolean result is kept in isCreateOrder so the callback can try again when
		// products arrive.
		orderBo = OrderBO.getOrderByStoreId(intentStoreBo.storeId, MstoreApplication.dbHelper);
		orderBo.storeBo = intentStoreBo;
		isCreateOrder = OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
		localOrderDetailList = OrderDetailBO.getOrderDetailListByStoreId(intentStoreBo.storeId, MstoreApplication.dbHelper);
	}

	private void initTitleBar()
	{
		mtitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mtitleBar.setTitle("商品搜索", this);
		mtitleBar.addBackTitleBtn(this);
		mtitleBar.addRightTitleBtn(this, this, R.drawable.mtitle_order);
	}

	public void asynPostRequest()
	{
		// Request body: the store id, the trimmed keyword, an empty barcode and the paging fields.
		paramMap = new HashMap<String, Object>();
		paramMap.put(StoreBO.STOREID, intentStoreBo.storeId);
		paramMap.put(ProductBO.NAME, searchEdit.getText().toString().trim());
		paramMap.put(ProductBO.PRODUCTBARCODE, "");
		paramMap.put(ProductBO.PAGE, page);
		paramMap.put(ProductBO.PERPAGE, ConstantBO.PERPAGE);

		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_PRODUCTLIST, paramMap, this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack()
		{
			@Override
			public void textLoaded(String retInput)
			{
				// Hidden on any reply, including an empty one or one that does not parse.
				progressLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(retInput))
					retInput = ParamUtil.unicodeToChinese(retInput);

				ProductBO productBo = GsonUtil.getObjectFromGson(retInput, ProductBO.class);
				// A null object, a resultId of zero or less, or a missing or empty data list takes
				// the else branch, which hides the list and shows the no-data prompt.
				if (productBo != null && productBo.resultId > 0 && productBo.data != null && productBo.data.size() > 0)
				{

					productListView.setVisibility(View.VISIBLE);
					promptLayout.setVisibility(View.GONE);

					if (!isCreateOrder)
					{
						OrderBO.doOperateOrder(orderBo, MstoreApplication.dbHelper);
					}

					// 商品名查询，遍历本地订单详情数据
					if (localOrderDetailList != null && localOrderDetailList.size() > 0)
					{
						// Each product gets the saved detail with the same id, and the last match
						// wins if ids repeat; for example, products 5 and 7 with a saved detail
						// for 7 leave product 5 without one.
						for (int i = 0; i < productBo.data.size(); i++)
						{
							for (OrderDetailBO orderDetail : localOrderDetailList)
							{
								if (productBo.data.get(i).id == orderDetail.id)
								{
									productBo.data.get(i).orderDetail = orderDetail;
								}
							}
						}
					}

					// Replaces rather than appends, so repeated searches show only the latest
					// page.
					productList.clear();
					productList.addAll(productBo.data);
					productAdapter.notifyDataSetChanged();
					productListView.setAdapter(productAdapter);
				}
				else
				{
					productListView.setVisibility(View.GONE);
					promptLayout.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.right_titlebar_layout:
				if (orderBo !=null && orderBo.orderId >0){
						Intent intent = new Intent(this, StartOrderDetailActivity.class);
			    	intent.putExtra("finishAfterDo", true);
			    	intent.putExtra(OrderBO.TAG, orderBo);
			    	UIHelperUtil.startActivity(this, intent);
				}
				else{
					UIHelperUtil.showMsg(this, "此店暂无购物清单!");
				}
		    	
				break;
			case R.id.search_iv:
				if (!TextUtils.isEmpty(searchEdit.getText().toString()))
				{
					UIHelperUtil.hideSoftInput(searchEdit);//隐藏键盘
					asynPostRequest();
				}
				else
				{
					searchEdit.setError("请输入商品关键字");
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
					searchEdit.startAnimation(anim);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// 当购物清单已有该商品时，则数量加 1
		ProductBO productBo = productList.get(position);
		// 只要订单详情里面的商品编号存在，则数量加 1
		if (productBo.orderDetail != null || productBo.orderDetail.id > 0)
		{
			// Adds one to the count, then copies the product's current id, name, standard, unit
			// and price into its order detail and links the detail to this store's order before
			// saving.
			productList.get(position).orderDetail.buycount = productList.get(position).orderDetail.buycount + 1;
			productList.get(position).orderDetail.id = productBo.id;
			productList.get(position).orderDetail.name = productBo.name;
			productList.get(position).orderDetail.standard = productBo.standard;
			productList.get(position).orderDetail.unit = productBo.unit;
			productList.get(position).orderDetail.price = productBo.price;
			productList.get(position).orderDetail.orderBo = orderBo;
		}
		// 首次创建订单详情，默认是插入
		OrderDetailBO retDetail = OrderDetailBO.doUpdateOrderDetail(productList.get(position).orderDetail, true, MstoreApplication.dbHelper);
		// The detail returned by doUpdateOrderDetail replaces the item's own, so later taps build
		// on the saved values; a null return leaves the list unchanged.
		if (retDetail != null)
		{
			productList.get(position).orderDetail = retDetail;
			productAdapter.notifyDataSetChanged();
		}
	}

}
