package com.xh.common.router;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 公共页面跳转
 */
public class CommonRouter {

    public static final String KEY_LECTURE_ID = "lectureId";
    public static final String KEY_PLAY_TYPE = "playType";
    private static final long PLAYER_DELAY_MILLIS = 300;

    private CommonRouter() {
    }

    /**
     * Opens a downloaded micro-lecture video in a video player, shortly after the call so the
     * download dialog can close first. The lecture id and the play type go along as extras.
     */
    public static void nextPlayerDelay(Context context, String localPath, String lectureId, int type) {
        if (context == null || localPath == null || localPath.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file address may not leave the app, so the player gets a content address.
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", new File(localPath)), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(KEY_LECTURE_ID, lectureId);
            intent.putExtra(KEY_PLAY_TYPE, type);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
            }
        }, PLAYER_DELAY_MILLIS);
    }
}
