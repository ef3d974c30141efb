/*
 * Wraps the reader's server calls: each public method builds a SimpleRequest from an ApiConfig
 * endpoint plus named parameters, sends it through fetch, and lets preDealResponse decide success
 * before parsing the payload into entity objects stored in a SimpleResult. Network failures
 * surface as ApiException from fetch. HTTP or server-side errors are reported through the
 * SimpleResult's result code and message instead. Most methods pass ApiException, JSONException
 * and IOException on to the caller, while the store methods (home, list, hot words, search,
 * detail) catch everything and return an OP_ERROR result. Subscriptions also raise a refresh flag
 * in AppContext when the server reports a successful purchase.
 */
package com.zalratec.tiexuereader.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.config.ReaderEnum;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.BookChapter;
import com.zalratec.tiexuereader.entity.OrderInfo;
import com.zalratec.tiexuereader.entity.ServerShelfBookInfo;
import com.zalratec.tiexuereader.entity.StoreBookDetailInfo;
import com.zalratec.tiexuereader.entity.StoreColligateBook;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.myhttp.ResponseCode;
import com.zalratec.tiexuereader.myhttp.SimpleClient;
import com.zalratec.tiexuereader.myhttp.SimpleRequest;
import com.zalratec.tiexuereader.myhttp.SimpleResponse;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the application Context and creates a new SimpleClient for every call, so no
 * connection state is kept between requests.
 */
public class ApiClient implements ResponseCode
{

    private static final String TAG = ApiClient.class.getSimpleName();// 自定义Log
    private final Context mAppContext;

    /**
     * 构造函数，初始化mAppContext
     * 
     * @param context
     *            上下文
     */
    public ApiClient(Context context)
    {
        // Keeps the application context rather than the caller's, so a long-lived client does not
        // keep an Activity alive.
        this.mAppContext = context.getApplicationContext();
    }
    
    /**
     * Debug-level tracing under TAG, used for request URLs and full response bodies.
     */
    private void log(String str){
    	Log.d(TAG, str);
    }

    public Context getAppContext()
    {
    	return mAppContext;
    }

    /**
     * Sends the request and waits for the HttpResponse, then wraps it without checking the status;
     * deciding success is left to preDealResponse. A timeout maps to ApiException code -7 and any
     * other I/O failure to -1, each carrying the caught exception's cause rather than the
     * exception itself.
     */
    private SimpleResponse fetch(SimpleRequest request) throws ApiException {
    	Context c = getAppContext();
    	// A missing context is reported as ApiException -1 before any network work starts.
    	if (c == null) {
    		throw new ApiException(-1, "context is null");
    	}
    	
    	try {
    		SimpleClient sc = new SimpleClient(c);
    		HttpResponse response = sc.exec(request);
    		SimpleResponse res = new SimpleResponse(response);
    		int statusCode = response.getStatusLine().getStatusCode();
    		log("[fetch() result] url="
    				+ request.url + " post=" + request.post
    				+ " statusCode=" + statusCode);
    		return res;
    	} catch (SocketTimeoutException he) {
    		he.printStackTrace();
            throw new ApiException(-7, "请求超时", he.getCause());
		} catch (IOException he) {
    		Log.e(TAG, he.toString());
    		throw new ApiException(-1, he.getMessage(), he.getCause());
    	}
    }

    /**
     * 不管请求正常还是异常do 由于返回的信息基本不统一，所以这里只判断请求是否成功
     * 
     * @param response
     * @param sr
     * @throws ApiException
     * @throws JSONException 
     * @throws IOException 
     */
    private boolean preDealResponse(SimpleResponse response, SimpleResult sr) throws ApiException, JSONException, IOException
    {
        int statusCode = response.statusCode;
        if (statusCode == HttpStatus.SC_OK)//网络请求成功
        {
        	JSONObject jObject = response.getJSONObject();
        	
        	int resultCode = jObject.getInt("ret");
        	if(0 == resultCode){
        		sr.setJsonObject(jObject);
        		log("[response] body =" + jObject.toString());
        		return true;
        	}else{
        		sr.setResultCode(resultCode);
        		sr.setMsg("请求数据失败"+":"+jObject.getString("msg"));
        		log("[response] statusCode =" + statusCode);
        		if (jObject != null) {
        			log("[response] body =" + jObject.toString());
				}
        	}
        } else
        {
        	sr.setResultCode(SimpleResult.OP_FAILED);
        	sr.setMsg("网络请求失败" + ":"+statusCode);
        	log("[response] statusCode =" + statusCode);
        }
        return false;
    }

