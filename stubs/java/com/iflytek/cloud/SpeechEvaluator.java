/*
 * Stand-in for the iFlytek speech evaluation SDK (not served; the real one scores on a server).
 * This evaluator works locally: startEvaluating records the microphone (16 kHz, mono, 16-bit)
 * until stopEvaluating, writes the take to the "ise_audio_path" parameter (with a WAV header when
 * "audio_format" is "wav"), then scores it and delivers the result XML that
 * com.iflytek.ise.result.xml.XmlResultParser reads.
 * The score is an acoustic estimate, not speech recognition: it compares the time spent speaking
 * with the time the reference text takes to read (about 0.4 s a word), and adds how continuous
 * and how loud the speech is. Too quiet, clipped or noisy takes get the matching except_info code
 * and no score.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeechEvaluator {
    private static final String TAG = "SpeechEvaluator";
    private static final int SAMPLE_RATE = 16000;
    /** 20 ms of samples. */
    private static final int FRAME = SAMPLE_RATE / 50;
    private static final double SECONDS_PER_WORD = 0.4;
    /** Frame levels in dB below full scale. */
    private static final double QUIET_DB = -45;
    private static final double LOUD_DB = -20;
    private static final double NOISY_FLOOR_DB = -30;
    private static final double SPEECH_ABOVE_FLOOR_DB = 12;
    private static final int CLIP_LEVEL = 32000;

    static final String EXCEPT_NONE = "0";
    static final String EXCEPT_TOO_QUIET = "28673";
    static final String EXCEPT_NOISY = "28680";
    static final String EXCEPT_CLIPPED = "28690";

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** True while the current take records; each take has its own flag. */
    private AtomicBoolean currentTake;

    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return new SpeechEvaluator();
    }

    public synchronized boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Starts recording a reading of text; params may be null. Ignored while a take records. */
    public synchronized void startEvaluating(String text, String params, EvaluatorListener listener) {
        if (currentTake != null && currentTake.get()) {
            return;
        }
        AtomicBoolean take = new AtomicBoolean(true);
        currentTake = take;
        String audioPath = parameters.get("ise_audio_path");
        boolean wav = "wav".equals(parameters.get("audio_format"));
        String category = parameters.containsKey("category") ? parameters.get("category") : "read_sentence";
        new Thread(() -> record(take, text, category, audioPath, wav, listener), TAG).start();
    }

    /** Ends the recording; the result follows once the take is saved and scored. */
    public synchronized void stopEvaluating() {
        if (currentTake != null) {
            currentTake.set(false);
        }
    }

    private void record(AtomicBoolean take, String text, String category, String audioPath, boolean wav,
                        EvaluatorListener listener) {
        AudioRecord recorder;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME * 2 * 10));
        } catch (RuntimeException e) {
            fail(take, listener, "录音失败: " + e.getMessage());
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            fail(take, listener, "录音失败，请检查录音权限");
            return;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] buffer = new short[FRAME * 5];
        recorder.startRecording();
        mainHandler.post(listener::onBeginOfSpeech);
        long startNanos = System.nanoTime();
        long samples = 0;
        while (take.get()) {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read < 0) {
                // The recorder failed; the take ends with what was recorded.
                break;
            }
            if (read > 0) {
                byte[] chunk = new byte[read * 2];
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    chunk[2 * i] = (byte) buffer[i];
                    chunk[2 * i + 1] = (byte) (buffer[i] >> 8);
                    sum += (double) buffer[i] * buffer[i];
                }
                pcm.write(chunk, 0, chunk.length);
                samples += read;
                int volume = volume(sum / read);
                mainHandler.post(() -> listener.onVolumeChanged(volume, chunk));
            }
            // read blocks on a device; where it returns at once, wait for the clock to catch up
            // so the take keeps its real length.
            long aheadMs = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1000000;
            if (aheadMs > 0) {
                try {
                    Thread.sleep(Math.min(aheadMs, 100));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        take.set(false);
        recorder.stop();
        recorder.release();
        mainHandler.post(listener::onEndOfSpeech);

        byte[] data = pcm.toByteArray();
        if (audioPath != null) {
            try {
                writeAudio(new File(audioPath), data, wav);
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + audioPath, e);
            }
        }
        String resultXml = evaluate(text, category, data);
        mainHandler.post(() -> listener.onResult(new EvaluatorResult(resultXml), true));
    }

    private void fail(AtomicBoolean take, EvaluatorListener listener, String description) {
        take.set(false);
        mainHandler.post(() -> listener.onError(new SpeechError(description)));
    }

    /** Maps a mean square sample value to 0..30: 0 at -60 dB or below, 30 at full scale. */
    private static int volume(double meanSquare) {
        double db = 10 * Math.log10(meanSquare / (32768.0 * 32768.0) + 1e-10);
        return (int) Math.max(0, Math.min(30, (db + 60) / 2));
    }

    private static void writeAudio(File file, byte[] pcm, boolean wav) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (wav) {
                out.write(wavHeader(pcm.length));
            }
            out.write(pcm);
        }
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2; // bytes per sample frame
        h[34] = 16; // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** Scores 16-bit little-endian mono PCM against the reference text; returns the result XML. */
    static String evaluate(String text, String category, byte[] pcm) {
        int frames = pcm.length / 2 / FRAME;
        double[] levels = new double[frames];
        int clipped = 0;
        double loudest = Double.NEGATIVE_INFINITY;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int p = 2 * (f * FRAME + i);
                int sample = (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
                sum += (double) sample * sample;
                if (Math.abs(sample) >= CLIP_LEVEL) {
                    clipped++;
                }
            }
            levels[f] = 10 * Math.log10(sum / FRAME / (32768.0 * 32768.0) + 1e-10);
            loudest = Math.max(loudest, levels[f]);
        }

        String exceptInfo = EXCEPT_NONE;
        double score = 0;
        if (frames == 0 || loudest < QUIET_DB) {
            exceptInfo = EXCEPT_TOO_QUIET;
        } else if (clipped > frames * FRAME / 100) {
            exceptInfo = EXCEPT_CLIPPED;
        } else {
            double[] sorted = levels.clone();
            Arrays.sort(sorted);
            double floor = sorted[frames / 10];
            double threshold = Math.max(floor + SPEECH_ABOVE_FLOOR_DB, QUIET_DB);
            int voiced = 0;
            int first = -1;
            int last = -1;
            double voicedLevels = 0;
            for (int f = 0; f < frames; f++) {
                if (levels[f] >= threshold) {
                    voiced++;
                    voicedLevels += levels[f];
                    if (first < 0) {
                        first = f;
                    }
                    last = f;
                }
            }
            if (floor > NOISY_FLOOR_DB) {
                exceptInfo = EXCEPT_NOISY;
            } else if (voiced == 0) {
                exceptInfo = EXCEPT_TOO_QUIET;
            } else {
                double spokenSeconds = voiced * (double) FRAME / SAMPLE_RATE;
                double expectedSeconds = Math.max(1, countWords(text)) * SECONDS_PER_WORD;
                double completeness = Math.min(spokenSeconds, expectedSeconds) / Math.max(spokenSeconds, expectedSeconds);
                double continuity = voiced / (double) (last - first + 1);
                double loudness = Math.max(0, Math.min(1, (voicedLevels / voiced - QUIET_DB) / (LOUD_DB - QUIET_DB)));
                score = 5 * (0.5 * completeness + 0.3 * continuity + 0.2 * loudness);
            }
        }
        return resultXml(text, category, exceptInfo, (float) score);
    }

    private static int countWords(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        return text.trim().split("\\s+").length;
    }

    private static String resultXml(String text, String category, String exceptInfo, float totalScore) {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", null);
            serializer.startTag(null, "xml_result");
            serializer.startTag(null, category);
            serializer.attribute(null, "content", text == null ? "" : text);
            serializer.attribute(null, "except_info", exceptInfo);
            serializer.attribute(null, "total_score", Float.toString(totalScore));
            serializer.endTag(null, category);
            serializer.endTag(null, "xml_result");
            serializer.endDocument();
            return writer.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
