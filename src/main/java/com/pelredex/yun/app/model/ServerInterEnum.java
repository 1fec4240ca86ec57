/*
 * Lists each remote interface as a constant holding a module name, an action name within that
 * module, a version and a Chinese description. Constants are grouped by module, and every one
 * carries version V6. The getters expose the four strings, and the setters replace them on the
 * shared constant.
 */
package com.pelredex.yun.app.model;

public enum ServerInterEnum {
	//store 商家相关
	GET_NEARSTORELIST("store","getNearStoreList","V6","查询附近商家"),
	/**
	 * Each entry passes its strings in the order module, action, version, description, matching
	 * the constructor below.
	 */
	GET_STORE_BY_NAME("store","getStoreInfoByName","V6","搜索店铺"),
	GET_STOREINFO("store","getStoreInfo","V6","查询商家详情"),
	GET_STOREINFO_ONLY("store","getStoreInfoOnly","V6","查询商家基本信息"),
	GET_STORE_DISCOUNT_INFO("store","getStoreDiscountInfo","V6","查询无商品有优惠"),
	DO_PRAISESTORE("store","doPraiseStore","V6","执行赞扬商家"),
	DO_CORRECTSTORE("store","doCorrectStore","V6","执行纠错商家"),
	DO_CORRECT_NOTEXISTSTORE("store","doCorrectNotExistStore","V6","纠错商家不存在"),

  	//discount 优惠相关
  	GET_NEARDISCOUNT("discount","getNearDiscount","V6","查询附近优惠"),
  	GET_DISCOUNTLISTBYSTOREID("discount","getDiscountListByStoreId","V6","查询指定商家优惠"),

  	//order 订单相关
  	GET_ORDERLIST("order","getOrderList","V6","查询订单列表"),
  	GET_WAITORDERLIST("order","getWaitOrderList","V6","查询待收货订单列表"),
  	GET_ENDORDERLIST("order","getEndOrderList","V6","查询已完成订单列表"),
  	GET_ORDERDETAILLIST("order","getOrderDetailList","V6","查询订单明细"),
  	DO_SUBMITORDER("order","doSubmitOrder","V6","执行提交订单"),
  	DO_UPDATEORDERSTATE("order","doUpdateOrderState","V6","更改订单状态"),
  	DO_SEARCHORDERBYID("order","doSearchOrderById","V6","查询订单信息"),
  	
  	//good 商品相关
  	GET_PRODUCTTYPEBYSTOREID("good","getProductTypeByStoreId","V6","查询指定商家商品分类信息"),
  	GET_PRODUCTLIST("good","getProductList","V6","查询指定商家商品列表"),
  	GET_PRODUCTLIST_WITHTYPE("good","getProductListWithType","V6","查询指定类型商品列表"),
  	GET_PRODUCTINFO("good","getProductInfo","V6","查询非书籍商品信息"),
  	DO_CORRECTPRODUCT("good","doCorrectProduct","V6","执行商品纠错"),
  	GET_HOT_PRODUCTLIST("good","getHotProductListByStoreId","V6","查询热门商品列表"),
  	
  	//动态信息
  	DO_SHOW_TRENDS("user","doShowTrends","V6","是否展示我的动态"),
  	/**
  	 * This trends pair is filed under the user module even though it sits under its own heading.
  	 */
  	GET_SHOW_TRENDS("user","getShowTrends","V6","获取是否展示我的动态"),
  	
    //user 用户相关
    DO_USERREGISTER("user","doUserRegister","V6","用户注册"),
    DO_USERLOGIN("user","doUserLogin","V6","用户登录"),
    DO_UPDATEPWD("user","doUpdatePwd","V6","修改密码"),
    DO_FINDBACKPWD("user","doFindbackPwd","V6","找回密码"),
    DO_REQUEST_AUTHCODE("user","doRequestAuthCode","V6","获取验证码"),
    DO_BIND_USER_TEL("user","doBindingUserTel","V6","绑定手机"),
    DO_UPDATEUSERINFO("user","doUpdateUserInfo","V6","更新用户信息"),
    DO_GETSESSIONKEY("user","doGetSessionKey","V6","获取用户"),
    DO_UPDATEUSERPHOTO("user","doUpdateUserPhoto","V6","更改用户头像"),
    DO_UPDATEUSERTEL("user","doUpdateUserTel","V6","更换手机号码"),
    /**
     * Its action string, doRequestAuthCodeForExist, does not follow from the constant name.
     */
    GET_OLD_PHONE_CODE("user","doRequestAuthCodeForExist","V6","获取旧手机验证码"),
    
    //推荐广告图片
    GET_ADVERTISE("advertise","getAdvertise","V6","获取广告图片"),
    
    //启动时欢迎图片
    GET_SPLASHIM("system","getWelcome","V6","获取欢迎图片"),
    
    //收货地址
    GET_ADDRLIST("address","getAddrList","V6","查询地址列表"),
    DO_SAVEADDR("address","doSaveAddr","V6","添加收货地址"),
    DO_UPDATEADDR("address","doUpdateAddr","V6","修改收货地址"),
    DO_DELETEADDR("address","doDeleteAddr","V6","删除收货地址"),
   
    //收藏接口
    GET_COLLECTSTORELIST("favorite","getCollectStoreList","V6","收藏商家列表"),
    DO_COLLECTSTORE("favorite","doCollectStore","V6","执行收藏商家"),
    DO_UNCOLLECTSTORE("favorite","doUnCollectStore","V6","取消收藏商家"),
    
    //应用推荐
    GET_APPLIST("app","getAppList","V6","应用推荐列表"),
    
    //应用下载次数
    GET_APP_NUMBER("app","upDownNumber","V6","应用下载次数"),
    
    //系统信息
    GET_PHONEINFO("system","getPhoneInfo","V6","采集设备信息"),
    DO_FEEDBACK("system","doFeedback","V6","意见反馈"),
    GET_VERSIONINFO("system","getVersionInfo","V6","检测更新"),
    GET_NEWSFEED("system","getNewsFeed","V6","动态信息"),
    GET_ADVERTISEWITHTYPE("system","getAdvertiseWithType","V6","获取宣传图片"),
    DO_UPLOADEXCEPTION("system","doUploadException","V6","采集异常信息"),
    GET_COMMISSION_NOTELIST("system","getCommissionNoteList","V6","佣金排行榜"),
    /**
     * The semicolon closes the constant list, so new interfaces go before it.
     */
    GET_PUSHMSGLIST("system","getPushMsgList","V6","查询消息列表");
	
    //定义并赋值
	ServerInterEnum(String model,String action,String version,String desc){
		// Stores the four strings as given, with no checks, so a null or misspelled action passes
		// through unchanged.
		this.model = model;
		this.action = action;
		this.version = version;
		this.desc = desc;
	}
	/**
	 * Model holds the module name, such as store or order, and action holds the operation within
	 * it, such as getNearStoreList.
	 */
	private String model;   //访问模块
	private String action;  //模块内动作
    private String version; // 版本号
    private String desc;    // 描述
    
	public String getModel() {
		return model;
	}
	/**
	 * Each setter mutates the single shared constant, so the change is seen by every later use of
	 * it in the process.
	 */
	public void setModel(String model) {
		this.model = model;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
