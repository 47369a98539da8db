/*
 * Drives the game activity under Robolectric, checking startup, rendering, touch, the options
 * menu, the About dialog, keys and lifecycle. Each test starts from an activity that the
 * controller field has already brought to the resumed state. The View helper pulls the game
 * surface out of the content frame so that tests can call its renderer and touch handler directly.
 * Menus are built by the activity itself through a RoboMenu, and one test swaps in a shadow that
 * records the pressed states the view hands on.
 */
package com.lordanor.memory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own activity,
	 * already created, started and resumed by setup().
	 */
	private final ActivityController<MemoryActivity> mController = Robolectric.buildActivity(MemoryActivity.class).setup();
	private final MemoryActivity mActivity = mController.get();

	/**
	 * Assumes the game surface is the first child of the content frame; the cast fails if any
	 * other view sits there.
	 */
	private static MemoryGLSurfaceView View(MemoryActivity a_Activity) {
		return (MemoryGLSurfaceView) ((ViewGroup) a_Activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test public void startsFullScreenWithTheGameViewAndResources() throws Exception {
		assertNotNull(View(mActivity));
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Resources res = mActivity.getResources();
		// Every generated string id must resolve back to its own field name, which catches an R
		// class out of step with the packaged resources.
		for (Field f : R.string.class.getFields())
			assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)));
		assertEquals("icon", res.getResourceEntryName(R.drawable.icon));
		assertNotNull(res.getDrawable(R.drawable.icon, null));
	}

	@Test public void rendererLoadsTexturesResizesAndDraws() throws Exception {
		final int[] generated = new int[1];
		// Only glGenTextures has an effect: each call writes the next counter value into the id
		// array, so the first texture gets 1, the second 2, and so on.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures"))
				((int[]) args[1])[0] = ++generated[0];
			return null;
		});
		MemoryRenderer renderer = View(mActivity).mRenderer;
		renderer.onSurfaceCreated(gl, null);
		// Creating the surface must generate exactly nine textures.
		assertEquals(9, generated[0]);
		// Strips the 12-character "Gonna load: " prefix from each logged name and opens that
		// asset, which throws if the renderer asked for a file that is not packaged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Arashi"))
			if (item.msg.startsWith("Gonna load: "))
				mActivity.getAssets().open(item.msg.substring(12)).close();
		renderer.onSurfaceChanged(gl, 480, 800);
		renderer.onDrawFrame(gl);
		// Nine ids are already taken, so the next generated one is 10, while an asset that cannot
		// be opened yields 0.
		assertEquals(10, renderer.CreateTexture("back.png"));
		assertEquals(0, renderer.CreateTexture("missing.png"));
	}

	@Test public void touchesAreTaken() {
		assertTrue(View(mActivity).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertTrue(View(mActivity).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0)));
	}

	// Records the pressed states that the view hands the game, which keeps none to read back.
	@Implements(MemoryGLSurfaceView.class)
	public static class ShadowTouches extends ShadowGLSurfaceView {
		/**
		 * Static because Robolectric creates the shadow instance itself, so the test has no
		 * reference to read it through.
		 */
		static final List<String> sStates = new ArrayList<>();
		@Implementation protected void NativeTouchScreen(int a_PointerId, int a_State) { sStates.add(a_PointerId + ":" + a_State); }
	}

	/**
	 * Builds an event with one pointer per id, all at the zero coordinates of a default
	 * PointerCoords.
	 */
	private void touch(int a_Action, int... a_Ids) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[a_Ids.length];
		Arrays.setAll(coords, i -> new MotionEvent.PointerCoords());
		// The arguments after the coordinates set meta state 0, button state 1, x and y precision
		// 1, and device, edge flags, source and flags to 0.
		View(mActivity).onTouchEvent(MotionEvent.obtain(0, 0, a_Action, a_Ids.length, a_Ids, coords, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * The app package must be instrumented, or the shadow cannot replace the view's own method.
	 */
	@Config(instrumentedPackages = "com.lordanor.memory", shadows = ShadowTouches.class)
	@Test public void twoFingersArePressedAndReleasedApart() {
		touch(MotionEvent.ACTION_DOWN, 0);
		// Encodes pointer index 1 in the action bits, so the second finger, id 1, goes down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 1);
		// With no index shifted in, the release applies to index 0, which is id 0.
		touch(MotionEvent.ACTION_POINTER_UP, 0, 1);
		touch(MotionEvent.ACTION_MOVE, 1);
		// Entries read "id:state". Id 1 stays pressed even after a later move event.
		assertEquals(Arrays.asList("0:1", "1:1", "0:0"), ShadowTouches.sStates.subList(0, 3));
		assertFalse(ShadowTouches.sStates.contains("1:0"));
	}

	private void clickAbout(int a_Button) {
		mActivity.onOptionsItemSelected(Menu().findItem(Menu.FIRST + 1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("About", shadowOf(dialog).getTitle());
		assertEquals(mActivity.getString(R.string.created_by), shadowOf(dialog).getMessage());
		dialog.getButton(a_Button).performClick();
		// Runs the dismissal posted by the click, so isShowing is checked afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private RoboMenu Menu() {
		RoboMenu menu = new RoboMenu(mActivity);
		assertTrue(mActivity.onCreateOptionsMenu(menu));
		return menu;
	}

	/**
	 * Neutral opens the app's page, negative runs a search, and positive only closes the dialog.
	 */
	@Test public void aboutOpensTheMarketLinks() {
		clickAbout(AlertDialog.BUTTON_NEUTRAL);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.lordanor.memory", intent.getDataString());
		clickAbout(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://search?q=SampleStudio", shadowOf(mActivity).getNextStartedActivity().getDataString());
		clickAbout(AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test public void fullscreenToggles() {
		RoboMenu menu = Menu();
		assertEquals(2, menu.size());
		// Two selections of the same item alternate the toast text and leave the full-screen flag
		// cleared.
		assertTrue(mActivity.onOptionsItemSelected(menu.findItem(Menu.FIRST)));
		assertEquals("Fullscreen: On", ShadowToast.getTextOfLatestToast());
		assertTrue(mActivity.onOptionsItemSelected(menu.findItem(Menu.FIRST)));
		assertEquals("Fullscreen: Off", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test public void backDealsAnewAndKeepsRunning() {
		// Back is consumed without finishing the activity, while other keys return false.
		assertTrue(mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(mActivity.isFinishing());
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test public void destroyCleansUpAndANewGameStarts() {
		// A full teardown followed by a new activity must leave a working view.
		mController.pause().stop().destroy();
		MemoryActivity next = Robolectric.buildActivity(MemoryActivity.class).setup().get();
		assertTrue(View(next).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
	}
}
