/*
 * Boots the game once in the headless host and then drives it step by step through reflection.
 * launch polls until the canvas is showing its menu with its loop thread running, and stopLoop
 * then halts that thread, so game time moves only when a test calls update through tick. The
 * helpers read and write private canvas fields and the static GameData fields directly. Most tests
 * first set up the state they need with menu, round, up or writeRecord, rather than relying on
 * what an earlier test left behind. The record helpers read and rewrite the single record in the
 * in-memory store that the host is started with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs ashmanMIDlet in MicroEmulator's headless host and drives its GameCanvas as a phone would.
 * The jobs run in name order on one MIDlet, whose state is static; job14Exit destroys it, and the
 * rule tests after it call the canvas alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * These values are written into, and compared with, the canvas's private state field.
     */
    private static final int MENU = 1, HELP = 2, CREDITS = 3, GAME = 4, GAME_OVER = 5, COMPLETE = 6,
        BOARD = 7, INFO = 8, ENTERING_NAME = 10, LOAD_INFO = 11, HIGHSCORE = 12;
    /**
     * These are the key codes the full-screen canvas receives for the left and right soft keys;
     * digit keys are passed as their character codes, such as '5'.
     */
    private static final int LEFT = -6, RIGHT = -7;

    /**
     * These are static because JUnit builds a new GameTest instance for each test method; launch
     * sets both, and job14 replaces them when it launches a second MIDlet.
     */
    private static ashmanMIDlet midlet;
    private static GameCanvas canvas;

    @BeforeClass
    public static void startHost() throws Exception {
        // This must be set before the host starts, so that AWT runs without a display device.
        System.setProperty("java.awt.headless", "true");
        launch();
    }

    // Starts the MIDlet as the host does and waits for its menu and game loop.
    private static void launch() throws Exception {
        midlet = null;
        canvas = null;
        // With the system class loader, the MIDlet and canvas classes are the same ones this test
        // was compiled against, which the casts and reflection below need; --rms memory keeps
        // record stores in memory.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "ashmanMIDlet"});
        // Polls every 100 ms, up to 300 times (about 30 seconds). The check order keeps state()
        // and get() from reading through a null canvas; if time runs out, canvas may still be null
        // and stopLoop fails.
        for (int i = 0; i < 300 && (canvas == null || state() != MENU || get("gameThread") == null); i++) {
            Thread.sleep(100);
            // Until the host has started the MIDlet, the current MIDlet may be some other object,
            // so it is cast only once instanceof matches; instanceof is also false for null.
            if (MIDletBridge.getCurrentMIDlet() instanceof ashmanMIDlet) {
                midlet = (ashmanMIDlet) MIDletBridge.getCurrentMIDlet();
                if (Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                    canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
                }
            }
        }
        stopLoop();
    }

    // The tests tick the game themselves from here on.
    private static void stopLoop() throws Exception {
        Thread loop = (Thread) get("gameThread");
        // stop is expected to end the thread's run. join waits up to 2 seconds and the assertion
        // fails start-up if the thread is still running, because a live loop would race the tests'
        // own update calls.
        canvas.stop();
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField only sees fields declared in GameCanvas itself, not inherited ones;
        // setAccessible is what lets private fields be read and written.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String name) throws Exception {
        // For a static field the canvas argument is ignored, so the same helper works for static
        // fields too.
        return field(name).get(canvas);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // Parameter types must match exactly, so an int parameter needs int.class. An exception
        // thrown by the method arrives wrapped in InvocationTargetException.
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
    }

    private static int state() throws Exception {
        // Reflection boxes the int field, so the result is unboxed here.
        return (Integer) get("state");
    }

    private static GameData[] holes() throws Exception {
        return (GameData[]) get("holes");
    }

    /**
     * The key goes down and up with no tick in between; tests that need update to see the press
     * tick afterwards.
     */
    private static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    // The key is held over game ticks, as a person presses it.
    private static void hold(int key) {
        canvas.keyPressed(key);
        tick(2);
        canvas.keyReleased(key);
    }

    private static void tick(int n) {

        for (int i = 0; i < n; i++) {
            // Each call runs one game step on the test thread; with the loop stopped, this is how
            // ticks advance.
            canvas.update();
        }
    }

    private static void paint() {
        // A mutable off-screen image supplies a Graphics for paint; tests call this only to show
        // that a state draws without throwing.
        canvas.paint(Image.createImage(176, 208).getGraphics());
    }

    // A press lands its hit on the second tick.
    private static void hit(char key) {
        press(key);
        tick(2);
    }

    /**
     * Puts the canvas on the menu with the given item already chosen and then presses the key, so
     * a test can open any item without stepping through the list.
     */
    private static void menu(int index, int key) throws Exception {
        set("state", MENU);
        set("menuIndex", index);
        press(key);
    }

    /** A round on level 0 with every hole down and no timer due, the bar full at 200. */
    private static GameData[] round() throws Exception {
        set("state", GAME);
        set("level", 0);
        set("paused", false);
        set("endingPhase", false);
        set("specialPending", false);
        // GameData keeps its game state in static fields, so each round resets them here. The
        // lastStepTime value is current, and job09 and job10 set it to 0 when they want a tick to
        // run a time step.
        GameData.powerMode = false;
        GameData.pressActive = false;
        GameData.pressPhase = 0;
        GameData.damage = 1;
        GameData.pressWindow = 300;
        GameData.maxLife = 200;
        GameData.life = 200;
        GameData.elapsed = 0;
        GameData.lastStepTime = System.currentTimeMillis();
        GameData[] holes = holes();
        for (GameData hole : holes) {
            hole.active = false;
            hole.guarded = false;
            hole.upgraded = false;
            hole.type = 0;
            hole.stage = 1;
            // A current startTime keeps holes closed for now; job05 sets it to 0 to make holes
            // open.
            hole.startTime = System.currentTimeMillis();
        }
        // Tests call this after changing holes or targets directly.
        canvas.updateOccupied();
        return holes;
    }

    private static GameData up(int index, int type, int hp) throws Exception {
        // Raises one hole with the given type and hit points without going through the game's own
        // spawning.
        GameData hole = holes()[index];
        hole.active = true;
        hole.type = type;
        hole.hp = hp;
        return hole;
    }

    private static DataInputStream record() throws Exception {
        // createIfNecessary is false, so this throws if the game never created the store. Exactly
        // one record is expected, and its id is the one the canvas keeps in recordId.
        RecordStore store = RecordStore.openRecordStore("hitthedump", false);
        assertEquals(1, store.getNumRecords());
        byte[] buf = store.getRecord((Integer) get("recordId"));
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(buf));
    }

    /**
     * Uses the layout job01 reads back: a flag byte, a zero byte, a fixed UTF string, then three
     * name and score pairs. For example, ann with 300 gives ann0 300, ann1 200 and ann2 100.
     */
    private static void writeRecord(int completedFlag, String name, int score) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(completedFlag);
        out.writeByte(0);
        out.writeUTF("kim");
        for (int i = 0; i < 3; i++) {
            out.writeUTF(name + i);
            out.writeInt(score - 100 * i);
        }
        RecordStore store = RecordStore.openRecordStore("hitthedump", false);
        // Overwrites the existing record in place rather than adding one, so record() still finds
        // exactly one.
        store.setRecord((Integer) get("recordId"), bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    // The host shows a new screen on its own thread.
    private static void assertShowing(Displayable screen) throws Exception {
        // Waits up to about one second, in 20 ms steps.
        for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() != screen; i++) {
            Thread.sleep(20);
        }
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
    }

    private static void loadRecord() throws Exception {
        call("loadRecord", new Class<?>[0]);
    }

    @Test
    public void job01StartLoadsPicturesMenuAndDefaultRecord() throws Exception {
        assertEquals(MENU, state());
        // Expects the image load counter to stand at 76 and every image slot to be filled.
        assertEquals(76, GameCanvas.imageLoadIndex);
        for (Image image : (Image[]) get("images")) {
            assertNotNull(image);
        }
        // A first run writes the default record: two zero bytes, the fixed string, three entries
        // named empty with score 0, and then the end of the stream, where read returns -1.
        DataInputStream in = record();
        assertEquals(0, in.readByte());
        assertEquals(0, in.readByte());
        assertEquals("kim", in.readUTF());
        for (int i = 0; i < 3; i++) {
            assertEquals("empty", in.readUTF());
            assertEquals(0, in.readInt());
        }
        assertEquals(-1, in.read());
        paint();
    }

    @Test
    public void job02MenuMovesOneItemAndWraps() throws Exception {
        set("state", MENU);
        set("menuIndex", 0);
        // hold is used rather than press because the menu moves on a tick while the key is down.
        // '8' steps down and '2' steps up through six items, wrapping at both ends: after the
        // first '8', five more go 2, 3, 4, 5 and back to 0.
        hold('8');
        assertEquals(1, get("menuIndex"));
        for (int i = 0; i < 5; i++) {
            hold('8');
        }
        assertEquals(0, get("menuIndex"));
        hold('2');
        assertEquals(5, get("menuIndex"));
        hold('2');
        assertEquals(4, get("menuIndex"));
    }


    @Test
    public void job03InfoScreensOpenAndGoBack() throws Exception {
        // A known table gives the high-score screen and arrays fixed values to check.
        writeRecord(0, "ann", 300);
        loadRecord();
        // Each row holds a menu item, the key that opens it and the state expected; LEFT then
        // leads back to MENU from each screen.
        int[][] opened = {{2, '5', HELP}, {4, LEFT, CREDITS}, {3, '5', HIGHSCORE}};
        for (int[] item : opened) {
            menu(item[0], item[1]);
            assertEquals(item[2], state());
            paint();
            press(LEFT);
            assertEquals(MENU, state());
        }
        String[] names = (String[]) get("highScoreNames");
        int[] scores = (int[]) get("highScores");
        assertEquals("ann0", names[0]);
        assertEquals(300, scores[0]);
        assertEquals("ann2", names[2]);
        assertEquals(100, scores[2]);
    }

    @Test
    public void job04LoadGameOpensLevel9OnceLevel7IsWon() throws Exception {
        // Under job03's record, whose flag is 0, Load game only shows LOAD_INFO. Once the flag is
        // 1, it opens level index 8 with 150 gold.
        menu(1, '5');
        assertEquals(LOAD_INFO, state());
        paint();
        press(LEFT);
        writeRecord(1, "ann", 300);
        loadRecord();
        menu(1, '5');
        assertEquals(INFO, state());
        assertEquals(8, get("level"));
        assertEquals(150, GameData.gold);
    }

    @Test
    public void job05StartGameIntroGoThenHolesOpen() throws Exception {
        // A leftover score of 99 shows that Start game resets the score to 0 and lives to 3.
        GameData.score = 99;
        menu(0, '5');
        assertEquals(INFO, state());
        assertEquals(0, get("level"));
        assertEquals(0, GameData.score);
        assertEquals(3, GameData.lives);
        paint();
        // RIGHT ends the intro. The game should stay on INFO for 20 more ticks with the bar
        // already full, and reach GAME on the 21st.
        press(RIGHT);
        tick(20);
        assertEquals(INFO, state());
        assertEquals(GameData.maxLife, GameData.life);
        tick(1);
        assertEquals(GAME, state());
        boolean opened = false;
        // Zeroing every startTime before each tick makes holes due to open; it is tried up to 100
        // times until any hole is active.
        for (int i = 0; i < 100 && !opened; i++) {
            for (GameData hole : holes()) {
                hole.startTime = 0;
            }
            tick(1);
            for (GameData hole : holes()) {
                opened |= hole.active;
            }
        }
        assertTrue(opened);
        paint();
    }

    @Test
    public void job06HitsDamageKillGuardEmptyAndTarget() throws Exception {
        round();
        // With damage 3, a hit takes hp from 4 to 1 and the bar from 200 to 170; the second hit
        // kills and scores 25. Keys '1', '3', '5' and '9' reach holes 0, 2, 4 and 8.
        GameData.damage = 3;
        GameData.score = 0;
        GameData hole = up(4, 9, 4);
        hit('5');
        assertEquals(1, hole.hp);
        assertEquals(170, GameData.life);
        hit('5');
        assertEquals(25, GameData.score);
        // Hitting type 14 costs 100 of the bar: 170 becomes 70.
        up(0, 14, 1);
        hit('1');
        assertEquals(70, GameData.life);

        // A hole that is both upgraded and guarded keeps its hp of 4 when hit.
        hole = up(2, 3, 4);
        hole.upgraded = true;
        hole.guarded = true;
        hit('3');
        assertEquals(4, hole.hp);

        round();
        // A miss on an empty hole costs 10 of the bar: 200 becomes 190.
        hit('9');
        assertEquals(190, GameData.life);

        hole = up(2, 5, 4);
        // With target 7, this hole is reached by key '7' rather than by its own key '3'.
        hole.target = 7;
        canvas.updateOccupied();
        hit('7');
        assertEquals(3, hole.hp);
        paint();
    }

    @Test
    public void job07PickupsApplyTheirEffects() throws Exception {
        round();
        GameData.gold = 0;
        GameData.lives = 3;
        GameData.weaponLevel = 0;
        up(4, 16, 1);
        hit('5');
        assertEquals(1, GameData.gold);
        // Types 17 to 20 set weaponLevel 0 to 3, and damage follows 2 times level plus 1, so level
        // 3 gives 7.
        for (int type = 17; type <= 20; type++) {
            up(4, type, 1);
            hit('5');
            assertEquals(type - 17, GameData.weaponLevel);
            assertEquals(2 * (type - 17) + 1, GameData.damage);
        }
        // Types 21 to 24 add these amounts to an empty bar.
        int[] adds = {50, 100, 150, 10};
        for (int type = 21; type <= 24; type++) {
            GameData.life = 0;
            up(4, type, 1);
            hit('5');
            assertEquals(adds[type - 21], GameData.life);
        }
        // 190 plus 50 is capped at maxLife, giving 200.
        GameData.life = 190;
        up(4, 21, 1);
        hit('5');
        assertEquals(200, GameData.life);
        up(4, 25, 1);
        hit('5');
        // Type 25 doubles the press window from 300 to 600 ms.
        assertEquals(600, GameData.pressWindow);
        up(4, 26, 1);
        hit('5');
        assertEquals(4, GameData.lives);
        // Type 30 raises maxLife by 50, from 200 to 250; at 300 it stays 300.
        up(4, 30, 1);
        hit('5');
        assertEquals(250, GameData.maxLife);
        GameData.maxLife = 300;
        up(4, 30, 1);
        hit('5');
        assertEquals(300, GameData.maxLife);

        round();
        // Type 27 turns into hiddenType and stays up; hitting the revealed 19 sets weaponLevel 2,
        // giving damage 5.
        GameData.hiddenType = 19;
        GameData hole = up(4, 27, 1);
        hit('5');
        assertTrue(hole.active);
        assertEquals(19, hole.type);
        hole.hp = 1;
        hit('5');
        assertEquals(5, GameData.damage);

        // Type 29 starts power mode. It lasts through 50 rounds of one tick plus a press on empty
        // hole 0 (three ticks per round), and those misses cost no bar; one tick later it is off.
        up(4, 29, 1);
        hit('5');
        for (int i = 0; i < 50; i++) {
            tick(1);
            assertTrue(GameData.powerMode);
            hit('1');
        }
        tick(1);
        assertFalse(GameData.powerMode);
        assertEquals(200, GameData.life);
    }

    @Test
    public void job08BonusBoardPaysOnlyAboveTheFee() throws Exception {
        round();
        // Type 28 opens the bonus board.
        up(4, 28, 1);
        hit('5');
        assertEquals(BOARD, state());
        paint();
        // The fee is 50 and must be exceeded: with 50 gold the press does nothing, while 51 pays,
        // leaving 1, clears hole 0 and raises weaponLevel.
        GameData.gold = 50;
        hit('1');
        assertTrue(holes()[0].active);
        assertEquals(50, GameData.gold);
        GameData.gold = 51;
        GameData.weaponLevel = 0;
        hit('1');
        assertFalse(holes()[0].active);
        assertEquals(1, GameData.gold);
        assertEquals(1, GameData.weaponLevel);
        press(LEFT);
        assertEquals(GAME, state());
        assertFalse(holes()[1].active);
    }

    @Test
    public void job09RightSoftKeyPausesAndResumes() throws Exception {
        round();
        // While paused, a tick whose step time is due adds nothing to elapsed. After RIGHT resumes
        // the game, one such tick adds exactly 100.
        press(RIGHT);
        GameData.lastStepTime = 0;
        tick(1);
        assertEquals(0, GameData.elapsed);
        paint();
        press(RIGHT);
        tick(1);
        assertEquals(100, GameData.elapsed);
    }

    @Test
    public void job10RoundEndsWhenTimeIsUpAndLevel7TimesOut() throws Exception {
        round();
        up(4, 0, 1);
        // 40000 elapsed means time is up, but the round stays in GAME while any hole is still up;
        // it completes only once all are down.
        GameData.elapsed = 40000;
        GameData.lastStepTime = 0;
        tick(1);
        GameData.lastStepTime = 0;
        tick(1);
        assertEquals(GAME, state());
        holes()[4].active = false;
        GameData.lastStepTime = 0;
        tick(1);
        assertEquals(COMPLETE, state());
        paint();
        // RIGHT on COMPLETE opens the intro for the next level; at level 15 it leaves both state
        // and level unchanged.
        press(RIGHT);
        assertEquals(INFO, state());
        assertEquals(1, get("level"));
        set("level", 15);
        set("state", COMPLETE);
        press(RIGHT);
        assertEquals(COMPLETE, state());
        assertEquals(15, get("level"));

        round();
        set("level", 7);
        GameData.elapsed = 40000;
        GameData.lastStepTime = 0;
        tick(1);
        assertEquals(GAME_OVER, state());
    }

    @Test
    public void job11EmptyBarEndsRoundAndRetryReplays() throws Exception {
        round();
        set("level", 2);
        GameData.lives = 3;
        // A miss costs 10, so a bar of 5 runs empty and the round is lost.
        GameData.life = 5;
        hit('5');
        assertEquals(GAME_OVER, state());
        paint();
        set("levelIntroActive", true);
        // Retrying costs one life and replays the same level with a full bar after the 21-tick
        // intro; with no lives left, RIGHT does nothing.
        press(RIGHT);
        assertEquals(2, GameData.lives);
        assertEquals(INFO, state());
        tick(21);
        assertEquals(GAME, state());
        assertEquals(2, get("level"));
        assertEquals(200, GameData.life);
        GameData.lives = 0;
        set("state", GAME_OVER);
        press(RIGHT);
        assertEquals(GAME_OVER, state());
        assertEquals(0, GameData.lives);
    }

    @Test
    public void job12RankingScoreEntersItsNameAndIsSaved() throws Exception {
        // The table is ann0 300, ann1 200, ann2 100, so a score of 500 ranks first.
        writeRecord(0, "ann", 300);
        loadRecord();
        set("gameWon", false);
        round();
        GameData.score = 500;
        set("state", GAME_OVER);
        // LEFT on GAME_OVER, followed by ticks, leads to name entry for a ranking score.
        press(LEFT);
        tick(2);
        assertEquals(ENTERING_NAME, state());
        ScoreForm form = (ScoreForm) get("highScoreScreen");
        assertShowing(form);
        assertEquals("Your rank: 1\nYour score: 500", ((StringItem) form.get(0)).getText());
        ((TextField) form.get(1)).setString("bob");
        // okCommand is read as a static field, since get(null) is passed no instance.
        Field ok = ScoreForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        form.commandAction((Command) ok.get(null), form);
        assertEquals(MENU, state());
        assertShowing(canvas);
        assertEquals(0, form.size());

        // The arrays are cleared before reloading, so the values checked afterwards can only come
        // from the saved record: bob 500 goes first, and ann2 is dropped.
        String[] names = (String[]) get("highScoreNames");
        int[] scores = (int[]) get("highScores");
        names[0] = "";
        scores[0] = 0;
        loadRecord();
        assertEquals("bob", names[0]);
        assertEquals(500, scores[0]);
        assertEquals("ann0", names[1]);
        assertEquals(200, scores[2]);
        DataInputStream in = record();
        // Skips the two leading bytes; the string after them now holds the name just entered.
        in.readShort();
        assertEquals("bob", in.readUTF());

        round();
        // 200 only ties the third place, so there is no ranking, and a single tick returns to
        // MENU.
        GameData.score = 200;
        set("state", GAME_OVER);
        press(LEFT);
        tick(1);
        assertEquals(MENU, state());
    }

    @Test
    public void job13HostPauseStopsLoopAndResumeRestartsIt() throws Exception {
        // startApp should start a live loop thread and pauseApp should end it within 2 seconds.
        // The thread is read again after the second startApp because a new one is expected, and it
        // is stopped again so later tests tick alone.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread loop = (Thread) get("gameThread");
        assertTrue(loop.isAlive());
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        loop.join(2000);
        assertFalse(loop.isAlive());
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertTrue(((Thread) get("gameThread")).isAlive());
        stopLoop();
    }

    @Test
    public void job14ExitGameAndRightSoftKeyDestroyTheMidlet() throws Exception {
        ashmanMIDlet first = midlet;
        // On menu item 0, RIGHT destroys the MIDlet, so the host's current MIDlet changes. After a
        // relaunch, item 5 with '5' destroys it too; the rule tests use the canvas left from that
        // launch.
        menu(0, RIGHT);
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());
        launch();
        assertNotSame(first, midlet);
        menu(5, '5');
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void rule1RankNeedsMoreThanThePlaceAndInsertShiftsDown() throws Exception {
        String[] names = (String[]) get("highScoreNames");
        int[] scores = (int[]) get("highScores");
        String[] start = {"a", "b", "c"};
        int[] points = {500, 300, 100};
        for (int i = 0; i < 3; i++) {
            names[i] = start[i];
            scores[i] = points[i];
        }
        Class<?>[] intArg = {int.class};
        // getRank gives a 1-based place only when the score is strictly above that entry, and 0
        // when it beats none: 501 gives 1, 300 gives 3 and 100 gives 0.
        assertEquals(1, call("getRank", intArg, 501));
        assertEquals(3, call("getRank", intArg, 300));
        assertEquals(0, call("getRank", intArg, 100));
        // 400 goes in at second place and shifts b down, which drops c; a tying 300 does not push
        // b out.
        GameCanvas.addHighScore("d", (byte) 0, 400);
        assertEquals("a", names[0]);
        assertEquals("d", names[1]);
        assertEquals(400, scores[1]);
        assertEquals("b", names[2]);
        assertEquals(300, scores[2]);
        GameCanvas.addHighScore("e", (byte) 0, 300);
        assertEquals("b", names[2]);
    }

    @Test
    public void rule2TargetsTakeFreeSlotsAndRouteKeys() throws Exception {
        GameData[] holes = round();
        // Holes 0 to 7 take targets 2 to 9, and hole 8 is down, so target 1 is the only free slot.
        for (int i = 0; i < 8; i++) {
            up(i, 5, 1).target = i + 2;
        }
        up(8, 7, 1).active = false;
        canvas.updateOccupied();

        holes[8].active = true;
        // Hole 8 is expected to take free target 1. slotOwners holds hole index plus 1 for each
        // target, so it reads 9 for target 1 and 1 for target 2; re-assigning hole 0 leaves it on
        // target 2.
        canvas.assignTarget(8);
        assertEquals(1, holes[8].target);
        assertEquals(9, GameData.slotOwners[0]);
        assertEquals(1, GameData.slotOwners[1]);
        canvas.assignTarget(0);
        assertEquals(2, holes[0].target);

        round();
        up(1, 0, 1);
        up(2, 15, 1).target = 4;
        canvas.updateOccupied();
        // Hole 2 is targeted to 4, so selection 4 comes back as 3 and selection 3 as 4, while 2 is
        // returned unchanged; with power mode on, 4 also comes back unchanged.
        GameData.selectedHole = 4;
        assertEquals(3, canvas.getSelectedHole());
        GameData.selectedHole = 3;
        assertEquals(4, canvas.getSelectedHole());
        GameData.selectedHole = 2;
        assertEquals(2, canvas.getSelectedHole());
        GameData.powerMode = true;
        GameData.selectedHole = 4;
        assertEquals(4, canvas.getSelectedHole());
    }

    @Test
    public void rule3APressLandsOnlyInsideItsWindow() throws Exception {
        round();
        GameData hole = up(4, 1, 2);
        // With the default 300 ms window, a hit 400 ms after the press does not land. With a 600
        // ms window it lands on the second tick, and the tick after that ends the press.
        press('5');
        Thread.sleep(400);
        tick(2);
        assertEquals(2, hole.hp);
        GameData.pressWindow = 600;
        press('5');
        Thread.sleep(400);
        tick(1);
        assertEquals(2, hole.hp);
        tick(1);
        assertEquals(1, hole.hp);
        tick(1);
        assertFalse(GameData.pressActive);
    }
}
