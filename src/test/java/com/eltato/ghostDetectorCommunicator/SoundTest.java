package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /**
     * Sends the readings with the sound off, then turns it on and returns the first chunk of
     * 16-bit samples written to the AudioTrack.
     */
    private static short[] firstChunkOf(float... fields) throws InterruptedException {
        MainActivity app = Start.startApp().get();
        // The readings of earlier tests in this JVM wait in the same queue
        EmfProvider.nextFieldData();
        for (float field : fields)
            Start.sendReading(field, 0, 0);
        List<byte[]> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.clone()));
        Switch sound = app.findViewById(R.id.soundSwitch);
        sound.setChecked(true);
        for (int i = 0; i < 500 && written.isEmpty(); i++)
            Thread.sleep(10);
        sound.setChecked(false);
        short[] samples = new short[written.get(0).length / 2];
        ByteBuffer.wrap(written.get(0)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void soundStreamsTheReadingsAsPcmAndTheChooserSetsTheFilter() throws InterruptedException {
        // Four rising fields: four sections of 1024 samples, each running from its reading to the
        // next; the last one holds
        short[] samples = firstChunkOf(0, 0.1f, 0.2f, 0.3f);
        assertEquals(4096, samples.length);
        assertEquals(0, samples[0]);
        assertEquals(3276, samples[1024]);
        assertEquals(6553, samples[2048]);
        for (int i = 1; i < 4096; i++)
            assertTrue("sample " + i, samples[i] >= samples[i - 1]);
        assertEquals(9830, samples[4095]);

        MainActivity.i.findViewById(R.id.chooseSoundFilter).performClick();
        Start.choose("High Freq");
        assertEquals(" Filter: High Freq", Start.text(R.id.soundFilterSwitch));
    }

    @Test
    public void fewerThanThreeReadingsAreSilent() throws InterruptedException {
        for (short sample : firstChunkOf(50, 60))
            assertEquals(0, sample);
    }
}
