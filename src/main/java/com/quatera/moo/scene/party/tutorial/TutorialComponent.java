/*
 * Builds a non-interactive party-scene widget showing the character found by id 4 at 55% scale,
 * with a hidden pointing-finger image and that character's CharaStatus panel placed over it. init
 * must run before the other methods, because it creates the image group and the finger that
 * displayLargeChara, getCharaAndFinger and showFinger act on. showTutorialArrow and
 * hideTutorialArrow hand this component to the farm scene's story manager, which attaches or
 * removes the guiding arrow.
 */
package com.quatera.moo.scene.party.tutorial;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;

public class TutorialComponent extends AbstractComponent {
	private final Array<Disposable> disposeItem = new Array<>();

	private final RootStage rootStage;
	private final PartyScene partyScene;
	private final Chara sniff;

	private AtlasImage finger;
	private Group charaImageAndFinger;
	public TutorialComponent(RootStage rootStage, PartyScene partyScene) {
		this.rootStage = rootStage;
		this.partyScene = partyScene;
		// The character is looked up once here and shared by the image and the status panel built
		// in init.
		sniff = CharaHolder.INSTANCE.findById(4);
	}

	@Override
	public void init() {
		// Disabling touch on this component also stops its children, the image and the status
		// panel, from receiving input.
		setTouchable(Touchable.disabled);

		charaImageAndFinger = makeCharaImageAndFinger();
		// The component takes the group's size, which is the already scaled character size. Its
		// origin is bottom-centred.
		this.setSize(charaImageAndFinger.getWidth(),charaImageAndFinger.getHeight());
		this.setOrigin(Align.bottom);
		addActor(charaImageAndFinger);
		PositionUtil.setAnchor(charaImageAndFinger, Align.bottom, 0, 0);

		// The status panel is added after the image group, so it draws on top of it. It sits 2
		// units above the bottom anchor.
		CharaStatus state = new CharaStatus(partyScene, sniff);
		state.setScale(1);
		addActor(state);
		PositionUtil.setAnchor(state, Align.bottom, 0, 2);
	}

	private Group makeCharaImageAndFinger() {
		Group result = new Group();
		{
			CharaImage charaImage = new CharaImage(rootStage.assetManager, sniff, 8);
			charaImage.setOrigin(Align.bottom);
			charaImage.setScale(0.55f);
			// The group is sized to the image's on-screen size, so a 200x300 image gives a 110x165
			// group.
			result.setSize(charaImage.getWidth() * charaImage.getScaleX(), charaImage.getHeight() * charaImage.getScaleY());
			result.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, 0);
		}
		{
			TextureAtlas ta = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
			TextureAtlas.AtlasRegion ar = ta.findRegion("tutori_icon_finger");
			finger = new AtlasImage(ar);
			// The finger stays hidden until showFinger is called.
			finger.setVisible(false);
			finger.setScale(0.5f);
			result.addActor(finger);
			PositionUtil.setAnchor(finger, Align.center, 50, -50);
		}
		return result;
	}

	public void displayLargeChara(){
		// This scale compounds with the image's own 0.55, giving about 0.74 effective. The
		// component's size is left unchanged.
		charaImageAndFinger.setScale(1.35f);
	}

	public Group getCharaAndFinger(){
		return charaImageAndFinger;
	}

	@Override
	public void dispose() {
		for(Disposable d: disposeItem){
			d.dispose();
		}
	}

	public void showTutorialArrow(){
		partyScene.farmScene.storyManager.addArrow(this);
		// This relies on addArrow having set currentArrow. The arrow is centred horizontally, with
		// its bottom 30 units below the component's top.
		partyScene.farmScene.storyManager.currentArrow.setPosition(getWidth() / 2, getHeight() - 30, Align.bottom);
	}

	public void hideTutorialArrow(){
		partyScene.farmScene.storyManager.removeArrow();
	}

	public void showFinger(){
		finger.setVisible(true);
	}
}
