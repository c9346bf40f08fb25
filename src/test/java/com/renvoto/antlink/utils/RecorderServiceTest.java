/*
 * Drives RecorderService through start commands and reads its private recorder by reflection to
 * check the shadow's state. The first start records AMR from the microphone, for at most 10
 * seconds, into a file under the external cache, and stores the path in the default preferences.
 * The next start stops and releases the recorder, and the third starts a new one. Destroying the
 * service releases whatever is recording.
 */
package com.renvoto.antlink.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvoto.antlink.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    @Test
    public void recordsAmrFromTheMicUntilStopped() {
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
        // mRecorder is private, so reflection fetches it for the shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(10000, shadow.getMaxDuration());
        String path = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("voice_path", "");
        assertEquals(path, shadow.getOutputPath());
        // Only the SoundRecorder folder, the voice_ prefix and the .amr suffix are checked; the
        // middle of the name may be anything.
        assertTrue(path.startsWith(App.getInstance().getExternalCacheDir().getPath() + "/SoundRecorder/voice_") && path.endsWith(".amr"));
        // a second start a second later stops the recording and keeps its path, a third one records again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second start releases the recorder and leaves the saved path as it was.
        service.startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("voice_path", ""));
        service.startCommand(0, 3);
        // The field is read again because the third start builds a new MediaRecorder, while the
        // old shadow stays released.
        shadow = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // Destroying the service while it records releases the current recorder.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }
}
