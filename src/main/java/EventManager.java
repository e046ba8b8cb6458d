/*
 * Loads the event definitions for one game phase from a text resource and finds which event area
 * the lead team role's box overlaps. It then runs that event's script one command row at a time.
 * readFile fills events. checkAutoEvent and getTouchedEvent pick an auto event and start it
 * through doEvent and startEvent, while checkManualEvent only records a manual event for the
 * caller. On each call, executeEvent dispatches the row at step to doCommonEvent, which either
 * advances step through nextScript or leaves it unchanged so the event waits on a dialogue,
 * battle, walk or similar. Condition commands set conditionTag, nextScript folds it into
 * lastCondition, and rows between "{" and "}" are skipped through conditionStack when an enclosing
 * result is false.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 事件管理器
 * */
public class EventManager {

	/**
	 * Stays null until readFile finds at least one event that has an area, so every loop over it
	 * checks for null first.
	 */
	private Event[] events;// 事件列表
	/**
	 * Holds the auto event touched on the latest checkAutoEvent call, before it is compared with
	 * lastEvent.
	 */
	private Event newEvent;// 重要代码，防止事件重复触发（新事件）
	/**
	 * Holds the event treated as already triggered. A touched event fires only when it differs
	 * from this one, so standing inside the same area does not fire it again on every check, and
	 * leaving every area clears it.
	 */
	private Event lastEvent; // 重要代码，防止事件重复触发（老事件）

	/**
	 * Set by the teleport command. While it is true, any touched event is copied into lastEvent
	 * before the comparison, so landing on an event does not fire it. It clears once the role
	 * touches no event at all.
	 */
	boolean ingoreEvent; // 重要代码，防止事件重复触发

	/**
	 * startEvent sets it and stopEvent clears it. While it is true, both event checks return at
	 * once and a second startEvent call is ignored.
	 */
	public boolean inEventAutoPlay;// 事件执行标志：当事件自动播放时，不允许二次触发
	
	/**
	 * When true, executeEvent returns early until pauseTime milliseconds have passed since
	 * pauseStartTime.
	 */
	private boolean doPause;// 暂停事件标记
	private long pauseStartTime;// 暂停事件起始时间
	/**
	 * Taken from the pause command's argument through a short cast, so the wait is bounded by the
	 * short range in milliseconds.
	 */
	private short pauseTime;// 暂停事件暂停时长

	/**
	 * Set together with continueExecScript by the 连续执行 command. nextScript(0) and nextScript(2)
	 * decrement it, and nextScript(2) advances step only once it is zero.
	 */
	public short coopScriptCount;// 向下执行脚本标志
	/**
	 * executeEvent decrements it each time a new row begins. While it is still positive at a
	 * waiting row, nextScript(1) advances at once instead of pausing.
	 */
	public short continueExecScript;// 继续执行脚本标志

	/**
	 * checkManualEvent sets this and manualEvent when the player stands on an enabled, unfinished
	 * non-auto event, and clears both when no such event is found.
	 */
	public boolean inManualEvent;//进入手动事件的标记
	Event manualEvent;//当前的手动事件

	/**
	 * Compared by the 选择了 command against its argument. startEvent resets it to null, and null
	 * never matches.
	 */
	String chatChooseStr;// 选择返回的内容
	/**
	 * The battle test commands compare it with 2, 0 and 1.
	 */
	byte battleResult;// 战斗结果
	/**
	 * Set by the 必败战斗 command before the battle starts. Nothing in this class clears it.
	 */
	public boolean mustLose; // 必败

	/**
	 * Index of the script row to run next. Most commands advance it through nextScript, and
	 * comment rows advance it directly.
	 */
	short step;
	/**
	 * Highest step already dispatched. executeEvent dispatches only when step is greater, so a
	 * waiting row whose step has not moved is not run again on later calls. Starting at -1 lets
	 * row 0 run.
	 */
	short prepStep = -1;
	
	/**
	 * Only a success that finds 0 sets 1, while any failure overwrites it with 2. In a chained
	 * row, one failing test therefore makes the whole row count as false.
	 */
	byte conditionTag; //条件跳转标记：0-无；1-成功；2-失败。用于条件，有任务，已发生事件等判断后执行不同的行为
	/**
	 * Read by 继承条件 and pushed onto conditionStack by "{".
	 */
	boolean lastCondition; //上一个条件跳转的执行结果标记，用于条件级联，如果不是条件跳转，这个值维持不变，初始为真
	/**
	 * An empty stack is stored as null instead of a zero-length array, and the last element is the
	 * top.
	 */
	boolean[] conditionStack; //条件判定栈，用于嵌套，从上到下为从外向内的顺序，当存储栈为空时，条件跳转正常执行，当栈为非空时，一旦遇到条件跳转，就不执行了，新的跳转判断条件入栈（初始为true），一旦遇到}，对应的条件判断出栈，根据出栈元素决定，如果判定不执行的条件包括出栈元素，跳过这个语句，直到弹出的正好是条件跳转
	
	//立刻执行脚本的标记
	public boolean toExecuteEvent;
	/**
	 * The event whose script is running. stopEvent clears it, and executeEvent's end check needs
	 * it to be non-null.
	 */
	Event eventObj;// 事件对象
	
	//向条件栈添加元素
	private void addToConditionStack(boolean c) {
		// Each push copies the stack into a new array one slot longer. The pushed value then takes
		// the last slot, which is the top.
		if (conditionStack == null) {
			conditionStack = new boolean[1];
		} else {
			boolean[] temp = new boolean[conditionStack.length + 1];
			System.arraycopy(conditionStack, 0, temp, 0, conditionStack.length);
			conditionStack = temp;
		}
		conditionStack[conditionStack.length - 1] = c;
	}
	
	//条件栈栈顶元素出栈
	private void removeLastFromConditionStack() {
		// Popping the last element sets the field to null, which getConditionFromStack treats as
		// empty. A pop on an empty stack does nothing, so an extra "}" has no effect.
		if (conditionStack != null) {
			if (conditionStack.length > 1) {
				boolean[] temp = new boolean[conditionStack.length - 1];
				System.arraycopy(conditionStack, 0, temp, 0, temp.length);
				conditionStack = temp;
			} else {
				conditionStack = null;
			}
		}
	}
	
	//检查条件栈，(1)只要有一个元素为false，返回false，表示跳过这个指令
	//(2)全是true，表示正常执行
	private boolean getConditionFromStack() {
		// Returns the AND of every entry, so a block nested inside a false block is skipped even
		// when its own entry is true. For example, [true, false, true] gives false.
		if (conditionStack != null) {
			boolean result = true;
			for (int i = 0; i < conditionStack.length; i++) {
				if (conditionStack[i] == false) {
					result = false;
				}
			}
			return result;
		} else {
			return true;
		}
	}

