/*
 * Shows the title image and counts ticks in onUpdate, then plays the panel transition before
 * switching to the menu; a touch shortens the count.
 */
package app.game.table;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.render.BaseScene;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import com.game.core.GameBean;

/**
 * Scene 1, the title: shown for 50 ticks, or until a touch, then the menu (scene 2).
 */
public class Player extends BaseScene
{
    public IconSprite titleView;
    public BannerSprite panelView;
    public int step;

    public Player(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void onCreate()
    {
        titleView = new IconSprite(bean);
        titleView.setFrame(2);
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
        step = 0;
    }

    @Override
    public void draw(Canvas canvas)
    {
        titleView.draw(canvas);
        panelView.draw(canvas);
    }

    @Override
    public void onFrame(long elapsed)
    {
        panelView.update(elapsed);
    }

    @Override
    public void onUpdate()
    {
        // With the prefix increment, state 0 lasts 51 ticks, about two seconds at a TICK of 40,
        // before the panel starts.
        if (state == 0 && ++step > 50)
        {
            panelView.setFrame(1);
            state = 1;
        }
        else if (state == 1 && panelView.frame == 2)
        {
            // Switches only once the panel has reached frame 2, so the transition finishes first.
            bean.scene = 2;
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        if (state == 0 && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Set to 50 so that the next onUpdate's ++step reaches 51 and leaves on that tick.
            step = 50;
        }
    }
}
