/*
 * Shows the main menu of three buttons and, on a tap, plays the panel transition before handing
 * the chosen scene to the game view. Button i takes its image from FRAMES[i], its offset from the
 * i-th entry of places and its destination from SCENES[i]. onTouch stores the destination in next
 * and moves state from 0 to 1. onUpdate then switches only once panelView reports frame 2.
 */
package app.game.table;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.render.BaseScene;
import game.sprite.ActionSprite;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import game.sprite.Sprite;
import com.game.core.GameBean;

/**
 * Scene 2, the menu every table returns to: create (host a room, scene 3), search (join one,
 * scene 4), book (the rules, scene 8).
 */
public class Background extends BaseScene
{
    /**
     * Parallel to SCENES and to the places built in onCreate: index i of each describes the same
     * button, so all three must keep the same length and order.
     */
    public static final int[] FRAMES = {7, 9, 10};
    public static final int[] SCENES = {3, 4, 8};

    public IconSprite backgroundView;
    public Sprite logoView;
    public ActionSprite[] buttons;
    public BannerSprite panelView;
    public int next;

    public Background(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void onCreate()
    {
        // Indexed like FRAMES: button 0 goes at buttonSize, button 1 at menuSize and button 2 at
        // cardSize.
        int[][] places = {ScreenLayout.buttonSize, ScreenLayout.menuSize, ScreenLayout.cardSize};
        backgroundView = new IconSprite(bean);
        logoView = new Sprite(bean);
        logoView.setSource(3);
        logoView.setOffset(ScreenLayout.timerSize);
        logoView.setFrame(1);
        buttons = new ActionSprite[FRAMES.length];
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i] = new ActionSprite(bean);
            buttons[i].setFrame(FRAMES[i]);
            buttons[i].setOffset(places[i]);
            buttons[i].setBounds(ScreenLayout.chipBounds);
        }
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
    }

    @Override
    public void draw(Canvas canvas)
    {
        backgroundView.draw(canvas);
        logoView.draw(canvas);
        for (ActionSprite button : buttons)
        {
            button.drawAction(canvas);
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
            bean.scene = next;
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        if (state == 0 && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            for (int i = 0; i < buttons.length; i++)
            {
                // The loop does not stop at the first hit, so where bounds overlap the last
                // matching button sets next.
                if (buttons[i].contains((int) x, (int) y))
                {
                    next = SCENES[i];
                    panelView.setFrame(1);
                    // Leaving state 0 makes every later tap be ignored while the transition plays.
                    state = 1;
                }
            }
        }
    }
}
