package com.baidu.input.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.KeyMapper;
import com.baidu.ModeState;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceInfo.initStorageDirs(app);
        // The store's file is deleted, so each test starts from the defaults.
        new File(AppState.sysFilePath + AppStrings.fileNames[0]).delete();
    }

    @Test
    public void settingsWrittenAreReadBackWhenTheStoreIsLoadedAgain() {
        PrefStore store = new PrefStore(false);
        store.setFlag(2484, true);
        store.setData(30, 5);
        store.setShort(28, 300);
        store.addCount((short) 10);
        // true forces the write.
        store.save(true);

        PrefStore again = new PrefStore(false);
        assertTrue(again.getFlag(2484));
        assertEquals(5, again.getData(30));
        assertEquals(300, again.getShort(28));
        assertEquals(1, again.getCount((short) 10));
    }

    @Test
    public void fewChangesWaitForAForcedSaveAndANewVersionClearsOnlyTheCounters() {
        PrefStore store = new PrefStore(false);
        store.init("5.2", app);
        store.setData(31, 4);
        store.addCount((short) 4);
        store.save(false);
        // Still 3, not the 4 that was set: an unforced save after few changes writes nothing.
        assertEquals(3, new PrefStore(false).getData(31));

        store.save(true);
        PrefStore again = new PrefStore(false);
        again.init("5.2", app);
        assertEquals(1, again.getCount((short) 4));
        // A new version clears the counters but keeps the data: the count reads 0 and the data 4.
        again.init("5.3", app);
        assertEquals(0, new PrefStore(false).getCount((short) 4));
        assertEquals(4, new PrefStore(false).getData(31));
        assertEquals(3, new PrefStore(true).getData(31));
    }

    @Test
    public void eachInputTypeHasASettingOfItsOwnOnBothPagesAndItsInstallerBit() {
        Set<Integer> bytes = new HashSet<Integer>();
        for (int slot = 0; slot < 8; slot++) {
            // Two bytes per slot, one from each page's base (128 and 134). 8 slots × 2 pages = 16
            // distinct bytes means no two settings share a byte.
            bytes.add(128 + PrefStore.typeOffset(slot));
            bytes.add(134 + PrefStore.typeOffset(slot));
        }
        assertEquals(16, bytes.size());
        // The guide's handwriting takes the place of pinyin and comes first (the order flag).
        AppState.prefs = new PrefStore(true);
        KeyMapper.updateSlotFlags(2);
        assertArrayEquals(new byte[] {2, 1}, new ModeState().loadKeyBits());
        // The bit that the input type list sets for wubi (InputTypeRow).
        AppState.prefs.setShort(168, 0x10);
        // Only this one bit is set, so the next type reads as not installed.
        assertTrue(AppState.prefs.isTypeInstalled((byte) 3));
        assertFalse(AppState.prefs.isTypeInstalled((byte) 4));
    }
}
