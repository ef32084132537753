/*
 * Pop-up window with a shadowed info background and a black description text. setUp builds the
 * window once, on the first init, and every init redraws the text last passed to
 * setDescriptionText. setButton disables and fades out the actor that opened the pop-up. A click
 * anywhere on the window removes it, and remove restores that actor and swaps in a placeholder so
 * a later remove leaves it alone.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class InfoWindow extends AbstractComponent {
	private boolean initialized;
	private String text = "";
	public Actor button = new Actor();
	private final RootStage rootStage;
	private final TextObject desc;

	public InfoWindow(final RootStage rootStage) {
		this.rootStage = rootStage;
		desc = new TextObject(this.rootStage, 256, 256);
	}

	private void setUp() {
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.findRegion("common_window_info")) {
			@Override public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		this.setSize(img.getWidth(), img.getHeight());
		addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		addActor(desc);
		desc.setFont(1);
		desc.setColor(Color.BLACK);
		PositionUtil.setCenter(desc, 0, 25);

		addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				remove();
			}
		});

		initialized = true;
	}

	@Override
	public void init() {
		// The initialized flag keeps repeated init calls from adding a second background, text and
		// click listener.
		if (!initialized) {
			setUp();
		}
		desc.setText(text, 21, 0, 250);
	}

	@Override
	public void dispose() {
		desc.dispose();
	}

	@Override
	public boolean remove() {
		button.setColor(Color.WHITE);
		button.setTouchable(Touchable.enabled);
		// A fresh Actor replaces the field, so a second remove or a remove without setButton only
		// changes an unattached placeholder.
		button = new Actor();
		return super.remove();
	}

	public void setDescriptionText(final String text) {
		this.text = text;
	}

	public void setButton(final Actor actor) {
		this.button = actor;
		actor.setTouchable(Touchable.disabled);
		actor.addAction(Actions.fadeOut(0.1f));
	}
}