    // ///////////////////功能//////////////////////////////////////////  
    
    /**
     * 测试请求
     * @throws ApiException 
     */
    public SimpleResponse pengfuTest() throws ApiException{
    	// Returns the raw response unparsed; unlike the other calls it skips preDealResponse, so
    	// the caller must check the status and body itself.
    	SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_PENGFU_TEST);
		
		SimpleResponse response = fetch(builder.build());
        int statusCode = response.statusCode;
        log("userBlockedList()---statusCode=" + statusCode);
        
        return response;
    }
    //////////////////订阅功能相关/////////////////////////////
    /**
     * 分批次订阅
     * @param bookId 
     * @param chapterList 
     */
    public SimpleResult subscribeBatch(int bookId, List<BookChapter> chapterList) throws ApiException, JSONException, IOException{
    	// A null or empty list returns result code -1 without sending any request.
    	if (chapterList == null || chapterList.size() == 0) {
			return new SimpleResult(-1,"参数错误");
		}
    	
    	// Joins chapter ids with '|' and then drops the trailing separator; chapters 5, 9 and 12
    	// build "5|9|12|" and end up as "5|9|12".
    	String ids = "";
		for (BookChapter bookChapter : chapterList) {
			ids += bookChapter.chapterId + "|";
		}
		if (!TextUtils.isEmpty(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
    	// Type 1 is the per-chapter purchase mode, the same one subscribeChapter uses.
    	SimpleResult r = subscribe(1, bookId, ids);
    	return r;
    }
    /**
     * 订阅单张
     * @param bookId 
     * @param chapterId 
     */
    public SimpleResult subscribeChapter(int bookId, int chapterId) throws ApiException, JSONException, IOException{
    	// A single chapter id is sent as a one-element list with no separator.
    	SimpleResult r = subscribe(1, bookId, chapterId+"");
    	return r;
    }
    
    
    /**
     * 订阅整本书籍
     * @param bookId 
     */
    public SimpleResult subscribeWhole(int bookId) throws ApiException, JSONException, IOException{
    	// Type 2 buys the whole book, so no chapter list is passed; only type 1 uses chapterids.
    	SimpleResult r = subscribe(2, bookId, null);
    	return r;
    }
    
    /**
     * The server's purchase success codes are non-zero: 21 for a whole book and 22 for chapters.
     * preDealResponse therefore reports them as failures, leaving ret as the result code, and this
     * method reads that code afterwards. Only ret 0 is set to 0 here.
     */
    public SimpleResult subscribe(int type, int bookId, String chapterIds) throws ApiException, JSONException, IOException{
    	SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_SUBSCRIBE);
		
		//参数type:1^-^单章 2^-^整本购买
		builder.param("type", type);
		
		//参数bookid:书籍id
		builder.param("bookid", bookId);

		//参数chapterids:type=1时候，章节id，用竖杠分隔
		builder.param("chapterids", chapterIds);
		
		// Adds the market name as pfsign when it can be read. Any exception on the way is
		// swallowed, so the purchase request is still sent, just without that parameter.
		try {
			AppContext.getInstance();
			builder.param("pfsign", AppContext.sMarketName);
		} catch (Exception e) { }
		
        SimpleResponse response = fetch(builder.build());
        if(preDealResponse(response, sr)){
        	sr.setResultCode(0);
        }
        // For example, ret 22 keeps result code 22 and raises the shared user-info refresh flag in
        // AppContext. The result is returned whether or not the flag is set.
        if(sr.getResultCode() == ApiConfig.SECTION_RETURN_CODE_SUC_WHOLE_SUB 
        		|| sr.getResultCode() == ApiConfig.SECTION_RETURN_CODE_SUC_CHAPTER_SUB){
        	AppContext.settingUserInfoWantsRefresh = true;
        }
        return sr;
    	
    }
    
	/**
	 * 获取订阅状态
	 * @param bookId 
	 * @param chapterIds 
	 */
    public SimpleResult getChapterSubStatus(int bookId, String chapterIds) throws ApiException, JSONException, IOException{
    	// Asks the server for the purchase state of the given '|'-separated chapters for one book.
    	SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_GET_SUBSCRIBE_STATUS);
		
		//参数bookid:书籍Id
		builder.param("bookid", bookId);
		//参数chapterids:章节ID列表，以“|”分隔
		builder.param("chapterids", chapterIds);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(0);
			
        	// Builds a map from chapterId to subStatus out of "chapterStatusList"; if a chapterId
        	// appears twice, its last entry wins. On failure the result carries no map.
        	JSONArray sSubStatusList = response.getJSONObject().getJSONArray("chapterStatusList");
			HashMap<Integer, Integer> chapterContentList = new HashMap<Integer, Integer>();
			for (int i = 0;i<sSubStatusList.length();i++) {
				JSONObject sSubStatusJSONObj = sSubStatusList.getJSONObject(i);
				chapterContentList.put(sSubStatusJSONObj.getInt("chapterId"), sSubStatusJSONObj.getInt("subStatus"));
			}
			
			sr.setObjectContent(chapterContentList);
			sr.setObjectContent(chapterContentList);
        	return sr;
        }
        return sr;
    }
    
    /**
	 * 订阅订单查询
	 * @param bookId 
	 * @param chapterId 
	 */
    public SimpleResult getOrderInfo(int bookId, int chapterId) throws ApiException, JSONException, IOException{
    	// On success the whole response body is parsed by OrderInfo.parse and attached as the
    	// object content.
    	SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_ORDER_INFO);
		
		//参数bookid:书籍Id
		builder.param("bookid", bookId);
		//参数chapterid:章节Id
		builder.param("chapterid", chapterId);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(0);
			OrderInfo oi = OrderInfo.parse(response.getJSONObject());

			sr.setObjectContent(oi);
        }
        return sr;
    }
    
	//////////////////登录注册/////////////////////////////
    /**
     * 登录
     */
    public SimpleResult login(String userName, String password) throws ApiException, JSONException, IOException{
    	// Sends the username and password as the "username" and "pwd" parameters. On success the
    	// body becomes a UserInfo, which callers read through getObjectContent.
    	SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_LOGIN_REQUEST);
		
		//参数username:用户名
		builder.param("username", userName);
		//参数pwd:用户密码
		builder.param("pwd", password);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        	// Parses the body that preDealResponse stored on sr.
        	sr.setObjectContent(UserInfo.parse(sr.getJsonObject()));
        }
        return sr;
    }
    
	/**
     * 注册
     * @throws JSONException 
     * @throws IOException 
     * @throws ApiException 
     */
    public SimpleResult register(String userName, String userPass) throws ApiException, JSONException, IOException {
		// Same flow as login against the registration endpoint; a successful registration also
		// yields a UserInfo parsed from the body.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_REGISTER_REQUEST);
		
		//参数用户名
		builder.param("username", userName);
		//参数用户密码
		builder.param("pwd", userPass);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
			sr.setResultCode(SimpleResult.OP_SUCCESS);
			sr.setObjectContent(UserInfo.parse(sr.getJsonObject()));
        }
        return sr;
	}
    
    /**
     * 校验token
     * @throws JSONException 
     * @throws IOException 
     * @throws ApiException 
     */
    public SimpleResult checkTokenRequest(String token) throws ApiException, JSONException, IOException {
		// On success parses the body into a UserInfo exactly as login does, giving callers the
		// same user object.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_CHECK_TOKEN_REQUEST);
		
	    SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
			sr.setResultCode(SimpleResult.OP_SUCCESS);
			sr.setObjectContent(UserInfo.parse(sr.getJsonObject()));
        }
        return sr;
	}

    /**
     * 获取用户信息
     * @throws JSONException 
     * @throws IOException 
     * @throws ApiException 
     */
    public SimpleResult getUserInfoRequest(String token) throws ApiException, JSONException, IOException {
		// Same success path as checkTokenRequest, against the user-info endpoint.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_GET_USER_INFO_REQUEST);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
			sr.setResultCode(SimpleResult.OP_SUCCESS);
			sr.setObjectContent(UserInfo.parse(sr.getJsonObject()));
        }
        return sr;
	}
    
    /**
     * 反馈提交
     * @param contentStr 
     * @throws JSONException 
     * @throws IOException 
     * @throws ApiException 
     */
    public SimpleResult feedbackRequest(String contentStr) throws ApiException, JSONException, IOException {
		// Only success or failure matters here; no payload is parsed from the reply.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_FEEDBACK_REQUEST);
		
		//参数content: 反馈内容
		builder.param("content", contentStr);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
			sr.setResultCode(SimpleResult.OP_SUCCESS);
		}
        return sr;
	}
    
    ///////////////////电子商店功能/////////////////////////////
    /**
     * 获取商店首页
     */
    public SimpleResult getStoreHomeData(){
    	// Never throws: any exception, including network and JSON errors, becomes OP_ERROR with a
    	// generic message, so callers only need to check the result. On success this method sets
    	// no result code itself, unlike the methods that propagate exceptions.
    	SimpleResult sr = new SimpleResult();
    	try {
    		SimpleRequest.Builder builder = new SimpleRequest.Builder();
    		builder.url(ApiConfig.URL_STORE_HOME);
    		
    		SimpleResponse response = fetch(builder.build());
    		if (preDealResponse(response, sr)) {
    			// The home page payload is the "homeparts" array, handed whole to
    			// StoreColligateBook.parse.
    			sr.setObjectContent(StoreColligateBook.parse(response.getJSONObject().getJSONArray("homeparts")));
    		}
		} catch (Exception e) {
			CommonUtil.printTrace(e);
			sr.setResultCode(SimpleResult.OP_ERROR);
	        sr.setMsg("数据请求失败");
		}
    	
    	return sr;
    }
    
    /**
     * 获取商店二级列表
     */
    public SimpleResult getStoreCommonBookList(ReaderEnum.StoreBookListType type,int pageIndex,int pageSize){
    	// Sends the list type as its enum value; the page index and page size are passed through
    	// unchecked.
    	SimpleResult sr = new SimpleResult();
    	try {
    		SimpleRequest.Builder builder = new SimpleRequest.Builder();
    		builder.url(ApiConfig.URL_STORE_BOOK_LIST);
    		
    		//参数type
    		builder.param("type", type.getValue());
    		//参数页大小
    		builder.param("pagesize", pageSize);
    		//参数页码
			builder.param("pageindex", pageIndex);
			
    		SimpleResponse response = fetch(builder.build());
    		if (preDealResponse(response, sr)) {
    			sr.setObjectContent(
    					StoreCommonBookList.parse(response.getJSONObject()));
    		}
		} catch (Exception e) {
			CommonUtil.printTrace(e);
			sr.setResultCode(SimpleResult.OP_ERROR);
	        sr.setMsg("数据请求失败");
		}
    	
    	return sr;
    }
    
    /**
     * 获取热门搜索
     */
    public SimpleResult getHotWords(){
    	SimpleResult sr = new SimpleResult();
    	try {
    		SimpleRequest.Builder builder = new SimpleRequest.Builder();
    		builder.url(ApiConfig.URL_STORE_GET_HOT_WORDS);
    		// On success collects each entry of "words" as a string, in server order.
    		SimpleResponse response = fetch(builder.build());
    		if (preDealResponse(response, sr)) {
    			JSONArray wordArray = response.getJSONObject().getJSONArray("words");
    			List<String> words = new ArrayList<String>();
    			for (int i = 0;i<wordArray.length();i++) {
    				String s = wordArray.getString(i);
    				words.add(s);
    			}
    			
    			sr.setObjectContent(words);
    			// Returning here gives the same result as falling through to the final return.
    			return sr;
    		}
		} catch (Exception e) {
			CommonUtil.printTrace(e);
			sr.setResultCode(SimpleResult.OP_ERROR);
	        sr.setMsg("数据获取失败");
		}
    	return sr;
    }
    
    /**
     * 商店搜索
     */
    public SimpleResult searchBookList(String key,int pageIndex,int pageSize){
    	// The caught exception's own message becomes the result message here, so it may be null
    	// for exceptions built without one.
    	SimpleResult sr = new SimpleResult();
    	try {
    		SimpleRequest.Builder builder = new SimpleRequest.Builder();
    		builder.url(ApiConfig.URL_STORE_SEARCH);
    		//参数关键字
    		builder.param("keyword", key);
    		
    		//参数页大小
    		builder.param("pagesize", pageSize);
    		//参数页码
    		builder.param("pageindex", pageIndex);
    		
    		SimpleResponse response = fetch(builder.build());
    		if (preDealResponse(response, sr)) {
    			sr.setObjectContent(
    					StoreCommonBookList.parse(response.getJSONObject()));
    		}
    	} catch (Exception e) {
    		CommonUtil.printTrace(e);
    		sr.setResultCode(SimpleResult.OP_ERROR);
    		sr.setMsg(e.getMessage());
    	}
    	
    	return sr;
    }
    /**
     * 获取电子商品书籍信息
     * @param bookId
     */
    public SimpleResult getBookDetailInfo(int bookId){
    	// Parses the detail from the whole response body; failures follow the catch-all pattern of
    	// the other store calls.
    	SimpleResult sr = new SimpleResult();
    	try {
    		SimpleRequest.Builder builder = new SimpleRequest.Builder();
    		builder.url(ApiConfig.URL_STORE_BOOK_DETAIL_INFO);
    		//参数bookid
    		builder.param("bookid", bookId);
    		
    		SimpleResponse response = fetch(builder.build());
    		if (preDealResponse(response, sr)) {
    			sr.setObjectContent(StoreBookDetailInfo.parse(response.getJSONObject()));
    		}
    	} catch (Exception e) {
    		CommonUtil.printTrace(e);
    		sr.setResultCode(SimpleResult.OP_ERROR);
    		sr.setMsg(e.getMessage());
    	}
    	
    	return sr;
    }
    
    ////////////////////书城功能/////////////////
	/**
	 * 用户同步本地书架操作
	 */
    public SimpleResult synchroLocalOp(String opLog) throws ApiException, JSONException, IOException{
    	// Uploads the caller's shelf operation log string as the single "log" parameter; the reply
    	// carries no data.
    	SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_SYNC_LOCAL_OP);
		
		//log:同步数据
		builder.param("log", opLog);
		
        SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        }
        return sr;
    }
    /**
     * 读取用户书架数据
     */
	public SimpleResult getUserBookShelfData() throws ApiException, JSONException, IOException {
		// Each entry of "bookinfos" is parsed into a ServerShelfBookInfo and added in array order.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_USER_BOOKSHELF_DATA);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
			JSONArray sBookInfos = response.getJSONObject().getJSONArray("bookinfos");
			
			List<ServerShelfBookInfo> sources = new ArrayList<ServerShelfBookInfo>();
			for (int i = 0;i<sBookInfos.length();i++) {
				JSONObject sBookInfoJSONObject = sBookInfos.getJSONObject(i);
				ServerShelfBookInfo ds = ServerShelfBookInfo.parse(sBookInfoJSONObject);
				sources.add(ds);
			}
        	sr.setObjectContent(sources);
        	return sr;
		}
        return sr;
	}
	
	/**
	 * 查询当前用户的书架
	 * @param ids 以“|”分隔
	 * @throws ApiException
	 * @throws JSONException
	 * @throws IOException
	 */
	public SimpleResult getBookShelfDataByIds(String ids) throws ApiException, JSONException, IOException {
		// Same parsing as getUserBookShelfData, but limited to the '|'-separated ids given, such
		// as "3|8".
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_GET_BOOKSHELF_DATA_BY_ID);
		//bookids:书籍ID列表，以“|”分隔
		builder.param("bookids", ids);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        	
			JSONArray sBookInfos = response.getJSONObject().getJSONArray("bookinfos");
			List<ServerShelfBookInfo> sources = new ArrayList<ServerShelfBookInfo>();
			for (int i = 0;i<sBookInfos.length();i++) {
				JSONObject sBookInfoJSONObject = sBookInfos.getJSONObject(i);
				ServerShelfBookInfo ds = ServerShelfBookInfo.parse(sBookInfoJSONObject);
				sources.add(ds);
			}
        	
        	sr.setObjectContent(sources);
        	return sr;
        }
        return sr;
	}
	

	/**
	 * 向用户书架添加一本书籍
	 * @param bookId
	 * @throws ApiException
	 * @throws JSONException
	 * @throws IOException
	 */
	public SimpleResult add2BookShelf(int bookId) throws ApiException, JSONException, IOException {
		// Adds one book to the server-side shelf; only success or failure is reported back.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_ADD_2_BOOKSHELF);
		//bookid:书籍Id
		builder.param("bookid", bookId);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        }
        return sr;
	}
	
	/**
	 * 删除用户书架的一本书籍
	 * @param bookId 
	 * @throws ApiException
	 * @throws JSONException
	 * @throws IOException
	 */
	public SimpleResult delBookShelfBook(int bookId) throws ApiException, JSONException, IOException {
		// Removes one book from the server-side shelf; only success or failure is reported back.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_DEL_BOOKSHELF_BOOK);
		//bookid:书籍Id
		builder.param("bookid", bookId);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        }
        return sr;
	}

	/**
	 * 获取书籍目录
	 * @param bookId 
	 * @throws IOException 
	 * @throws JSONException 
	 * @throws ApiException 
	 */
	public SimpleResult getBookCatalogDataByBookId(int bookId) throws ApiException, JSONException, IOException {
		// Returns both the parsed BookCatalog and the raw "volumes" JSON text through
		// setStrContent, so the caller gets both forms.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_GET_VOLUME_DATA_BY_ID);
		//bookid:书籍Id
		builder.param("bookid", bookId);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        	JSONArray vsJobj = response.getJSONObject().getJSONArray("volumes");
			
			BookCatalog bc = BookCatalog.parse(vsJobj,bookId);
			
        	sr.setObjectContent(bc);
        	sr.setStrContent(vsJobj.toString());
        }
        return sr;
	}
	
	
	/**
	 * 指定的章节的内容
	 * @param bookId 
	 * @param ids 以“|”分隔
	 * @throws IOException 
	 * @throws JSONException 
	 * @throws ApiException 
	 */
	public SimpleResult getChapterContentData(int bookId,String ids) throws ApiException, JSONException, IOException {
		// Maps each "chapterid" to its "content" text from "content_list". An entry missing either
		// key throws JSONException out of the method.
		SimpleResult sr = new SimpleResult();
		SimpleRequest.Builder builder = new SimpleRequest.Builder();
		builder.url(ApiConfig.URL_GET_CHAPTER_CONTENT_DATA);
		
		//bookid:书籍Id
		builder.param("bookid", bookId);
		//chapterids:章节ID列表，以“|”分隔
		builder.param("chapterids", ids);
		
		SimpleResponse response = fetch(builder.build());
        if (preDealResponse(response, sr)) {
        	sr.setResultCode(SimpleResult.OP_SUCCESS);
        	
			JSONArray sSource = response.getJSONObject().getJSONArray("content_list");
			HashMap<Integer, String> chapterContentList = new HashMap<Integer, String>();
			for (int i = 0;i<sSource.length();i++) {
				JSONObject sContent = sSource.getJSONObject(i);
				chapterContentList.put(sContent.getInt("chapterid"),sContent.getString("content"));
			}
        	
        	sr.setObjectContent(chapterContentList);
        	return sr;
        }
        return sr;
	}
	
}
