/*
 * Turns EMF field readings into audible sound. run wires the sound switch, the filter switch and a
 * filter chooser to the main activity's views, then starts a background loop that streams 16-bit
 * mono PCM through an AudioTrack while the sound switch is on. On each pass, a helper thread
 * builds the next chunk with generateAudioSample while the loop writes the previous one.
 * generateAudioSample interpolates the latest field values over 4096 samples, optionally filters
 * them with soundFilter, and encodes them. Chunks pass between the threads through the audioArray
 * field, and the chooser sets soundFilter.mode, which generation reads.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Switch;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.ui.ChooserDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.Option;
import com.eltato.ghostDetectorCommunicator.utils.SoundFilter;

import java.util.List;

public class SoundGeneratorService implements Runnable {

    /**
     * With 4096 frames per chunk at this rate, each chunk lasts half a second.
     */
    private final int sampleRate = 8192;
    private byte[] audioArray = null;
    private final int frames = 4096;
    private boolean[] activeFrequencies = new boolean[] {false, false, false};

    private Switch soundSwitch, filterSwitch;
    private SoundFilter soundFilter;
    /**
     * Copy of the latest chunk's samples after filtering and before PCM encoding.
     */
    double[] lastAudio;

    @Override
    public void run() {

        soundSwitch = MainActivity.i.findViewById(R.id.soundSwitch);
        filterSwitch = MainActivity.i.findViewById(R.id.soundFilterSwitch);
        // The filter works on blocks of the same length as one chunk.
        soundFilter = new SoundFilter(frames);
        // Building the chooser already applies its first option, so the filter starts in
        // low-frequency mode and the filter switch reads " Filter: Low Freq" before any click.
        ChooserDialog.Builder soundFiltersChooser = ChooserDialog.makeBuilderAndRun1stOption("Sound filters",
                new Option[] {
                        new Option("Low Freq",
                                "Remove all but low frequencies",
                                () -> soundFilter.mode = SoundFilter.Mode.FREQUENCIES_LOW),
                        new Option("Medium Freq",
                                "Remove all but medium frequencies",
                                () -> soundFilter.mode = SoundFilter.Mode.FREQUENCIES_MEDIUM),
                        new Option("High Freq",
                                "Remove all but high frequencies",
                                () -> soundFilter.mode = SoundFilter.Mode.FREQUENCIES_HIGH),
                        new Option("Only loud",
                                "Removes all frequencies with amplitude less than triple " +
                                        "average amplitude",
                                () -> soundFilter.mode = SoundFilter.Mode.AUTO_CORRECTION,
                                true),
                        new Option("Max in 64",
                                "In every 64 consecutive frequencies multiples of 1 hertz " +
                                        "removes all but the loudest one",
                                () -> soundFilter.mode = SoundFilter.Mode.MAX_IN_64,
                                true),
                        new Option("Max in 400",
                                "In every 400 consecutive frequencies multiples of 1 hertz " +
                                        "removes all but the loudest one",
                                () -> soundFilter.mode = SoundFilter.Mode.MAX_IN_400,
                                true)
                },
                option -> filterSwitch.setText(" Filter: " + option.title));
        // Each click builds a fresh dialog from the same builder.
        MainActivity.i.findViewById(R.id.chooseSoundFilter).setOnClickListener(view ->
                soundFiltersChooser.build(MainActivity.i).show());


        new Thread(() -> {
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // In streaming mode write blocks until the track has taken the data, which paces the
            // loop at playback speed.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer,
                    AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(0.7f, 0.7f);
            // Unchecking stops playback at once; the loop then takes its idle branch, and the next
            // pass with the switch on calls play again.
            soundSwitch.setOnCheckedChangeListener((__, isChecked) -> {
                if (!isChecked) {
                    audioTrack.stop();
                }
            });

            while (true) {
                if (soundSwitch.isChecked()) {
                    // Generate the next chunk while the previous one is being played; the
                    // previous one is taken first, so the new one can't replace it unplayed
                    byte[] previousAudioArray = audioArray;
                    Thread thread = new Thread(() -> {
                        // The result goes into the field that the next pass reads as its previous
                        // chunk.
                        audioArray = getAvailableAudioData();
                    });
                    thread.start();

                    // On the first pass there is no previous chunk, so nothing plays until one
                    // chunk has been generated. join makes each pass wait for its chunk before the
                    // next starts.
                    if (previousAudioArray != null) {
                        audioTrack.write(previousAudioArray, 0, previousAudioArray.length);
                        audioTrack.play();
                    }
                    try {
                        thread.join();
                    } catch (Exception ignored) {
                    }
                } else {
                    // A call on each pass, so that the switch's state is read anew and not once
                    Thread.yield();
                }
            }
        }).start();
    }

    /**
     * Single source of chunks for the playback loop; each call generates a new one.
     */
    private byte[] getAvailableAudioData() {
        return generateAudioSample();
    }

    private byte[] generateAudioSample() {
        // The number of values returned for this call sets how many samples each value spans.
        List<Double> fieldValues = EmfProvider.nextFieldData();

        int valuesLen = fieldValues.size();
        int sectionSize;
        // sectionSize is the number of samples between consecutive field values, at least 1 when
        // any values exist; for example, 8 values give 4096 / 8 = 512.
        if (valuesLen == 0) sectionSize = 0;
        else sectionSize = frames / valuesLen;
        if (sectionSize == 0 && valuesLen != 0) sectionSize = 1;

        byte[] pcm = new byte[frames * 2];

        int idx = 0;
        double[] samples = new double[frames];
        for (int i = 0; i < frames; i++) {
            double value = 0;
            // With two or fewer values the chunk stays all zeros. Otherwise, with 8 values and i =
            // 640: valIdx = 1.25, firstIdx = 1, secondIdx = 2, and 640 % 512 = 128 gives 0.75 of
            // value 1 plus 0.25 of value 2.
            if (valuesLen > 2) {
                double valIdx = ((double) i) / frames * valuesLen;
                int firstIdx = (int) (valIdx);
                // The last value pairs with itself, so indexing never passes the end of the list.
                int secondIdx = firstIdx < valuesLen - 1 ? firstIdx + 1 : firstIdx;
                value = betweenTwoValues(fieldValues.get(firstIdx), fieldValues.get(secondIdx),
                        i % sectionSize, sectionSize);
            }
            samples[i] = value;
        }

        // The switch is read for every chunk, so toggling it affects the next chunk generated.
        if (filterSwitch.isChecked())
            soundFilter.suppressNoise(samples);

        lastAudio = samples.clone();

        // Convert to 16-bit little-endian PCM
        for (int i = 0; i < frames; i++) {
            double value = samples[i];

            // A sample of 1.0 maps to 32767; 0.5 gives 16383, written as low byte 0xFF and then
            // high byte 0x3F.
            short val = (short) (value * 0x7FFF);
            pcm[idx++] = (byte) (val & 0x00FF);
            pcm[idx++] = (byte) ((val & 0xFF00) >>> 8);
        }

        return pcm;
    }

    /**
     * perc 0 returns d1 and perc near 1 approaches d2. For example, i = 128 and max = 512 give
     * 0.75*d1 + 0.25*d2.
     */
    private double betweenTwoValues(double d1, double d2, int i, int max) {
        double perc = ((double) i / max);
        return d1 * (1 - perc) + d2 * perc;
    }
}
