/*
 * Checks two data-layer behaviours on a fresh install. First, the shelf operation log stores
 * entries only while a user is signed in, kept in call order with add as operation 1 and delete as
 * 2, and with the book id as a string param. Second, DateTimeUtil.getDate formats Unix seconds in
 * local time on a 24-hour clock.
 */
package com.zalratec.tiexuereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalratec.tiexuereader.dao.BookShelfDao;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.utils.DateTimeUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;

/** The data layer as AppContext sets it up: the shelf op log; the shared date format. */
public class DataLayerTest extends AppTestBase {

    @Test
    public void opLogAppendsOnlyForSignedInUser() throws Exception {
        // With nobody signed in the write still reports true, yet no log exists afterwards.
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
    public void unixTimeInTheAfternoonShowsItsHourIn24HourForm() {
        Calendar c = Calendar.getInstance();
        c.set(2014, Calendar.JANUARY, 2, 15, 4, 5);
        // Millis divided by 1000 give the seconds string getDate takes. The hour must come out as
        // 15, not 03.
        assertEquals("2014-01-02 15:04:05", DateTimeUtil.getDate(String.valueOf(c.getTimeInMillis() / 1000)));
    }
}
