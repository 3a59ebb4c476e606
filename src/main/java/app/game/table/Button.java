/*
 * Runs the host's waiting room as a state machine stepped by onUpdate. In state 0 it adds the host
 * as player 1, registers itself as the server's listener and starts the server and the room
 * announcer; state 1 waits for joins; state 2 waits for the panel before the table; states 3 and 4
 * handle leaving. onMessage runs on the server thread and rebuilds the player list on every join
 * or leave, while the game thread draws that list. Back arrives as onTick, which sends message 8
 * through bean.handler, so onKey does the leaving on the game thread.
 */
package app.game.table;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.net.server.GameEvent;
import app.net.server.GameListener;
import app.net.server.ListItem;
import app.net.server.RoomAnnouncer;
import app.net.server.SocketServer;
import app.render.BaseScene;
import app.util.ByteUtils;
import game.sprite.ActionSprite;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import game.sprite.OrbitSprite;
import game.sprite.PlayerListSprite;
import com.game.core.GameBean;

/**
 * Scene 3, the host's room: the host is player 1; the server and the announcer run while players
 * join and leave, and everyone is sent the list (type 3). Start goes to the table (scene 6),
 * which keeps both running; back tells the room (type 2), stops both and returns to the menu.
 */
public class Button extends BaseScene implements GameListener
{
    public SocketServer server;
    public IconSprite backgroundView;
    public PlayerListSprite boardView;
    public ActionSprite startView;
    public OrbitSprite effectView;
    public BannerSprite panelView;
    /**
     * Ticks counted in state 3 before the panel starts; onCreate resets it to 0.
     */
    public int step;

    public Button(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void onCreate()
    {
        server = bean.server;
        backgroundView = new IconSprite(bean);
        boardView = new PlayerListSprite(bean);
        boardView.init(ScreenLayout.fullBoardBounds, 100);
        boardView.setFrame(1);
        startView = new ActionSprite(bean);
        startView.setFrame(2);
        startView.setOffset(ScreenLayout.menuSize);
        startView.setBounds(ScreenLayout.quitBounds);
        effectView = new OrbitSprite(bean);
        effectView.setOffset(ScreenLayout.panelSize);
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
        step = 0;
    }

    /** On the server thread: a join (type 1) or a leave (type 2) sends everyone the list. */
    @Override
    public void onMessage(GameEvent event, int clientId)
    {
        if (event.type == 1)
        {
            ListItem player = new ListItem();
            player.playerId = clientId;
            player.name = event.text;
            player.color = event.value;
            // Keyed by the sender's id, so a second join from the same client replaces its entry
            // instead of adding a row.
            server.players.put(clientId, player);
        }
        else if (event.type == 2)
        {
            server.players.remove(clientId);
        }
        else
        {
            // Any other type leaves the list unchanged and sends nothing.
            return;
        }
        GameEvent list = ByteUtils.newEvent(3);
        // The same clone is both sent and shown, so the board and the frame hold the list as it
        // stood right after this change.
        list.players = server.players.clone();
        boardView.items = list.players;
        boardView.updateMaxScroll();
        server.broadcast(list);
    }

    @Override
    public void onStep(int step)
    {
    }

    @Override
    public void draw(Canvas canvas)
    {
        backgroundView.draw(canvas);
        boardView.draw(canvas);
        startView.drawAction(canvas);
        effectView.draw(canvas);
        panelView.draw(canvas);
    }

    @Override
    public void onFrame(long elapsed)
    {
        effectView.update();
        panelView.update(elapsed);
    }

    @Override
    public void onUpdate()
    {
        if (state == 0)
        {
            ListItem host = new ListItem();
            host.playerId = 1;
            host.name = bean.playerName;
            host.color = bean.playerValue;
            // Stored before the server starts, so the first list sent to a joiner already includes
            // the host.
            server.players.put(1, host);
            boardView.items = server.players.clone();
            boardView.updateMaxScroll();
            // Set before start, so the very first join already reaches onMessage.
            server.listener = this;
            server.start();
            bean.service = new RoomAnnouncer(bean.playerName);
            bean.service.start();
            // Moving to state 1 after a single tick makes the setup above run only once.
            state = 1;
        }
        else if (state == 2 && panelView.frame == 2)
        {
            // The server and the announcer are left running for the table scene.
            bean.scene = 6;
        }
        else if (state == 3)
        {
            // a few ticks for the leave to be delivered before the server stops
            if (step < 5)
            {
                // Trace: step goes from 0 to 5 over five ticks and the sixth tick takes the else
                // branch, so at a TICK of 40 the leave gets about 240 ms to go out.
                step += 1;
            }
            else
            {
                panelView.setFrame(1);
                state = 4;
            }
        }
        else if (state == 4 && panelView.frame == 2)
        {
            // Stopped only once the panel has finished, after the leave has had its ticks.
            server.stop();
            bean.scene = 2;
        }
    }

    @Override
    public void onTick()
    {
        if (state == 1)
        {
            // Only in state 1, so back does nothing while the room is starting or already leaving.
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onKey(int key)
    {
        if (key == 8)
        {
            effectView.setFrame(1);
            // Type 2 carries no body and tells every joined player that the room is closing.
            server.broadcast(ByteUtils.newEvent(2));
            // The announcer's loop ends within its one-second sleep, so join lists stop hearing
            // this room.
            bean.service.shutdown();
            state = 3;
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        // Start is taken only in state 1, once the server is running, and only on a touch-down.
        if (state == 1 && event.getAction() == MotionEvent.ACTION_DOWN && startView.contains((int) x, (int) y))
        {
            panelView.setFrame(1);
            state = 2;
        }
    }
}
