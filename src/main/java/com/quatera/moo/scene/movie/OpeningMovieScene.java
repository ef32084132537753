/*
 * Scene that plays the opening movie: it stops the background music when built, covers the content
 * layer with a white and then a black full-screen rectangle, and starts the platform movie on
 * request. Closing marks the movie as played, saving local data only the first time, then fades to
 * the title scene.
 */
package com.quatera.moo.scene.movie;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class OpeningMovieScene extends SceneObject {
	private FillRectObject white;
	private FillRectObject black;

	public OpeningMovieScene(RootStage rootStage) {
		super(rootStage);
		rootStage.environment.getBgmManager().stop();
	}

	@Override
	protected void init(final Group contentLayer) {
		white = new FillRectObject(1, 1, 1, 1);
		white.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(white);
		// Added after white, so it covers it until setBackgroundColorToWhite hides it.
		black = new FillRectObject(0, 0, 0, 1);
		black.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(black);
	}

	public void playMovie() {
		Environment.FullScreenMovie movie = rootStage.environment.getFullScreenMovie(this);
		movie.play();
	}

	/**
	 * black is created in init, so this must not run before init.
	 */
	public void setBackgroundColorToWhite() {
		black.setVisible(false);
	}


	@Override
	public void closeScene() {
		if (!rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
			rootStage.gameData.localSaveData.isPlayedOpeningMovie = true;
			rootStage.saveDataManager.saveLocalData(rootStage.gameData);
		}
		goToTitleScene();
	}

	private void goToTitleScene() {
		rootStage.fadeLayer.goToTitleScene(rootStage);
	}

	@Override
	protected void onBack() {

	}

	@Override
	protected void dispose() {

	}
}
