/*
 * Exercises VideoSearchCore against the stubbed camera data. Each search call returns 1 when it
 * succeeds and -1 when the camera cannot be reached. Its results are then pulled one at a time
 * until null comes back. GetNextRecFile gives channel and file name, and Camera_GetNextFile gives
 * the file object. A later search replaces the earlier result list.
 */
package com.renvoto.antlink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.Player.Core.Constants;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Cameras and recordings: stubs/data/cameras.json.
@RunWith(RobolectricTestRunner.class)
public class VideoSearchCoreTest {
    /**
     * JUnit builds a fresh test instance for each method, so each test gets its own core; within a
     * method the core keeps its result list between calls.
     */
    private final VideoSearchCore core = new VideoSearchCore(RuntimeEnvironment.getApplication());

    /**
     * Builds a search bound on one fixed day with only the hour varying; at(0) to at(23) spans the
     * whole day, and the other fields stay as the constructor leaves them.
     */
    private static Date_Time at(int hour) {
        Date_Time t = new Date_Time();
        t.year = 2024;
        t.month = 5;
        t.day = 20;
        t.hour = (byte) hour;
        return t;
    }

    /**
     * Joins channel and file name as "channel/name", or returns null once the list is used up, so
     * one assertion checks both fields.
     */
    private String next() {
        TVideoFile f = core.GetNextRecFile();
        return f == null ? null : f.Channel + "/" + f.FileName;
    }

    @Test
    public void searchListsTheDaysRecordingsThenReleases() {
        // Before any search there is nothing to pull.
        assertNull(core.GetNextRecFile());
        assertEquals(1, core.SearchRecFile("10000001", at(0), at(23)));
        assertEquals("0/ch00_0000.h264", next());
        assertEquals("1/ch01_0900.h264", next());
        assertNull(next());
        // A new search succeeds after the earlier list has run dry.
        assertEquals(1, core.SearchRecFile("10000001", at(0), at(23)));
        core.Release();
        // a camera that cannot be connected gives no search
        assertEquals(-1, core.SearchRecFile("99999999", at(0), at(23)));
        // After Release and a failed search, no result from the earlier search is left to pull.
        assertNull(next());
    }

    @Test
    public void searchByTypeChannelCloudAndAddress() {
        // file type 2: alarm recordings only
        assertEquals(1, core.SearchRecFileEx("XM0A1B2C3D4E5F60", at(0), at(23), 2));
        assertEquals("ch00_alarm.h264", core.Camera_GetNextFile().FileName);
        assertNull(core.Camera_GetNextFile());
        assertEquals(-1, core.SearchRecFileEx("99999999", at(0), at(23), 0));
        // the first channel the camera reports
        assertEquals(1, core.SearchRecFile("10000001", at(0), at(23), 1, 0xFF, 0));
        assertEquals("0/ch00_0000.h264", next());
        assertNull(next());
        // cloud login with the camera's user and password
        assertEquals(1, core.SearchRecFileEx("XM0A1B2C3D4E5F60", "admin", "cam0808", at(14), at(15), 0, 34567));
        // The first result inside the 14 to 15 hour window is the alarm recording on channel 0.
        assertEquals("0/ch00_alarm.h264", next());
        // A wrong password and two unknown ids all fail with -1.
        assertEquals(-1, core.SearchRecFileEx("XM0A1B2C3D4E5F60", "admin", "x", at(0), at(23), 0, 34567));
        assertEquals(-1, core.SearchRecFileEx("XM0A1B2C3D4E5F61", "admin", "", at(0), at(23), 0, 34567));
        assertEquals(-1, core.SearchRecFileEx("XM", "admin", "", at(0), at(23), 0, 34567));
        // The vendor-id form, with port and credentials given explicitly and limited to hours 9 to
        // 10, finds the channel 1 recording.
        assertEquals(1, core.SearchRecFileEx(Constants.NPC_D_MON_VENDOR_ID_UMSP, "10000001", 34567, "admin", "123456",
                0, 1, at(9), at(10), 0));
        assertEquals("1/ch01_0900.h264", next());
    }
}
