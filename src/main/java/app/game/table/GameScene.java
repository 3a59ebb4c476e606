/*
 * Runs the hosting side of a networked table by moving an integer state through the session until
 * it switches bean.scene. onUpdate starts the SocketServer, registers this scene as its listener
 * and the local address as client 1, and drives the timed transitions. onMessage reacts only to
 * events from client 1, while onKey, onTick and onTouch push the state toward shutdown. There are
 * two exits: scene 2 after stopping the server, and scene 7 once snapshots have arrived. onMessage
 * is called on the server's accept thread, while the other callbacks run on the scene's own
 * thread, and both read and write state.
 */
package app.game.table;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.net.server.ClientSession;
import app.net.server.GameEvent;
import app.net.server.GameListener;
import app.net.server.SocketServer;
import app.render.BaseScene;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import game.sprite.OrbitSprite;
import game.sprite.PlayerListSprite;
import game.sprite.Sprite;
import com.game.core.GameBean;
import app.util.ByteUtils;

public class GameScene extends BaseScene implements GameListener
{
    public SocketServer server;
    public OrbitSprite effectView;
    public BannerSprite panelView;
    /**
     * Counts onUpdate calls spent in state 4. It starts at 0 and is never reset here, so the first
     * time state 4 is reached, the sixth onUpdate call switches to state 5.
     */
    public int step;

    public PlayerListSprite boardView;
    public Sprite spriteView;
    public IconSprite backgroundView;

    @Override
    public void onMessage(GameEvent msg, int clientType)
    {
        int messageType = msg.type;
        // Only events delivered under id 1 are handled. That id is the session registered in
        // onUpdate for bean.localAddress, and clientFor maps later connections from that address
        // back to it.
        boolean local = clientType == 1;
        if (local)
        {
            if (messageType == 3)
            {
                // Type 3 replaces the listed players and recomputes their scroll range. Only when
                // it arrives in state 1 does it also move to state 2.
                boardView.items = msg.players;
                boardView.updateMaxScroll();
                if (state == 1)
                {
                    effectView.setFrame(0);
                    state = 2;
                }
            }
            else if (messageType == 2)
            {
                effectView.setFrame(2);
                // Type 2 stops the server from inside its own listener callback and enters state
                // 3, where the next tick or touch starts the panel transition.
                server.stop();
                state = 3;
            }
            else if (messageType == 4)
            {
                server.players = msg.players;
                // Type 4 carries a GameState snapshot, and each one is stored under the next
                // stepCount key, so three snapshots land at keys 0, 1 and 2.
                GameState initialState = msg.state;
                Playback playback = bean.playback;
                // later snapshots before BattleScreen takes over follow the first one
                if (state != 6)
                {
                    playback.current = 0;
                    playback.stepCount = 0;
                    playback.lock = 0;
                    playback.steps.clear();
                    panelView.setFrame(1);
                }
                playback.steps.put(playback.stepCount, initialState);
                playback.stepCount += 1;
                state = 6;
            }
        }
    }

    @Override
    public void onStep(int step)
    {
    }

    @Override
    public void onTick()
    {
        if (state == 3)
        {
            panelView.setFrame(1);
            state = 5;
        }
        else if (state != 4 && state != 5)
        {
            // In every state except 3, 4 and 5, each tick posts message 8 to bean.handler.
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onKey(int key)
    {
        if (key == 8)
        {
            effectView.setFrame(1);
            // Key 8 queues an event of type 2 for client 1 and enters state 4, the short countdown
            // that onUpdate runs.
            server.send(ByteUtils.newEvent(2));
            state = 4;
        }
    }


    @Override
    public void onCreate()
    {
        server = bean.server;
        backgroundView = new IconSprite(bean);
        boardView = new PlayerListSprite(bean);
        boardView.init(ScreenLayout.fullBoardBounds, 100);
        boardView.setFrame(1);
        effectView = new OrbitSprite(bean);
        effectView.setOffset(ScreenLayout.panelSize);
        spriteView = new Sprite(bean);
        spriteView.setSource(bean.spriteSource);
        spriteView.setFrame(1);
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
    }

    public GameScene(GameBean game)
    {
        super(game);
    }

    @Override
    public void draw(Canvas canvas)
    {
        backgroundView.draw(canvas);
        boardView.draw(canvas);
        spriteView.draw(canvas);
        effectView.draw(canvas);
        panelView.draw(canvas);
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        // getAction() == 0 is MotionEvent.ACTION_DOWN, so only the start of a touch in state 3
        // skips ahead to state 5.
        if (state == 3 && event.getAction() == 0)
        {
            panelView.setFrame(1);
            state = 5;
        }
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
            String address = bean.localAddress;
            // The listener must be set before start(), since the accept thread calls it for every
            // message it reads and on a failed bind.
            server.listener = this;
            // register the local host as client 1
            ClientSession host = new ClientSession();
            host.address = address;
            host.id = 1;
            server.clients.put(1, host);
            // start() spawns the accept thread and the worker. The join event below is only queued
            // for client 1, and the early return leaves state 1 waiting for a type-3 message.
            server.start();
            GameEvent joinEvent = ByteUtils.newEvent(1);
            joinEvent.text = bean.playerName;
            joinEvent.value = bean.playerValue;
            server.send(joinEvent);
            effectView.setFrame(3);
            state = 1;
            return;
        }
        else if (state == 4)
        {
            if (step < 5)
            {
                step += 1;
            }
            else
            {
                panelView.setFrame(1);
                state = 5;
            }
        }
        else if (state == 5)
        {
            // State 5 waits until the panel sprite reports frame 2 before closing the server and
            // switching to scene 2. The panel was set to frame 1 on every path into this state.
            if (panelView.frame == 2)
            {
                server.stop();
                bean.scene = 2;
            }
        }
        else if (state == 6)
        {
            // State 6 leaves the server running and switches to scene 7 once the panel reaches
            // frame 2. Snapshots that arrive meanwhile keep being appended.
            if (panelView.frame == 2)
            {
                bean.scene = 7;
                return;
            }
        }
    }
}
