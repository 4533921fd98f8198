/*
 * Process-wide singleton that plays one sound resource at a time through MediaPlayer, either
 * looping forever or a set number of times. The audio mode is switched to in-communication while
 * it plays. Starting a new sound stops and releases the previous player first, and stop() releases
 * it and restores normal mode.
 */
package cn.com.evrevia.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.com.evrevia.app.MyApplication;

public class SoundPlayer {

    private static SoundPlayer instance = new SoundPlayer();

    public static SoundPlayer getInstance() {
        return instance;
    }

    private MediaPlayer player;
    private AudioManager audioManager;
    private int loopCount;
    private int playedCount;

    private SoundPlayer() {
        audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param soundIds 声音资源id
     * @param loopTime 值为0：不停的循环播放<br/>
     *                 值 < 0：不播放声音<br/>
     *                 值 > 0：播放 loopTime 次后结束<br/>
     */
    public void play(int soundIds, int loopTime) {
        // A negative count returns before stop(), so any sound already playing keeps going.
        if (loopTime < 0) {
            return;
        }

        stop();

        player = MediaPlayer.create(MyApplication.getAppContext(), soundIds);
        // If MediaPlayer.create returns null, the old player is already released and the audio
        // mode is not switched.
        if (player == null) {
            return;
        }

        if (loopTime == 0) {
            player.setLooping(true);
            player.setOnCompletionListener(null);
        } else {
            // Example: loopTime 3 gives three plays. The listener counts 1 and 2 and restarts each
            // time, then at 3 stops restarting and resets the mode.
            loopCount = loopTime;
            playedCount = 0;
            player.setOnCompletionListener(completionListener);
        }

        // The audio mode is switched to communication before start, and set back to normal when playback ends or stop() runs.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        player.start();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // After the last play the player is not released; it stays in the field until the next
            // play() or stop().
            ++playedCount;
            if (loopCount > playedCount) {
                player.seekTo(0);
                player.start();
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    };
}
