/*
 * Builds a row of three scaled seats, left, centre and right, 85 units apart and 50 above the
 * bottom edge, with only the left one flipped, and passes background changes on to each seat.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyScene;

/**
 * 招待キャラの着席場所
 */
class LocationOfInvitationChara extends AbstractComponent {
	private final Array<Location> locations = new Array<>();

	private final RootStage rootStage;
	private final PartyScene parent;

	public LocationOfInvitationChara(RootStage rootStage, PartyScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;
	}

	@Override
	public void init() {
		setSize(360, 190);
		Location.Type[] types = new Location.Type[]{Location.Type.LEFT, Location.Type.CENTER, Location.Type.RIGHT};
		boolean[] flips = new boolean[]{true, false, false};
		int[] offsetX = new int[]{-85, 0, 85};

		for (int i = 0; i < offsetX.length; i++) {
			Location l = new Location(rootStage, parent, types[i], flips[i]);
			locations.add(l);
			parent.addAutoDisposables(l);
			l.setScale(0.55f);
			addActor(l);
			PositionUtil.setAnchor(l, Align.bottom, offsetX[i], 50);
		}
	}

	/**
	 * Index 1 is CENTER because init adds the seats in the order LEFT, CENTER, RIGHT.
	 */
	public Location getCenter() {
		return locations.get(1);
	}

	public void showLocationBackground() {
		for (Location location : locations) {
			location.showBackground();
		}
	}

	public void hideLocationBackground() {
		for (Location location : locations) {
			location.hideBackground();
		}
	}

	public Array<SelectedChara> getSelectedCharas() {
		Array<SelectedChara> result = new Array<>();
		for (Location location : locations) {
			if (!location.isEmpty()) {
				result.add(location.getDeployedChara());
			}
		}
		// Sorting uses the declaration order of Type, so the result runs LEFT, RIGHT, CENTER
		// rather than screen order, and empty seats are already skipped.
		result.sort(); // 場所の種類の順に並び替える
		return result;
	}
}
