package technologies.angular.bvms.chemistry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Streams the video URL from the intent, holding a buffering dialog until playback is ready.
 */
public class VideoDisplay extends Activity {
	private String m_videoURL;
	private VideoView m_videoDisplay;
	private ProgressDialog m_pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_display);
		
		// Mobile Analytics code starts
		// Get tracker.
	    Tracker t = ((SessionManager) this.getApplication()).getTracker(
	        SessionManager.TrackerName.APP_TRACKER);
	    t.enableAdvertisingIdCollection(true);

	    // Set screen name.
	    // Where path is a String representing the screen name.
	    t.setScreenName("technologies.angular.bvms.chemistry.VideoDisplay");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    // Mobile Analytics code ends
	    
		Intent intent=getIntent();
		// A null extra makes Uri.parse throw, which the catch below handles by closing the dialog.
		m_videoURL = intent.getStringExtra("technologies.angular.bvms.chemistry.video_adapter_message");

		m_videoDisplay = (VideoView) findViewById(R.id.video_address);
		m_pDialog = new ProgressDialog(this);
		
		// Set progressbar title
		m_pDialog.setTitle("Android Video Streaming Tutorial");
		
		// Set progressbar message
		m_pDialog.setMessage("Buffering...");
		// Cancelable so the user can close the dialog if buffering never ends.
		m_pDialog.setCancelable(true);
		
		// Show progressbar
		m_pDialog.show();
		
		try
		{
			// Translucent window format is set before the video surface is attached.
			this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
			Uri video = Uri.parse(m_videoURL);
			m_videoDisplay.setVideoURI(video);
			
			// Start the MediaController
			MediaController mediacontroller = new MediaController(this);
			mediacontroller.setAnchorView(m_videoDisplay);
			m_videoDisplay.setMediaController(mediacontroller);
			m_videoDisplay.requestFocus();
			
			// When the video file ready for playback.
			m_videoDisplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					m_pDialog.dismiss();
					m_videoDisplay.start();
				}
			});
		} 
		catch(Exception e)
		{
			m_pDialog.dismiss();
			e.printStackTrace();
		}
		
	}


}
