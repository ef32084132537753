/*
 * Draws text into an alpha Pixmap with the environment's text renderer, keeps a Texture made from
 * that pixmap, and draws the texture through a Sprite. setText always renders in white. The glyphs
 * are tinted by the actor's color through a single-colour shader set around each draw. The actor's
 * size is fixed to the pixmap's size and applied when it is attached to a parent. The
 * renderingSize array filled by the renderer is the same array every setText call returns.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.TextureManager;

public class TextObject extends Actor implements Disposable {

	private int font = 0;

	private final int w;
	private final int h;
	/**
	 * Each setText overwrites this array, and setText returns it, so values a caller holds change
	 * on later calls.
	 */
	private final int[] renderingSize = new int[2];
	private Pixmap pmap;
	protected Texture tex;
	Sprite textSprite;
	/**
	 * This is true only when the constructor made the pixmap itself; a pixmap passed in is not
	 * disposed here.
	 */
	protected boolean pmapDispose = false;
	private final RootStage rootStage;

	public TextObject(RootStage rootStage, Pixmap pixmap) {
		this.rootStage = rootStage;
		w = pixmap.getWidth();
		h = pixmap.getHeight();
		pmap = pixmap;
		tex = TextureManager.createTexture(pmap);
		textSprite = new Sprite(tex);
		setTouchable(Touchable.disabled);
	}

	public TextObject(RootStage rootStage, int w, int h) {
		this(rootStage, new Pixmap(w, h, Pixmap.Format.Alpha));
		pmapDispose = true;
	}

	public int[] setText(String text, float size, int align, Color color, int width) {
		// A local copy is used so the English swap never changes the font field. For example, font
		// 1 at size 28 becomes font 2 at size 25.2.
		int font = this.font;
		//英語環境ではフォント1をフォント2に切り替え、サイズを縮小する
		if (rootStage.gameData.sessionData.lang == Lang.EN && font == 1) {
			font = 2;
			size = size * 0.9f;
		}
		rootStage.environment.getTextRenderer().drawText(pmap, text, size, Color.WHITE, width, align, font, renderingSize);
		refresh();
		// The text is rendered in white, and the visible colour comes from the actor colour
		// applied by the shader in draw.
		this.setColor(color);
		return renderingSize;
	}

	/**
	 * Unlike the overload above, this one leaves the actor's current colour unchanged.
	 */
	public int[] setText(String text, float size, int align, int width) {
		int font = this.font;
		//英語環境ではフォント1をフォント2に切り替え、サイズを縮小する
		if (rootStage.gameData.sessionData.lang == Lang.EN && font == 1) {
			font = 2;
			size = size * 0.9f;
		}
		rootStage.environment.getTextRenderer().drawText(pmap, text, size, Color.WHITE, width, align, font, renderingSize);
		refresh();
		return renderingSize;
	}

	public void refresh() {
		TextureManager.updateTexture(tex);
	}

	public void setFont(int font) {
		this.font = font;
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// init runs only when the actor is attached; removal passes null and changes nothing.
		if(parent != null) {
			init();
		}
	}

	public void init() {
		setSize(w, h);
	}

	@Override
	public void dispose() {
		tex.dispose();
		if (pmapDispose) {
			pmap.dispose();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shader is set only for this sprite and reset to null afterwards so later actors in
		// the batch draw normally.
		batch.setShader(ShaderProgramHolder.getSingleColorShader());
		textSprite.setColor(getColor());
		textSprite.setScale(getScaleX(), getScaleY());
		textSprite.setOrigin(getOriginX(), getOriginY());
		textSprite.setRotation(getRotation());
		textSprite.setPosition(getX(), getY());
		textSprite.draw(batch, parentAlpha);
		batch.setShader(null);
	}

	public Size getRenderingSize() {
		// Returns a snapshot of the last rendered size, not a live view of the array.
		return new Size(renderingSize[0], renderingSize[1]);
	}

	public static class Size {
		public final float width;
		public final float height;

		public Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
}
