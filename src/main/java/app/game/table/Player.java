package app.game.table;

import app.render.BaseScene;

import com.game.core.GameBean;

public class Player extends BaseScene
{
    public Player(GameBean bean)
    {
        super(bean);
    }
}
