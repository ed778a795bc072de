/*
 * Plays the SeaHunter MIDlet through JUnit tests on MicroEmulator's headless host. Each test gets
 * a freshly started MIDlet, waits for its screens, fires their commands as soft keys and presses
 * keys on the game canvas. Tests that check positions frame by frame cancel the canvas timer and
 * call paint themselves, so each paint call is one game step. Other tests keep the timer and sleep
 * instead. Results are read from the canvas's public fields, from pixels painted into a 176×176
 * image, and from the score record store.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Plays SeaHunter as a player does, on MicroEmulator's headless host (in-memory record stores). */
class SeaHunterTest
{
	SeaHunter midlet;
	Display display;
	/**
	 * Off-screen image that paint draws into and shows compares against; it is replaced before
	 * every test.
	 */
	Image frame;

	@BeforeEach
	void startMIDlet()
	{
		// Starts the host and the named MIDlet anew for each test, so no canvas or screen carries
		// over between tests.
		Headless.main(new String[] {"--usesystemclassloader", "SeaHunter"});
		midlet = (SeaHunter) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		frame = Image.createImage(176, 176);
	}

	/** The host shows a screen on its own event thread: waits for it to become current. */
	<T> T current(Class<T> type) throws Exception
	{
		// Polls up to 100 times at 20 ms, about two seconds. If the screen never appears, the cast
		// below throws ClassCastException, or returns null when nothing is current.
		for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++)
			Thread.sleep(20);
		return type.cast(display.getCurrent());
	}

	/** Fires the current screen's command with this label, as the host does for a soft key. */
	void fire(String label) throws Exception
	{
		Displayable screen = current(Displayable.class);
		// getCommands and getCommandListener are not public, so they are reached reflectively. The
		// first command whose label matches exactly is fired, with the screen as its source.
		for (Object c : (Vector) hidden(screen, "getCommands"))
			if (((Command) c).getLabel().equals(label))
			{
				((CommandListener) hidden(screen, "getCommandListener")).commandAction((Command) c, screen);
				return;
			}
		fail("no " + label + " command on " + screen);
	}

	static Object hidden(Displayable screen, String getter) throws Exception
	{
		// getDeclaredMethod looks only on Displayable itself, so the getter must be declared there
		// and not on a subclass; setAccessible lifts the access check.
		Method m = Displayable.class.getDeclaredMethod(getter);
		m.setAccessible(true);
		return m.invoke(screen);
	}

	/** Starts a game; with holdClock the 100 ms timer is stopped and the test paints each frame. */
	SHAnimationCanvas start(boolean holdClock) throws Exception
	{
		fire("Start");
		SHAnimationCanvas canvas = current(SHAnimationCanvas.class);
		if (holdClock)
		{
			// Cancelling the timer stored in tm leaves the test's own paint calls as the only
			// thing that moves the game.
			Field tm = SHAnimationCanvas.class.getDeclaredField("tm");
			tm.setAccessible(true);
			((Timer) tm.get(canvas)).cancel();
		}
		Thread.sleep(200);
		return canvas;
	}

	void paint(SHAnimationCanvas canvas)
	{
		canvas.paint(frame.getGraphics());
	}

	void press(SHAnimationCanvas canvas, int action, int times)
	{
		for (int i = 0; i < times; i++)
		{
			// Each press is paired with its release so no key stays held; a held key keeps moving
			// the submarine every frame.
			canvas.keyPressed(canvas.getKeyCode(action));
			canvas.keyReleased(canvas.getKeyCode(action));
		}
	}

	/** Whether the last frame shows this text where the game draws it: each pixel that the text blackens. */
	boolean shows(String text, int x, int y)
	{
		// A new mutable image starts all white, so its black pixels are exactly those the text
		// covers. The check holds only if the game uses this same small plain system font.
		Image expected = Image.createImage(176, 176);
		Graphics g = expected.getGraphics();
		g.setColor(0x0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		int[] want = new int[176 * 176], got = new int[176 * 176];
		expected.getRGB(want, 0, 176, 0, 0, 176, 176);
		frame.getRGB(got, 0, 176, 0, 0, 176, 176);
		for (int i = 0; i < want.length; i++)
			if ((want[i] & 0xFFFFFF) == 0 && (got[i] & 0xFFFFFF) != 0)
				return false;
		return true;
	}

	static int[] scores() throws Exception
	{
		// false means the store is not created here, so this throws if the game has not created it
		// yet. Record IDs start at 1, and each record begins with a big-endian int.
		RecordStore rs = RecordStore.openRecordStore(SeaHunter.REC_STORE, false);
		int[] scores = new int[rs.getNumRecords()];
		for (int i = 0; i < scores.length; i++)
			scores[i] = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i + 1))).readInt();
		rs.closeRecordStore();
		return scores;
	}

	/** Fires when the ship is about to pass over the submarine and flies the missile until it ends. */
	void hitShip(SHAnimationCanvas canvas)
	{
		// Waits up to 100 frames for the ship to be 16 px left of the sub, then fires. If that
		// point is never reached, it fires anyway after the loop.
		for (int i = 0; i < 100 && canvas.enemyShipX != canvas.subX - 16; i++)
			paint(canvas);
		press(canvas, Canvas.FIRE, 1);
		paint(canvas);
		while (canvas.displaySubMiss)
			paint(canvas);
	}

	@Test
	void titleFormShowsLogoTextStartAndExit() throws Exception
	{
		Form form = current(Form.class);
		assertEquals("SeaHunter", form.getTitle());
		assertNotNull(((ImageItem) form.get(0)).getImage());
		assertEquals("SeaHunter. (Version 1.0) \u00A9 Sample Works", ((StringItem) form.get(1)).getText());
		Vector commands = (Vector) hidden(form, "getCommands");
		assertEquals("Start", ((Command) commands.elementAt(0)).getLabel());
		assertEquals("Exit", ((Command) commands.elementAt(1)).getLabel());
	}

	@Test
	void startShowsTheGameAndCreatesTheScoreStore() throws Exception
	{
		Form form = current(Form.class);
		start(false);
		// Starting a game creates three records, each holding 1.
		assertArrayEquals(new int[] {1, 1, 1}, scores());
		// After Start, the form keeps one item, the new text, and the image item is gone.
		assertEquals(1, form.size());
		assertEquals("www.publisher.example presents SeaHunter. (Version 1.0) \u00A9 Sample Works",
			((StringItem) form.get(0)).getText());
	}

	@Test
	void shipDropsChargesAndAMineThatCostLife() throws Exception
	{
		SHAnimationCanvas canvas = start(true);
		int left = canvas.leftX, x = canvas.enemyShipX;
		// Five presses at 2 px each move the sub 10 px down.
		press(canvas, Canvas.DOWN, 5);            // below the mine's float level
		String drops = "";
		while (canvas.enemyShipX < left + 100)
		{
			paint(canvas);
			assertEquals(x += 2, canvas.enemyShipX);
			int y = canvas.enemyShipY + 2;          // a charge falls 2 px in the frame that drops it
			// Charge positions are recorded relative to leftX, only in the frame where a charge
			// first appears.
			if (canvas.displayDepthCh1 && canvas.depthChargeY1 == y) drops += canvas.depthChargeX1 - left + " ";
			if (canvas.displayDepthCh2 && canvas.depthChargeY2 == y) drops += canvas.depthChargeX2 - left + " ";
			if (canvas.displayDepthCh3 && canvas.depthChargeY3 == y) drops += canvas.depthChargeX3 - left + " ";
			if (canvas.displayDepthCh4 && canvas.depthChargeY4 == y) drops += canvas.depthChargeX4 - left + " ";
			if (canvas.displayDepthCh5 && canvas.depthChargeY5 == y) drops += canvas.depthChargeX5 - left + " ";
		}
		assertEquals("10 30 50 70 90 ", drops);
		assertEquals(80, canvas.theLife);         // the charge above the sub; those 20 px off miss
		assertTrue(shows("L : 80%   Pts 0", canvas.scorePosX, canvas.scorePosY));
		assertFalse(shows("L : 100%   Pts 0", canvas.scorePosX, canvas.scorePosY));
		// The mine sits 40 px right of leftX, at its float level.
		assertEquals(left + 40, canvas.seaMineX);
		assertEquals(canvas.mineFloatLevel, canvas.seaMineY);
		press(canvas, Canvas.UP, 5);
		paint(canvas);
		assertEquals(60, canvas.theLife);         // touched, then caught in its blast
		assertFalse(canvas.displaySeaMine);
	}

	@Test
	void arrowsSteerTheSubmarineAndTurnIt() throws Exception
	{
		SHAnimationCanvas canvas = start(true);
		int x = canvas.subX, y = canvas.subY;
		press(canvas, Canvas.RIGHT, 1);
		assertEquals(x + 2, canvas.subX);
		// Turning swaps the drawn image for the very subRight object, not a copy.
		assertSame(canvas.subRight, canvas.sub);
		press(canvas, Canvas.LEFT, 2);
		assertEquals(x - 2, canvas.subX);
		assertSame(canvas.subLeft, canvas.sub);
		press(canvas, Canvas.UP, 1);
		assertEquals(y - 2, canvas.subY);
		press(canvas, Canvas.DOWN, 2);
		assertEquals(y + 2, canvas.subY);
	}

	@Test
	void submarineStaysInsideThePlayArea() throws Exception
	{
		SHAnimationCanvas canvas = start(true);
		int[] edges = {Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN};
		for (int i = 0; i < edges.length; i++)
		{
			// Sixty presses at 2 px push the sub as far as it can go. One more press must not move
			// it, and the sub must still lie strictly inside the bounds.
			press(canvas, edges[i], 60);
			int x = canvas.subX, y = canvas.subY;
			press(canvas, edges[i], 1);
			assertEquals(x, canvas.subX);
			assertEquals(y, canvas.subY);
			assertTrue(x > canvas.leftX && x < canvas.rightX && y > canvas.upperY && y < canvas.lowerY);
		}
	}

	@Test
	void heldKeyMovesOnEachFrameUntilReleased() throws Exception
	{
		// With the 100 ms timer running, holding RIGHT for 500 ms must move the sub more than two
		// 2 px steps.
		SHAnimationCanvas canvas = start(false);
		int x = canvas.subX, key = canvas.getKeyCode(Canvas.RIGHT);
		canvas.keyPressed(key);
		Thread.sleep(500);
		canvas.keyReleased(key);
		assertTrue(canvas.subX > x + 4, "moved " + (canvas.subX - x));
		x = canvas.subX;
		// After the release, 300 ms of frames leave subX unchanged.
		Thread.sleep(300);
		assertEquals(x, canvas.subX);
	}

	@Test
	void missileClimbsFromTheSubAndScoresOnTheShip() throws Exception
	{
		SHAnimationCanvas canvas = start(true);
		press(canvas, Canvas.FIRE, 1);
		paint(canvas);
		// The missile starts at the sub's x and 3 px above it, and climbs 3 px each frame.
		assertEquals(canvas.subX, canvas.subMissileX);
		assertEquals(canvas.subY - 3, canvas.subMissileY);
		// If this second FIRE restarted the missile, it would be back at subY - 3.
		press(canvas, Canvas.FIRE, 1);            // one missile at a time
		paint(canvas);
		assertEquals(canvas.subY - 6, canvas.subMissileY);
		while (canvas.displaySubMiss)
			paint(canvas);
		assertEquals(0, canvas.theScore);         // it flew past the ship, off the top
		hitShip(canvas);
		// A hit on the ship is worth 10 points.
		assertEquals(10, canvas.theScore);
		assertTrue(canvas.displayShipEx);
		assertTrue(shows("L : 100%   Pts 10", canvas.scorePosX, canvas.scorePosY));
	}

	@Test
	void gameOverStopsTheAnimation() throws Exception
	{
		SHAnimationCanvas canvas = start(false);
		// The timer still runs here, so both it and these paint calls advance the game, for at
		// most 2000 hand-painted frames.
		for (int i = 0; i < 2000 && canvas.theLife > 0; i++)
			paint(canvas);
		// One more paint draws the game-over text into frame.
		paint(canvas);
		assertTrue(shows("Game Over !", canvas.scorePosX + 20, canvas.scorePosY + 40));
		Thread.sleep(300);
		// Once the game is over, the ship stays still over 500 ms, showing the timer no longer
		// moves it.
		int x = canvas.enemyShipX;
		Thread.sleep(500);
		assertEquals(x, canvas.enemyShipX);
	}

	@Test
	void closeKeepsTheScoresAndStartBeginsAfresh() throws Exception
	{
		Form form = current(Form.class);
		SHAnimationCanvas canvas = start(true);
		hitShip(canvas);
		while (canvas.theLife == 100)
			paint(canvas);
		fire("Close");
		// Records 1 and 2 take the present score, and record 3 keeps the best. Last_Score shows
		// the value record 2 held before this close: 1 here, 10 next time.
		assertEquals("Present_Score.10 Last_Score.1 Best_Score.10", current(Alert.class).getString());
		assertArrayEquals(new int[] {10, 10, 10}, scores());
		fire("OK");
		// OK returns to the very title form shown at launch.
		assertSame(form, current(Form.class));
		canvas = start(false);
		assertEquals(100, canvas.theLife);
		assertEquals(0, canvas.theScore);
		fire("Close");
		assertEquals("Present_Score.0 Last_Score.10 Best_Score.10", current(Alert.class).getString());
		assertArrayEquals(new int[] {0, 0, 10}, scores());
	}

	@Test
	void exitEndsTheMIDlet() throws Exception
	{
		fire("Exit");
		// After Exit, the host's current MIDlet is no longer this one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
