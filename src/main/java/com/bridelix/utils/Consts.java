/*
 * Gathers the constants shared by the network and UI code: the API host, relative endpoint paths
 * that HttpUtils joins to that host, request parameter names, server result codes, and a few
 * lengths and query types. All are compile-time constants, so classes that use them get the values
 * copied in when they are compiled and must be rebuilt if a value here changes.
 */
package com.bridelix.utils;

public class Consts {

    /**
     * The length of an SMS code, in characters.
     */
    public static final int SMSCODE_LEN = 6;
    /**
     * The length of a telephone number, in characters.
     */
    public static final int TEL_LEN = 11;

	/** 本地配置项  */
	public static final String TAG = "tag";

	/**
	 * Result codes are strings, so they are compared with equals; the login success value 10000 is
	 * the same as PARAM_API_SUCCESS.
	 */
	public static final String CODE_LOGIN_SUCCESS = "10000";
	public static final String CODE_PASSWORD_ERROR = "2002";
	public static final String CODE_USERNAME_ERROR = "20001";
	/**
	 * The code 10006 is defined twice, here for register and below for changetel, so a code must
	 * be read against the endpoint that returned it.
	 */
	public static final String CODE_REG_ACCOUNT_ERROR = "10006";	// for register
	public static final String CODE_REG_SAVE_ERROR = "10007";
	public static final String CODE_CHANGETEL_TEL_ERROR = "10005"; // for changetel
	public static final String CODE_CHANGETEL_SMSCODE_ERROR = "10006";	// for changetel

	// 服务器返回码
	public static final String PARAM_API_SUCCESS = "10000";
	/** api接口暂无权限*/
	public static final String PARAM_API_NORIGHT = "10003";
	
	
	
	
	
	// 接口前缀，正式环境
	public static final String DOMAN = "https://api.sample-travel.example";

	/**
	 * 查询类型
	 */
    public static final String QUERY_TYPE = "queryType";
    /**
     * Query types are numbered one to six, and each value is distinct.
     */
    public static final int QUERY_TYPE_NOW = 1;
    public static final int QUERY_TYPE_PRE = 2;
    public static final int QUERY_TYPE_OVER = 3;
    public static final int QUERY_TYPE_PRESELL = 4;
    public static final int QUERY_TYPE_LIGHT_LUXURY = 5;
	public static final int QUERY_TYPE_SPECIAL = 6;

	
	/**
	 * HttpParams sends this number under PARAM_VERSION with every request it builds.
	 */
	public static final int VERSION = 1;
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_CITY = "city";
    
    
    
	// 获取城市列表接口
	public static final String URL_CITYLIST_GET = "/product/cityList";
	/**
	 * This holds the same path as URL_CITYLIST_GET, so either constant reaches the same endpoint.
	 */
	public static final String URL_CITY_LIST = "/product/cityList";
	
	
	// 注册
	public static final String URL_USER_REGISTER = "/user/register";
	/**
	 * Registration parameter names; PARAM_REG_ACCOUNT and PARAM_REG_PASSWD hold the same keys as
	 * PARAM_ACCOUNT and PARAM_PASSWORD.
	 */
	public static final String PARAM_REG_NAME = "name";
	public static final String PARAM_REG_ACCOUNT = "account";
	public static final String PARAM_REG_PASSWD = "password";
	public static final String PARAM_REG_INVITECODE = "invitecode";
	
	
	
	// 广告信息
	public static final String URL_AD_GET = "/product/advertisementList";
	
	
	
	// 热门目的地
	/* 请求参数 */
	public static final String PARAM_LIMIT = "limit";

	/* 请求地址 */
	public static final String URL_HOT_REGIONLIST = "/product/regionList";	

	
	
	// 首页产品列表
	// 请求参数
	public static final String PARAM_OFFSET = "offset";
	// 请求地址
	public static final String URL_HOME_LIST = "/product/homeList";
	
	
	
	// 个人中心
	// 请求地址
	public static final String URL_USER_CENTER_PROFILE = "/user/profile";
	// 请求参数
	public static final String PARAM_USRCENTER_PASSID = "passenger_id";
	/**
	 * The same key, session_id, as ORDER_HTTP_PARAM_SESSIONID.
	 */
	public static final String PARAM_USRCENTER_SESSIONID = "session_id";
		
	
	
	
	// 登陆
	// 请求地址
	public static final String URL_USER_LOGIN = "/user/login"; 
	// 请求参数
	public static final String PARAM_ACCOUNT = "account";
	/**
	 * The same key, password, as PARAM_REG_PASSWD.
	 */
	public static final String PARAM_PASSWORD = "password";
	
	


	
	
	
	
	
	
	
	
