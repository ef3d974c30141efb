package com.zalratec.tiexuereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalratec.tiexuereader.dao.BookCatalogDao;
import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.dao.ChapterContentDao;
import com.zalratec.tiexuereader.entity.BookCatalog;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.utils.IOHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;

/** The data layer as AppContext sets it up: catalog files, the shelf op log, chapter files. */
public class DataLayerTest extends AppTestBase {

    @Test
    public void savedCatalogReadsBackWithVolumesAndPositions() throws Exception {
        String json = "[{\"id\":1,\"volumeName\":\"v1\",\"chapterList\":["
                + chapter(11) + "," + chapter(12) + "]},{\"id\":2,\"volumeName\":\"v2\",\"chapterList\":[" + chapter(21) + "]}]";
        assertTrue(BookCatalogDao.save2LocalFile(BookCatalog.parse(json, 7)));

        BookCatalog read = BookCatalogDao.getCatalogFromLocalFile(7);
        assertEquals(2, read.volumeList.size());
        assertEquals("v2", read.volumeList.get(1).volumeName);
        assertEquals(3, read.chapterList.size());
        assertEquals(21, read.chapterList.get(2).chapterId);
        assertEquals(3, read.chapterList.get(2).position);
        assertEquals(2, read.chapterList.get(2).volumeId);
        assertNull(BookCatalogDao.getCatalogFromLocalFile(8));
    }

    @Test
    public void opLogAppendsOnlyForSignedInUser() throws Exception {
        assertTrue(BookShelfDao.writeOpLog_Add(3));
        assertNull(BookShelfDao.getLocalOpLog());

        AppContext.user = new UserInfo(1, "reader", "t");
        BookShelfDao.writeOpLog_Add(3);
        BookShelfDao.writeOpLog_Del(4);
        JSONArray log = BookShelfDao.getLocalOpLog();
        assertEquals(2, log.length());
        assertEquals(1, log.getJSONObject(0).getInt("operation"));
        assertEquals("3", log.getJSONObject(0).getString("param"));
        assertEquals(2, log.getJSONObject(1).getInt("operation"));
        assertEquals("4", log.getJSONObject(1).getString("param"));
    }

    @Test
    public void contentFileCheckReportsOnlyExistingChapters() {
        IOHelper.saveFileForLocal(ChapterContentDao.getContentPath(5, 2), "text");
        HashMap<Integer, Boolean> found = ChapterContentDao.isContentFileExits(5, new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
        assertEquals(1, found.size());
        assertTrue(found.get(2));
    }

    private static String chapter(int id) {
        return "{\"id\":" + id + ",\"price\":0,\"isVip\":0,\"isBuy\":0,\"lastUpdateTime\":1,\"chapterName\":\"c" + id
                + "\",\"wordCount\":10,\"preChapterId\":0,\"nextChapterId\":0}";
    }
}
