/*
 * Shows the user's browsing history of stores and of discounts, read from a local SQLite database,
 * in two tabs. A tab click sets the clear-all layout's tag (1 for stores, 2 for discounts) and
 * posts a START message to the handler. The handler hides both lists and calls the matching query
 * method. That method fills a fresh list and posts either a SUCCESS or a NO_DATA message, and the
 * handler then binds a new adapter or shows the empty-state layout. The title bar's right button
 * toggles the clear-all layout, whose confirm dialog deletes the current tab's records and reloads
 * that tab. Tapping a row opens a detail screen with the selected record as an extra.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.DiscountHistoryAdapter;
import com.pelredex.yun.app.adapter.StoreAdapter;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.database.DBHelper;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 *浏览店铺优惠记录界面
*/
public class BrowserHistoryActivity extends BaseActivity {
	/**
	 * Message codes for the handler: stores use 17 to 19 and discounts use 33 to 35. Each START
	 * leads to a SUCCESS or NO_DATA message, posted by the query method once it has read a
	 * non-null database.
	 */
	public static final int LOAD_STORE_DATA_START = 17;
	public static final int LOAD_STORE_SUCCESS_SUCCESS = 18;
	public static final int LOAD_STORE_NO_DATA = 19;
	public static final int LOAD_DISCOUNT_DATA_START = 33;
	public static final int LOAD_DISCOUNT_DATA_SUCCESS = 34;
	public static final int LOAD_DISCOUNT_NO_DATA = 35;
	private MstoreTitleBar mTitleBar;
	private RelativeLayout storeBrowserLayout,discountBrowserLayout,noDataLayout,clearAllLayout;
	private LinearLayout progressLayout;
	private TextView storeTv,discountTv,noPromptTv;
	private ImageView storeBrowserLine,discountBrowserLine;
	private ListView  storeBrowserListView,discountBrowserListView;//店铺，优惠券列表
	private DBHelper dbHelper;
	private Button goBtn;
	private CustomDialog customDialog;
	/**
	 * Both lists are replaced by new instances on every query, and the row click listeners index
	 * into them by position, so they must stay the lists the current adapters were built from.
	 */
	private List<DiscountBO> discountList=new ArrayList<DiscountBO>();
	private List<StoreBO> storeList=new ArrayList<StoreBO>();
	private  DiscountHistoryAdapter discountAdapter;
	private  StoreAdapter storeAdapter;
	/**
	 * True while the clear-all layout is hidden; the right title button flips it, and a NO_DATA
	 * message forces it back to true.
	 */
	private boolean clearAllHidden=true;
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.browser_history);
		dbHelper=new DBHelper(this);
		iniTitleBar();
		storeBrowserLayout=(RelativeLayout)findViewById(R.id.store_browser_layout);
		discountBrowserLayout=(RelativeLayout)findViewById(R.id.discount_browser_layout);
		noDataLayout=(RelativeLayout)findViewById(R.id.no_data_layout);
		progressLayout=(LinearLayout)findViewById(R.id.progress_layout);
		storeTv=(TextView)findViewById(R.id.store_tv);
		discountTv=(TextView)findViewById(R.id.discount_tv);
		noPromptTv = (TextView)findViewById(R.id.no_prompt_tv);
		noPromptTv.setText("您暂时还没有记录，马上去逛逛吧！");
		storeBrowserLine=(ImageView)findViewById(R.id.store_browser_line);
		discountBrowserLine=(ImageView)findViewById(R.id.discount_browser_line);
		clearAllLayout=(RelativeLayout)findViewById(R.id.clear_all_layout);
		goBtn=(Button)findViewById(R.id.go_btn);
		storeBrowserListView=(ListView)findViewById(R.id.store_browser_lv);
		discountBrowserListView=(ListView)findViewById(R.id.discount_browser_lv);
		
		// The detail screen depends on the store's flags: no goods with some discounts opens the
		// discount detail, no goods and no discounts opens the info-only detail, and isHadGood
		// equal to 1 opens the product detail. Example: isHadGood 0 and isHadDiscount 2 goes to
		// StoreDetailHasDiscount.
		storeBrowserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent();
				StoreBO selectStoreBo=storeList.get(position);
				if(selectStoreBo.isHadGood==0&&selectStoreBo.isHadDiscount>0){
				   intent.setClass(BrowserHistoryActivity.this, StoreDetailHasDiscount.class);		
				}
				else if(selectStoreBo.isHadGood==0&&selectStoreBo.isHadDiscount==0){
					intent.setClass(BrowserHistoryActivity.this, StoreDetailOnlyInfoActivity.class);
				}else if(selectStoreBo.isHadGood==1){
					intent.setClass(BrowserHistoryActivity.this,StoreDetailHasProductActivity.class);
				}
				intent.putExtra(StoreBO.TAG, selectStoreBo);
				UIHelperUtil.startActivity(BrowserHistoryActivity.this, intent);
				
			}
		});
		
		discountBrowserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(BrowserHistoryActivity.this,DiscountInfoActivity.class);
				// The selected discount is passed as a Serializable in a Bundle under
				// DiscountBO.TAG, while the store listener puts its record straight on the intent.
				bundle.putSerializable(DiscountBO.TAG, discountList.get(position));
				intent.putExtras(bundle);
				UIHelperUtil.startActivity(BrowserHistoryActivity.this, intent);
				
			}
			});
		goBtn.setOnClickListener(this);
		storeBrowserLayout.setOnClickListener(this);
		discountBrowserLayout.setOnClickListener(this);
		clearAllLayout.setOnClickListener(this);
		// The tag records the current tab (1 stores, 2 discounts) and is read by the clear-all
		// click to pick which records to delete. The store tab is loaded first, so the tag starts
		// at 1.
		clearAllLayout.setTag(1);
		handler.sendEmptyMessage(LOAD_STORE_DATA_START);
	}

	
	private void iniTitleBar() {
		
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.addRightTitleBtn(this, this, R.drawable.mtitle_edit);
		mTitleBar.setTitle("浏览记录",this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_browser_layout:
			// A tab switch shows the progress layout, hides the empty state, moves the underline
			// and highlight colour to this tab, and reloads it from the database.
			progressLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			storeBrowserLine.setVisibility(View.VISIBLE);
			discountBrowserLine.setVisibility(View.GONE);
			storeTv.setTextColor(Color.parseColor("#07b8d5"));
			discountTv.setTextColor(Color.parseColor("#606060"));
			clearAllLayout.setTag(1);
			handler.sendEmptyMessage(LOAD_STORE_DATA_START);
			break;
		case R.id.discount_browser_layout:
			progressLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			storeBrowserLine.setVisibility(View.GONE);
			discountBrowserLine.setVisibility(View.VISIBLE);
			storeTv.setTextColor(Color.parseColor("#606060"));
			discountTv.setTextColor(Color.parseColor("#07b8d5"));
			clearAllLayout.setTag(2);
			handler.sendEmptyMessage(LOAD_DISCOUNT_DATA_START);
			break;
		case R.id.clear_all_layout:
			System.out.print((Integer)v.getTag());
			// The tag is always stored as an Integer 1 or 2 before this cast; any other value
			// would show no dialog.
			int btnTag=(Integer)v.getTag();
			if(btnTag==1){
				customDialog = new CustomDialog(
						BrowserHistoryActivity.this,
						R.style.CustomDialog, "是否删除全部店铺记录?",
						null,null,
						"是", "否",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// After deleting, reposting START reloads the store tab so the
								// list and empty state reflect what is left in the table.
								StoreBO.deleteStoreBrowser(dbHelper);
								handler.sendEmptyMessage(LOAD_STORE_DATA_START);
								customDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
				customDialog.show();
			}else if(btnTag==2){
				customDialog = new CustomDialog(
						BrowserHistoryActivity.this,
						R.style.CustomDialog, "是否删除全部优惠记录?",
						null,null,
						"是", "否",
						new View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								DiscountBO.deleteDiscountBrowser(dbHelper);
								handler.sendEmptyMessage(LOAD_DISCOUNT_DATA_START);
								customDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
				customDialog.show();
			}
			break;
			case R.id.go_btn:
				Intent intent =new Intent();
				intent.setClass(this, HomeActivity.class);
				UIHelperUtil.startActivity(this, intent);
				break;
			case R.id.right_titlebar_layout:
				// The clear-all layout opens only when it is hidden and at least one of the two
				// lists has rows; every other press hides it. Example: hidden, storeList empty,
				// discountList holding 3 rows, so it is shown.
				if(clearAllHidden&&(storeList.size()>0||discountList.size()>0)){
				clearAllLayout.setVisibility(View.VISIBLE);
				clearAllHidden=false;
				}else{clearAllLayout.setVisibility(View.GONE);
				clearAllHidden=true;
				}
				break;
		}
		
	}
	private void getStoreBrowseList() {
		// A new list on each call keeps rows from an earlier load from piling up.
		storeList=new ArrayList<StoreBO>();
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		if(db!=null) {
			// Reads every m_store_browse row in StoreBO.ORDER_SORT order, dropping rows that parse
			// to null or have a storeId of zero or below.
			Cursor cursor=db.query("m_store_browse", StoreBO.COLUMNS,
					null, null, null, null, StoreBO.ORDER_SORT);
			while(cursor.moveToNext()) {
				StoreBO storeBo=StoreBO.parseBo(cursor);
				if(storeBo!=null&&storeBo.storeId>0) {
					storeList.add(storeBo);
				}
			}
			// The cursor and database are closed before the result message is posted. The handler
			// then works only on the in-memory list.
			cursor.close();
			db.close();
			// With zero kept rows the empty state is shown instead of an adapter.
			if(storeList!=null&&storeList.size()>0){
				handler.sendEmptyMessage(LOAD_STORE_SUCCESS_SUCCESS);
			}else{
				handler.sendEmptyMessage(LOAD_STORE_NO_DATA);
			}
		 }
		
 	 }
	private void getDiscountBrowseList() {
		discountList=new ArrayList<DiscountBO>();
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		if(db!=null) {
			// This is an inner join on storeId, so a discount whose store has no row in
			// m_discount_store_browse is not listed.
			Cursor cursor=db.rawQuery("select * " +
					"from m_discount_browse a " +
					",m_discount_store_browse b " +
					" where a.storeId = b.storeId;", null);
	
			while(cursor.moveToNext()) {
				DiscountBO disBo=DiscountBO.initStoreBoByDiscount(cursor);
				if(disBo!=null&&disBo.discountId>0) {
					discountList.add(disBo);
				}
			}
			cursor.close();
			db.close();
			if(discountList!=null&&discountList.size()>0){
				handler.sendEmptyMessage(LOAD_DISCOUNT_DATA_SUCCESS);
			}else{
				handler.sendEmptyMessage(LOAD_DISCOUNT_NO_DATA);
			}
		 }

	}
	/**
	 * START runs the query, SUCCESS hides the progress layout and binds a new adapter to that
	 * tab's list, and NO_DATA hides the progress and clear-all layouts and shows the empty state.
	 */
	private  BaseHandler handler=new BaseHandler(this){

	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case LOAD_STORE_DATA_START:
			// Both lists are hidden before querying so the other tab's list does not stay on
			// screen.
			storeBrowserListView.setVisibility(View.GONE);
			discountBrowserListView.setVisibility(View.GONE);
			getStoreBrowseList();
			break;
		case LOAD_STORE_SUCCESS_SUCCESS:
			progressLayout.setVisibility(View.GONE);
			storeBrowserListView.setVisibility(View.VISIBLE);
			discountBrowserListView.setVisibility(View.GONE);
			storeAdapter=new StoreAdapter(BrowserHistoryActivity.this, storeList);
			storeBrowserListView.setAdapter(storeAdapter);
			break;
		case LOAD_STORE_NO_DATA:
			// Hiding the layout and resetting the flag together keeps them in step, so the next
			// title-button press starts from the hidden state.
			clearAllLayout.setVisibility(View.GONE);
			clearAllHidden=true;
			progressLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			break;
		case LOAD_DISCOUNT_DATA_START:
			storeBrowserListView.setVisibility(View.GONE);
			discountBrowserListView.setVisibility(View.GONE);
			getDiscountBrowseList();
			break;
		case LOAD_DISCOUNT_DATA_SUCCESS:
			progressLayout.setVisibility(View.GONE);
			storeBrowserListView.setVisibility(View.GONE);
			discountBrowserListView.setVisibility(View.VISIBLE);
			discountAdapter=new DiscountHistoryAdapter(BrowserHistoryActivity.this,discountList);
			discountBrowserListView.setAdapter(discountAdapter);
			break;
		case LOAD_DISCOUNT_NO_DATA:
			clearAllLayout.setVisibility(View.GONE);
			clearAllHidden=true;
			progressLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			break;
		}
	};
		
	};
}
