/*
 * Central constants for the client: endpoint URLs built from a base address plus book/ or user/
 * paths, and the server result codes that ApiClient and its callers compare against. The base
 * comes from the system property api.base, with a built-in default, and is read once when the
 * class loads. Every URL is joined in a static initializer at that moment, so changing the
 * property later does not affect them.
 */
package com.zalratec.tiexuereader.api;

public class ApiConfig
{
	///////////////前缀////////////////
	/**默认请求数据 配置文件请求地址；系统属性api.base可指向其他服务器*/
	public static final String API_BASE = System.getProperty("api.base", "http://androidapi.novelstore.example/");
	/**
	 * Alias of API_BASE; only the test endpoint uses it.
	 */
	public static final String API_BASE_APPEND = API_BASE;
	/**
	 * Book-related endpoints go under book/, while login, registration, token, feedback and
	 * user-info endpoints go under user/.
	 */
	public static final String API_BASE_APPEND_BOOK = API_BASE + "book/";
    public static final String API_BASE_APPEND_USER = API_BASE + "user/";
    
    /**
     * A query string appended directly to the base, with no page name in front of it.
     */
    public static final String URL_PENGFU_TEST = API_BASE_APPEND + "key=111&PageIndex=1";
    

    /// <summary>
    /// 用户同步本地书架操作
    /// </summary>
    public static final String URL_SYNC_LOCAL_OP = API_BASE_APPEND_BOOK + "SyncShelfOperate.aspx";
    /**电子商店首页*/
    public static final String URL_STORE_HOME = API_BASE_APPEND_BOOK + "Default.aspx";
    /**电子商店二级界面*/
    public static final String URL_STORE_BOOK_LIST = API_BASE_APPEND_BOOK + "ReadList.aspx";
    /**电子商店热词*/
    public static final String URL_STORE_GET_HOT_WORDS = API_BASE_APPEND_BOOK + "HotWords.aspx";
    /**电子商店搜索*/
    public static final String URL_STORE_SEARCH = API_BASE_APPEND_BOOK + "ReadSearch.aspx";
    /**电子商店商品书籍信息*/
    public static final String URL_STORE_BOOK_DETAIL_INFO = API_BASE_APPEND_BOOK + "ReadBookDetail.aspx";
    /**读取用户书架数据*/
    public static final String URL_USER_BOOKSHELF_DATA = API_BASE_APPEND_BOOK + "ReadBookShelf.aspx";
    /**登录*/
    public static final String URL_LOGIN_REQUEST = API_BASE_APPEND_USER + "ReadLogin.aspx";
    /**注册*/
    public static final String URL_REGISTER_REQUEST = API_BASE_APPEND_USER + "ReadRegister.aspx";
    /**校验token*/
    public static final String URL_CHECK_TOKEN_REQUEST = API_BASE_APPEND_USER + "CheckToken.aspx";
    /**反馈提交*/
    public static final String URL_FEEDBACK_REQUEST = API_BASE_APPEND_USER + "FeedBack.aspx";
    /**向用户书架添加一本书籍*/
    public static final String URL_ADD_2_BOOKSHELF = API_BASE_APPEND_BOOK + "AddToShelf.aspx";
    /**删除用户书架的一本书籍*/
    public static final String URL_DEL_BOOKSHELF_BOOK = API_BASE_APPEND_BOOK + "DelOfShelf.aspx";
    /**获取卷数据*/
    public static final String URL_GET_VOLUME_DATA_BY_ID = API_BASE_APPEND_BOOK + "ReadCatalog.aspx";
    /**获取章节内容数据*/
    public static final String URL_GET_CHAPTER_CONTENT_DATA = API_BASE_APPEND_BOOK + "ReadContent.aspx";
    /**查询当前用户的指定书架*/
    public static final String URL_GET_BOOKSHELF_DATA_BY_ID = API_BASE_APPEND_BOOK + "GetTempBookShelf.aspx";
    
    /**订阅章节和整本书*/
    public static final String URL_SUBSCRIBE = API_BASE_APPEND_BOOK + "SubscribeVip.aspx";
    /**获取订阅状态*/
    public static final String URL_GET_SUBSCRIBE_STATUS = API_BASE_APPEND_BOOK + "GetSubStatus.aspx";
    /**订阅订单查询*/
    public static final String URL_ORDER_INFO = API_BASE_APPEND_BOOK + "GetSubOrder.aspx";
    /**查询当前用户信息*/
    public static final String URL_GET_USER_INFO_REQUEST = API_BASE_APPEND_USER + "ReadGetUserInfo.aspx";
    
    /**
     * 订阅成功：21 整本订阅，22 章节订阅
     */
    public static final int SECTION_RETURN_CODE_SUC_WHOLE_SUB = 21;
    /**
     * ApiClient.subscribe treats 21 and 22 as successful purchases, even though preDealResponse
     * classes any non-zero ret as a failure.
     */
    public static final int SECTION_RETURN_CODE_SUC_CHAPTER_SUB = 22;
    /**
     * 订阅钱数不足
     */
    public static final int SECTION_RETURN_CODE_SUB_INSUFFICIENT = 23;
    
    /**
     * 已经订阅过这些章节了
     */
    public static final int SECTION_RETURN_CODE_SUC_ALREADY_SUB = 24;
    /**
     * 如果章节已经被用户订阅过，返回 11
     */
    public static final int SECTION_RETURN_CODE_ALREADY_SUB = 11;
    public static final int SECTION_RETURN_CODE_NEED_SUB = 31;

    /**
     * 用户账户信息过期需要检查Token
     */
    public static final int SECTION_RETURN_CODE_TOKEN_INVALID = 41;
    /**
     * 账户不存在
     */
    public static final int SECTION_RETURN_CODE_USER_NOT_EXITS = 42;
    
}
