/*
 * Lazily builds one scene object per integer type and keeps it in a SparseArray. Repeated getActor
 * calls for the same type return the same instance, constructed once with the shared GameBean.
 */
package game.ui.factory;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.game.table.GameScene;
import app.game.table.BattleScreen;
import app.game.table.CardTableScene;
import app.game.table.Background;
import app.game.table.Player;
import app.game.table.Button;
import app.game.table.Label;
import app.game.table.Tutorial;
import app.render.BaseScene;

public class ActorFactory {
 
	public GameBean bean; 
	public SparseArray<BaseScene> actors;
	
	public ActorFactory (GameBean bean) { 
		this.bean = bean;   
		actors = new SparseArray<BaseScene>(); 
	}
	
	/**
	 * Checks the cache first and constructs only on a miss. The new object is cached under the
	 * requested key, so each later call with that key skips the switch.
	 */
	public BaseScene getActor(int type) {
		BaseScene actor = actors.get(type); 
		if (actor == null) {
			switch (type) { 
			case 1:
				actor = new Player(bean);
				break;
			case 2:
				actor = new Background(bean);
				break;
			case 3:
				actor = new Button(bean);
				break;
			case 4:
				actor = new Label(bean);
				break;
			case 5:
				actor = new GameScene(bean);
				break;
			case 6:
				actor = new CardTableScene(bean);
				break;
				
			case 7:
				actor = new BattleScreen(bean);
				break;
				
			case 8:
				actor = new Tutorial(bean);
				break;
				
			// Any type outside 1 to 8 gets its own Background, cached under that type. So
			// getActor(2) and getActor(99) return different objects.
			default:	
				actor = new Background(bean);
				break;
			}
			
			actors.put(type, actor);
		}
		
		return actor;
	}
}
