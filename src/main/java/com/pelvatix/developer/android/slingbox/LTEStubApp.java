/*
 * Plays a video bundled with the app and, when the user taps or the video ends, pauses it and
 * shows a set of buttons over a dimmed background. Taps toggle between playing with the buttons
 * hidden and paused with them shown. fadeIn and fadeOut each pair a visibility change with alpha
 * animations. The playback position and whether the buttons were showing go into the activity's
 * private preferences in onPause; onRestart and the unlock receiver read them back, and onDestroy
 * resets them. The purchase button shows dialog 0, whose Ok button opens a view intent built from
 * keyword and closes the activity.
 */
package com.pelvatix.developer.android.slingbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

public class LTEStubApp extends Activity {

    /** This is the primary class for an application. When the app
     * is launched, this runs.
     * 
     * In essence, this whole class is just one big wrapper for the 
	 * the combination to kick off the SlingPlayer application.
     * 
     */
    
	private String keyword;
	private ImageButton play;
	private ImageButton purchase;
	private ImageButton cancel;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private BroadcastReceiver mReceiver;
	private AlertDialog dialog;
	private Handler licHandler=new Handler();
	private VideoView videoView;
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	private AlphaAnimation almostFadeIn;
	private AlphaAnimation almostFadeOut;
	private AlphaAnimation instantOff;
	private ImageView back;
	private View dim;
	private Runnable dialogRun;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        keyword = "SlingPlayerMobileVCAST";
        
        
     // This receiver listens for the screen turning off or on and for
		// the device being unlocked
		mReceiver = new BroadcastReceiver() {
			
			// The standby state is actually dealt with by the system, so
			// all we need to to in this app is start up the player again		
			
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the unlock broadcast is acted on; screen-off and screen-on reach this
				// receiver and fall through without effect.
				if(Intent.ACTION_USER_PRESENT.equals(action)) {
					// Reads the position saved by onPause, or 0 if nothing has been saved yet.
					settings = getPreferences(MODE_PRIVATE);
					int pos = settings.getInt("Position", 0);
					
					videoView.seekTo(pos);
					
					// Playback starts only when the video is visible and the buttons are hidden;
					// otherwise resume is called instead.
					if ((videoView.isShown()) && !(play.isShown())) {
						videoView.start();
					} else {
						videoView.resume();
					}
				} 
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
        
        // Must run before the findViewById calls below, because they look up views in this layout.
        setContentView(R.layout.main);
        
        // Animates all of the buttons at specific points in the video 
        // again.
        
        dialogRun = new Runnable() {
        	public void run() {
        		showDialog(0);
        	}
        };
        
        // These run from 0.2 to full alpha over 800 ms without fill-after, so once they finish
        // each view appears as its visibility alone dictates.
        fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setDuration(800);
        fadeOut = new AlphaAnimation(1.0f, 0.2f);
        fadeOut.setDuration(800);
        
        // Fill-after keeps the dim view at its end alpha: it fades in over 400 ms and out over
        // 1500 ms.
        almostFadeIn = new AlphaAnimation(0.0f, 1.0f);
        almostFadeIn.setDuration(400);
        almostFadeIn.setFillAfter(true);
        almostFadeOut = new AlphaAnimation(1.0f, 0.0f);
        almostFadeOut.setDuration(1500);
        almostFadeOut.setFillAfter(true);
        
        instantOff = new AlphaAnimation(1.0f, 0.0f);
        instantOff.setDuration(1);
        
        
        videoView = (VideoView)findViewById(R.id.video);
        
     // Point the video view to a raw video source
        videoView.setVideoURI(Uri.parse("android.resource://com.pelvatix.developer.android.slingbox/" + R.raw.droidx));
        
        play = (ImageButton)findViewById(R.id.startVideo);
        purchase = (ImageButton)findViewById(R.id.purchaseApp);
        dim = findViewById(R.id.dim);
        cancel = (ImageButton)findViewById(R.id.cancelVideo);
        back = (ImageView)findViewById(R.id.background);
        
        /** Defined the actions for each button when they're inactive
         */
        play.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		try {
        			playVideo();
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
    		}
        });
    	
        
        purchase.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		try {
        			licHandler.post(dialogRun);
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
    		}
        });
        
        
        
        cancel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		try {
        			finish();
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
    		}
        });
       
        // Starts with the buttons gone so the video plays unobstructed.
        hideButtons();
     
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				fadeIn();				
			}
        });
        
		videoView.start();
		   
	}
       

	
    
    public void onPause() {
    	
    	settings = getPreferences(MODE_PRIVATE);
		editor = settings.edit();
		// The position is captured before the pause and hide below.
		int pos = videoView.getCurrentPosition();
		// A visible play button means the user had paused the video or it had ended, so this state
		// is stored for onRestart.
		if (play.isShown()) {
			editor.putBoolean("Buttons", true);
		} else {
			editor.putBoolean("Buttons", false);
		}
		editor.putInt("Position", pos);
		editor.commit();
    	
    	// The view is hidden and then paused.
    	videoView.setVisibility(View.GONE);
    	videoView.pause();
    	
    	super.onPause();
    }
    
    public void onResume() {
    	
    	// Only visibility is restored here, and playback is handled in onRestart or by the
    	// unlock receiver.
    	videoView.setVisibility(View.VISIBLE);
    	
    	super.onResume();
    }
    
    public void onStop() {
    	super.onStop();
    }
    
    public void onRestart() {
    	super.onRestart();
    	
    	// Plays from the saved position, then pauses again if the buttons were showing at onPause.
    	videoView.setVisibility(View.VISIBLE);
    	videoView.start();
    	
    	settings = getPreferences(MODE_PRIVATE);
		int pos = settings.getInt("Position", 0);
		videoView.seekTo(pos);
		if (settings.getBoolean("Buttons", false)) {
			videoView.pause();
		}
    }
    
    public void onDestroy() {
    	settings = getPreferences(MODE_PRIVATE);
		editor = settings.edit();
		// Zeroing both keys means the next launch starts from the beginning with the buttons
		// hidden.
		editor.putInt("Position", 0);
		editor.putBoolean("Buttons", false);
		editor.commit();
		unregisterReceiver(mReceiver);
    	
    	super.onDestroy();
    }
    
    private void playVideo() {

    	// Setting the URI again reloads the video, so it replays from the start rather than from
    	// where it stopped.
    	videoView.setVideoURI(Uri.parse("android.resource://com.pelvatix.developer.android.slingbox/" + R.raw.droidx));

    	fadeOut();
    	videoView.start();
    }
    
    public boolean onTouchEvent(MotionEvent event) { 
		 // Only the press counts. A tap during playback takes the else branch and pauses with the
		 // buttons shown. A second tap finds both buttons shown, hides them and resumes from the
		 // paused spot. Returning true consumes every touch event.
		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
			 
			 if (play.isShown() && purchase.isShown()) {
				 fadeOut();
				 videoView.start();
				 
			 } else {
				 videoView.pause();
				 fadeIn();
			 }
		 }
		 return true;
	}
    
    
    private void fadeIn() {
    	showButtons();
    	
    	dim.startAnimation(almostFadeIn);
		play.startAnimation(fadeIn);
		purchase.startAnimation(fadeIn);
		back.startAnimation(fadeIn);
		cancel.startAnimation(fadeIn);
    }
    
    private void fadeOut() {
    	// Visibility becomes GONE immediately, while the animations run on the same views
    	// afterwards.
    	hideButtons();
    	
    	dim.startAnimation(almostFadeOut);
    	
    	play.startAnimation(fadeOut);
		purchase.startAnimation(fadeOut);
		back.startAnimation(fadeOut);
		cancel.startAnimation(fadeOut);
    }
    
    /** Sends the user to the V CAST store page for the keyword
     * and closes this activity.
     */
    public void invokeVCastClientKeyword() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("vzw://ky/" + keyword));

		// The activity finishes right after handing off the intent.
		startActivity(intent);
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		} 
    } 
	
    /**
     * Reached through showDialog(0) from dialogRun. The id is not checked, so any id gets this
     * same dialog, and it is also stored in the dialog field.
     */
    protected Dialog onCreateDialog(int id) {
  	  	AlertDialog.Builder msg = new AlertDialog.Builder(this);
			
		msg.setMessage("Please make sure you've opened V CAST Apps and accepted the Terms and Conditions otherwise the download will not complete.  After you have done that come back here to download the application.");
			
		msg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {					
				invokeVCastClientKeyword();
			}
		});
	
		dialog = msg.create();
		return dialog;
    }
    
    public void showButtons() {
    	play.setVisibility(View.VISIBLE);
    	purchase.setVisibility(View.VISIBLE);
    	back.setVisibility(View.VISIBLE);
    	cancel.setVisibility(View.VISIBLE);
    	dim.setVisibility(View.VISIBLE);
    }
    
    public void hideButtons() {
    	// GONE also removes these views from layout.
    	play.setVisibility(View.GONE);
    	purchase.setVisibility(View.GONE);
    	back.setVisibility(View.GONE);
    	cancel.setVisibility(View.GONE);
    	dim.setVisibility(View.GONE);
    }
}
