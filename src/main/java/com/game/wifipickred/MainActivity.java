/*
 * Builds the shared bean and the game view on launch, then routes the back key and handler
 * messages to the current scene. The scale is set and ScreenLayout is loaded before the bean reads
 * ScreenLayout's fields.
 */
package com.game.wifipickred;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.game.core.GameBean;

import java.util.Random;

import app.game.table.GameScore;
import app.game.table.Playback;
import app.layout.ScreenLayout;
import app.layout.ScreenScale;
import app.net.server.SocketServer;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

/**
 * The launcher: sets the scale, the labels and the bean, and shows the game view from the title.
 */
public class MainActivity extends Activity {
    public GameBean bean;
    public GameView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The design screen is 1280 by 752: a 1920 by 1080 display gives scaleX 1.5 and scaleY
        // about 1.436.
        ScreenScale.scaleX = metrics.widthPixels / 1280f;
        ScreenScale.scaleY = metrics.heightPixels / 752f;
        // Corners scale with the width only.
        ScreenScale.cornerRadius = 20 * ScreenScale.scaleX;
        new ScreenLayout(getResources());

        bean = new GameBean();
        bean.drawableCache = new DrawableCache(this);
        bean.textStyleFactory = new TextStyleFactory(bean);
        bean.server = new SocketServer();
        bean.playback = new Playback();
        bean.stats = new GameScore();
        bean.cardSource = ScreenLayout.valueTable;
        bean.playerName = ScreenLayout.nameLabel;
        // A random hue from 0 to 359 at saturation 0.4 and full value always gives a pale, fully
        // opaque colour.
        bean.playerValue = Color.HSVToColor(new float[] {new Random().nextInt(360), 0.4f, 1f});
        bean.scene = 1;
        view = new GameView(this, bean);
        // Created after view because the callback reads view.scene. It runs on the main looper,
        // like the game loop, so onKey runs between ticks and never during one.
        bean.handler = new Handler(Looper.getMainLooper(), msg -> {
            view.scene.onKey(msg.what);
            return true;
        });
        setContentView(view);
        view.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Scenes that leave on back send message 8 from onTick, and scenes without onTick
            // ignore it. Returning true consumes the key, so it never reaches the activity's
            // default handling.
            view.scene.onTick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
