/*
 * Shared keys and codes for talking to ReaderService: TYPE_ values go in EXTRA_TYPE and pick the
 * job, RESULT_ values arrive in Message.what, and EXTRA_ strings name the intent and reply-Bundle
 * keys.
 */
package com.zalratec.tiexuereader.services;

public class ServiceConstants {
	public static final int TYPE_NONE      = 0;
	public static final int TYPE_ACCOUNT_REGISTER      = 10;
	/**
	 * Values 101 to 105 are the only types ReaderService dispatches; TYPE_NONE and
	 * TYPE_ACCOUNT_REGISTER match no case there.
	 */
	public static final int TYPE_DO_SYNCHRO_LOCAL_OP      = 101;
	public static final int TYPE_DO_DOWNLOAD_VOLUMES      = 102;
	public static final int TYPE_DO_DOWNLOAD_CHAPTER_CONTENT = 103;
	public static final int TYPE_AUTO_CACHE_BOOK_CONTENT = 104;
	public static final int TYPE_ADD_ALL_BOOK_TO_SHELF = 105;
	
	/**
	 * Reply codes sent in Message.what, while the job type travels separately in arg1;
	 * ReaderService never sends CANCEL_OP.
	 */
	public static final int RESULT_SUCCESS = -1;
	public static final int RESULT_FAILED = -2;
	public static final int RESULT_ERROR = -3;
	public static final int CANCEL_OP = -4;
	
	public static final String EXTRA_TYPE = "com.zalratec.tiexuereader.EXTRA_TYPE";
	public static final String EXTRA_DATA = "com.zalratec.tiexuereader.EXTRA_DATA";
	public static final String EXTRA_CODE = "com.zalratec.tiexuereader.EXTRA_CODE";
	public static final String EXTRA_ERROR = "com.zalratec.tiexuereader.EXTRA_ERROR";
	public static final String EXTRA_COUNT = "com.zalratec.tiexuereader.EXTRA_COUNT";
	public static final String EXTRA_MESSENGER = "com.zalratec.tiexuereader.EXTRA_MESSENGER";
}
