/*
 * Represents one character on the map or in battle: it draws either an animation or a
 * bottom-centred image, walks with collision tests, and totals combat stats from statusData, eight
 * equipment slots and skills. move is the core path: it builds probe boxes from the frame-0 block,
 * asks checkBoxCollision (map bounds, map blocks, the sprite layer) or checkSide, tries a sideways
 * slide through findRoad, then steps by speed. The sprite at GameData.teamRoles[firstRoleIndex]
 * acts as leader: it pushes its positions into followCoord for the followers and counts down to
 * random battles. Scripted and automatic walking need setup calls first (walkTo before
 * commandWalk, startAutoMove before autoMove), and initFollowCoord must build the trail before it
 * can be renewed. All scene access goes through the shared SceneCanvas.self.game.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MySprite extends MyLayer{

	public final static byte SPTYPE_MAINROLE = 1;
	public final static byte SPTYPE_NPC = 2;
	public final static byte SPTYPE_ENEMYBOSS = 3;

	/**
	 * Length of statusData; the STATUS_ indices below run from 0 to 26, one slot each.
	 */
	static byte statusLen = 27;
	public final static byte STATUS_LV = 0;
	public final static byte STATUS_EXP = 1;
	public final static byte STATUS_NEXTEXP = 2;
	public final static byte STATUS_HP = 3;
	public final static byte STATUS_HPMAX = 4;
	public final static byte STATUS_MP = 5;
	public final static byte STATUS_MPMAX = 6;
	public final static byte STATUS_ATTACK = 7;
	public final static byte STATUS_DEFENCE = 8;
	public final static byte STATUS_SPEED = 9;
	public final static byte STATUS_DODGE = 10;

	public final static byte STATUS_ADDATTACK = 11;
	public final static byte STATUS_ADDDEFENCE = 12;
	public final static byte STATUS_ADDHPMAX = 13;
	public final static byte STATUS_ADDMPMAX = 14;
	public final static byte STATUS_ADDSPEED = 15;
	public final static byte STATUS_ADDDODGE = 16;
	public final static byte STATUS_FRIENDSHIP  = 17;
	public final static byte STATUS_GOODNESS = 18;

	public final static byte STATUS_FORCE = 19;
	public final static byte STATUS_BODYMOVE = 20;
	public final static byte STATUS_PHYSICALSTRENGTH = 21;
	public final static byte STATUS_INTELLECT = 22;
	public final static byte STATUS_ADDFORCE = 23;
	public final static byte STATUS_ADDBODYMOVE = 24;
	public final static byte STATUS_ADDPHYSICALSTRENGTH = 25;
	public final static byte STATUS_ADDINTELLECT = 26;

	/**
	 * Length of enemyData; the ENEMY_ indices below run from 0 to 19.
	 */
	static byte enemyDataLen = 20;
	public final static byte ENEMY_HP = 0;
	public final static byte ENEMY_HPMAX = 1;
	public final static byte ENEMY_MP = 2;
	public final static byte ENEMY_MPMAX = 3;
	public final static byte ENEMY_ATK = 4;
	public final static byte ENEMY_DEF = 5;
	public final static byte ENEMY_SPEED = 6;
	public final static byte ENEMY_EXP = 7;
  public final static byte ENEMY_MONEY = 8;
	static final byte ENEMY_LEVEL = 9;

	static final byte ENEMY_UP = 10;
  public final static byte ENEMY_ATTACK_OFFSET = 11;
  public final static byte ENEMY_ATTACK_OFFSET_TURN = 12;
  public final static byte ENEMY_DEFENCE_OFFSET = 13;
  public final static byte ENEMY_DEFENCE_OFFSET_TURN = 14;
  public final static byte ENEMY_SPEED_OFFSET = 15;
  public final static byte ENEMY_SPEED_OFFSET_TURN = 16;
  public final static byte ENEMY_DEF_OFFSET = 17;
  public final static byte ENEMY_DEF_OFFSET_TURN = 18;
  public final static byte ENEMY_STOP_ACT = 19;

  /**
   * Selects the branch taken by paint, paintBlock and getBlock; nextFrame, setFrame, changeDirect,
   * move and actPlay do nothing for image sprites.
   */
  public final static byte TYPE_IMG = 0;
	public final static byte TYPE_ANI = 1;

	public final static byte DIR_DOWN = 0;
	public final static byte DIR_UP = 1;
	public final static byte DIR_LEFT = 2;
	public final static byte DIR_RIGHT = 3;

	/**
	 * Step sizes in pixels per move call; commandWalk resets to world_SPEED, startFly to
	 * general_FLY_SPEED and endFly to general_SPEED, each adding one for a fixed list of
	 * Config.model values.
	 */
	static final byte world_SPEED = 3;
	static final byte world_FLY_SPEED = 4;
	static final byte general_SPEED = 3;
	static final byte general_FLY_SPEED = 4;

	static byte STAND = 0;
	static byte HURT = 1;
	static byte DEATH = 2;
	static byte ACT = 3;
	static byte USE_ITEM = 4;
	static byte SKILL = 5;

	public byte type;
	public Animate ani;
	public Image roleImg;
	/**
	 * Collision rectangles as groups of four shorts (x, y, width, height) relative to
	 * xPosition/yPosition; only the Image constructor fills it here.
	 */
	public short[] block;
	/**
	 * Bounding box as {x offset, y offset, width, height}; the constructors copy entries 2 and 3
	 * into width and height.
	 */
	private short[] maxSize;

	/**
	 * Pixels moved per step; move, the arrival tolerance in commandWalk and the spacing of the
	 * follow trail all scale with it.
	 */
	public byte speed = world_SPEED;
	//从技能中获得的加成量
	public int forceFromSkills = 0;
	public int bodyMoveFromSkills = 0;
	public int HPMaxFromSkills = 0;
	public int MPMaxFromSkills = 0;
	public int dodgeFromSkills = 0;

	/**
	 * Holds one of the DIR_ constants; changeDirect sets it, and move, findRoad, getChatArea and
	 * the follow trail read it.
	 */
	public byte currentDirect;
	public byte prevDirect;
	public byte spriteType;
	public boolean isMainRole;
	public boolean canCrossBlock;
	boolean inCommandWalk;
	public boolean canFly;
	public byte playerNextAct;
	/**
	 * 是否在地图上已飞行中
	 */
	public boolean inSky;
	/**
	 * 是否正在播放动作
	 */
	public boolean inActPlaying;
	/**
	 * 动作播放的次数
	 */
	public int actPlayCount;

	public byte turnsOfAddDef;
	public short turnsOfAddDef_off;

	public String face;
	Image faceImg;
	public String name;
	public short frameWidth;
	public short frameHeight;
	public short[] enemyEquip;
	public byte[] enemyEquipType;
	public short[] enemyEquipRnd;
	public short[] enemyEquipRankRnd;
	public short[] enemyItem;
	public byte[] enemyItemType;
	public short[] enemyItemRnd;
	public short[] enemyStuff;
	public short[] enemyStuffRnd;

	public Equip[] equip;
	public Skill[] skill;
	public short knack;//技巧
	public short latent;//潜能
	public boolean battleRole;
	public short battleWidth;
	public short battleHeight;
	public Skill[] battleRealSkill;
	public String battleface;
	String battleAniPath;
	Animate battleani;
	public short bxPosition;
	public short byPosition;
	short xoff;
	short yoff;

	/**
	 * 各状态值
	 */
	public int[] statusData;
	int[] enemyData;
	byte eliteEnemy;
	String enemyImgPath;
	public int hpLast;
	int mpLast;
	public short choosedItem;
	public short choosedSkill;
	public byte[] targetIndex;

	//队伍跟随的轨迹坐标
	public short[][] followCoord;

	public byte[][] enemySkills;

	String attackStr;

	/**
	 * Requires a non-null animation, since maxSize is read from it and width and height come from
	 * its entries 2 and 3.
	 */
	public MySprite(Animate animate) {
		type = TYPE_ANI;
		ani = animate;
		if (ani != null) {
			maxSize = ani.getMaxSize();
		}
		width = maxSize[2];
		height = maxSize[3];
	}

	/**
	 * For a 32x48 image this gives maxSize {-16, -48, 32, 48} and one 8-pixel-high block {-16, -8,
	 * 32, 8} along the bottom edge, so the position marks the sprite's feet.
	 */
	public MySprite(Image image) {
		type = TYPE_IMG;
		roleImg = image;
		maxSize = new short[]{ (short) (-roleImg.getWidth() / 2), (short) - roleImg.getHeight(), (short) roleImg.getWidth(), (short) roleImg.getHeight() };
		width = maxSize[2];
		height = maxSize[3];
		block = new short[] { (short) ( -roleImg.getWidth() / 2), -8, (short) roleImg.getWidth(), 8};
	}

	/**
	 * The battle animation wins over the map animation when both exist and is placed at
	 * bxPosition/byPosition; xoff and yoff shift every branch. The image branch anchors
	 * BOTTOM|HCENTER, matching the feet-centred offsets from the Image constructor.
	 */
	public void paint(Graphics g) {
		if (visible) {
			switch (type) {
				case TYPE_ANI:
					if (battleani != null) {
						battleani.xPosition = (short) (bxPosition + xoff);
						battleani.yPosition = (short) (byPosition + yoff);
						battleani.paint(g);
					}
					else if (ani != null) {
						ani.xPosition = (short) (xPosition + xoff);
						ani.yPosition = (short) (yPosition + yoff);
						ani.paint(g);
					}
          break;
				case TYPE_IMG:
					if (roleImg != null) {
						g.drawImage(roleImg, xPosition + xoff, yPosition + yoff, Graphics.BOTTOM | Graphics.HCENTER);
					}
					break;
			}
		}
	}

	/**
	 * Red debug outline: animation sprites delegate to the animation after syncing its position,
	 * image sprites draw each four-short block rectangle offset by the sprite position.
	 */
	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		if (type == TYPE_ANI) {
			if (ani != null) {
				ani.setPosition(xPosition, yPosition);
				ani.paintBlock(g);
			}
		}
		else if (type == TYPE_IMG) {
			for (int i = 0; block != null && i < block.length; i += 4) {
				g.drawRect(xPosition + block[i], yPosition + block[i + 1], block[i + 2], block[i + 3]);
			}
		}
	}

	public void nextFrame(boolean cyclic) {
		if (type == TYPE_ANI) {
			if (ani != null) ani.nextFrame(cyclic);}
	}

	public void setFrame(int index) {
		if (type == TYPE_ANI) {
			if (ani != null) ani.setFrame(index);
		}
	}

	/**
	 * Returns frame 0's block rectangles already moved into map coordinates, or null when there is
	 * no image or animation or an exception is caught. The parameter shadows the type field and is
	 * only passed on to getBlockByFrame; image sprites ignore it. As a side effect the animation's
	 * position is set without xoff/yoff.
	 */
	public short[] getBlock(int type) {
		short[] block = null;
		try {
			switch (this.type) {
				case TYPE_ANI:
					if (battleani != null) {
						battleani.xPosition = bxPosition;
						battleani.yPosition = byPosition;
						block = battleani.getBlockByFrame(0, type);
					}
					else if (ani != null) {
						ani.xPosition = xPosition;
						ani.yPosition = yPosition;
						block = ani.getBlockByFrame(0, type);
					}
					break;
				case TYPE_IMG:
					if (roleImg != null) {
						// The local block shadows the field, so this.block is the relative
						// rectangle being moved; a sprite at (100, 200) with block {-16, -8, 32,
						// 8} gives {84, 192, 32, 8}.
						block = new short[] { (short) (xPosition + this.block[0]), (short) (yPosition + this.block[1]), this.block[2], this.block[3]};
					}
					break;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return block;
	}

	// direction :0下，1上，2左，3右
	public void changeDirect(int direction) {
		if (type == TYPE_ANI) {
			currentDirect = (byte) direction;
			if (ani != null) ani.setAct(direction);
		}
	}

	/**
	 * Target set by walkTo and read by commandWalk on each call.
	 */
	short walkToX;
	short walkToY;
	byte walkToDir;//=-1代表不到达对应点朝哪个方向，否则到达对应点朝的方向
	/**
	 * Takes one step per call toward the walkTo target, closing the horizontal gap first and then
	 * the vertical one; the walk ends once both gaps are within speed, so the sprite can stop up
	 * to speed pixels short. With speed 3 from x 90 to 100 it steps to 93, 96, 99, then the gap of
	 * 1 passes to the vertical checks. On arrival it faces walkToDir if that is 0..3 and drops any
	 * raised speed back to world_SPEED.
	 */
	public void commandWalk() {
		if (inCommandWalk) {
			if (walkToX - xPosition < -speed) {
				changeDirect(DIR_LEFT);
				move();
			}
			else if (walkToX - xPosition > speed) {
				changeDirect(DIR_RIGHT);
				move();
			}
			else if (walkToY - yPosition < -speed){
				changeDirect(DIR_UP);
				move();
			}
			else if (walkToY - yPosition > speed){
				changeDirect(DIR_DOWN);
				move();
			}
			else {
				setFrame(0);
				inCommandWalk = false;
				if (speed > world_SPEED) {//speed > 3
					speed = world_SPEED;
					if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) speed++;
				}
				if (walkToDir >= 0 && walkToDir <= 3) changeDirect(walkToDir);
				SceneCanvas.self.game.eventManager.nextScript(5);
			}
		}
	}

	boolean canCrossEvent;
	/**
	 * 移动保护区域
	 */
	public short[] prevMoveArea;
	/**
	 * 移动区域
	 */
	short[] moveArea;
	/**
	 * Field read by startAutoMove and autoMove; move declares a local of the same name, so its
	 * checks do not update this field.
	 */
	protected boolean canMove;
	protected boolean autoMoving;
	/**
	 * Milliseconds between random direction changes in autoMove.
	 */
	protected long delayTime = 10000;
	/**
	 * One walking step in currentDirect. It builds two probe boxes from frame 0's block (type 0)
	 * in map coordinates, tests them against bounds, map blocks and sprites, tries a sideways
	 * slide when blocked, then advances by speed, records the leader's trail and steps the
	 * animation. For the team leader it also runs the random-encounter countdown.
	 */
	public void move() {
		if (type == TYPE_ANI) {
			if (ani != null) {
				// The animation must sit at the sprite's position before getBlockByFrame so the
				// block comes back in map coordinates.
				ani.xPosition = xPosition;
				ani.yPosition = yPosition;
				// This local, not the canMove field, decides whether the position changes below.
				boolean canMove = true;
				short[] block = ani.getBlockByFrame(0, 0);
				if (block != null) {
					prevMoveArea = new short[block.length];
					moveArea = new short[block.length];
					// moveArea is a strip speed pixels deep just past the leading edge;
					// prevMoveArea is the block stretched by speed toward the move. With block
					// {10, 20, 16, 8}, speed 3, facing down: moveArea {10, 28, 16, 3},
					// prevMoveArea {10, 20, 16, 11}.
					for (int i = 0; i < block.length; i += 4) {
						switch (this.currentDirect) {
							case DIR_DOWN:
								//move
								moveArea[i] = block[i];
								moveArea[i + 1] = (short) (block[i + 1] + block[i + 3]);
								moveArea[i + 2] = block[i + 2];
								moveArea[i + 3] = speed;
								//prevMove
								prevMoveArea[i] = block[i];
								prevMoveArea[i + 1] = block[i + 1];
								prevMoveArea[i + 2] = block[i + 2];
								prevMoveArea[i + 3] = (short) (block[i + 3] + speed);
								break;
							case DIR_UP:
								//move
								moveArea[i] = block[i];
								moveArea[i + 1] = (short) (block[i + 1] - speed);
								moveArea[i + 2] = block[i + 2];
								moveArea[i + 3] = speed;
								//prevMove
								prevMoveArea[i] = block[i];
								prevMoveArea[i + 1] = (short) (block[i + 1] - speed);
								prevMoveArea[i + 2] = block[i + 2];
								prevMoveArea[i + 3] = (short) (block[i + 3] + speed);
								break;
							case DIR_LEFT:
								//move
								moveArea[i] = (short) (block[i] - speed);
								moveArea[i + 1] = block[i + 1];
								moveArea[i + 2] = speed;
								moveArea[i + 3] = block[i + 3];
								//prevMove
								prevMoveArea[i] = (short) (block[i] - speed);
								prevMoveArea[i + 1] = block[i + 1];
								prevMoveArea[i + 2] = (short) (block[i + 2] + speed);
								prevMoveArea[i + 3] = block[i + 3];
								break;
							case DIR_RIGHT:
								//move
								moveArea[i] = (short) (block[i] + block[i + 2]);
								moveArea[i + 1] = block[i + 1];
								moveArea[i + 2] = speed;
								moveArea[i + 3] = block[i + 3];
								//prevMove
								prevMoveArea[i] = block[i];
								prevMoveArea[i + 1] = block[i + 1];
								prevMoveArea[i + 2] = (short) (block[i + 2] + speed);
								prevMoveArea[i + 3] = block[i + 3];

							break;
						}
					}

				}
				if (!canCrossBlock) {
					boolean isCollision = false;
					// Scripted walks skip the obstacle tests, so isCollision stays false and they
					// move through blocks.
					if (!this.inCommandWalk) {
						// If the sprite already overlaps something, only the thin strip ahead is
						// tested so it can still walk out; otherwise the whole swept box must be
						// free.
						if (checkBoxCollision(block)) {
							isCollision = checkBoxCollision(moveArea);
						}
						else {
							isCollision = checkBoxCollision(prevMoveArea);
						}
					}
					if (isCollision) {
						// Blocked: try sliding one speed step sideways toward a free side; the
						// slide must stay inside minX..maxX and minY..maxY unless an event is
						// auto-playing.
						short[] point = findRoad();
						if (point != null) {
							if ( (yPosition + speed * point[1] > minY + block[3] && yPosition + speed * point[1] < maxY && xPosition + speed * point[0] > minX + width / 2 && xPosition + speed * point[0] < maxX -width / 2) || SceneCanvas.self.game.eventManager.inEventAutoPlay) {
								// The leader records its trail before the position changes, so the
								// trail head holds the pre-step point; a zero offset records
								// nothing.
								if ( (speed * point[0] != 0 || speed * point[1] != 0) && this == GameData.teamRoles[GameData.firstRoleIndex])
									renewFollowCoord();
								move(speed * point[0], speed * point[1]);
								// Animation frames advance only every GameData.frameStep ticks, so
								// the walk cycle runs slower than the step rate.
								if (SceneCanvas.self.threadStep % GameData.frameStep == 0) nextFrame(true);
								return;
							}
						}
						else {
							canMove = false;
							setFrame(0);
							if (this.inCommandWalk) {
								this.inCommandWalk = false;
								SceneCanvas.self.game.eventManager.nextScript(6);
								setFrame(0);
								return;
							}
						}
					}
					else {
						canMove = true;
					}
				}
				else {
					// Sprites that may cross blocks still must not leave the ground area; only the
					// bounds test applies to them.
					if (checkSide(prevMoveArea)) {
						canMove = false;
					}
					else {
						canMove = true;
					}
				}
				if (canMove) {
					// The trail is pushed before the coordinate changes, as in the slide branch.
					if (this == GameData.teamRoles[GameData.firstRoleIndex]) renewFollowCoord();
					switch (currentDirect) {
						case MySprite.DIR_DOWN:
							yPosition += speed;
							break;
						case MySprite.DIR_UP:
							yPosition -= speed;
							break;
						case MySprite.DIR_LEFT:
							xPosition -= speed;
							break;
						case MySprite.DIR_RIGHT:
							xPosition += speed;
							break;
					}
				}
				if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
					if (canMove) nextFrame(true);
				}
				// Random encounters: only the team leader counts, only outside debug, when the
				// scene has enemies, no event is auto-playing and the leader is on the ground or
				// GameData.isChangeBody is set. The countdown runs on every call that reaches
				// here, whether or not the step was blocked.
				if (this == GameData.teamRoles[GameData.firstRoleIndex] && !Config.alowDebug) {
					if (SceneCanvas.self.game.sceneEnemyCount > 0 && !SceneCanvas.self.game.eventManager.inEventAutoPlay && (! inSky ||
							GameData.isChangeBody)) {
						if (enemyCounter == -1) {
							// A new generator seeded by the clock picks the extra steps; a draw of
							// 2147483647 divided by 42949672 gives 49, so the countdown would
							// start at 149.
							Random ran = new Random();
							ran.setSeed(System.currentTimeMillis());
							//随机附加0~49步
							int meetTime = Math.abs(ran.nextInt()) / 42949672;
							enemyCounter = 100 + meetTime;
						}
						else if (enemyCounter > 0) {
							// The listed Config.model values count down by 2 per step, halving the
							// walk between encounters.
							if (Config.model.equals("N7610") || Config.model.equals("X800") || Config.model.equals("D608") || Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) {
								enemyCounter -= 2;
							}
							else {
								enemyCounter--;
							}
						}
						else {
							// The counter returns to -1 before the battle check, so the next call
							// seeds a new countdown even when no battle starts.
							enemyCounter = -1;
							if (SceneCanvas.self.game.state == Game.STATE_GAMEING && !SceneCanvas.self.game.eventManager.inEventAutoPlay && !inCommandWalk) {
								SceneCanvas.self.game.gotoBattle();
							}
						}
					}
				}
			}
		}
	}
	int enemyCounter = -1;//=-1未开始计数，=0遇敌

	/**
	 * Shifts the position directly, with no collision test, trail update or frame change.
	 */
	public void move(int offsetX, int offsetY) {
		xPosition += offsetX;
		yPosition += offsetY;
	}

	/**
	 * Arms commandWalk; the caller must keep calling commandWalk each frame until it clears
	 * inCommandWalk. A dire outside 0..3 leaves the final facing unchanged.
	 */
	public void walkTo(int px, int py, int dire) {
		walkToX = (short) px;
		walkToY = (short) py;
		walkToDir = (byte) dire;
		inCommandWalk = true;
	}

	/**
	 * Base force plus weapon force from the first 8 equipment slots, force and add_force of every
	 * skill, and the STATUS_ADDFORCE bonus; a non-null equip must hold at least 8 entries.
	 * Recomputes forceFromSkills.
	 */
	public int getTotalForce() {
		int force = 0;
		force += statusData[STATUS_FORCE];

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].getWeaponForce();
		}
		force += tempEff;
		forceFromSkills = 0;
		for (int i = 0; skill != null && i < skill.length; i++) {
			if (skill[i] != null) {
				forceFromSkills += skill[i].force;
				forceFromSkills += skill[i].add_force;
			}
		}
		force += forceFromSkills;

		force += statusData[STATUS_ADDFORCE];
		return force;
	}

	/**
	 * Same pattern as getTotalForce for body movement; getTotalDefence counts this total twice.
	 */
	public int getTotalBodyMove() {
		int bodyMove = 0;
		bodyMove += statusData[STATUS_BODYMOVE];

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].getWeaponBodyMove();
		}
		bodyMove += tempEff;
		bodyMoveFromSkills = 0;
		for (int i = 0; skill != null && i < skill.length; i++) {
			if (skill[i] != null) {
				bodyMoveFromSkills += skill[i].bodyMove;
				bodyMoveFromSkills += skill[i].add_BodyMove;
			}
		}
		bodyMove += bodyMoveFromSkills;

		bodyMove += statusData[STATUS_ADDBODYMOVE];
		return bodyMove;
	}

	/**
	 * Base, equipment and bonus only, with no skill term; getTotalHPMax multiplies it by 5.
	 */
	public int getTotalPhisicalStrength() {
		int phisicalStrength = 0;
		phisicalStrength += statusData[STATUS_PHYSICALSTRENGTH];

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].getWeaponPhisicalStrength();
		}
		phisicalStrength += tempEff;

		phisicalStrength += statusData[STATUS_ADDPHYSICALSTRENGTH];
		return phisicalStrength;
	}

	/**
	 * Same three-part sum as getTotalPhisicalStrength; getTotalMPMax multiplies it by 5.
	 */
	public int getTotalIntellect() {
		int intellect = 0;
		intellect += statusData[STATUS_INTELLECT];

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].getWeaponIntellect();
		}
		intellect += tempEff;

		intellect += statusData[STATUS_ADDINTELLECT];
		return intellect;
	}

	/**
	 * Attack base plus its bonus plus getTotalForce, then equipment: an item adds its
	 * baseEquipEffect only when its equipEffect row, indexed by number - 1, has 1 in column 0,
	 * otherwise just addEquipAtk. Attack 10, bonus 2, force 5 and one such weapon with base 8 and
	 * add 1 give 26.
	 */
	public int getTotalAttack() {
		//为了能在地图上直接得到人物的战斗属性所以读装备2后应该在这之前
		if (Equip.equipEffect == null) {
			Equip.readEquipData();
		}
		int atk = 0;
		atk += statusData[STATUS_ATTACK];
		atk += statusData[STATUS_ADDATTACK];
		atk += getTotalForce();

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) {
				if (Equip.equipEffect[equip[j].number - 1][0] == 1) {
					tempEff += equip[j].baseEquipEffect + equip[j].addEquipAtk;
				}
				else {
					tempEff += equip[j].addEquipAtk;
				}
			}
		}
		atk += tempEff;
		return atk;
	}

	/**
	 * Defence base and bonus, twice getTotalBodyMove, then equipment: an item whose column 0 is 2
	 * adds baseEquipEffect + addEquipDef, any other only addEquipDef. Defence 6, bonus 0, body
	 * move 4 and one such armour with base 5 and add 1 give 20.
	 */
	public int getTotalDefence() {
		//为了能在地图上直接得到人物的战斗属性所以读装备2后应该在这之前
		if (Equip.equipEffect == null) {
			Equip.readEquipData();
		}
		int def = 0;
		def += statusData[STATUS_DEFENCE];
		def += statusData[STATUS_ADDDEFENCE];

		def += getTotalBodyMove() * 2;

		//护体装备效果
		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) {
				if (Equip.equipEffect[equip[j].number - 1][0] == 2) {
					tempEff += equip[j].baseEquipEffect + equip[j].addEquipDef;
				}
				else tempEff += equip[j].addEquipDef;
			}
		}
		def += tempEff;
		return def;
	}

	/**
	 * No skill term here: base speed, each equipped item's special_speed and the STATUS_ADDSPEED
	 * bonus.
	 */
	public int getTotalSpeed() {
		int sp = 0;
		sp += statusData[STATUS_SPEED];

		//速度装备效果
		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].special_speed;
		}
		sp += tempEff;
		sp += statusData[STATUS_ADDSPEED];
		return sp;
	}

	/**
	 * Like getTotalForce but takes special_dodge from equipment; recomputes dodgeFromSkills.
	 */
	public int getTotalDodge() {
		int dodge = 0;
		dodge += statusData[STATUS_DODGE];

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].special_dodge;
		}
		dodge += tempEff;
		dodgeFromSkills = 0;
		for (int i = 0; skill != null && i < skill.length; i++) {
			if (skill[i] != null) {
				dodgeFromSkills += skill[i].dodge;
				dodgeFromSkills += skill[i].add_dodge;
			}
		}
		dodge += dodgeFromSkills;

		dodge += statusData[STATUS_ADDDODGE];
		return dodge;
	}

	/**
	 * HP cap is STATUS_HPMAX + 5 times total strength + special_hpMax and addEquipHPMax of
	 * equipment + skill hpMax and add_HPMax. A base of 100, strength 10, one item giving 20 and no
	 * skills yield 170.
	 */
	public int getTotalHPMax() {
		int total = 0;
		total += statusData[STATUS_HPMAX];
		total += getTotalPhisicalStrength() * 5;

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].special_hpMax + equip[j].addEquipHPMax;
		}

		total += tempEff;
		HPMaxFromSkills = 0;
		for (int i = 0; skill != null && i < skill.length; i++) {
			if (skill[i] != null) {
				HPMaxFromSkills += skill[i].hpMax;
				HPMaxFromSkills += skill[i].add_HPMax;
			}
		}
		total += HPMaxFromSkills;

		return total;
	}

	/**
	 * Mirror of getTotalHPMax using intellect and the MP fields; recomputes MPMaxFromSkills.
	 */
	public int getTotalMPMax() {
		int total = 0;
		total += statusData[STATUS_MPMAX];
		total += getTotalIntellect() * 5;

		int tempEff = 0;
		for (int j = 0; equip != null && j < 8; j++) {
			if (equip[j] != null) tempEff += equip[j].special_mpMax + equip[j].addEquipMPMax;
		}
		total += tempEff;

		MPMaxFromSkills = 0;
		for (int i = 0; skill != null && i < skill.length; i++) {
			if (skill[i] != null) {
				MPMaxFromSkills += skill[i].mpMax;
				MPMaxFromSkills += skill[i].add_MPMax;
			}
		}
		total += MPMaxFromSkills;

		return total;
	}

	/**
	 * Bounds for the sideways slide in move.
	 */
	protected short minX;
	protected short maxX;
	protected short minY;
	protected short maxY;
	//人物在地图中移动时的判块
	private boolean checkBoxCollision(short[] curCheck) {
		boolean collision = false;
		for (int k = 0; k < curCheck.length; k += 4) {
			if (curCheck[k + 0] < 0
					|| curCheck[k + 0] + curCheck[k + 2] >
					SceneCanvas.self.game.groundWidth
					|| curCheck[k + 1] < 0 || curCheck[k + 1] +
					curCheck[k + 3] >
					SceneCanvas.self.game.groundHeight) {
				collision = true;
				return collision;
			}
		}
		if (SceneCanvas.self.game.map.checkBlock(curCheck)) {//判块
			collision = true;
		}
		else if (SceneCanvas.self.game.spriteLayer != null) {//检查NPC
			if (this.autoMoving) {
				if (SceneCanvas.self.game.spriteLayer.checkBlock
						(curCheck, this, 1)) {
					return true;
				}
			}
			else {
				if (SceneCanvas.self.game.spriteLayer.checkBlock
						(curCheck, GameData.teamRoles, 1)) {
					return true;
				}
			}
		}
		return collision;
	}

	/**
	 * Bounds-only form of checkBoxCollision, used for sprites that may cross blocks.
	 */
	private boolean checkSide(short[] curCheck) {
		boolean collision = false;
		for (int k = 0; k < curCheck.length; k += 4) {
			if (curCheck[k + 0] < 0
					|| curCheck[k + 0] + curCheck[k + 2] >
					SceneCanvas.self.game.groundWidth
					|| curCheck[k + 1] < 0 || curCheck[k + 1] +
					curCheck[k + 3] >
					SceneCanvas.self.game.groundHeight) {
				collision = true;
				return collision;
			}
		}
		return collision;
	}

	/**
	 * Needs game.allowFly, otherwise nothing changes. The crossing flags and inSky are set on this
	 * sprite, while animation, speed, position and visibility change on the team leader, so the
	 * two line up only when called on the leader. Config.debug forces both crossing flags on.
	 */
	public void startFly(boolean canCrossBlock, boolean canCrossEvent, short x,
											 short y, byte dir) {
		if (SceneCanvas.self.game.allowFly) {
			inSky = true;
			if (canCrossBlock) {
				this.canCrossBlock = true;
			}
			else {
				this.canCrossBlock = false;
			}
			if (canCrossEvent) {
				this.canCrossEvent = true;
			}
			else {
				this.canCrossEvent = false;
			}
			if (Config.debug) {
				this.canCrossBlock = true;
				this.canCrossEvent = true;
			}

			GameData.updateRoleData(GameData.teamRoles);
			// Scene 1 uses the small flying body set; both branches set the same flying speed.
			if (SceneCanvas.self.game.sceneNum == 1) {
				GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(GameData.roleSmallFlyBodys);
				GameData.teamRoles[GameData.firstRoleIndex].speed = general_FLY_SPEED;
			}
			else {
				GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(GameData.roleFlyBodys);
				GameData.teamRoles[GameData.firstRoleIndex].speed = general_FLY_SPEED;
			}
			if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) GameData.teamRoles[GameData.firstRoleIndex].speed ++;

			GameData.teamRoles[GameData.firstRoleIndex].
					setPosition(x, y);
			GameData.teamRoles[GameData.firstRoleIndex].
					changeDirect(dir);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			// Only the leader is drawn while flying; endFly makes the others visible again outside
			// scene 1.
			for (int i = 0; i < GameData.teamRoles.length; i++) {
				if (i != GameData.firstRoleIndex) {
					GameData.teamRoles[i].visible = false;
				}
			}
			// Reads as alowDebug || (bBuyFly && sceneNum == 1) because && binds tighter; in that
			// case the leader moves from the sprite layer to the fly layer.
			if (Config.alowDebug || GameData.bBuyFly && SceneCanvas.self.game.sceneNum == 1) {
				if (SceneCanvas.self.game.spriteLayer != null) {
					SceneCanvas.self.game.spriteLayer.removeSprite(GameData.teamRoles[GameData.firstRoleIndex]);
				}
				if (SceneCanvas.self.game.spriteLayer != null) SceneCanvas.self.game.flyLayerManager.append(GameData.teamRoles[GameData.firstRoleIndex]);
			}
			// Config.moreSleep adds a garbage collection hint and a 200 ms pause after the
			// animation swap.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Landing happens only when the sprite's block at its current position is free; that block is
	 * taken before moving to x, y, and a blocked landing changes nothing. It reverses startFly:
	 * walking animation and speed, leader placed at x, y facing dir, and the layer swap undone.
	 */
	public void endFly(short x, short y, byte dir) {
		if (SceneCanvas.self.game.allowFly) {
			if (!checkBoxCollision(getBlock(1))) {
				canCrossBlock = false;
				canCrossEvent = false;
				inSky = false;
				if (SceneCanvas.self.game.sceneNum == 1) {
					GameData.teamRoles[GameData.firstRoleIndex].ani.
							readFile(GameData.roleSmallBodys);
					GameData.teamRoles[GameData.firstRoleIndex].speed = general_SPEED;
				}
				else {
					// Outside scene 1 the body file is picked by id - 1, and the other team
					// members are stacked on the leader's current position before the leader moves
					// to x, y.
					GameData.teamRoles[GameData.firstRoleIndex].ani.
							readFile(GameData.roleBodys[id - 1]);
					GameData.teamRoles[GameData.firstRoleIndex].speed = general_SPEED;

					for (int i = 0; i < GameData.teamRoles.length; i++) {
						if (i != GameData.firstRoleIndex) {
							GameData.teamRoles[i].setPosition(GameData.teamRoles[GameData.firstRoleIndex].
									xPosition, GameData.teamRoles[GameData.firstRoleIndex].
									yPosition);
							GameData.teamRoles[i].visible = true;
						}
					}

				}
				if (Config.model.equals("E398") || Config.model.equals("L6") || Config.model.equals("L7") || Config.model.equals("K1") || Config.model.equals("N6230i") || Config.model.equals("N5500")) GameData.teamRoles[GameData.firstRoleIndex].speed ++;
				GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
				GameData.teamRoles[GameData.firstRoleIndex].
						changeDirect(dir);
				GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);

				if (Config.alowDebug || GameData.bBuyFly && SceneCanvas.self.game.sceneNum == 1) {
					if (SceneCanvas.self.game.flyLayerManager != null) SceneCanvas.self.game.flyLayerManager.remove(GameData.teamRoles[GameData.firstRoleIndex]);
					if (SceneCanvas.self.game.spriteLayer != null) {
						SceneCanvas.self.game.spriteLayer.addSprite(GameData.teamRoles[GameData.firstRoleIndex]);
					}
				}
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					}
					catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Builds the leader's trail as a straight line behind it: (teamRoles.length - 1) times
	 * teamArrSpace + 1 points, entry 0 at the sprite, each later one speed pixels further back
	 * against the facing. With 3 roles, teamArrSpace 4, facing down at y 100 and speed 3 that is 9
	 * points at y 100, 97, 94 and so on.
	 */
	public void initFollowCoord() {
		followCoord = null;
		GameData.updateTeamArrSpace(speed);
		followCoord = new short[ (GameData.teamRoles.length - 1) * GameData.
				teamArrSpace + 1][3];
		followCoord[0][0] = xPosition;
		followCoord[0][1] = yPosition;
		followCoord[0][2] = currentDirect;
		for (int i = 1; i < followCoord.length; i ++) {
			followCoord[i][0] = followCoord[i - 1][0];
			followCoord[i][1] = followCoord[i - 1][1];
			followCoord[i][2] = followCoord[i - 1][2];
			switch (currentDirect) {
				case MySprite.DIR_DOWN:
					followCoord[i][1] = (short) (followCoord[i - 1][1] - speed);
					break;
				case MySprite.DIR_UP:
					followCoord[i][1] = (short) (followCoord[i - 1][1] + speed);
					break;
				case MySprite.DIR_LEFT:
					followCoord[i][0] = (short) (followCoord[i - 1][0] + speed);
					break;
				case MySprite.DIR_RIGHT:
					followCoord[i][0] = (short) (followCoord[i - 1][0] - speed);
					break;
			}
		}
	}

	/**
	 * Rebuilds the trail at the length for the current speed, keeping the old head point and
	 * laying the rest in a line behind it; the coordinate across the facing axis comes from the
	 * sprite's position. Needs followCoord from initFollowCoord first.
	 */
	public void updateFollowCoord() {
		GameData.updateTeamArrSpace(speed);
		short[][] locusCoord = new short[ (GameData.teamRoles.length - 1) *
				GameData.teamArrSpace + 1][3];
		locusCoord[0][0] = followCoord[0][0];
		locusCoord[0][1] = followCoord[0][1];
		locusCoord[0][2] = followCoord[0][2];
		for (int i = 1; i < locusCoord.length; i ++) {
			locusCoord[i][0] = this.xPosition;
			locusCoord[i][1] = this.yPosition;
			locusCoord[i][2] = currentDirect;

			switch (currentDirect) {
				case MySprite.DIR_DOWN:
					locusCoord[i][1] = (short) (locusCoord[i - 1][1] - speed);
					break;
				case MySprite.DIR_UP:
					locusCoord[i][1] = (short) (locusCoord[i - 1][1] + speed);
					break;
				case MySprite.DIR_LEFT:
					locusCoord[i][0] = (short) (locusCoord[i - 1][0] + speed);
					break;
				case MySprite.DIR_RIGHT:
					locusCoord[i][0] = (short) (locusCoord[i - 1][0] - speed);
					break;

			}
		}
		followCoord = null;
		followCoord = locusCoord;
	}

	/**
	 * Shifts every point one slot back, dropping the oldest, puts the current position and facing
	 * in slot 0 and lets GameData place the followers; does nothing before initFollowCoord.
	 */
	public void renewFollowCoord() {
		if (followCoord != null) {
			for (int i = followCoord.length - 1; i > 0; i --) {
				followCoord[i][0] = followCoord[i - 1][0];
				followCoord[i][1] = followCoord[i - 1][1];
				followCoord[i][2] = followCoord[i - 1][2];
			}
			followCoord[0][0] = this.xPosition;
			followCoord[0][1] = this.yPosition;
			followCoord[0][2] = this.currentDirect;
			GameData.updateTeamPosition();
		}
	}

	/**
	 * 判断聊天框的绘制位置
	 *
	 * @return short[]	位置
	 */
	public short[] getChatArea() {
		// Places a box the size of getBlock(1) on the facing side; expand is 0, so it does not
		// grow. Facing down with block {84, 192, 32, 8} gives {84, 200, 32, 8}; a missing block or
		// unknown direction gives null.
		short[] chatBox = null;
		int expand = 0;

		short[] baseBox = getBlock(1);
		if (baseBox != null) {
			switch (currentDirect) {
				case MySprite.DIR_DOWN:
					chatBox = new short[] {
							baseBox[0], (short) (baseBox[1] + baseBox[3]), baseBox
							[2],
							(short) (baseBox[3] + expand)};
					break;
				case MySprite.DIR_UP:
					chatBox = new short[] {
							baseBox[0], (short) (baseBox[1] - baseBox[3] - expand),
							baseBox[2],
							(short) (baseBox[3] + expand)};
					break;
				case MySprite.DIR_LEFT:
					chatBox = new short[] {
							(short) (baseBox[0] - baseBox[2] - expand), baseBox[1],
							(short) (baseBox[2] + expand),
							baseBox[3]};
					break;
				case MySprite.DIR_RIGHT:
					chatBox = new short[] {
							(short) (baseBox[0] + baseBox[2]), baseBox[1],
							(short) (baseBox[2] + expand),
							baseBox[3]};
					break;
			}
		}
		baseBox = null;

		return chatBox;
	}

	/**
	 * Frames advance without wrapping; at the last frame it either restarts for another pass or,
	 * when actPlayCount is 1 or less, clears inActPlaying and resumes the event script. An
	 * actPlayCount of 3 plays three passes. Needs a non-null animation.
	 */
	public void actPlay() {
		if (type == TYPE_ANI) {
			if (ani.getFrame() < ani.getFrameLength(ani.getActID()) - 1) {
				ani.nextFrame(false);
			}
			else {
				if (actPlayCount <= 1) {
					inActPlaying = false;
					SceneCanvas.self.game.eventManager.nextScript(2);
				}
				else {
					actPlayCount--;
					ani.setFrame(0);
				}
			}
		}
	}

/**
 * 与canMove配套,可移动时才开始自动移动
 */
	public void startAutoMove() {
		if (canMove) {
			if (!autoMoving) {
				autoMoving = true;
			}
		}
	}

	public void stopAutoMove() {
		autoMoving = false;
	}

	protected long startTime;
	/**
	 * Each call moves one step; after every delayTime milliseconds a new random facing is chosen
	 * first. Runs only while both the canMove field and autoMoving are set.
	 */
	public void autoMove() {
		if (canMove) {
			if (autoMoving) {
				// startTime 0 marks the first call, so the first turn comes a full delayTime
				// later.
				if (startTime == 0) startTime = System.currentTimeMillis();
				if (System.currentTimeMillis() - startTime > delayTime) {
					startTime = System.currentTimeMillis();
					int index = 0;
					index = Math.abs(SceneCanvas.ran.nextInt()) / (Integer.MAX_VALUE/4);
					changeDirect(index);
				}
				move();
			}
		}
	}

	/**
	 * 由move中来,在当前方向下检测是否有拐弯
	 */
	private short[] findRoad() {
		// Relies on move having just filled prevMoveArea, and probes only its first rectangle
		// shifted 3 pixels across the movement: right then left when moving vertically, down then
		// up when moving horizontally. Returns the first free side as a unit offset, such as {1,
		// 0} for right, or null if both are blocked; move multiplies it by speed.
		short[] pos = null;
		short findDistence = 3;
		if (this.currentDirect == DIR_UP || this.currentDirect == DIR_DOWN) {
			short[] checkBox = prevMoveArea;
			short[] checkBoxRight = new short[] {
					(short) (checkBox[0] + findDistence), checkBox[1],
					checkBox[2], checkBox[3]};
			short[] checkBoxLeft = new short[] {
					(short) (checkBox[0] - findDistence), checkBox[1],
					checkBox[2], checkBox[3]};
			if (!this.checkBoxCollision(checkBoxRight)) {
				pos = new short[] {1, 0};
			}
			else if (!this.checkBoxCollision(checkBoxLeft)) {
				pos = new short[] {-1, 0};
			}
		}
		else if (this.currentDirect == DIR_LEFT || this.currentDirect == DIR_RIGHT) {
			short[] checkBox = prevMoveArea;
			short[] checkBoxDown = new short[] {
					checkBox[0], (short) (checkBox[1] + findDistence),
					checkBox[2], checkBox[3]};
			short[] checkBoxUp = new short[] {
					checkBox[0], (short) (checkBox[1] - findDistence),
					checkBox[2], checkBox[3]};
			if (!this.checkBoxCollision(checkBoxDown)) {
				pos = new short[] {0, 1};
			}
			else if (!this.checkBoxCollision(checkBoxUp)) {
				pos = new short[] {0, -1};
			}
		}
		return pos;
	}

	/**
	 * Returns the internal array itself, so a caller's changes alter this sprite's box.
	 */
	public short[] getMaxSize() {
		return maxSize;
	}
}
