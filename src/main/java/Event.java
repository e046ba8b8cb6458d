/**
 * One scene event as EventManager reads it from the event file.
 */
public class Event {
	public short id;

	public byte type; // 1 在区域中心画路标

	public String name;

	public short[] area; // x, y, w, h

	public boolean auto; // 进入区域即触发

	public boolean loop; // 可重复, 不记为完成

	public boolean enable;

	public String[][] script;

	/**
	 * The animation drawn for type 1, placed at the centre of area.
	 */
	public Animate roadSignAv;

	public MySprite chatSprite; // 对话中的NPC
}
