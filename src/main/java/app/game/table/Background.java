package app.game.table;

import app.render.BaseScene;

import com.game.core.GameBean;

public class Background extends BaseScene
{
    public Background(GameBean bean)
    {
        super(bean);
    }
}
