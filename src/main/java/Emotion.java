/*
 * Plays an animation above an owner layer, then flags itself for removal after two passes. paint
 * places the inherited ani at the owner's x and at its y minus its height. It advances frames,
 * restarts once via playCount, then sets deleted on its own entry in emotionLayer.
 */
import javax.microedition.lcdui.Graphics;

public final class Emotion extends MyLayer {
    MyLayer owner;
    private short playCount;

    public void paint(Graphics g) {
        this.ani
                .setPosition(this.owner.xPosition, this.owner.yPosition
                        - this.owner.height);
        this.ani.paint(g);
        // Frames advance only on every fourth thread step, e.g. a 5-frame animation takes about 20
        // steps per pass.
        if (SceneCanvas.self.threadStep % 4 == 0) {
            if (this.ani.getFrame() < this.ani.getFrameLength() -1)
                this.ani.nextFrame(false);
            else {
                if (this.playCount < 1) {
                    this.playCount += 1;
                    this.ani.setFrame(0);
                } else {
                	// Animation played twice: mark this emotion for removal
                	for (int i = 0; SceneCanvas.self.game.emotionLayer.layers != null && i < SceneCanvas.self.game.emotionLayer.layers.length; i++) {
                		if(((Emotion)SceneCanvas.self.game.emotionLayer.layers[i] == this)){
                			((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted = true;
                		}
                	}
                }
            }
        }
    }
    
	public void paintBlock(Graphics g) {
	}
	public short[] getMaxSize() {
		return null;
	}
	public short[] getBlock(int blockIndex) {
		return null;
	}
	
    public Emotion(MyLayer owner, Animate ani) {
        this.owner = owner;
        this.ani = ani;
    }

	
}
