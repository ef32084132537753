/*
 * Plays one background music file at a time from bgm/<name>.mp3, only while the BGM setting is on.
 * It fades the volume in over the first half second and out over the last half second before the
 * track's configured play time. play replaces the current track only when the name changes. act
 * must be called every frame to drive the fades. pause, resume and stop act on the single Music
 * instance held in currentBgm.
 */
package com.quatera.moo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.BgmManager;

/**
 * BGM管理
 */
class BgmManagerImpl implements BgmManager {
	/**
	 * Empty means nothing is selected; resume uses this to decide whether to restart playback.
	 */
	private String playingBgm = "";
	private final GameData gameData;

	public BgmManagerImpl(final GameData gameData) {
		this.gameData = gameData;
	}

	/**
	 * 指定の楽曲を演奏する
	 * 現在演奏中の曲と同じ場合は何もしない、違う場合は停止後演奏開始する
	 * @param bgm 楽曲ファイル名
	 */
	@Override
	public void play(final String bgm) {
		// With BGM disabled the call returns without stopping the current track or recording the
		// new name.
		if (!gameData.localSaveData.setting_data.bgm) {
			return;
		}

		// A null name throws here; the same name again leaves the current playback untouched.
		if (!bgm.equals(playingBgm)) {
			innerStop();
			playingBgm = bgm;
			playTime = Constants.Bgm.getPlayTime(playingBgm);
			createPlayer(bgm);
			innerResume();
		}
	}

	@Override
	public void stop() {
		playingBgm = "";
		innerStop();
	}

	@Override
	public void pause() {
		innerPause();
	}

	@Override
	public void resume() {
		if (!"".equals(playingBgm)) {
			innerResume();
		}
	}

	private void innerStop() {
		if (currentBgm != null) {
			currentBgm.stop();
			currentBgm.dispose();
			currentBgm = null;
		}
	}

	private void innerPause() {
		if (currentBgm != null && currentBgm.isPlaying()) {
			currentBgm.pause();
		}
	}

	private void innerResume() {
		if (currentBgm != null) {
			currentBgm.play();
			// Volume starts at zero so the fade-in in act raises it from silence.
			currentBgm.setVolume(0);
		}
	}


	Music currentBgm;
	/**
	 * Position in seconds where the fade-out ends, taken from Constants for the current track.
	 */
	private float playTime;

	private static final String EXT = "mp3";
	private void createPlayer(String bgm) {
		final FileHandle h = Gdx.files.internal("bgm/" + bgm + "." + EXT);
		final Music m = Gdx.audio.newMusic(h);
		// "title" plays once; "home" is not looped by the player but restarts at zero from its
		// completion listener; every other track loops.
		if("title".equals(bgm)) {
			m.setLooping(false);
		} else if("home".equals(bgm)) {
			m.setLooping(false);
			m.setOnCompletionListener(new Music.OnCompletionListener() {
				@Override
				public void onCompletion(Music music) {
					music.setPosition(0f);
					music.play();
				}
			});
		} else {
			m.setLooping(true);
		}

		currentBgm = m;
	}

	@Override
	public void act(float delta) {
		if (currentBgm != null && currentBgm.isPlaying()) {
			final float pos = currentBgm.getPosition();
			// Past playTime the volume is left as it is, at or near zero after the fade-out.
			if (playTime < pos) {
				return;
			}

			// Fade-in is checked first, so it wins if a track's fade windows overlap. For example,
			// pos 0.25 gives volume 0.5, and pos 0.52 is clamped to 1.
			final boolean isFadeIn = 0f <= pos && pos <= 0.55f;
			if (isFadeIn) {
				float volume = pos / 0.5f;
				volume = Math.min(1f, volume);
				currentBgm.setVolume(volume);
			} else {
				boolean isFadeout = (playTime - 0.5f) <= pos && pos <= playTime;
				if (isFadeout) {
					// For example, with playTime 60 and pos 59.75, volume is 0.25 / 0.5 = 0.5.
					float volume = (playTime - pos) / 0.5f;
					volume = Math.max(0f, volume);
					currentBgm.setVolume(volume);
				} else if(currentBgm.getVolume() != 1f) {
					currentBgm.setVolume(1f);
				}
			}
		}
	}

	@Override
	public void dispose() {
		innerStop();
	}
}
