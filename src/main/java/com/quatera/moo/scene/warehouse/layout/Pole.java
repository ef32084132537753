/*
 * Builds a fence piece as a component: init pulls the keep atlas from the root stage's asset
 * manager, sizes the component to the fence image and centres that image, then, for any type other
 * than Nomal, adds a second image on top whose region name and position come from the Type
 * constant.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 柵
 */
public class Pole extends AbstractComponent{

	private final RootStage rootStage;
	private final Type type;
	private TextureAtlas keepAtlas;


	public Pole(final RootStage rootStage, final Type type){
		this.rootStage = rootStage;
		this.type = type;
	}

	@Override
	public void init() {
		// The atlas must already be loaded into the asset manager, since AssetManager.get throws
		// for assets that are not loaded.
		keepAtlas = rootStage.assetManager.get("image/keep.txt", TextureAtlas.class);

		// 柵
		AtlasRegion ar = keepAtlas.findRegion("keep_illust_background2");
		AtlasImage middle = new AtlasImage(ar);
		setSize(middle.getWidth(), middle.getHeight());
		// The origin is set after the size so that it lands on the centre of the fence image's
		// bounds.
		setOrigin(Align.center);
		addActor(middle);
		PositionUtil.setCenter(middle, 0, 0);

		// Nomal returns a null region name and throws from getPosisionXY, so the overlay step must
		// be skipped for it.
		if(Type.Nomal != type){
			// ロープまたはランプ
			ar = keepAtlas.findRegion(type.getRegionName());
			AtlasImage rope = new AtlasImage(ar);
			addActor(rope);
			float[] xy = type.getPosisionXY();
			PositionUtil.setAnchor(rope, Align.top, xy[0] , xy[1]);
		}
	}

	@Override
	public void dispose() {
	}

	public static enum Type{
		Nomal{
			@Override
			float[] getPosisionXY() {
				throw new UnsupportedOperationException("Not supported yet.");
			}

			@Override
			String getRegionName(){
				return null;
			}
		},
		Rope{

			@Override
			float[] getPosisionXY(){
				return new float[]{185,35} ;
			}

			@Override
			String getRegionName(){
				return "keep_illust_background4";
			}
		},
		Lamp{
			@Override
			float[] getPosisionXY(){
				return new float[]{100,20};
			}

			@Override
			String getRegionName() {
				return "keep_illust_background5";
			}

		},
		;
		abstract float[] getPosisionXY();
		abstract String getRegionName();
	}

}
