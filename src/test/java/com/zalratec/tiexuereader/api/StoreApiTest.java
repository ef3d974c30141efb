package com.zalratec.tiexuereader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.AppTestBase;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.StoreBookItemInfo;
import com.zalratec.tiexuereader.entity.StoreCommonBookList;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** The app's ApiClient against the store server replacement, as a new user meets it. */
public class StoreApiTest extends AppTestBase {

    private ApiClient api;

    @Before
    public void setUp() {
        api = AppContext.getApiClient();
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        SimpleResult wrong = api.login("reader", "bad");
        assertFalse(wrong.isSuc());
        assertTrue(wrong.getMsg(), wrong.getMsg().length() > "请求数据失败:".length());

        SimpleResult right = api.login("reader", "123456");
        assertTrue(right.isSuc());
        UserInfo user = (UserInfo) right.getObjectContent();
        assertEquals("reader", user.userName);
        assertFalse(user.token.isEmpty());
    }

    @Test
    public void catalogAndFreeChapterAreSaved() throws Exception {
        BookCatalog catalog = (BookCatalog) api.getBookCatalogDataByBookId(101).getObjectContent();
        assertEquals(2, catalog.volumeList.size());
        assertEquals(42, catalog.chapterList.size());
        assertEquals(42, catalog.chapterList.get(41).position);

        int first = catalog.chapterList.get(0).chapterId;
        File file = new File(ChapterContentDao.getContentPath(101, first));
        IOHelper.deleteRootFolder(file);
        assertTrue(ChapterContentDao.downloadAndSaveChapterContent(101, first).isSuc());
        assertTrue(IOHelper.getFileFromLocal(file.getPath()).startsWith(catalog.chapterList.get(0).chapterName));
    }

    @Test
    public void vipChapterNeedsSubscription() throws Exception {
        AppContext.user = (UserInfo) api.login("reader", "123456").getObjectContent();
        SimpleResult refused = ChapterContentDao.downloadAndSaveChapterContent(101, 101031);
        assertEquals(ApiConfig.SECTION_RETURN_CODE_NEED_SUB, refused.getResultCode());

        SimpleResult bought = api.subscribeChapter(101, 101031);
        assertEquals(ApiConfig.SECTION_RETURN_CODE_SUC_CHAPTER_SUB, bought.getResultCode());
        assertTrue(ChapterContentDao.downloadAndSaveChapterContent(101, 101031).isSuc());
        assertTrue(new File(ChapterContentDao.getContentPath(101, 101031)).isFile());

        AppContext.user = (UserInfo) api.login("poor", "123456").getObjectContent();
        assertEquals(ApiConfig.SECTION_RETURN_CODE_SUB_INSUFFICIENT, api.subscribeChapter(101, 101032).getResultCode());
    }

    @Test
    public void searchFindsTheBookAndPagingStops() throws Exception {
        StoreCommonBookList found = (StoreCommonBookList) api.searchBookList("铁血", 1, 10).getObjectContent();
        assertEquals(1, found.getCount());
        assertEquals("铁血长城", ((StoreBookItemInfo) found.getObject(0)).getBookName());

        StoreCommonBookList page1 = (StoreCommonBookList) api.searchBookList("北方狼", 1, 1).getObjectContent();
        assertEquals(2, page1.getPageCount());
        StoreCommonBookList page2 = (StoreCommonBookList) api.searchBookList("北方狼", 2, 1).getObjectContent();
        assertEquals(1, page2.getCount());
        assertTrue(page2.getCurrentPage() >= page2.getPageCount());
        assertNotNull(page2.getObject(0));
    }
}