	/** 资讯地址 */
	public static final String DOMAN_U = "http://www.sample-travel.example/g/{plan_id}";
	/**
	 * Both addresses hold a literal {plan_id} segment that a caller has to replace with a plan id
	 * before use; DOMAN_U and DOMAN_W differ only in host.
	 */
	public static final String DOMAN_W = "http://m.sample-travel.example/g/{plan_id}";
	
	
	/***搜索产品接口**/
	public static final String URL_SERACH_PRODUCT="/product/search";
	
	
	/*** 搜索 **/
	public static final String PARAM_TYPE = "type";

	
	
	
	/*****修改基本信息的url****/
	//发送邮件的URL
	public static final String URL_USER_BASEINFO_CHANGE_EMAIL ="/user/sendChangeEmailEmail";
	//发送验证码URL
	public static final String URL_USER_BASEINFO_CHANGETEL_GET_SMSCODE ="/user/sendChangeTelephoneMessage";
	//修改手机号码接口
	public static final String URL_USER_BASEINFO_CHANGETEL ="/user/changeTelephone";
	//更改密码接口
	public static final String URL_USER_BASEINFO_CHANGEPWD ="/user/changePassword";
	//更改基本信息URL
	public static final String URL_USER_BASEINFO_CHANGEPROFILE ="/user/changeProfile";
	
	//更改基本信息--姓名
	public static final String PARAM_USER_BASEINFO_ACCOUNT = "name";
	//更改基本信息--邮箱
	public static final String PARAM_USER_BASEINFO_EMAIL = "email";
	//更改基本信息--手机号码
	public static final String PARAM_USER_BASEINFO_TEL = "telephone";
	//更改基本信息--修改手机时的验证码
	public static final String PARAM_USER_BASEINFO_SMSCODE = "code";
	//更改基本信息--出生
	public static final String PARAM_USER_BASEINFO_BIRTHDAY = "birth_day";
	//更改基本信息--性别
	public static final String PARAM_USER_BASEINFO_GENDER = "gender";
	//更改基本信息--旧密码
	public static final String PARAM_USER_BASEINFO_OLDPWD = "password_old";
	//更改基本信息--新密码
	public static final String PARAM_USER_BASEINFO_NEWPWD = "password_new";

	/** 常旅信息 */
	public final static String URL_USER_FREQUENT_PASSENGER = "/passenger/list";
	
	//更改基本信息--姓名
	public static final String PARAM_USER_FREQUENT_PASSENGER_NAME ="name";
	//更改基本信息--身份证号码
	public static final String PARAM_USER_FREQUENT_PASSENGER_IDENTIFYNUMBER ="identifiy_number";
	//更改基本信息--身份证件类型
	public static final String PARAM_USER_FREQUENT_PASSENGER_IDENTIFYTYPE ="identifiy_type";
	//更改基本信息--男
	public static final String PARAM_USER_FREQUENT_PASSENGER_MENTYPE ="men_type";
	//更改基本信息--手机号码
	public static final String PARAM_USER_FREQUENT_PASSENGER_TELEPHONE ="telephone";
	//删除常旅客
	public static final String URL_USER_FREQUENT_PASSDELETE ="/passenger/delete";
	//添加常旅客
	public static final String URL_USER_FREQUENT_PASSENGER_ADDNEW ="/passenger/create";
	//更新常旅客
	public static final String URL_USER_FREQUENT_PASSENGER_UPDATENEW ="/passenger/update";

	/** 订单信息 */
	public static final String URL_ORDER_LIST = "/order/list";
	/**
	 * These are relative paths: HttpUtils joins them to DOMAN as DOMAN + "/order/detail", so each
	 * must start with a slash.
	 */
	public static final String URL_CREATE_ORDER="/order/create";
	public static final String URL_ORDER_DETAIL="/order/detail";
	/**
	 * UserOrderFragment uses this as the intent extra key when it opens an order's details.
	 */
	public static final String ORDER_ORDERID = "order_id";
    /**
     * This holds an endpoint path, not a parameter name.
     */
    public static final String ORDER_HTTP_PARAM_URL = "/order/appPay";	
	/**
	 * UserOrderFragment sends the current session under this key when it asks for the order list.
	 */
	public static final String ORDER_HTTP_PARAM_SESSIONID = "session_id";
	
	/** 常用数字规定 */
	public static final int LIMIT = 2;

	
	/** 获取产品详情接口 **/
	/* 请求参数 */
	public static final String PARAM_PLAN_ID="plan_id";

	/* 请求地址 */
	public static final String URL_PRODUCT_DETAIL = "/product/detail";

	
	/**********发表评论接口****************/
	//URL
	public static final String URL_DISCUSS ="/product/addComment";
    //评论内容字段
    public static final String DISCUSS_CONTENT ="content";
	/**
	 * Paths for resetting a password: one sends the verification message and the other performs
	 * the reset.
	 */
	public static final String URL_RESET_PWD_GET_VERIFY_CODE = "/user/sendResetPasswordMessage";
	public static final String URL_RESET_PASSWORD = "/user/resetPassword";
	//发表评论接口--评论列表
	public static final String URL_PRODUCT_DISCUSS = "/product/comments";
	
}
