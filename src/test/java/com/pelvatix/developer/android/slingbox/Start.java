/*
 * The app's start here: launches what the manifest's launcher entry names, as a launcher would, on
 * Robolectric, and prints what the screen holds. Run it with: mvn -q test -Dtest=Start
 */
package com.pelvatix.developer.android.slingbox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        // Asks the package manager for the package's launch intent, the same lookup a launcher
        // makes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelvatix.developer.android.slingbox");
        // The class is loaded by the name the intent's component gives, so the run follows the
        // manifest. setup() brings the activity to resumed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        VideoView video = (VideoView) activity.findViewById(R.id.video);
        System.out.println("Started " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.println("Video " + shadowOf(video).getVideoURIString() + ", "
                + (shadowOf(video).getCurrentVideoState() == ShadowVideoView.START ? "playing" : "not playing"));
        for (String name : new String[] {"dim", "cancelVideo", "background", "startVideo", "purchaseApp"}) {
            // Each id is read by reflection from the generated R.id class, so every name must
            // match a field exactly. A name with no such field throws NoSuchFieldException.
            View view = activity.findViewById(R.id.class.getField(name).getInt(null));
            System.out.println("Overlay " + name + (view.isShown() ? " shows" : " hidden"));
        }
    }
}