	// 从文件读入事件列表
	public void readFile(String file, int phase) {
		// Clears the previous scene's events first, so a file with neither section leaves events
		// null.
		events = null;
		String eventFile = Tools.readUTFFile(file);
		// The phaseAll section holds events shared by every phase, and the phase section is
		// delimited by the phase number. For phase 3 that is "phase3:" to "phase3End".
		String phaseAllEvent = Tools.getSubString(eventFile, "phaseAll:",
				"phaseAllEnd");
		String phaseEvent = Tools.getSubString(eventFile, "phase" + phase
				+ ":", "phase" + phase + "End");
		if (phaseEvent != null || phaseAllEvent != null) {
			Vector vc = new Vector();
			// Events in a section are numbered from 1, so block i is read between "event(i+1):"
			// and "event(i+1)End".
			short allPhaseEventAmount = Tools.getShortProperty(phaseAllEvent,
					"eventAmount");
			for (int i = 0; i < allPhaseEventAmount; i++) {
				String eventContent = Tools.getSubString(phaseAllEvent,
						"event" + (i + 1) + ":", "event" + (i + 1) + "End");
				// A numbered block that is missing from the text is skipped, and the loop goes on
				// to the next number.
				if (eventContent != null) {
					short id = Tools.getShortProperty(eventContent, "id");
					byte type = Tools.getByteProperty(eventContent, "type");
					String name = Tools.getStrProperty(eventContent, "name");
					short[] area = Tools.getShortArrProperty(eventContent,
							"area");
					boolean auto = Tools.getBooleanProperty(eventContent, "auto");
					boolean loop = Tools.getBooleanProperty(eventContent, "loop");
					boolean enable = Tools.getBooleanProperty(eventContent,
							"enable");
					// Each script row becomes a token array whose first element is the command
					// name that doCommonEvent matches.
					String[][] script = Tools.getStrLineArrEx2(eventContent,
							"script:", "scriptEnd",null);
					// 加入事件集
					if (area != null) {
						Event spEvent = new Event();
						spEvent.id = id;
						spEvent.type = type;
						spEvent.name = name;
						spEvent.area = area;
						spEvent.auto = auto;
						spEvent.loop = loop;
						spEvent.enable = enable;
						spEvent.script = script;

						vc.addElement(spEvent);
					}
				}
			}
			// Phase-specific events are appended after the shared ones. Because getTouchedEvent
			// returns the first match in array order, a shared event wins where areas overlap.
			// type is not read for these events, so it keeps whatever the Event default is.
			short phaseEventAmount = Tools.getShortProperty(phaseEvent,
					"eventAmount");
			for (int i = 0; i < phaseEventAmount; i++) {
				String eventContent = Tools.getSubString(phaseEvent, "event"
						+ (i + 1) + ":", "event" + (i + 1) + "End");
				if (eventContent != null) {
					short id = Tools.getShortProperty(eventContent, "id");
					String name = Tools.getStrProperty(eventContent, "name");
					short[] area = Tools.getShortArrProperty(eventContent,
							"area");
					boolean auto = Tools.getBooleanProperty(eventContent, "auto");
					boolean loop = Tools.getBooleanProperty(eventContent, "loop");
					boolean enable = Tools.getBooleanProperty(eventContent,
							"enable");
					String[][] script = Tools.getStrLineArrEx2(eventContent,
							"script:", "scriptEnd",null);
					// 加入事件集
					if (area != null) {
						Event spEvent = new Event();
						spEvent.id = id;
						spEvent.name = name;
						spEvent.area = area;
						spEvent.auto = auto;
						spEvent.loop = loop;
						spEvent.enable = enable;
						spEvent.script = script;

						vc.addElement(spEvent);
					}
				}
			}
			// An empty result leaves events null instead of a zero-length array.
			if (vc.size() > 0) {
				events = new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}

	// 检查事件：判断当前角色位置是否在某事件区域：
	// 如果在事件区域且事件可执行-->执行事件
	// 如果事件不可执行-->显示为不可执行状态
	public void checkAutoEvent(short[] roleBlock) {
		// Detection is skipped while an event plays, when there is no lead role, or when the lead
		// role is allowed to cross events.
		if (!inEventAutoPlay
				&& GameData.teamRoles[GameData.firstRoleIndex] != null
				&& !GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent
				) {
			newEvent = getTouchedEvent(roleBlock); // 判断是否触到事件区域
			if (newEvent != null) {
				// While teleport suppression is on, the touched event is marked as already
				// triggered, so neither branch below sees it as new.
				if (ingoreEvent) {// 防止事件多次触发而忽略
					lastEvent = newEvent;
				}
				// The first touch after being outside every area fires the event, but only if it
				// is both auto and enabled.
				if (lastEvent == null) {
					lastEvent = newEvent;

					// 执行事件
					if (lastEvent.auto) {
						if (Config.debug) {
							System.out.println("执行事件:" + lastEvent.name);
						}
						// 执行事件脚本,启动事件播放标记
						if (lastEvent.enable)
							doEvent(lastEvent);
					}
				} else if (lastEvent != newEvent) {// 防止多个paditem重合
					// Moving straight from one overlapping area into another fires the new event
					// without first leaving every area. Assigning null first has no effect,
					// because the next statement replaces it.
					lastEvent = null;
					lastEvent = newEvent;

					// 执行事件
					if (lastEvent.auto) {
						if (Config.debug) {
							System.out.println("执行事件:" + lastEvent.name);
						}
						// 执行事件脚本,启动事件播放标记
						if (lastEvent.enable)
							doEvent(lastEvent);
					}
				} 
			} else {
				// Leaving every area resets lastEvent, so re-entering the same area fires its
				// event again unless getTouchedEvent now excludes it as finished.
				lastEvent = null;
				if (ingoreEvent) {
					// Teleport suppression lasts only until the role stands clear of all event
					// areas.
					ingoreEvent = false;// 解除事件忽略状态
				}
			}
		}
	}
	
	//判断当前位置是不是一个自动行为的事件
	private Event getTouchedEvent(short[] checkBox) {
		// Event areas and the check box are both compared as x, y, width and height, the same
		// layout that paintEventBlock passes to drawRect.
		if (inEventAutoPlay || checkBox == null) {
			return null;
		}

		// Returns the first event in array order that overlaps the box and is enabled, auto and
		// not finished. Later matches are ignored.
		for (int i = 0; events != null && i < events.length; i++) {
			if (Tools.checkBoxInter(events[i].area[0], events[i].area[1],
					events[i].area[2], events[i].area[3], checkBox[0],
					checkBox[1], checkBox[2], checkBox[3])
					&& events[i].enable && events[i].auto
					&& !GameData.isFinishedEvent(events[i].id)) {
				return events[i];
			}
		}
		return null;
	}
	
	//check手动需要点击的事件（checkBox为玩家当前站立的地图格子的矩形，方便遍历）
	public void checkManualEvent(short[] checkBox) {
		// Unlike the auto check, this does not start the event. It only publishes inManualEvent
		// and manualEvent for the caller.
		if (inEventAutoPlay || checkBox == null) {
			return;
		}
		// When the lead role can cross events, the previous manualEvent and flag are left exactly
		// as they were.
		if (!GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent
				) {
			// Records whether an enabled, unfinished non-auto event overlaps the box, keeping only
			// the first such event in array order.
			boolean getResult = false;
			for (int i = 0; events != null && i < events.length; i++) {
				if (Tools.checkBoxInter(events[i].area[0], events[i].area[1],
						events[i].area[2], events[i].area[3], checkBox[0],
						checkBox[1], checkBox[2], checkBox[3])
						&& events[i].enable && !events[i].auto
						&& !GameData.isFinishedEvent(events[i].id)) {
					// 执行事件
					inManualEvent = true;
					manualEvent = events[i];
					getResult = true;
					break;
				}
			}
			// Clears the record when the player stands on no such event, so a stale manual event
			// is not kept after walking away.
			if (!getResult) {
				inManualEvent = false;
				manualEvent = null;
			}
		}
	}

	// 执行事件
	private void doEvent(Event eventTile) {
		// Only auto events start here, and startEvent repeats the play check itself.
		if (inEventAutoPlay || !eventTile.auto) {
			return;
		}
		startEvent(eventTile);
	}

	/**
	 * The text sits at startIndex and an optional numeric display type follows it. Without a type
	 * token the message is shown as Message.INFORMATION.
	 */
	private void doMessage(String[] script, int startIndex) {
		if (script != null) {
			byte type = Message.INFORMATION;
			if (startIndex + 1 < script.length) {
				// Byte.parseByte throws NumberFormatException if the type token is not a number.
				type = Byte.parseByte(script[startIndex + 1]);// 显示类型
			}
			// The shared message box is created on first use and reused after that.
			if (SceneCanvas.self.game.message == null) {
				SceneCanvas.self.game.message = new Message();
			}
			// Information and question boxes are five text rows tall plus 10 pixels, with a
			// 20-pixel margin on each side, and are centred vertically. On a 240-pixel-wide screen
			// the box is 200 pixels wide.
			int row = 5;
			int x = 20;
			if ((type == Message.INFORMATION) || (type == Message.OPRATIONASK)) {
				SceneCanvas.self.game.message.setSize(
						SceneCanvas.self.width - x * 2, Tools.FONT_ROW_SPACE
								* row + 10);
				SceneCanvas.self.game.message.setPosotion(x,
						(SceneCanvas.self.height - SceneCanvas.self.game.message.height)
								/ 2);
			} else if (type == Message.NOTE) {
				// The position is set before the size because the width is computed from
				// message.x. With x = 0, the note strip spans the full screen width and is one row
				// high, near the top. Any other type keeps the box's previous size and position.
				SceneCanvas.self.game.message.setPosotion(0, 5);
				SceneCanvas.self.game.message
						.setSize(
								SceneCanvas.self.width
										- SceneCanvas.self.game.message.x * 2,
								Tools.FONT_ROW_SPACE + 2);
			}
			SceneCanvas.self.game.message.showMessage(script[startIndex], type);
			// step is not advanced here, so the script waits at this row.
			SceneCanvas.self.game.inMessage = true;
		}
	}

	/**
	 * Any call made while an event is already playing is ignored, so only one script runs at a
	 * time.
	 */
	public void startEvent(Event eventObj) {// 启动事件播放
		if (inEventAutoPlay) {
			return;
		}
		inEventAutoPlay = true;
		this.eventObj = eventObj;
		// step 0 and prepStep -1 make the next executeEvent call dispatch the first row.
		step = 0;
		prepStep = -1;
		chatChooseStr = null;
		// -1 matches none of the battle tests (2 win, 0 loss, 1 escape), so those lines fail until
		// a result is set.
		battleResult = -1;
		// Resets the animation frame of every team role when the event starts.
		for (int j = 0; j < GameData.teamRoles.length; j++) {
			GameData.teamRoles[j].setFrame(0);
		}
		// Starting at true lets 继承条件 run its command if it appears before any condition row.
		lastCondition = true;
		conditionTag = 0;
		
		continueExecScript = 0;
		coopScriptCount = 0;
		// executeEvent does nothing until this flag is set.
		toExecuteEvent = true;
	}

	/**
	 * Because eventObj is cleared, executeEvent's end check is skipped afterwards. An event ended
	 * by 结束任务 or 结束脚本 is therefore not recorded as finished there.
	 */
	private void stopEvent() {// 停止事件播放
		toExecuteEvent = false;
		eventObj = null;
		inEventAutoPlay = false;
	}

	// 按step逐步执行事件脚本
	public void executeEvent() {
		// Nothing runs until startEvent sets the flag.
		if (!toExecuteEvent) {
			return;
		}
		if (doPause) {
			// Returns while the elapsed time is at most pauseTime. With a 500 ms pause started at
			// t, a call at t+500 still returns and a call at t+501 resumes. On resuming,
			// nextScript(0) moves past the pause row.
			if (System.currentTimeMillis() - pauseStartTime <= pauseTime) {
				return;
			} else {
				doPause = false;
				nextScript(0);
			}
		} 
		boolean scriptExist = false;
		// Because step usually grows by one while the loop runs, the next index then equals step
		// again. A single call therefore runs consecutive immediate rows in order until it reaches
		// a row that waits, which leaves step unchanged.
		for (int i = 0; (eventObj != null) && (eventObj.script != null)
				&& (i < eventObj.script.length); i++) {
			if (i == step) {
				scriptExist = true;
				if (step > prepStep) {
					prepStep = step;
					
					// The counter drops as each new row begins, before that row runs. This is why
					// nextScript(1) sees the value already reduced.
					if (continueExecScript > 0)
						continueExecScript--;

					// 跳过注释行
					if (!remark) {
						if (eventObj.script[i][0].startsWith("/*")) {
							remark = true;
							step ++;
						} else {
							// The row's first token is the command, and its arguments follow it in
							// the same array.
							doCommonEvent(eventObj.script[i], 0);
						}
					} else {
						if (eventObj.script[i][0].startsWith("*/")) {
							remark = false;
							step ++;
						} else {
							step ++;
						}
					}
				}
			}
		}
		// If step points past the last row or there is no script, nextScript(0) moves on, and the
		// check below then stops the event.
		if (!scriptExist) {
			// 防止某个步骤无脚本：若此步骤无脚本--> 向下执行
			nextScript(0);
		}
		
		// 停止播放事件
		if ((eventObj != null) && (eventObj.script == null || step > eventObj.script.length - 1)) {
			// 将执行过的事件置为finishedEvent
			if (!eventObj.loop && (eventObj.id > 0)) {
				// Only non-loop events with a positive id are recorded as finished. Loop events
				// can fire again, and events with id 0 or less are never recorded.
				GameData.addFinishedEvent(eventObj.id);
			}
			// Also runs when the event has no script, so an event with an empty script ends on the
			// first call.
			stopEvent();
		}
	}

	boolean remark;

	// 加载事件
	private void doCommonEvent(String[] script, int startIndex) {
		// "}" is handled before the stack is checked, so a block's closing row pops its entry even
		// while rows are being skipped.
		if ((script[startIndex]).equals("}")) {
			removeLastFromConditionStack();
			nextScript(0);
		} else {
			// While any stack entry is false, every row other than "}" is passed over, whatever
			// its command.
			if (getConditionFromStack() == false) {
				nextScript(0);
			} else {
				if (Config.debug) {
					System.out.println("执行事件:" + script[startIndex]);
				}
				if ((script[startIndex]).equals("对话")) {// 对话
					// Dialogue advances at once only while continueExecScript is positive.
					// Otherwise the script waits at this row.
					SceneCanvas.self.game.doChat(script, startIndex + 1);
					nextScript(1);
				} else if ((script[startIndex]).equals("战斗")) {// 战斗
					// Battle rows do not call nextScript, so the script waits here.
					SceneCanvas.self.game.doBattle(script, startIndex + 1);
				} else if ((script[startIndex]).equals("剧情战斗")) {// 剧情战斗
					// Marks the next battle as a story battle. Nothing in this class clears the
					// flag.
					storyBattle = true;
					SceneCanvas.self.game.doBattle(script, startIndex + 1);
				} else if ((script[startIndex]).equals("清除BOSS")
						|| (script[startIndex]).equals("清除敌人")) {// 清除BOSS
					SceneCanvas.self.game.bossFlash(Integer
							.parseInt(script[startIndex + 1]));
				} else if ((script[startIndex]).equals("复活角色")) {// 复活角色
					SceneCanvas.self.game.reliveRoleId(Integer.parseInt(script[startIndex + 1]));
				} else if ((script[startIndex]).equals("更新阶段")) {// 更新阶段
					// The phase value is stored directly from the token.
					GameData.phase = Byte.parseByte(script[startIndex + 1]);
					nextScript(0);
				} else if ((script[startIndex]).equals("去除事件")) {// 去除事件
					// Marks the given event id as finished, which makes getTouchedEvent and
					// checkManualEvent skip it from now on.
					GameData.addFinishedEvent(Integer
							.parseInt(script[startIndex + 1]));
					nextScript(0);
				} else if ((script[startIndex]).equals("获取道具")) {// 获取道具
					// The count token is optional. With only an id, one item is added.
					if (startIndex + 2 <= script.length - 1) {
						GameData
								.addItem(Integer.parseInt(script[startIndex + 1]),
										Integer.parseInt(script[startIndex + 2]));
					} else {
						GameData.addItem(Integer
								.parseInt(script[startIndex + 1]), 1);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("获取材料")) {// 获取材料
					if (startIndex + 2 <= script.length - 1) {
						GameData.addStuff(
								Integer.parseInt(script[startIndex + 1]),
								Integer.parseInt(script[startIndex + 2]));
					} else {
						GameData.addStuff(Integer
								.parseInt(script[startIndex + 1]), 1);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("获取装备")) {// 获取装备
					if (startIndex + 2 <= script.length - 1) {
						GameData.addEquipToBag(Integer
								.parseInt(script[startIndex + 1]),Integer
								.parseInt(script[startIndex + 2]));
					} else {
						// With no count token, equipment is added with 2 as the second argument.
						GameData.addEquipToBag(Integer
								.parseInt(script[startIndex + 1]), 2);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("获取技能")) {// 获取技能
					// With two arguments, the first is a sprite id, searched in the sprite layer
					// and then the fly layer. With one argument, the skill goes to the lead team
					// role. If the sprite is not found, no skill is added and the script still
					// advances.
					if (startIndex + 2 <= script.length - 1) {
						int npcId = Integer.parseInt(script[startIndex + 1]);
						byte skill = Byte.parseByte(script[startIndex + 2]);
						MySprite role = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(MyLayer.LAYERTYPE_ROLE, npcId);
						if (role == null)
							role = (MySprite) SceneCanvas.self.game.flyLayerManager
									.getSprite(npcId);
						if (role != null) {
							GameData.addSkill(role, skill);
						}
					} else if (startIndex + 1 <= script.length - 1) {
						GameData
								.addSkill(
										GameData.teamRoles[GameData.firstRoleIndex],
										Integer
												.parseInt(script[startIndex + 1]));
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("扣除技能")) {// 扣除技能
					if (startIndex + 2 <= script.length - 1) {
						int npcId = Integer.parseInt(script[startIndex + 1]);
						byte skill = Byte.parseByte(script[startIndex + 2]);
						MySprite role = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(MyLayer.LAYERTYPE_ROLE, npcId);
						if (role == null)
							role = (MySprite) SceneCanvas.self.game.flyLayerManager
									.getSprite(npcId);
						if (role != null) {
							// Role data is refreshed after a skill is removed so the change is
							// stored.
							GameData.removeSkill(role, skill);
							GameData.updateRoleData(GameData.teamRoles);
						}
					} else if (startIndex + 1 <= script.length - 1) {
						GameData
								.removeSkill(
										GameData.teamRoles[GameData.firstRoleIndex],
										Integer
												.parseInt(script[startIndex + 1]));
						GameData.updateRoleData(GameData.teamRoles);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("提示信息")) {// 提示信息
					// The message row waits and does not advance step.
					doMessage(script, startIndex + 1);
				} else if ((script[startIndex]).equals("处理失败")) {//处理失败
					GameData.dealBattleLose();
					nextScript(0);
				} else if ((script[startIndex]).equals("换场景2")
						||(script[startIndex]).equals("换场景")) {// 换场景
					// Input is masked and the target scene and position come from the tokens, the
					// second token giving the scene and the third the position. The lead role's
					// crossing and flying flags are reset. The scene then changes either through
					// the fade effect or immediately, and the script does not advance here.
					SceneCanvas.self.game.keyMask = true;
					Game.nextRolePos = Byte.parseByte(script[startIndex + 2]);//换场景方位
					SceneCanvas.self.game.sceneNum = Byte.parseByte(script[startIndex + 1]);//换场景ID
					// 设置用到的状态
					GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;// 不能穿越地图
					GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;// 不能穿越事件
					GameData.teamRoles[GameData.firstRoleIndex].inSky = false;// 不能飞行
					if (SceneCanvas.self.game.fadeeffect != null ) {
						SceneCanvas.self.game.setFadeEffect((byte)1);
					} else {
						SceneCanvas.self.game.start();
					}
					
					SceneCanvas.self.game.doExecBattle = false;//是否执行正在战斗的标记
					SceneCanvas.self.game.inBattleLoading = false;//是否在战斗换场景中的标记
				} else if ((script[startIndex]).equals("瞬移")) {// 瞬移
					short toX = Short.parseShort(script[startIndex + 1]);
					short toY = Short.parseShort(script[startIndex + 2]);
					ingoreEvent = true; // 瞬移时忽略事件，防止瞬移到事件上导致立刻重复触发。
					// Every team role is moved to toX. The role at index 0 goes to toY, and each
					// later role is placed the lead role's speed above the one before it. With toY
					// 100 and speed 4, the y positions are 100, 96 and 92.
					for (int j = 0; GameData.teamRoles != null
							&& j < GameData.teamRoles.length; j++) {
						GameData.teamRoles[j].xPosition = toX;
						if (j == 0) {
							GameData.teamRoles[j].yPosition = toY;
						} else {
							GameData.teamRoles[j].yPosition = (short) (GameData.teamRoles[j - 1].yPosition - (GameData.teamRoles[GameData.firstRoleIndex].speed));
						}
						GameData.teamRoles[j].changeDirect(MySprite.DIR_DOWN); //瞬移时调整朝向
						GameData.teamRoles[GameData.firstRoleIndex]
								.initFollowCoord();
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("转向")) {// 转向
					// Turns only the lead role to the given direction.
					GameData.teamRoles[GameData.firstRoleIndex]
							.changeDirect(Integer
									.parseInt(script[startIndex + 1]));
					nextScript(0);
				} else if ((script[startIndex]).equals("NPC转向")) {// NPC转向
					byte npcId = Byte.parseByte(script[startIndex + 1]);
					byte dir = Byte.parseByte(script[startIndex + 2]);
					// Role lookups here and in later commands try the sprite layer first and then
					// the fly layer. A missing NPC is ignored and the script still advances.
					MySprite npc = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, npcId);
					if (npc == null)
						npc = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(npcId);
					if (npc != null)
						npc.changeDirect(dir);
					nextScript(0);
				} else if ((script[startIndex]).equals("走动")) {// 走动：控制1号角色以速度3走动
					// Always moves the sprite with id 1 at speed 3. A direction below 4 uses one
					// extra token, and any other direction uses three. The script then waits
					// unless continueExecScript is positive.
					int roleId = 1;
					int dir = Integer.parseInt(script[startIndex + 1]);
					MySprite ctrlRole = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (ctrlRole == null) {
						ctrlRole = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					}
					if (ctrlRole != null) {
						if (dir < 4) {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, 3,
									Integer.parseInt(script[startIndex + 2]),
									0, 0);
						} else {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, 3,
									Integer.parseInt(script[startIndex + 2]),
									Integer.parseInt(script[startIndex + 3]),
									Integer.parseInt(script[startIndex + 4]));
						}
					}
					nextScript(1);
				} else if ((script[startIndex]).equals("人物走动")) {// 人物走动：按角色id控制走动，速度3
					// Uses the same walk as 走动, but the role id comes from the first token.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int dir = Integer.parseInt(script[startIndex + 2]);

					MySprite ctrlRole = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (ctrlRole == null) {
						ctrlRole = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					}
					if (ctrlRole != null) {
						if (dir < 4) {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, 3,
									Integer.parseInt(script[startIndex + 3]),
									0, 0);
						} else {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, 3,
									Integer.parseInt(script[startIndex + 3]),
									Integer.parseInt(script[startIndex + 4]),
									Integer.parseInt(script[startIndex + 5]));
						}
						nextScript(1);
					} else {
						// When the role is missing, nextScript(2) advances at once if
						// coopScriptCount is 0. If coopScriptCount is 3, it drops to 2 and step
						// stays where it is.
						nextScript(2);
					}
				} else if ((script[startIndex]).equals("胜利动作")
						 ||(script[startIndex]).equals("战斗胜利")) {
					// When the result matches, the tag becomes 1 and the rest of the row runs as a
					// command. For ["战斗胜利","获取道具","5"] with result 2, item 5 is added and that
					// command's nextScript(0) records a true lastCondition. On a mismatch the tag
					// is set to 2, the rest of the row is not run, and the script advances.
					if (battleResult == 2) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 1 < script.length) {
							doCommonEvent(script, startIndex + 1);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("失败动作")
						|| (script[startIndex]).equals("战斗失败")) {
					// Same test for a lost battle, with result value 0.
					if (battleResult == 0) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 1 < script.length) {
							doCommonEvent(script, startIndex + 1);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("逃跑动作")
						|| (script[startIndex]).equals("战斗逃跑")) {
					// Same test for an escape, with result value 1.
					if (battleResult == 1) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 1 < script.length) {
							doCommonEvent(script, startIndex + 1);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("对话中选择")) {// 启动对话board上的选择功能
					// The chat board is created and initialized on first use.
					if (SceneCanvas.self.game.chatBoard == null) {
						SceneCanvas.self.game.chatBoard = new Chat();
						SceneCanvas.self.game.chatBoard.baseInit();
					}
					// Every token after the command becomes a choice. A row of three tokens
					// starting at index 0 gives two choices.
					SceneCanvas.self.game.chatBoard.chooseStr = new String[script.length
							- (startIndex + 1)];
					for (int j = startIndex + 1; j < script.length; j++) {
						SceneCanvas.self.game.chatBoard.chooseStr[j
								- (startIndex + 1)] = script[j];
					}
					SceneCanvas.self.game.chatBoard.state = Chat.STATE_CHOOSE;
					SceneCanvas.self.game.inChating = true;
					SceneCanvas.self.game.stopChatSprite();
					SceneCanvas.self.game.chatBoard.visible = true;
					return; // 等待用户接收选择信息再正式进行脚本流程
				} else if ((script[startIndex]).equals("选择了")) {
					// Matches when the stored choice equals the first argument. The command to run
					// on a match starts at the second argument.
					if (chatChooseStr != null
							&& chatChooseStr.equals(script[startIndex + 1])) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("加入任务")) {// 加入任务
					// Task ids are parsed as bytes when added or removed.
					GameData.addTask(Byte.parseByte(script[startIndex + 1]));
					nextScript(0);
				} else if ((script[startIndex]).equals("移除任务")) {// 移除任务
					GameData
							.removeTask(Byte.parseByte(script[startIndex + 1]));
					nextScript(0);
				} else if ((script[startIndex]).equals("有任务")) {// 有任务
					// Tests whether the task id is in GameData.taskIds. The same success, failure
					// and chaining pattern as the battle tests applies.
					if (Tools.intArrContain(GameData.taskIds, Integer
							.parseInt(script[startIndex + 1]))) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("无任务")) {
					// The inverse of 有任务: it succeeds when the task id is absent.
					if (!Tools.intArrContain(GameData.taskIds, Integer
							.parseInt(script[startIndex + 1]))) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("已发生事件")) {
					int eventId = Integer.parseInt(script[startIndex + 1]);
					// Tests the finished-event list that executeEvent and 去除事件 add to.
					if (Tools.intArrContain(GameData.finishedEvent, eventId)) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("未发生事件")) {
					int eventId = Integer.parseInt(script[startIndex + 1]);
					if (!Tools.intArrContain(GameData.finishedEvent, eventId)) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("有道具")) {// 有道具
					// Succeeds when the item count is above 0, and 无道具 succeeds when it is 0 or
					// less.
					if (GameData.getItemCount(Integer
							.parseInt(script[startIndex + 1])) > 0) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("无道具")) {// 无道具
					if (GameData.getItemCount(Integer
							.parseInt(script[startIndex + 1])) <= 0) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("有技能")) {// 判断是否有技能
					boolean result = false;
					// The role argument is a 1-based index into teamRoles, not a sprite id, so 1
					// means teamRoles[0]. A haveSkill result of 0 or more counts as having the
					// skill, and the chained command starts after the skill token.
					int RoleIndex = Integer.parseInt(script[startIndex + 1]);
					int SkillNum = Integer.parseInt(script[startIndex + 2]);
					if (GameData.haveSkill(
							GameData.teamRoles[RoleIndex - 1].skill, SkillNum) >= 0) {
						result = true;
					} else {
						result = false;
					}
					if (result) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 3 < script.length) {
							doCommonEvent(script, startIndex + 3);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("无技能")) {// 判断是否没有技能
					int RoleIndex = Integer.parseInt(script[startIndex + 1]);
					int SkillNum = Integer.parseInt(script[startIndex + 2]);
					// The inverse test: it succeeds when haveSkill returns a negative value.
					if (GameData.haveSkill(
							GameData.teamRoles[RoleIndex - 1].skill, SkillNum) < 0) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 3 < script.length) {
							doCommonEvent(script, startIndex + 3);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("扣除道具")) {// 扣除道具
					// The count is optional and defaults to 1, the same as for 扣除材料.
					if (startIndex + 2 <= script.length - 1) {
						GameData.removeItem(Integer.parseInt(script[startIndex + 1]),
										Integer.parseInt(script[startIndex + 2]));
					} else {
						GameData.removeItem(Integer.parseInt(script[startIndex + 1]),
								1);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("扣除材料")) {// 扣除材料
					if (startIndex + 2 <= script.length - 1) {
						GameData.removeStuff(Integer.parseInt(script[startIndex + 1]),
										Integer.parseInt(script[startIndex + 2]));
					} else {
						GameData
								.removeStuff(Integer.parseInt(script[startIndex + 1]), 1);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("结束任务")
						//用于设置剧情播放结束
						||(script[startIndex]).equals("结束脚本")) {
					// Stops the script immediately without recording the event as finished.
					stopEvent();
				} else if ((script[startIndex]).equals("游戏结局") || (script[startIndex]).equals("游戏结局2")) {// 游戏通关
					// Stops the music and stores the ending number. 游戏结局2 also ends the event and
					// marks the event id in the third token as finished. Plain 游戏结局 switches to
					// the ending state without advancing step.
					Main.self.stopMusic();
					SceneCanvas.self.game.endingNum = Byte
							.parseByte(script[startIndex + 1]);
					if ((script[startIndex]).equals("游戏结局2")) {
						SceneCanvas.self.game.endingType = 2;
						stopEvent();
						GameData.addFinishedEvent(Integer.parseInt(script[startIndex + 2]));
					} else {
						SceneCanvas.self.game.endingType = 1;
					}
					SceneCanvas.self.game.state = Game.STATE_ENDING;
					SceneCanvas.self.game.loadGameWinRes();//加载通关资源
				} else if ((script[startIndex]).equals("游戏结局1")) {
					// Marks the game as ended and loads the ending resources, but, unlike the
					// other endings, lets the script continue.
					Main.self.stopMusic();
					SceneCanvas.self.game.endingNum = Byte
							.parseByte(script[startIndex + 1]);
					GameData.gameEnd = true;
					SceneCanvas.self.game.loadGameWinRes();//加载通关资源
					nextScript(0);
				} else if ((script[startIndex]).equals("场景抖动")) {// 场景抖动
					// Shaking stays on until a 场景抖动停 row clears it.
					SceneCanvas.self.game.cityShock = true;
					nextScript(0);
				} else if ((script[startIndex]).equals("场景抖动停")) {// 场景抖动停止
					SceneCanvas.self.game.cityShock = false;
					nextScript(0);
				} else if ((script[startIndex]).equals("加入队伍")) {// 加入队伍，（1）加入玩家手中没有的角色；（2）加入玩家手中已有的角色，玩家手中已有的角色，一定是在眼前站着的人物，所以需要做清空自动寻路步骤的操作
					// If a role sprite with this id is already on the layer, it is reused: its
					// data is reloaded from the team file, it joins the team and its automatic
					// movement stops. Ids 2 and 3 also get battle data and full HP and MP.
					// Otherwise a new sprite is built from the team file, joins the team and is
					// added to the layer. Every newly built sprite starts with full HP and MP, and
					// ids 2 and 3 also get battle data.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					boolean found = false;
					for (int i = 0; i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
						if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
								&& SceneCanvas.self.game.spriteLayer.sprites[i].id == roleId && SceneCanvas.self.game.spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
							found = true;
							MySprite tempSprite = (MySprite) SceneCanvas.self.game.spriteLayer.sprites[i];
							String teamFile = Tools
									.readUTFFile(Resource.FILE_TEAM);
							GameData.loadSpriteData(tempSprite, teamFile);
							GameData.addTeamRole(tempSprite, teamFile);
							tempSprite.stopAutoMove();
							if (tempSprite.id == 2 || tempSprite.id == 3) {
								// Battle data for ids 2 and 3 is read from the team file between
								// "role<id>:" and "role<id>end".
								String roleStr = Tools.getSubString(teamFile,
										"role" + tempSprite.id + ":","role" + tempSprite.id + "end");
								GameData.getRoleBattleData(tempSprite, roleStr);
								tempSprite.statusData[MySprite.STATUS_HP] = tempSprite
										.getTotalHPMax();
								tempSprite.statusData[MySprite.STATUS_MP] = tempSprite
										.getTotalMPMax();
							}
							break;
						}
					}
					if (!found) {
						String teamFile = Tools.readUTFFile(Resource.FILE_TEAM);
						MySprite sprite = GameData.getSpriteById(roleId, teamFile);
						GameData.addTeamRole(sprite, teamFile);
						SceneCanvas.self.game.spriteLayer.addSprite(sprite);
						if (sprite.id == 2 || sprite.id == 3) {
							String roleStr = Tools.getSubString(teamFile,
									"role" + sprite.id + ":","role" + sprite.id + "end");
							GameData.getRoleBattleData(sprite, roleStr);
						}
						sprite.statusData[MySprite.STATUS_HP] = sprite.getTotalHPMax();
						sprite.statusData[MySprite.STATUS_MP] = sprite.getTotalMPMax();
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("离开队伍")) {// 离开队伍
					// After the role leaves, every NPC resumes automatic walking.
					GameData.removeTeamRole(Integer.parseInt(script[startIndex + 1]));
					SceneCanvas.self.game.startAllNpcAutoWalk();
					nextScript(0);
				} else if ((script[startIndex]).equals("买道具")) {// 打开商店买东西
					// Opens the shop with the shop id from the token. The script does not advance,
					// so it waits while the shop is open.
					SceneCanvas.self.game.enterShop("\u4e70\u9053\u5177",
							Integer.parseInt(script[startIndex + 1]));
				} else if ((script[startIndex]).equals("卖道具")) {// 打开商店卖东西
					SceneCanvas.self.game.enterShop("\u5356\u9053\u5177", 0);
				} else if ((script[startIndex]).equals("买装备")) {// 打开商店买东西
					SceneCanvas.self.game.enterShop("\u4e70\u88c5\u5907",
							Integer.parseInt(script[startIndex + 1]));
					// Reset after the equipment shop opens.
					SceneCanvas.self.game.shopEquipRank = -1;
				} else if ((script[startIndex]).equals("卖装备")) {// 打开商店卖东西
					SceneCanvas.self.game.enterShop("\u5356\u88c5\u5907", 0);
				} else if ((script[startIndex]).equals("升级装备")) {// 装备升级
					// Opens the upgrade screen with the id from the token. The script does not
					// advance.
					SceneCanvas.self.game.enterUpEQUIP("升级装备", Integer.parseInt(script[startIndex+1]));
				} else if ((script[startIndex]).equals("改变属性")) {// 改变属性
					// Adds the signed value to statusData[propIndex] when the role exists and the
					// index is below the array length. A negative value subtracts. Only that
					// role's data is then refreshed.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int propIndex = Integer.parseInt(script[startIndex + 2]);
					int changeValue = Integer.parseInt(script[startIndex + 3]);
					MySprite role = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (role == null)
						role = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					if (role != null && propIndex < role.statusData.length) {
						role.statusData[propIndex] += changeValue;
						GameData.updateRoleData(new MySprite[] { role });
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("移除NPC")) {// 移除NPC
					// Only the sprite layer is searched, so a sprite that exists only in the fly
					// layer is not removed.
					byte npcId = Byte.parseByte(script[startIndex + 1]);

					MySprite role = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, npcId);
					if (role != null) {
						SceneCanvas.self.game.spriteLayer.removeSprite(role);
					}

					nextScript(0);
				} else if ((script[startIndex]).equals("改复活点")) {// 改复活点
					// Sets the scene and position used as the revive point.
					GameData.liveBackScene = Short.parseShort(script[startIndex + 1]);
					GameData.liveBackPos = Byte.parseByte(script[startIndex + 2]);
					nextScript(0);
				} else if ((script[startIndex]).equals("道具数量")) {// 判断道具数量
					// The tokens are the item id, 大于 or 小于, and a count, and the comparison is
					// strict. Holding 3 passes "大于 2" and fails "大于 3". Any other comparator just
					// advances without setting a tag, so lastCondition keeps its earlier value.
					short itemNum = Short.parseShort(script[startIndex + 1]);
					String compare = script[startIndex + 2];
					int itemCount = Integer.parseInt(script[startIndex + 3]);
					if (compare.equals("大于")) {
						if (GameData.getItemCount(itemNum) > itemCount) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 4 < script.length) {
								doCommonEvent(script, startIndex + 4);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						if (GameData.getItemCount(itemNum) < itemCount) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 4 < script.length) {
								doCommonEvent(script, startIndex + 4);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("材料数量")) {// 判断材料数量
					// Same test as 道具数量, applied to material counts.
					short stuffNum = Short.parseShort(script[startIndex + 1]);
					String compare = script[startIndex + 2];
					int stuffCount = Integer.parseInt(script[startIndex + 3]);
					if (compare.equals("大于")) {
						if (GameData.getStuffCount(stuffNum) > stuffCount) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 4 < script.length) {
								doCommonEvent(script, startIndex + 4);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						if (GameData.getStuffCount(stuffNum) < stuffCount) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 4 < script.length) {
								doCommonEvent(script, startIndex + 4);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("判断属性")) {// 判断属性
					// Checks the first roleDatas entry whose id matches. A pass runs the chain and
					// stops the search. A fail sets the tag to 2 and keeps searching. If no entry
					// passes, nextScript(0) runs once, and if no entry has the id, no tag is set
					// and lastCondition is unchanged.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int propIndex = Integer.parseInt(script[startIndex + 2]);
					String compare = script[startIndex + 3];
					int compareTo = Integer.parseInt(script[startIndex + 4]);
					if (compare.equals("大于")) {
						boolean found = false;
						for (int j = 0; GameData.roleDatas != null
								&& j < GameData.roleDatas.length; j++) {
							if (GameData.roleDatas[j].id == roleId) {
								if (GameData.roleDatas[j].statusData[propIndex] > compareTo) {
									if (conditionTag == 0) {
										conditionTag = 1;
									}
									if (startIndex + 5 < script.length) {
										doCommonEvent(script, startIndex + 5);
									} else {
										nextScript(0);
									}
									found = true;
									break;
								} else {
									conditionTag = 2;
								}
							}
						}
						if (!found) {
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						boolean found = false;
						for (int j = 0; GameData.roleDatas != null
								&& j < GameData.roleDatas.length; j++) {
							if (GameData.roleDatas[j].id == roleId) {
								if (GameData.roleDatas[j].statusData[propIndex] < compareTo) {
									if (conditionTag == 0) {
										conditionTag = 1;
									}
									if (startIndex + 5 < script.length) {
										doCommonEvent(script, startIndex + 5);
									} else {
										nextScript(0);
									}
									found = true;
									break;
								} else {
									conditionTag = 2;
								}
							}
						}
						if (!found) {
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("播放动作")) {// 播放动作
					// Starts the action from frame 0 and plays it playCount times, where a missing
					// count means 0. The script does not advance, so it waits at this row.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int actId = Integer.parseInt(script[startIndex + 2]);
					int playCount = 0;
					if (startIndex + 3 < script.length) {
						playCount = Integer.parseInt(script[startIndex + 3]);
					}

					MySprite role = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (role == null)
						role = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					if (role != null) {
						role.setFrame(0);
						role.ani.setAct(actId);
						role.actPlayCount = playCount;
						role.inActPlaying = true;
					}
				} else if ((script[startIndex]).equals("休息")) {// 恢复血量
					// Restores full HP and MP for every team role and stores the values. It then
					// starts the sleep effect with a counter of 20 and returns without advancing.
					for (int j = 0; j < GameData.teamRoles.length; j++) {
						GameData.teamRoles[j].statusData[MySprite.STATUS_HP] = GameData.teamRoles[j]
								.getTotalHPMax();
						GameData.teamRoles[j].statusData[MySprite.STATUS_MP] = GameData.teamRoles[j]
								.getTotalMPMax();
					}
					GameData.updateRoleData(GameData.teamRoles);
					SceneCanvas.self.game.sleepCounter = 20;
					SceneCanvas.self.game.sleeping = true;
					return;
				} else if ((script[startIndex]).equals("载入人物")) {// 载入人物
					// An existing role sprite with this id is reloaded, moved, turned and stopped.
					// Otherwise a new sprite is built from the team file with the same settings
					// and added to the layer. Coordinates are cast to short.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int x = Integer.parseInt(script[startIndex + 2]);
					int y = Integer.parseInt(script[startIndex + 3]);
					int faceto = Integer.parseInt(script[startIndex + 4]);
					boolean found = false;
					for (int i = 0; i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
						if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
								&& SceneCanvas.self.game.spriteLayer.sprites[i].id == roleId
								&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
							found = true;
							String teamFile = Tools
									.readUTFFile(Resource.FILE_TEAM);
							GameData.loadSpriteData(
									(MySprite) SceneCanvas.self.game.spriteLayer.sprites[i],
									teamFile);
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).xPosition = (short) x;
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).yPosition = (short) y;
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i])
									.changeDirect(faceto);
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i])
									.stopAutoMove();
							break;
						}
					}
					if (!found) {
						String teamFile = Tools.readUTFFile(Resource.FILE_TEAM);
						MySprite sprite = GameData.getSpriteById(roleId, teamFile);
						GameData.loadSpriteData(sprite, teamFile);
						sprite.xPosition = (short) x;
						sprite.yPosition = (short) y;
						sprite.changeDirect(faceto);
						sprite.stopAutoMove();
						SceneCanvas.self.game.spriteLayer.addSprite(sprite);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("有装备")) {// 有装备
					if (GameData.haveEquip(Integer.parseInt(script[startIndex + 1])//装备类型
							, Integer.parseInt(script[startIndex + 2])//装备阶
							, Byte.parseByte(script[startIndex + 3]))) {//装备位置
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 4 < script.length) {
							doCommonEvent(script, startIndex + 4);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("无装备")) {// 无装备
					// The inverse of 有装备: a match fails and sets the tag to 2, and a miss succeeds
					// and runs the chain after the position token.
					if (GameData.haveEquip(Integer.parseInt(script[startIndex + 1])//装备类型
							, Integer.parseInt(script[startIndex + 2])//装备阶
							, Byte.parseByte(script[startIndex + 3]))) {//装备位置
						conditionTag = 2;
						nextScript(0);
					} else {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 4 < script.length) {
							doCommonEvent(script, startIndex + 4);
						} else {
							nextScript(0);
						}
					}
				} else if ((script[startIndex]).equals("必败战斗")) {// 必败战斗
					// Sets mustLose before starting the battle, and the script waits here.
					mustLose = true;
					SceneCanvas.self.game.doBattle(script, startIndex + 1);
				} else if ((script[startIndex]).equals("金钱数量")) {// 金钱数量
					// Compares GameData.money strictly with the argument, using the same
					// comparator rules as 道具数量.
					String compare = script[startIndex + 1];
					int compareTo = Integer.parseInt(script[startIndex + 2]);
					if (compare.equals("大于")) {
						if (GameData.money > compareTo) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 3 < script.length) {
								doCommonEvent(script, startIndex + 3);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						if (GameData.money < compareTo) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 3 < script.length) {
								doCommonEvent(script, startIndex + 3);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("平移")) {// 平移
					// Moves the sprite instantly by the given amount along the direction. Any
					// other direction value moves nothing, and the script still advances.
					byte roleId = Byte.parseByte(script[startIndex + 1]);
					byte dir = Byte.parseByte(script[startIndex + 2]);
					MySprite ctrlRole = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (ctrlRole == null) {
						ctrlRole = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					}

					if (ctrlRole != null) {
						switch (dir) {
						case MySprite.DIR_DOWN:
							ctrlRole.yPosition += Integer.parseInt(script[startIndex + 3]);
							break;
						case MySprite.DIR_UP:
							ctrlRole.yPosition -= Integer.parseInt(script[startIndex + 3]);
							break;
						case MySprite.DIR_LEFT:
							ctrlRole.xPosition -= Integer.parseInt(script[startIndex + 3]);
							break;
						case MySprite.DIR_RIGHT:
							ctrlRole.xPosition += Integer.parseInt(script[startIndex + 3]);
							break;
						}
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("连续执行")) {// 连续执行num步脚本
					// Advances before setting the counters, so this row's own nextScript(0) does
					// not reduce the new coopScriptCount. With "连续执行 2", the next row starts with
					// continueExecScript at 1, so a dialogue there advances at once. The row after
					// that starts at 0 and waits as usual.
					nextScript(0);
					continueExecScript = Short.parseShort(script[startIndex + 1]);
					coopScriptCount = continueExecScript;
				} else if ((script[startIndex]).equals("变速走动")) {// 变速走动
					// Like 人物走动, but the speed comes from a token. The script moves to
					// nextScript(1) even if no sprite is found.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					int speed = Integer.parseInt(script[startIndex + 2]);
					int dir = Integer.parseInt(script[startIndex + 3]);
					MySprite ctrlRole = (MySprite) SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, roleId);
					if (ctrlRole == null) {
						ctrlRole = (MySprite) SceneCanvas.self.game.flyLayerManager
								.getSprite(roleId);
					}

					if (ctrlRole != null) {
						if (dir < 4) {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, speed,
									Integer.parseInt(script[startIndex + 4]), 0,
									0);
						} else {
							SceneCanvas.self.game.doWalk(ctrlRole, dir, speed,
									Integer
											.parseInt(script[startIndex + 4]),
									Integer
											.parseInt(script[startIndex + 5]),
									Integer.parseInt(script[startIndex + 6]));
						}
					}
					nextScript(1);
				} else if ((script[startIndex]).equals("改变金钱")) {// 改变金钱
					// Adds the signed amount to money and clamps the result at 0.
					int change = Integer.parseInt(script[startIndex + 1]);
					GameData.money += change;
					if (GameData.money < 0) {
						GameData.money = 0;
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("继承条件")) {// 继承前一条件分支的执行结果
					// Runs the rest of the row only when the last condition was true. A plain
					// command leaves the tag at 0, so lastCondition does not change, and several
					// 继承条件 rows in a row all follow the same earlier test.
					if (lastCondition) {
						doCommonEvent(script, startIndex + 1);
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("播放背景音乐")) {//播放声音
					// Starts the current scene's music with the configured volume.
					Main.self.playMusic(SceneCanvas.self.game.music, -1, Config.musicVolumn);
					nextScript(0);
				} else if ((script[startIndex]).equals("停止背景音乐")) {//停止播放声音
					Main.self.stopMusic();//停声音
					nextScript(0);
				} else if ((script[startIndex]).equals("有同伴")) {//判断场景中是否有该同伴
					boolean result = false;
					// Looks only in the sprite layer for a role sprite with this id, so the fly
					// layer is not searched.
					int roleID = Integer
							.parseInt(script[startIndex + 1]);
					for (int i = 0; i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
						if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
								&& SceneCanvas.self.game.spriteLayer.sprites[i].id == roleID
								&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == MyLayer.LAYERTYPE_ROLE) {
							result = true;
							break;
						}
					}
					if (result) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("人变飞")) {//人变飞
					// A first token of 0 lets the flying role cross blocks, and any other value
					// does not. Crossing events is always off. Position and direction come from
					// the next three tokens, or from the lead role's current values if there are
					// too few tokens. Nothing changes unless the lead role can fly.
					boolean crossEvent = false;
					byte isCheckBlock = Byte.parseByte(script[startIndex + 1]);// 0 不检查，1 检查
					boolean crossBlock = (isCheckBlock == 0 ? true : false);
					short x, y;
					byte dir;
					if (startIndex + 4 < script.length) {
						x = Short.parseShort(script[startIndex + 2]);
						y = Short.parseShort(script[startIndex + 3]);
						dir = Byte.parseByte(script[startIndex + 4]);
					} else {
						x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
						y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
						dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
					}
					if (GameData.teamRoles[GameData.firstRoleIndex].canFly) {
						GameData.teamRoles[GameData.firstRoleIndex].startFly(
								crossBlock, crossEvent, x, y, dir);
						GameData.isChangeBody = true;
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("飞变人")) {//飞变人
					// Lands the role at the given or current position and direction, again only
					// when the lead role can fly.
					short x, y;
					byte dir;
					if (startIndex + 3 < script.length) {
						x =  Short.parseShort(script[startIndex + 1]);
						y =  Short.parseShort(script[startIndex + 2]);
						dir = Byte.parseByte(script[startIndex + 3]);
					} else {
						x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
						y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
						dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
					}
					if (GameData.teamRoles[GameData.firstRoleIndex].canFly) {
						GameData.teamRoles[GameData.firstRoleIndex].endFly(x, y, dir);
						GameData.isChangeBody = false;
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("切换焦点")) {// 切换焦点
					// Type 0 focuses on a fixed point and type 1 follows a role sprite. Both wait
					// at this row. If the sprite for type 1 is missing, the script advances
					// instead.
					byte type = Byte.parseByte(script[startIndex + 1]);
					if (type == 0) {
						SceneCanvas.self.game.customFocusX = Short.parseShort(script[startIndex + 2]);
						SceneCanvas.self.game.customFocusY = Short.parseShort(script[startIndex + 3]);
						SceneCanvas.self.game.customFocusType = 0;
						SceneCanvas.self.game.customFocusComplete = false;
						SceneCanvas.self.game.customFocus = true;
					} else if (type == 1) {
						short id = Short.parseShort(script[startIndex + 2]);
						SceneCanvas.self.game.focusSprite = SceneCanvas.self.game.spriteLayer
								.getSprite(MyLayer.LAYERTYPE_ROLE, id);
						if (SceneCanvas.self.game.focusSprite != null) {
							SceneCanvas.self.game.customFocusType = 1;
							SceneCanvas.self.game.customFocusComplete = false;
							SceneCanvas.self.game.customFocus = true;
						} else {
							nextScript(0);
						}
					}
				} else if ((script[startIndex]).equals("恢复焦点")) {
					// Returns the camera to its normal focus and does not advance.
					SceneCanvas.self.game.customFocusComplete = false;
					SceneCanvas.self.game.customFocus = false;
				} else if ((script[startIndex]).equals("显示表情")) {// 显示表情
					// The emotion number is 1-based, and each GameData.emotions row holds a file
					// path and an act number. For example, emotion 2 reads emotions[1].
					short id = (short) Tools.str2int(script[startIndex + 1]);
					byte emiNo = (byte) Tools.str2int(script[startIndex + 2]);
					MyLayer role = SceneCanvas.self.game.spriteLayer.getSprite(
							MyLayer.LAYERTYPE_ROLE, id);
					if (role == null) {
						role = SceneCanvas.self.game.flyLayerManager.getSprite(id);
					}
					if (role != null) {
						String path = GameData.emotions[emiNo - 1][0];
						short act = (short) Tools.str2int(GameData.emotions[emiNo - 1][1]);
						Animate ani = new Animate();
						ani.readFile(path, 1);
						ani.setAct(act);
						Emotion emi = new Emotion(role, ani);// 实例化表情
						// 去掉该人上一次遗留的表情
						for (int i = 0; (SceneCanvas.self.game.emotionLayer.layers != null)
								&& i < SceneCanvas.self.game.emotionLayer.layers.length; i++) {
							if (((Emotion) (SceneCanvas.self.game.emotionLayer.layers[i])).owner == role) {
								((Emotion) (SceneCanvas.self.game.emotionLayer.layers[i])).deleted = true;
							}
						}
						// 加入到人物表情层
						SceneCanvas.self.game.emotionLayer.append(emi);
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("开启强怪")) {// 开启强怪
					// With two tokens, the inclusive id range is added: "5 7" adds 5, 6 and 7,
					// skipping ids already present. With one token, only that id is added.
					if (startIndex + 2 < script.length) {
						short startId = Short.parseShort(script[startIndex + 1]);
						short endId = Short.parseShort(script[startIndex + 2]);
						for (int i = startId; i <= endId; i++) {
							if (!Tools.intArrContain(GameData.enemyUpId, i)) {
								GameData.enemyUpId = Tools.addToShortArr(
										GameData.enemyUpId, i);
							}
						}
					} else {
						if (!Tools.intArrContain(GameData.enemyUpId, Integer
								.parseInt(script[startIndex + 1]))) {
							GameData.enemyUpId = Tools.addToShortArr(
									GameData.enemyUpId, Integer
											.parseInt(script[startIndex + 1]));
						}
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("关闭强怪")) {// 关闭强怪
					// Removes an inclusive range or a single id, the same way 开启强怪 adds them.
					if (startIndex + 2 < script.length) {
						short startId = Short.parseShort(script[startIndex + 1]);
						short endId = Short.parseShort(script[startIndex + 2]);
						for (int i = startId; i <= endId; i++) {
							if (Tools.intArrContain(GameData.enemyUpId, i)) {
								GameData.enemyUpId = Tools
										.removeNumberFromShortArr(
												GameData.enemyUpId, i);
							}
						}
					} else {
						if (Tools.intArrContain(GameData.enemyUpId, Integer
								.parseInt(script[startIndex + 1]))) {
							GameData.enemyUpId = Tools
									.removeNumberFromShortArr(
											GameData.enemyUpId, Integer
													.parseInt(script[startIndex + 1]));
						}
					}
					nextScript(0);
				} else if ((script[startIndex]).equals("暂停")) {// 暂停并记录时间
					// A value of 0 or less advances at once. Otherwise the start time is recorded
					// and executeEvent moves past this row once the time has elapsed.
					pauseTime = (short) Tools.str2int(script[startIndex + 1]);
					if (pauseTime > 0) {
						pauseStartTime = System.currentTimeMillis();
						doPause = true;
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("开启飞行")) {//开启飞行
					GameData.bBuyFly = true;
					nextScript(0);
				} else if ((script[startIndex]).equals("储存进度")) {// 储存进度
					// Saves to slot 0 and then updates the stored save information.
					GameData.save(0);
					GameData.updateRmsInfo();
					nextScript(0);
				} else if ((script[startIndex]).equals("显示章节")) {// 显示章节
					// Shows the chapter screen for the given number without advancing.
					int num = Tools.str2int(script[startIndex + 1]);
					SceneCanvas.self.game.loadStartChapter((byte) num);
				} else if ((script[startIndex]).equals("潜能点")) {// 判断潜能点
					// Applies the 判断属性 search and tag rules to teamRoles instead, comparing each
					// role's latent value.
					int roleId = Integer.parseInt(script[startIndex + 1]);
					String compare = script[startIndex + 2];
					int compareTo = Integer.parseInt(script[startIndex + 3]);
					if (compare.equals("大于")) {
						boolean found = false;
						for (int j = 0; GameData.teamRoles != null && j < GameData.teamRoles.length; j++) {
							if (GameData.teamRoles[j].id == roleId) {
								if(GameData.teamRoles[j].latent > compareTo) {
									if (conditionTag == 0) {
										conditionTag = 1;
									}
									if (startIndex + 4 < script.length) {
										doCommonEvent(script, startIndex + 4);
									} else {
										nextScript(0);
									}
									found = true;
									break;
								} else {
									conditionTag = 2;
								}
							}
						}
						if (!found) {
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						boolean found = false;
						for (int j = 0; GameData.teamRoles != null && j < GameData.teamRoles.length; j++) {
							if (GameData.teamRoles[j].id == roleId) {
								if (GameData.teamRoles[j].latent < compareTo) {
									if (conditionTag == 0) {
										conditionTag = 1;
									}
									if (startIndex + 4 < script.length) {
										doCommonEvent(script, startIndex + 4);
									} else {
										nextScript(0);
									}
									found = true;
									break;
								} else {
									conditionTag = 2;
								}
							}
						}
						if (!found) {
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("未发送")) {//判断指令是否尚未发送
					int eventId = Integer.parseInt(script[startIndex + 1]);
					// Succeeds when the id is not in SmsPan.payedEvent, and 已发送 is the inverse.
					if (!Tools.intArrContain(SmsPan.payedEvent, eventId)) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("已发送")) {
					int eventId = Integer.parseInt(script[startIndex + 1]);
					if (Tools.intArrContain(SmsPan.payedEvent, eventId)) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						if (startIndex + 2 < script.length) {
							doCommonEvent(script, startIndex + 2);
						} else {
							nextScript(0);
						}
					} else {
						conditionTag = 2;
						nextScript(0);
					}
				} else if ((script[startIndex]).equals("发送")) {//发送
					// Every token after the command is parsed as a short event id and stored in
					// SmsPan.eventId. An external prompt then opens, and the script does not
					// advance.
					short[] eventIds = new short[script.length - (startIndex + 1)];
					for (int j = 0; j < eventIds.length; j++) {
						eventIds[j] = Short
								.parseShort(script[j + startIndex + 1]);
					}
					SmsPan.eventId = eventIds;
					SceneCanvas.self.game.externalSms(22, "是否激活全部游戏精彩剧情？", 0, (byte)0, (byte)0);
				} else if ((script[startIndex]).equals("包裹大小")) {// 判断包裹空间是否大于特定数字
					String compare = script[startIndex + 1];
					int count = Integer.parseInt(script[startIndex + 2]);
					if (compare.equals("大于")) {
						// Free space is equipBoxSum minus getEquipSum. With a capacity of 30 and
						// 25 used, 5 slots are free, which passes "大于 4".
						if ((GameData.equipBoxSum - GameData.getEquipSum()) > count) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 3 < script.length) {
								doCommonEvent(script, startIndex + 3);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else if (compare.equals("小于")) {
						if ((GameData.equipBoxSum - GameData.getEquipSum()) < count) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 3 < script.length) {
								doCommonEvent(script, startIndex + 3);
							} else {
								nextScript(0);
							}
						} else {
							conditionTag = 2;
							nextScript(0);
						}
					} else {
						nextScript(0);
					}
				}else if ((script[startIndex]).equals("{")){
					// Opens a block guarded by the latest condition result. After ["有道具","5"]
					// succeeds, lastCondition is true, "{" pushes true, and the rows up to "}"
					// run.
					addToConditionStack(lastCondition);
					nextScript(0);
				} else {// 步骤无效，按照正常步骤向下执行
					// An unrecognized command does nothing and advances, so a typo does not stall
					// the script.
					nextScript(0);
				}
			}
		}
	}
	
	/**
	 * Set by 剧情战斗. Nothing in this class clears it.
	 */
	boolean storyBattle;//剧情战斗标记

	// type:0 完成，继续执行,1 完成但下步需等用户某些操作，2 不完成下步需等用户某些操作
	public void nextScript(int type) {
		// Type 0 always advances. Type 1 advances only while continueExecScript is positive. Type
		// 2 and above advance only once coopScriptCount reaches zero.
		if (type == 0) {
			step++;
			if (coopScriptCount > 0) coopScriptCount--;
		} else if (type == 1) {
			if (continueExecScript > 0) {
				step++;
				if (Config.debug) {
					System.out.println("脚本继续执行");
				}
			} else {
				if (Config.debug) {
					System.out.println("脚本暂停");
				}
			}
		} else if (type >= 2) {
			if (coopScriptCount > 0) coopScriptCount--;
			if (coopScriptCount == 0) step++;
		}
		
		// A tag of 0 leaves lastCondition unchanged. The tag is then cleared so the next row
		// starts without a result, even when this call waits instead of advancing.
		if (conditionTag == 1) {
			lastCondition = true;
		} else if (conditionTag == 2) {
			lastCondition = false;
		}
		conditionTag = 0;
	}

	//绘制路标
	public void paintRoadSign(Graphics g) {
		// Only events of type 1 show a road sign, and phase-specific events keep the default type
		// because readFile does not read it.
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i] != null
					&& events[i].type == 1) {
				// Falls back to a built-in animation path when no sign resource has been set.
				if (GameData.lubiao == null) {
					GameData.lubiao = "/av/public/lubiao.av";
				}
				if (events[i].roadSignAv==null
						&&GameData.lubiao.toLowerCase().endsWith(".av")) {
					// An animation path builds the animation on the first call, centred on the
					// event area, and draws nothing that call. An area of (40, 60, 32, 32) centres
					// it at (56, 76).
					events[i].roadSignAv = new Animate();
					events[i].roadSignAv.readFile(GameData.lubiao);
					events[i].roadSignAv.setPosition(events[i].area[0]
							+ events[i].area[2] / 2, events[i].area[1]
							+ events[i].area[3] / 2);
				} else if (events[i].roadSignAv != null) {
					events[i].roadSignAv.paint(g);
					// The animation frame advances on every fourth thread step.
					if (SceneCanvas.self.threadStep % 4 == 0) {
						events[i].roadSignAv.nextFrame(true);
					}
				} else {
					// A path that does not end in ".av" is drawn as a still image from the pool,
					// centred the same way.
					Image roadSign = Pool.getImageFromPool(GameData.lubiao);
					g.drawImage(roadSign, events[i].area[0]
							+ events[i].area[2] / 2, events[i].area[1]
							+ events[i].area[3] / 2, Graphics.VCENTER
							| Graphics.HCENTER);
				}
			}
		}
	}

	public void paintEventBlock(Graphics g) {
		// Outlines every event area with its name at the top-left. Finished events are drawn in
		// red and the others in white.
		for (int i = 0; events != null && i < events.length; i++) {
			if (Tools.intArrContain(GameData.finishedEvent, events[i].id)) {
				g.setColor(0xEE0000);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2],
					events[i].area[3]);
			g.drawString(String.valueOf(events[i].name), events[i].area[0],
					events[i].area[1], Graphics.TOP | Graphics.LEFT);
		}
	}
}
