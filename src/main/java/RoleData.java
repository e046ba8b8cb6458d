/**
 * Mutable holder for one role's id, map position, facing direction, skills, equipment and status
 * values.
 */
public class RoleData{
    public short id; //角色编号

    public short xPosition;
    public short yPosition;
    public byte currentDirect; //当前方向
    public short knack;
    public short latent;

    public Skill[] skill;
    public Equip[] equip;
    
    public int[] statusData;
}
