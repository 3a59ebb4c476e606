/*
 * Draws the rules text over the background and, on back or on any touch-down, plays the panel
 * transition and returns to the menu. Back arrives as onTick, which sends message 8 through
 * bean.handler to onKey. A touch calls onKey(8) directly, so both paths end in the same state
 * change.
 */
package app.game.table;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.render.BaseScene;
import app.render.SpriteRenderer;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import com.game.core.GameBean;

/**
 * Scene 8, the rules (R.array.card_text), one line each; back or a touch returns to the menu.
 */
public class Tutorial extends BaseScene
{
    public IconSprite backgroundView;
    public SpriteRenderer textView;
    public BannerSprite panelView;

    public Tutorial(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void onCreate()
    {
        backgroundView = new IconSprite(bean);
        textView = new SpriteRenderer(bean);
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
    }

    @Override
    public void draw(Canvas canvas)
    {
        backgroundView.draw(canvas);
        String[] lines = ScreenLayout.cardText;
        for (int i = 0; i < lines.length; i++)
        {
            // x 640 is the middle of the 1280-wide design screen, and rows step by 70 from 96, so
            // line i = 3 sits at y 306. Style 21 is drawn first and style 20 on top of it at the
            // same point.
            textView.drawText(canvas, lines[i], 640, 96 + 70 * i, textView.getStyle(21));
            textView.drawText(canvas, lines[i], 640, 96 + 70 * i, textView.getStyle(20));
        }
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
        if (state == 1 && panelView.frame == 2)
        {
            bean.scene = 2;
        }
    }

    @Override
    public void onTick()
    {
        // Only in state 0, so pressing back again while the panel plays does nothing.
        if (state == 0)
        {
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onKey(int key)
    {
        if (key == 8)
        {
            panelView.setFrame(1);
            state = 1;
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        if (state == 0 && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Uses the same path as back, so a tap and back leave the scene the same way.
            onKey(8);
        }
    }
}
