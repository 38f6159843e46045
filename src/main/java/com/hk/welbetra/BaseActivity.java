/*
 * Gives every activity that extends it a one-stream SoundPool with a scan beep loaded in onCreate.
 * playBeep plays it at a volume matching the device media volume, and onDestroy releases the pool.
 */
package com.hk.welbetra;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private SoundPool soundPool;
    private AudioManager audioManager;

    /**
     * -1 means no sound id is held yet, and playBeep checks it before playing.
     */
    private int beepSoundId = -1; // 扫描提示音
    private int streamId = -1; // 播放 ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通用初始化（如提示音）
        initSoundPool();
    }

    // 扫描时提示音
    private void initSoundPool() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1) // 最多 1 个并发流
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA) // 使用媒体播放场景
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // 内容类型为音乐
                        .build())
                .build();

        // 初始化 AudioManager
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Loading runs asynchronously, so a failed load shows up later in the completion listener
        // as a non-zero status.
        try {
            // 加载音频资源
            beepSoundId = soundPool.load(this, R.raw.scan_success, 1); // 加载 raw 中的音频文件, 1=优先级

            // 音频加载完成时的回调, 添加回调来确保音频加载成功
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                if (status != 0) {
                    // 音频加载失败
                    Log.e("applog", "加载音频失败");
                }
            });
        } catch (Exception e) {
            Log.e("applog", "加载音频异常：" + e.getMessage());
        }
    }

    // 播放提示音
    public void playBeep() {
        try {
            // When no sound id exists, the pool is rebuilt and this call plays nothing; only a
            // later call can make a sound.
            if (beepSoundId != -1) {
                float systemVolume = getSystemVolume(); // 获取系统音量
                // Uses the same ratio for the left and right volume, priority 1, no loop (0) and
                // normal rate (1.0).
                streamId = soundPool.play(beepSoundId, systemVolume, systemVolume, 1, 0, 1.0f); // 播放音频，0=不循环
            } else {
                // 音频未加载时重新初始化
                initSoundPool();
            }
        } catch (Exception e) {
            Log.e("applog", "播放音频异常：" + e.getMessage());
        }
    }

    // 获取设备系统音量和最大音量的比值
    private float getSystemVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Casting before dividing keeps the fraction; for example, 7 of 15 gives about 0.47
        // instead of the integer 0.
        return (float) currentVolume / maxVolume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release(); // 释放资源
            // Nulling the field marks the pool as gone after release.
            soundPool = null;
        }
    }

}
