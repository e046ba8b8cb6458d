/*
 * Keeps the map's layers in an array sized exactly to its contents, null when empty, reallocating
 * on each append, insert or remove. paint draws them in array order offset by the window given to
 * setViewWindow, so calling sort first puts layers with larger yPosition later and so on top.
 */
import javax.microedition.lcdui.Graphics;

public final class MyLayerManager {
	public MyLayer[] layers;

	public void append(MyLayer layer) {
		if (layers == null) {
			layers = new MyLayer[1];
		} else {
			MyLayer[] newLayers = new MyLayer[layers.length + 1];
			System.arraycopy(layers, 0, newLayers, 0, layers.length);
			layers = newLayers;
		}
		// The new layer goes in the last slot of the grown array.
		layers[layers.length - 1] = layer;
	}

	public void insert(MyLayer layer, int index) {

		if (layers == null) {
			layers = new MyLayer[1];
			layers[0] = layer;
		} else {
			MyLayer[] newLayers = new MyLayer[layers.length + 1];
			// An index of 0 or less puts the layer first; otherwise, e.g. with 3 layers and index
			// 1, slot 0 is copied, the layer goes to 1 and old slots 1 and 2 move to 2 and 3.
			if (index > 0) {
				System.arraycopy(layers, 0, newLayers, 0, index);

				newLayers[index] = layer;
				if (index < (newLayers.length - 1)) {
					System.arraycopy(layers, index, newLayers, index + 1,
							(layers.length - index));
				}
			} else {
				System.arraycopy(layers, 0, newLayers, 1, layers.length);
				newLayers[0] = layer;
			}
			layers = newLayers;
		}
	}

	/** 删除一个动画层 * */
	public void remove(MyLayer l) {
		if (layers != null) {
			boolean found = false;
			// From the first reference match on, each slot takes its successor, leaving the last
			// slot duplicated until the array is trimmed below; only the first match is removed.
			for (int i = 0; layers != null && i < layers.length; i++) {
				if (found) {
					if (i < (layers.length - 1)) {
						layers[i] = layers[i + 1];
					}
				} else {
					if (layers[i] == l) {
						found = true;
						if (i < (layers.length - 1)) {
							layers[i] = layers[i + 1];
						}
					}
				}
			}
			if (found) {
				if (layers.length <= 1) {
					// Removing the only layer leaves the list null, as before any append.
					layers = null;
				} else {
					MyLayer[] tmp = new MyLayer[layers.length - 1];
					System.arraycopy(layers, 0, tmp, 0, layers.length - 1);
					layers = tmp;
				}
			}
		}
	}

	public void clearDeleted() {
		if (layers != null) {
			// Walks backwards so the left shift done by remove never skips an unchecked layer.
			for (int i = layers.length - 1; i >= 0; i--) {
				if (layers[i].deleted) {
					remove(layers[i]);
				}
			}
		}
	}

	/**
	 * 根据当前视图绘制sprite集合
	 */
	public void paint(Graphics g, int x, int y) {
		if (layers != null) {
			// Shifts drawing so world point (viewX, viewY) lands at screen point (x, y); the
			// reverse translate restores g afterwards.
			g.translate(x - viewX, y - viewY);
			for (int i = 0; layers != null && i < layers.length && layers[i] != null; i++) {
				layers[i].paint(g);
			}
			g.translate(-(x - viewX), -(y - viewY));
		}
	}

	private short viewX;

	private short viewY;

	private short viewWidth;

	private short viewHeight;

	/**
	 * 设置视图窗口
	 */
	public void setViewWindow(int x, int y, int width, int height) {
		this.viewX = (short) x;
		this.viewY = (short) y;
		this.viewWidth = (short) width;
		this.viewHeight = (short) height;
	}

	/**
	 * 根据Y坐标从小到大排序所有的Sprite
	 */
	public void sort() {
		if (layers != null) {
			int n = this.layers.length;
			// Shell sort with the gap halved each round, e.g. 5 layers use gaps 2 then 1; the last
			// round is a plain insertion sort by yPosition.
			for (int dataLength = n / 2; dataLength != 0; dataLength /= 2) {
				// 每个数据段
				for (int i = dataLength; i < n; i++) {
					MyLayer temp = layers[i];
					int pointer = i - dataLength;
					short yPosition1 = temp.yPosition;
					short yPosition2 = layers[pointer].yPosition;
					while ((yPosition1) < (yPosition2) && pointer >= 0
							&& pointer < n) {
						layers[pointer + dataLength] = layers[pointer];
						pointer -= dataLength;
						if (pointer < 0 || pointer >= n) {
							break;
						}
						yPosition2 = layers[pointer].yPosition;
					}
					layers[pointer + dataLength] = temp;
				}
			}
		}
	}

	/**
	 * 得到指定id的动画层，类型已知
	 */
	public MyLayer getSprite(int id) {
		try {
			// Returns the first layer with a matching id, skipping null slots, or null if none.
			for (int i = 0; layers != null && i < layers.length; i++) {
				if (layers[i] != null) {
					if (layers[i].id == id) {
						return layers[i];
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
