/*
 * Central table of constants shared across the app: web-service endpoint addresses, keys for
 * values kept in SharedPreferences, and int codes passed between activities. Every field is public
 * static final, so callers read them directly and never create the class. KEY_PARAMS and
 * SHAREDKEY_RSAPARAMS hold the same string, so both name one stored entry.
 */
package com.example.hotstreet.utils;

public class Constant {
	/**
	 * Unlike the rest, this registration address is on its own host and calls a numbered method.
	 * Changing the main service host leaves it untouched.
	 */
	public static final String URL = "http://service.app.example/service.asmx/Get_Reg_1";
	/**
	 * From here on the endpoints share one service base, and only the method name after the last
	 * slash varies. Moving the service means editing each line.
	 */
	public static final String URL_REG = "http://partner.app.example/Service.asmx/Reg";// 注册接口
	public static final String URL_LOGIN = "http://partner.app.example/Service.asmx/Login";// 登录
	public static final String URL_BLOG = "http://partner.app.example/Service.asmx/List_Blog";
	public static final String URL_BLOG_ZAN = "http://partner.app.example/Service.asmx/Mod_Blog_Zan";
	public static final String URL_BLOG_SORT = "http://partner.app.example/Service.asmx/Show_Blog_Sort";
	public static final String URL_BLOG_PARTER = "http://partner.app.example/Service.asmx/Add_Blog_Replay_Partner";
	public static final String URL_BLOG_RETURN = "http://partner.app.example/Service.asmx/List_Blog_Return";

	public static final String URL_PARTNER_ADD = "http://partner.app.example/Service.asmx/Partner_Add";

	public static final String URL_PARTNER_ME = "http://partner.app.example/Service.asmx/List_Partner_Me";

	public static final String URL_PARTNER_DELETE = "http://partner.app.example/Service.asmx/Partner_Del";

	public static final String URL_PARTNER_ASK_SORT = "http://partner.app.example/Service.asmx/List_Partner_Ask_Sort";
	public static final String URL_PARTNER_ASK_LIST = "http://partner.app.example/Service.asmx/List_Partner_Ask_List";
	public static final String URL_PARTNER_ASK_RETURN = "http://partner.app.example/Service.asmx/List_Partner_Ask_Return";

	public static final String URL_FORGETPAS = "http://partner.app.example/Service.asmx/Mod_ForgetPsd";

	/**
	 * Upload page and site root sit on a third host. UPLOAD has no trailing slash, so anything
	 * appended to it must start with one.
	 */
	public static final String UPLOAD_IMAGE = "http://www.app.example/Up.html";
	public static final String UPLOAD = "http://www.app.example";

	public static final String URL_VERSION = "http://partner.app.example/Service.asmx/Show_Version";

	public static final String URL_MOD_USERINFO = "http://partner.app.example/Service.asmx/Mod_UserInfo";

	public static final String URL_USERINFO = "http://partner.app.example/Service.asmx/Show_UserInfo";

	public static final String URL_MOD_PASSWORD = "http://partner.app.example/Service.asmx/Mod_Psd";

	/**
	 * Fan list endpoints: all fans here, then service members, the add-a-month call and new fans
	 * below.
	 */
	public static final String URL_FANS_ALL = "http://partner.app.example/Service.asmx/List_Partner_Funs";
	// 会员
	public static final String URL_FANS_VIP = "http://partner.app.example/Service.asmx/List_Partner_Service_Member";

	public static final String URL_ADDVIP = "http://partner.app.example/Service.asmx/Add_Month_One";

	public static final String URL_FANS_NEW = "http://partner.app.example/Service.asmx/List_Partner_Funs_New";

	public static final String URL_USERINFOOTHER = "http://partner.app.example/Service.asmx/Show_UserInfoOther";

