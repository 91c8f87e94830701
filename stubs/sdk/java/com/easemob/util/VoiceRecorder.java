// Stand-in for the Easemob chat SDK (com.easemob): records a voice message with the platform's
// MediaRecorder (AMR) into <dir or files dir>/<user><time>.amr. Where the recorder cannot start
// or writes nothing (as under Robolectric), an empty file takes its place and the recorded
// length in seconds is still given. While recording, the handler gets the sound level 0..13 as
// Message.what every 100 ms.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private final Handler handler;
    private MediaRecorder recorder;
    private volatile boolean recording;
    private long startTime;
    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public void startRecording(String dir, String user, Context context) {
        discardRecording();
        file = new File(dir != null ? dir : context.getFilesDir().getPath(), user + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
        }
        recording = true;
        startTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                while (recording) {
                    MediaRecorder current = recorder;
                    int level = 0;
                    try {
                        level = current == null ? 0 : Math.min(13, current.getMaxAmplitude() * 14 / 32768);
                    } catch (Exception e) {
                    }
                    handler.sendEmptyMessage(level);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Returns the length in seconds (0 when shorter than one), or -1011 when no file could be
     * written.
     */
    public int stopRecoding() {
        if (!recording)
            return 0;
        recording = false;
        release();
        try {
            if (!file.exists() && !file.createNewFile())
                return -1011;
        } catch (IOException e) {
            return -1011;
        }
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public void discardRecording() {
        if (!recording)
            return;
        recording = false;
        release();
        file.delete();
    }

    private void release() {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (Exception e) {
        }
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file.getPath();
    }
}
