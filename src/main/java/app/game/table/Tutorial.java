package app.game.table;

import app.render.BaseScene;

import com.game.core.GameBean;

public class Tutorial extends BaseScene
{
    public Tutorial(GameBean bean)
    {
        super(bean);
    }
}
