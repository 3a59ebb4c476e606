package app.game.table;

import app.render.BaseScene;

import com.game.core.GameBean;

public class Label extends BaseScene
{
    public Label(GameBean bean)
    {
        super(bean);
    }
}
