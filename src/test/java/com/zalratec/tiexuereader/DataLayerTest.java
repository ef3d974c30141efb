package com.zalratec.tiexuereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.entity.UserInfo;

import org.json.JSONArray;
import org.junit.Test;

/** The data layer as AppContext sets it up: the shelf op log. */
public class DataLayerTest extends AppTestBase {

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
}
