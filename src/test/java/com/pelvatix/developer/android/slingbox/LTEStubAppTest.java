/*
 * Robolectric tests that drive LTEStubApp through taps, button clicks, lifecycle steps and screen
 * broadcasts, then check the video shadow's URI, position and playback state, which overlay views
 * show, and the activity's "Position" and "Buttons" preferences. JUnit builds a new instance for
 * each test method, so each test gets a fresh activity through the field initializers. The helpers
 * that click or broadcast idle the main looper, so posted work has run before any assertion.
 */
package com.pelvatix.developer.android.slingbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LTEStubAppTest {

    /**
     * The android.resource URI of the bundled raw clip. Launch and replay must load exactly this
     * string.
     */
    private static final String DROIDX =
            "android.resource://com.pelvatix.developer.android.slingbox/" + R.raw.droidx;
    /**
     * The five views the tests treat as the overlay. overlayShown returns 5 when all show and 0
     * when all are hidden.
     */
    private static final int[] OVERLAY =
            {R.id.dim, R.id.cancelVideo, R.id.background, R.id.startVideo, R.id.purchaseApp};

    /**
     * setup() takes the activity through create, start and resume, so each test begins with the
     * video already started.
     */
    private final ActivityController<LTEStubApp> controller = Robolectric.buildActivity(LTEStubApp.class).setup();
    private final LTEStubApp activity = controller.get();
    private final VideoView video = (VideoView) activity.findViewById(R.id.video);
    /**
     * The shadow records the last URI set and the last playback call, which the tests read as
     * START, PAUSE or RESUME.
     */
    private final ShadowVideoView player = shadowOf(video);

    /** How many of the overlay's five views show. */
    private int overlayShown() {
        int shown = 0;
        for (int id : OVERLAY) {
            // isShown is true only when the view and every ancestor are visible.
            if (activity.findViewById(id).isShown()) {
                shown++;
            }
        }
        return shown;
    }

    /** A tap on the screen, clear of the buttons. */
    private void tap() {
        int height = activity.getWindow().getDecorView().getHeight();
        // The point (5, height - 5) lies five pixels in from the bottom-left corner. A down and an
        // up event are sent so the activity receives a whole tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, height - 5, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, height - 5, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences stored() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void launchPlaysTheBundledVideoWithTheOverlayHidden() {
        assertEquals(DROIDX, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0, overlayShown());
    }

    @Test
    public void tapPausesAndShowsTheOverlayThenHidesItAndPlaysOn() {
        // The first tap pauses the video and shows all five views. The second tap undoes both.
        tap();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(OVERLAY.length, overlayShown());
        tap();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0, overlayShown());
    }

    @Test
    public void videoEndShowsTheOverlay() {
        // Calls the completion listener directly, with no player, to simulate the clip ending.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(OVERLAY.length, overlayShown());
    }

    @Test
    public void replayLoadsTheVideoAgainAndPlaysItWithTheOverlayHidden() {
        tap();
        // A different URI is loaded first, so the check below shows that replay reloads the
        // bundled clip rather than resuming.
        video.setVideoURI(Uri.parse("file:///elsewhere.mp4"));
        click(R.id.startVideo);
        assertEquals(DROIDX, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(0, overlayShown());
    }

    @Test
    public void buyShowsTheDialogWhoseOkOpensTheStoreKeywordAndCloses() {
        tap();
        click(R.id.purchaseApp);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("vzw", sent.getData().getScheme());
        assertEquals("ky", sent.getData().getHost());
        // A path longer than "/" means the store link carries a keyword after the host.
        assertTrue(sent.getData().getPath().length() > 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitCloses() {
        tap();
        click(R.id.cancelVideo);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackPlaysFromTheStoredPosition() {
        // Stopping at 1200 stores Position 1200, and Buttons false because the overlay was hidden.
        // Seeking to 0 before restart means the 1200 read back can only come from the stored
        // value.
        video.seekTo(1200);
        controller.pause().stop();
        assertEquals(1200, stored().getInt("Position", -1));
        assertFalse(stored().getBoolean("Buttons", true));
        video.seekTo(0);
        controller.restart();
        assertEquals(1200, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void comingBackPausesAgainWhenTheOverlayShowed() {
        tap();
        controller.pause().stop();
        assertTrue(stored().getBoolean("Buttons", false));
        controller.restart();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
    }

    @Test
    public void unlockSeeksToTheStoredPositionAndPlays() {
        video.seekTo(900);
        // After pause and resume, the position 900 is kept. Screen off and on leave the video
        // paused at 0, and only USER_PRESENT seeks back to 900 and plays.
        controller.pause().resume();
        video.seekTo(0);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(0, video.getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(900, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void unlockResumesWhenTheOverlayShows() {
        tap();
        broadcast(Intent.ACTION_USER_PRESENT);
        // With the overlay up, unlocking records RESUME rather than START.
        assertEquals(ShadowVideoView.RESUME, player.getCurrentVideoState());
    }

    @Test
    public void closeResetsTheStoredValues() {
        video.seekTo(500);
        tap();
        // Destroying resets the preferences to 0 and false, even though the position was 500 and
        // the overlay showed.
        controller.pause().stop().destroy();
        assertEquals(0, stored().getInt("Position", -1));
        assertFalse(stored().getBoolean("Buttons", true));
    }
}
