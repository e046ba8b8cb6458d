/*
 * Base for everything placed on the map, holding its kind, image or animation, size, visibility
 * and deletion flags, two copies of its position, its direction and its hit timers. Subclasses
 * supply drawing and collision boxes through the four abstract methods, while MyLayerManager
 * orders layers by yPosition and drops those flagged deleted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MyLayer
{
	/** 渲染特效-无 */
	public static final byte TRANS_NONE = 0;
	
	/** 渲染特效-旋转90度 */
	public static final byte TRANS_ROT90 = 5;

	/** 渲染特效-旋转180度 */
	public static final byte TRANS_ROT180 = 3;

	/** 渲染特效-旋转270度 */
	public static final byte TRANS_ROT270 = 6;

	/** 渲染特效-水平反转并旋转180度 */
	public static final byte TRANS_MIRROR_ROT180 = 1;

	/** 渲染特效-垂直反转 */
	public static final byte TRANS_MIRROR = 2;

	/** 渲染特效-水平反转并旋转270度 */
	public static final byte TRANS_MIRROR_ROT270 = 4;

	/** 渲染特效-水平反转并旋转90度 */
	public static final byte TRANS_MIRROR_ROT90 = 7;

	/** 图片层类型 */
	public static final byte TYPE_IMG = 0;

	/** 动画层类型 */
	public static final byte TYPE_ANI = 1;

	/**
	 * Holds TYPE_IMG or TYPE_ANI, matching whether roleImg or ani is the filled field.
	 */
	public byte type; // 定义该层的类型

	public Animate ani; // 如果是ANI层。得到这层的动画

	public Image roleImg; // 如果是IMG层。得到这层的图片

	public String name;

	public String imgPath;// 图片所在路径

	public short id; // 所有等级的层都有id

	public short width;

	public short height;

	public boolean visible = true;// 是否显示

	/**
	 * When set, MyLayerManager.clearDeleted removes the layer from its list.
	 */
	public boolean deleted;

	public short xPosition; // 处理过的x位置

	public short yPosition; // 处理过的y位置

	// 人物实际位置
	public short RexPosition; // 未处理过的x位置

	public short ReyPosition; // 未处理过的y位置

	public short[] EnemyArea;

	public void setarea(int x, int y)
	{
		// A 70 by 70 box centred on (x, y), stored as {left, top, width, height}: (100, 60) gives
		// {65, 25, 70, 70}.
		EnemyArea = new short[] { (short) (x - 35), (short) (y - 35), 70, 70 };
	}

	public boolean checkCollison = true; // 是否检测碰撞

	public boolean fixtoscreen; // 是否被固定在屏幕上

	/**
	 * Takes one of the LAYERTYPE_ values, a scheme separate from type.
	 */
	public byte layerType; // 层的类型

	public short chatHeight;

	public static final byte LAYERTYPE_ROLE = 1;

	public static final byte LAYERTYPE_TREASURE = 2;

	public static final byte LAYERTYPE_ROCK = 3;

	public static final byte LAYERTYPE_SWITCH = 4;

	public static final byte LAYERTYPE_DOOR = 5; // 门的类型

	public static final byte LAYERTYPE_CANDLE = 6;

	public static final byte LAYERTYPE_MOVFLOOR = 7;

	public static final byte LAYERTYPE_THROW = 8;

	public static final byte LAYERTYPE_ANI = 9; // 地图动画的类型

	public static final byte LAYERTYPE_RAIN = 10;

	public static final byte LAYERTYPE_WALL = 11;

	public static final byte LAYERTYPE_TREASUREBOX = 12;

	public static final byte LAYERTYPE_BATTLEBOX = 13;

	public static final byte DIR_DOWN = 0;

	public static final byte DIR_UP = 1;

	public static final byte DIR_LEFT = 2;

	public static final byte DIR_RIGHT = 3;

	short noBodyAttackTimer; // 层被攻击后不被攻击的时间

	short noWeaponAttackTimer;

	/**
	 * Takes one of the DIR_ values.
	 */
	public byte currentDirect;

	boolean inSky; // 角色是否在空中

	/** 设置层的宽度和高度 */
	public MyLayer(int width, int height)
	{
		this.width = (short)width;
		this.height = (short)height;
	}

	public MyLayer()
	{

	}

	/**
	 * 绘制 Sprite
	 *
	 * @param g
	 *            Graphics
	 */
	public abstract void paint(Graphics g);

	/**
	 * 绘制 Sprite
	 *
	 * @param g
	 *            Graphics
	 */
	public abstract void paintBlock(Graphics g);

	/**
	 * 返回 Sprite 原来的尺寸
	 *
	 * @return short[]
	 */
	public abstract short[] getMaxSize();

	/**
	 * 返回当前的帧的碰撞区域 index--当前帧
	 *
	 * @return short[]
	 */
	public abstract short[] getBlock(int index);

	public void setPosition(int x, int y)
	{
		// Both the processed and the raw position start at the same point.
		this.xPosition = (short)x;
		this.yPosition = (short)y;
		this.RexPosition = (short)x;
		this.ReyPosition = (short)y;
	}
}
