package com.quatera.moo.logic;

/**
 * BGMマネージャ
 */
public interface BgmManager {
	/**
	 * BGMを再生する
	 * @param bgm 再生するＢＧＭ
	 */
	void play(String bgm);
	/**
	 * BGMを一時停止する
	 */
	void pause();
	/**
	 * 一時停止中のBGMを再開する
	 */
	void resume();
	/**
	 * BGMを停止する
	 */
	void stop();
	/**
	 * 内部処理を実行する
	 * @param deltaTime 前フレームからの経過時間
	 */
	void act(float deltaTime);
	/**
	 * マネージャの破棄処理
	 */
	void dispose();
}