	/**
	 * Promotion (Partner_Active) endpoints: add, show, delete and list. The Nsurance and Product
	 * entries after them reuse the POPULARIZE prefix for insurance and goods items.
	 */
	public static final String URL_POPULARIZE_ADD = "http://partner.app.example/Service.asmx/Partner_Active_Add";
	public static final String URL_POPULARIZE_DATAILS = "http://partner.app.example/Service.asmx/Show_Partner_Active";
	public static final String URL_POPULARIZE_DELETE = "http://partner.app.example/Service.asmx/PartnerActive_Del";
	public static final String URL_POPULARIZE_LIST = "http://partner.app.example/Service.asmx/List_Partner_Active";
	public static final String URL_POPULARIZE_ADD_NSURANCE = "http://partner.app.example/Service.asmx/Add_Nsurance";
	public static final String URL_POPULARIZE_commodity_ADD = "http://partner.app.example/Service.asmx/Add_Product";
	public static final String URL_Del_Product = "http://partner.app.example/Service.asmx/Del_Product";
	public static final String URL_Del_Nsurance = "http://partner.app.example/Service.asmx/Del_Nsurance";
	/**
	 * Holds the same address as URL_Del_Nsurance, so either name reaches the same delete call.
	 */
	public static final String URL_DELETE_NSURANCE = "http://partner.app.example/Service.asmx/Del_Nsurance";
	public static final String URL_POPULARIZE_LIST_NSURANCE = "http://partner.app.example/Service.asmx/List_Nsurance";
	public static final String URL_Mod_Nsurance = "http://partner.app.example/Service.asmx/Mod_Nsurance";
	// 产品列表
	public static final String URL_Product_LIST = "http://partner.app.example/Service.asmx/List_Product";
	// 获取商品详情
	public static final String URL_Show_Product = "http://partner.app.example/Service.asmx/Show_Product";
	// 获取保险详情
	public static final String URL_Show_Nsurance = "http://partner.app.example/Service.asmx/Show_Nsurance";
	public static final String URL_Show_Index = "http://partner.app.example/Service.asmx/Show_Index";
	public static final String URL_Topic = "http://partner.app.example/Service.asmx/List_App_Topic";
	// 第一次使用的引导页面标志
	public static final String FIRSTRUN_KEY = "FIRSTRUN_KEY";
	// 能否重新注册
	public static final String KEY_GOREGISTER = "KEY_GOREGISTER";
	// 好友ID
	public static final String KEY_FANSID = "KEY_FANSID";
	// 本地存放的加密参数
	public static final String KEY_PARAMS = "params";
	// 服务器公钥
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMWVTQFCgkLZMI6urrhZhYZQBGbklBMMiM7Fgj3U2AdDF5JPlS9QTelps176BGnrFD4aKT1SSiFyGpwpvh1Z6YQj27Y65FEZKbjCr5jD7AmUFgGOvYmAvkIfU4TGj6BVjmQKw2GUJaF/56VFRPxv9bq4IcOnmKa6rg7a1Zf+VUnwIDAQAB";

	// sharedPreferences存放的加密参数key
	public static final String SHAREDKEY_RSAPARAMS = "params";
	// sharedPreferences存放的公钥key
	public static final String SHAREDKEY_PUBLICKEY = "publickey";
	// sharedPreferences中存放的账号key
	public static final String SHAREDKEY_ACCOUN = "accoun";

	/**
	 * Password key, stored beside SHAREDKEY_ACCOUN for the account name. Preference keys must
	 * differ from one another unless they are meant to share an entry.
	 */
	public static final String SHAREDKEY_PASSWORD = "password";

	/**
	 * Like FIRSTRUN_KEY and the others above, each value is the constant's own name.
	 */
	public static final String SORT_KEY = "SORT_KEY";
	public static final String SORT_VERTIFY = "SORT_VERTIFY";
	/**
	 * Start codes occupy the 100s. No two int codes in this class share a value.
	 */
	public static final int GUIDE_START_CODE = 100;
	public static final int STARTREGISTER_CODE = 101;
	public static final int MYDATA_START_CODE = 102;
	/**
	 * Result codes occupy the 200s, apart from every request band.
	 */
	public static final int LOGIN_RESULT_CODE = 201;
	public static final int EDIT_RESULT_CODE = 202;
	/**
	 * Image request codes 300 to 305 come in camera, gallery and resize sets. The ERWEI set at 306
	 * to 308 repeats the same pattern.
	 */
	public static final int REQUEST_CAMERA_CODE = 300;
	public static final int REQUEST_RESIZE_CODE = 301;
	public static final int REQUEST_GALLERY_CODE = 302;
	public static final int REQUEST_CAMERA_PHOTO_CODE = 303;
	public static final int REQUEST_GALLERY_PHOTO_CODE = 304;
	public static final int REQUEST_RESIZE2_CODE = 305;

	public static final int REQUEST_CAMERA_ERWEI_CODE = 306;
	public static final int REQUEST_GALLERY_ERWEI_CODE = 307;
	public static final int REQUEST_RESIZE_ERWEI_CODE = 308;
	/**
	 * The blog reply pair keeps its request (400) and result (401) next to each other.
	 */
	public static final int BLOG_RETURN_REQUEST_CODE = 400;
	public static final int BLOG_RETURN_RESULT_CODE = 401;
}
