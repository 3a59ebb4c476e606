package app.game.table;

import app.render.BaseScene;

import com.game.core.GameBean;

public class Button extends BaseScene
{
    public Button(GameBean bean)
    {
        super(bean);
    }
}
