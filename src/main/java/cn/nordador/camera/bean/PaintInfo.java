/*
 * Holds one text pendant's settings: text, colour, font face name, size, position and rotation,
 * plus an id. pid and rotate have setters but no getters, so nothing here reads them back. Unset
 * fields keep Java defaults (null or 0).
 */
package cn.nordador.camera.bean;

/**
 * 文字挂件的属性（字、颜色、字体、字号、位置、角度），编辑文字时取回。
 */
public class PaintInfo {
	private String pid;
	private String text;
	private int color;
	private String facename;
	private float textsize;
	private float posX, posY;
	private int rotate;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getFacename() {
		return facename;
	}

	public void setFacename(String facename) {
		this.facename = facename;
	}

	public float getTextsize() {
		return textsize;
	}

	public void setTextsize(float textsize) {
		this.textsize = textsize;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
}
