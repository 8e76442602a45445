/*
 * Plays a raw sound resource on the alarm stream, once or looped, when a startService intent
 * carries COMMAND_FLAG and EXTRA_FILE_NAME. Before each play it saves the user's alarm volume in
 * the static currentVolumeLevel and raises the stream to its maximum. The saved level is put back
 * when a single play completes, when a new start stops an active player, or on FLAG_STOP. Only one
 * MediaPlayer is kept at a time, released before it is replaced and on destroy.
 */
package condition.core.com.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.Nullable;

import condition.core.com.utils.Logger;

import java.io.IOException;

public class PlayerService extends Service {

    private String TAG = PlayerService.class.getSimpleName();

    public static final String COMMAND_FLAG = "MEDIA_COMMAND_FLAG";
    public static final String EXTRA_FILE_NAME = "MEDIA_EXTRA_FILE_NAME";

    public static final int FLAG_START = 1;
    public static final int FLAG_START_WITH_LOOP = 2;
    public static final int FLAG_STOP = 3;

    private MediaPlayer mMediaPlayer;
    /**
     * Static, so it holds the level saved by the last playSound in this process; before any play
     * it is 0, which FLAG_STOP would then restore.
     */
    private static int currentVolumeLevel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void playSound(Context context, String fileName, boolean shouldLoop) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currentVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        // FLAG_PLAY_SOUND makes the system play its volume-change tone as the level jumps to
        // maximum.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                maxAlarmVolume,
                AudioManager.FLAG_PLAY_SOUND);

        // The previous player, stopped or done, is released before a new one takes its place.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();

        // The URI names this app's package, so the raw entry must exist in its own resources.
        // fileName is the entry name without extension.
        String path = "android.resource://" + context.getPackageName() + "/raw/" + fileName;

        try {
            mMediaPlayer.setDataSource(context, Uri.parse(path));
            // The stream type is set before preparation, since MediaPlayer applies it only at that
            // point.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // prepareAsync returns at once, so playback begins only when this callback fires.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // A looping player never completes, so with shouldLoop true the level comes back only
            // through FLAG_STOP or a new start.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                            currentVolumeLevel,
                            AudioManager.FLAG_PLAY_SOUND);
                }
            });
            mMediaPlayer.setLooping(shouldLoop);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes a null intent. It, like a missing flag, reads as 0, matches no
        // case and does nothing.
        int flag = intent != null ? intent.getIntExtra(COMMAND_FLAG, 0) : 0;

        switch (flag) {
            case FLAG_START:
                if (mMediaPlayer != null) {
                    // Only an active player is stopped, and the level it raised is restored, so
                    // playSound saves the user's level again; playSound then creates a new player
                    // in its place.
                    if (mMediaPlayer.isPlaying() || mMediaPlayer.isLooping()) {
                        mMediaPlayer.stop();
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM,
                                currentVolumeLevel, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                // intent is non-null here, because a null intent gave flag 0; the extras have to
                // carry EXTRA_FILE_NAME.
                playSound(PlayerService.this, intent.getExtras().getString(EXTRA_FILE_NAME), false);

                break;
            case FLAG_START_WITH_LOOP:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying() || mMediaPlayer.isLooping()) {
                        mMediaPlayer.stop();
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM,
                                currentVolumeLevel, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                // Same as FLAG_START, except that the new player loops until stopped.
                playSound(PlayerService.this, intent.getExtras().getString(EXTRA_FILE_NAME), true);

                break;
            case FLAG_STOP:
                // The player is stopped but kept; it is released when the next play replaces it or
                // when the service is destroyed.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying() || mMediaPlayer.isLooping()) {
                        mMediaPlayer.stop();
                    }
                }

                // Runs even when nothing was playing, so a stop always sets the alarm stream back
                // to the last saved level.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        currentVolumeLevel,
                        AudioManager.FLAG_PLAY_SOUND);

                break;
            default:
                break;
        }

        // Asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.printLog(PlayerService.this, TAG, "onDestroy");
        // Releasing frees the player's native resources; the alarm volume is left as it is.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

}
