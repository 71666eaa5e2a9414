package com.robot.td.minirobot.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Persistence job: modes with shortcuts, programs and connection records through DBUtils3_0. */
@RunWith(RobolectricTestRunner.class)
public class DBUtils3_0Test {

    @Test
    public void modeWithSixShortcutsIsStoredFoundUpdatedAndDeleted() {
        ModeBean mode = new ModeBean();
        mode.setName("tank");
        mode.setIcon(2);
        mode.setInterMode1("x+y");
        mode.setInterSwitch1(true);
        mode.setInterOrientRight4("-");
        DBUtils3_0.insertMode(mode);
        List<ShortcutBean> shortcuts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ShortcutBean bean = new ShortcutBean();
            bean.setName("tank");
            bean.setInterGear1(3 * (i + 1));
            bean.setInterOrient1(i % 2 == 0);
            shortcuts.add(bean);
        }
        DBUtils3_0.insertShortcuts(shortcuts);

        ModeBean found = DBUtils3_0.findMode("tank");
        assertEquals("x+y", found.getInterMode1());
        assertEquals(Boolean.TRUE, found.getInterSwitch1());
        assertEquals("-", found.getInterOrientRight4());
        assertNull(found.getInterMode2());
        assertEquals(Boolean.TRUE, found.getTotalSwitch());
        List<ShortcutBean> foundShortcuts = DBUtils3_0.findShortcuts("tank");
        assertEquals(6, foundShortcuts.size());
        assertEquals(Integer.valueOf(18), foundShortcuts.get(5).getInterGear1());
        assertEquals(Boolean.FALSE, foundShortcuts.get(1).getInterOrient1());

        found.setInterMode1("x-y");
        DBUtils3_0.updateMode(found);
        foundShortcuts.get(0).setDuration1(7);
        DBUtils3_0.updateShortcuts(foundShortcuts);
        assertEquals("x-y", DBUtils3_0.findMode("tank").getInterMode1());
        assertEquals(Integer.valueOf(7), DBUtils3_0.findShortcuts("tank").get(0).getDuration1());

        DBUtils3_0.deleteMode("tank");
        DBUtils3_0.deleteShortcuts("tank");
        assertNull(DBUtils3_0.findMode("tank"));
        assertTrue(DBUtils3_0.findShortcuts("tank").isEmpty());
        assertTrue(DBUtils3_0.getAllModes().isEmpty());
    }

    @Test
    public void programIsStoredByNameUpdatedAndDeleted() {
        BlockProgramBean program = new BlockProgramBean();
        program.setName("dance");
        program.setIcon("3");
        program.setProgram("<xml></xml>");
        DBUtils3_0.insertBlockProgram(program);

        BlockProgramBean found = DBUtils3_0.findBlockProgram("dance");
        assertEquals("3", found.getIcon());
        found.setProgram("<xml><block/></xml>");
        DBUtils3_0.updateBlockProgram(found);
        assertEquals("<xml><block/></xml>", DBUtils3_0.findBlockProgram("dance").getProgram());
        assertEquals(1, DBUtils3_0.getAllBlockPrograms().size());
        assertNull(DBUtils3_0.findBlockProgram("other"));

        DBUtils3_0.deleteBlockProgram("dance");
        assertTrue(DBUtils3_0.getAllBlockPrograms().isEmpty());
    }

    @Test
    public void connectionRecordsAreStoredAndDeleted() {
        DBUtils3_0.insertDeviceConnect(new DeviceConnectBean(null, "A1B2", 1000L, 5000L));
        List<DeviceConnectBean> records = DBUtils3_0.getAllDeviceConnects();
        assertEquals(1, records.size());
        assertEquals("A1B2", records.get(0).getDeviceID());
        assertEquals(4000L, records.get(0).getEndConnectTime() - records.get(0).getStartConnectTime());

        DBUtils3_0.deleteDeviceConnect(records.get(0));
        assertTrue(DBUtils3_0.getAllDeviceConnects().isEmpty());
    }
}
