/*
 * Holds app-wide constants and works out where cached files live, using the SD card root when
 * IOHelper reports a card and the application's private files directory otherwise.
 */
package com.zalratec.tiexuereader;

import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;

public class AppConfig {

    public static final boolean apiUseable = true;
    public static final int LIST_PAGE_SIZE = 10;
    public static final int USER_INFO_TIMEOUT_INTERVAL = 2880000;

    public static final int AUTO_CACHE_CHAPTER_COUNT = 6;
    public static final int DOWN_CHAPTER_MAX_PER_BATCH = 1; // 每批最多下载章节量

    /**
     * 缓存文件名
     */
    private static final String APP_CACHE_ROOT_PATH = File.separator + "TiexueReader";
    private static final String SAVE_IMAGE_PATH = "Images";

    public static final String FEEDBACK_KEY_STRING = "feed_back_key";

    /**
     * Computed once when the class loads, so it keeps whichever root was chosen then, for example
     * the SD root plus /TiexueReader/Images.
     */
    public static final String DEFAULT_SAVE_IMAGE_PATH = AppConfig.getCacheRootPath() + File.separator + SAVE_IMAGE_PATH;

    /**
     * @return 缓存目录根路径
     */
    public static String getCacheRootPath() {
        String path = "";
        if (IOHelper.getSdCardIsExist()) {
            path = IOHelper.getSDRoot() + APP_CACHE_ROOT_PATH;
        } else {
            // This branch reads the application singleton, so it relies on AppContext.onCreate
            // having already run.
            path = AppContext.getInstance().getFilesDir() + APP_CACHE_ROOT_PATH;
        }
        return path;
    }
}
