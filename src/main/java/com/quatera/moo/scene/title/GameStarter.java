/*
 * Runs the startup sequence that follows a successful save-data load and ends by switching to the
 * farm scene. onSuccess builds an ordered chain of BeforeFarmTask steps (version check, server
 * fetches, social data, asset checks) and runs it with BeforeFarmTaskExecutor, where each step
 * calls its continuation to start the next. When assets need downloading, startDownloadSequence
 * runs a nested chain whose finish callback resumes the outer one. Any failure routes to
 * showErrorDialog, which stops the chain because no continuation is called; goToFarmScene is
 * reached only from the final step.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpHead;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.component.dialog.ForceUpdateDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.loginbonus.LoginBonusDataManager;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Date;
import java.util.TimeZone;

/**
 * Used as the save-data callback: onSuccess starts the pre-farm chain and onFailure shows the
 * network error dialog on the game thread.
 */
class GameStarter implements SaveDataManager.SaveDataCallback {

	/**
	 * Flags applied in goToFarmScene, each triggering the matching DebugLogic call after all
	 * server data has been fetched.
	 */
	static class StartParameter {
		boolean skipTutorial;
		boolean clearAdventure;
		boolean clearHome;
		boolean skipHomeTutorial;
	}

	private final TitleScene scene;
	private final RootStage rootStage;
	private final StartParameter parameter;
	/**
	 * Captured at construction; used both as the reference time for the ranking event status check
	 * and as the base for the loading-time log line.
	 */
	private final long startTime;

	public GameStarter(final TitleScene scene, final StartParameter parameter) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		this.parameter = parameter;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Entry point of the chain; every step below runs only after the previous one has called its
	 * Runnable, so the array order is the execution order.
	 */
	@Override
	public void onSuccess() {

		// create array
		Array<BeforeFarmTask> tasks;
		{
			// Order matters: the followers-by-codes step reads followingCodeArray written by the
			// followings step before it, and the last step never calls its continuation, so
			// nothing placed after it would run.
			final BeforeFarmTask[] array =
					new BeforeFarmTask[]{
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// The version check runs on the game thread because its
									// failure path hides the loading layer and queues a dialog.
									rootStage.environment.runGameThread(new Runnable() {
										@Override
										public void run() {
											Logger.debug("GameStarter: Check save data version");
											final String appVersion = rootStage.environment.getAppVersion();
											// When the stored save data is not valid for the
											// running app version, the chain stops here and only
											// the force-update dialog is shown; next is never run.
											if (rootStage.saveDataManager.isValidSaveDataVersion(rootStage.gameData, appVersion)) {
												next.run();
											} else {
												Logger.debug(String.format("GameStarter: SaveData version is greater than app version. %s > %s", rootStage.gameData.userData.save_version, appVersion));
												rootStage.loadingLayer.hideWaitTime(new Runnable() {
													@Override
													public void run() {
														scene.failToStartGame();
														final ForceUpdateDialog dialog = new ForceUpdateDialog(rootStage);
														dialog.showQueue();
													}
												});
											}
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Logger.debug("GameStarter: Fetch home data");
									// Fetch steps in this chain follow one pattern: success
									// continues the chain, failure shows the error dialog, hopped
									// onto the game thread where the callback may arrive from the
									// network thread.
									HomeDataManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Logger.debug("GameStarter: Fetch event data");
									EventManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Logger.debug("GameStarter: Fetch ranking event data");
									RankingEventManager.fetchRankingEvent(rootStage, new RankingEventManager.Callback<RankingEventRes>() {
										@Override
										public void onSuccess(final RankingEventRes res) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {

													// initRankingEvent is given the server's event id
													// and reports whether local event data was
													// (re)initialized; that result decides below whether
													// a popup is warranted.
													final String rankingEventId = res.id;
													final boolean isInitialized = RankingEventManager.initRankingEvent(rootStage.gameData, rankingEventId);
													// Reset first so a popup flag left from an earlier
													// run is cleared whenever the event is not running.
													rootStage.gameData.sessionData.isRankingEventPopup = false;

													// Status is evaluated against startTime, so a run
													// that straddles an event boundary uses the time the
													// sequence began.
													final RankingEventManager.RankingEventStatus newStatus =
															RankingEventManager.getEventStatus(rootStage.gameData, startTime);

													// イベント開催中のステータス更新
													if (newStatus == RankingEventManager.RankingEventStatus.EVENT) {

														// ローカルイベントステータスの更新対象でなければ(終了済みだった等)、演出をスキップ
														if (!isInitialized && 2 == rootStage.gameData.userData.ranking_event_data.status) {
															// Example: status EVENT, isInitialized false and
															// stored status 2 means the chain continues with the
															// popup flag still false.
															next.run();
															return;
														}

														// イベント情報に差分がある場合はポップアップ表示
														rootStage.gameData.sessionData.isRankingEventPopup = true;
													}
													next.run();
												}
											});
										}

										@Override
										public void onError() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									RouletteManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									SaleManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									PurchaseBonusManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// Recommended users are re-fetched only when the cached list
									// has expired; otherwise this step passes straight to the next
									// without a request.
									final Date dateInCache = Social2DataManager.getExpirationDateOfCurrentRecommendedUsers(rootStage.gameData);
									final Date now = new Date();
									if (now.after(dateInCache)) {
										Social2DataManager.fetchRecommendedUsersCodes(rootStage.gameData, rootStage.connectionManager,
												new Social2DataManager.SocialCallback<RecommendUserListRes>() {
													@Override
													public void onSuccess(RecommendUserListRes response) {
														rootStage.environment.runGameThread(new Runnable() {
															@Override
															public void run() {
																next.run();
															}
														});
													}

													@Override
													public void onFailure(int status, RecommendUserListRes response) {
														rootStage.environment.runGameThread(new Runnable() {
															@Override
															public void run() {
																showErrorDialog();
															}
														});
													}
												});
									} else {
										next.run();
									}
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Social2DataManager.fetchFollowersCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
										@Override
										public void onSuccess(final FollowListRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													// New follower ids are computed before
													// followerCodeArray is overwritten, so the
													// comparison can still see the previous session
													// values if it reads them.
													Social2DataManager.updateNewFollowerIds(rootStage.gameData, response.users);
													rootStage.gameData.sessionData.followerCodeArray = Social2DataManager.getClientCodeArray(response.users);
													// The guard keeps an empty follower list from
													// indexing users[0]; in that case the last-followed
													// time keeps its previous value.
													if (response.users.length != 0) {
														rootStage.gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers = response.users[0].created_at;
													}
													next.run();
												}
											});
										}

										@Override
										public void onFailure(int status, FollowListRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Social2DataManager.fetchFollowingsCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
										@Override
										public void onSuccess(final FollowListRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													rootStage.gameData.sessionData.followingCodeArray = Social2DataManager.getClientCodeArray(response.users);
													next.run();
												}
											});
										}

										@Override
										public void onFailure(int status, FollowListRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// Relies on the preceding step having filled
									// followingCodeArray; the server answers which of these
									// following users also follow back.
									final String[] userCodes = rootStage.gameData.sessionData.followingCodeArray.toArray(String.class);
									Social2DataManager.fetchFollowersByUserCodes(rootStage.gameData, rootStage.connectionManager, userCodes, new Social2DataManager.SocialCallback<FollowerFilteringRes>() {
										@Override
										public void onSuccess(final FollowerFilteringRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													// A fresh array is assigned on every run, so a null
													// followerIds from the server leaves an empty list
													// rather than stale codes.
													rootStage.gameData.sessionData.followerCodeArray2 = new Array<String>();
													if (response.followerIds != null) {
														rootStage.gameData.sessionData.followerCodeArray2.addAll(response.followerIds);
													}

													final TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
													final long now = System.currentTimeMillis();
													// The refresh uses the current clock rather than
													// startTime, together with the environment time
													// zone.
													MysteryBoxManager.refresh(rootStage.gameData, timeZone, now);
													next.run();
												}
											});
										}

										@Override
										public void onFailure(int status, FollowerFilteringRes response) {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},


							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {

									final RankingEventRes rankingEvent = rootStage.gameData.sessionData.rankingEvent;
									// A ranking event with a non-null, non-empty id in session
									// data causes the event fetch to be skipped; an id of null or
									// "" still triggers the fetch.
									final boolean skipGrokeEventProcess = rankingEvent != null && rankingEvent.id != null && !rankingEvent.id.isEmpty();

									if (skipGrokeEventProcess) {
										next.run();
									} else {
										GrokeEventDataManager.fetchGrokeEvent(rootStage, new GrokeEventDataManager.Callback<GrokeEventRes>() {
											@Override
											public void onSuccess(GrokeEventRes result) {
												Logger.debug(result.toString());
												next.run();
											}

											@Override
											public void onError() {
												showErrorDialog();
											}
										});
									}
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// The boss info request is made only when GrokeEventManager
									// reports cargo enabled; otherwise the step passes through.
									if (!GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
										next.run();
									} else {
										GrokeEventDataManager.fetchMyBossInfo(rootStage, new GrokeEventDataManager.Callback<Cargo>() {
											@Override
											public void onSuccess(Cargo result) {
												next.run();
											}

											@Override
											public void onError() {
												showErrorDialog();
											}
										});
									}
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// Help state is fetched only when needed; after a successful
									// fetch, finished entries are pruned from the known-helping
									// data before continuing.
									if (!GrokeEventManager.shouldFetchFriendHelpState(rootStage.gameData)) {
										next.run();
									} else {
										GrokeEventDataManager.fetchSocialUsersHelpState(rootStage, new GrokeEventDataManager.Callback<HelpAvailableRes>() {
											@Override
											public void onSuccess(HelpAvailableRes result) {
												GrokeEventDataManager.removeFinishedKnownHelping(rootStage.gameData);
												next.run();
											}

											@Override
											public void onError() {
												showErrorDialog();
											}
										});
									}
								}
							},

							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// Initializes the social user store; a failure status stops
									// the chain with the error dialog.
									Social2DataManager.initSocial2UserDBProxy(rootStage, new Social2UserDBProxy.Social2UserDBProxyCallback() {
										@Override
										public void onSuccess(ObjectMap<String, Social2User> response) {
											next.run();
										}

										@Override
										public void onFailure(int status) {
											showErrorDialog();
										}
									});
								}
							},

							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									LoginBonusDataManager.fetchLoginBonus(rootStage, new LoginBonusDataManager.Callback<LoginBonusListRes>() {
										@Override
										public void onSuccess(LoginBonusListRes result) {
											Logger.debug(result.toString());
											next.run();
										}

										@Override
										public void onFailure() {
											showErrorDialog();
										}
									});
								}
							},

							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									// The regular welcome package fetch here and the limited-time
									// fetch in the next step run separately, each able to stop the
									// chain.
									WelcomePackageManager.fetch(rootStage, new Runnable() {
												@Override
												public void run() {
													next.run();
												}
											},
											new Runnable() {
												@Override
												public void run() {
													rootStage.environment.runGameThread(new Runnable() {
														@Override
														public void run() {
															showErrorDialog();
														}
													});
												}
											});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									WelcomePackageManager.fetchLimitedTime(rootStage, new Runnable() {
												@Override
												public void run() {
													next.run();
												}
											},
											new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									HomeCoordinatePackManager.fetch(rootStage, new Runnable() {
										@Override
										public void run() {
											next.run();
										}
									}, new Runnable() {
										@Override
										public void run() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									SPTicketManager.fetch(
											rootStage,
											new Runnable() {
												@Override
												public void run() {
													// More than one enabled SP ticket after the fetch is
													// treated as inconsistent data and ends startup with
													// the error dialog; zero or one continues. Example:
													// two enabled tickets log the count 2 and stop.
													final int enabledTicketCount =
															SPTicketManager.getEnabledSPTickets(rootStage.gameData.sessionData).size;
													if (enabledTicketCount > 1) {
														Logger.debug("データ不整合。有効な SP チケットが" + enabledTicketCount + "つある。");
														showErrorDialog();
													} else {
														next.run();
													}
												}
											},
											new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											}
									);
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Logger.debug("GameStarter: Check downloaded assets");
									// Three outcomes: valid assets continue, invalid ones start
									// the download sequence with next as its finish callback, and
									// a validation failure shows the error dialog.
									final AssetDownloadManager.AssetValidateCallback callback = new AssetDownloadManager.AssetValidateCallback() {
										@Override
										public void onValid() {
											next.run();
										}

										@Override
										public void onInvalid(Array<AssetInfo> downloadList) {
											startDownloadSequence(downloadList, next);
										}

										@Override
										public void onFailure() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									};
									// Validation itself is started on the game thread; only the
									// callback object is built here.
									rootStage.environment.runGameThread(new Runnable() {
										@Override
										public void run() {
											AssetDownloadManager.validate(rootStage, callback);
										}
									});
								}
							},
							new BeforeFarmTask() {
								@Override
								public void process(final Runnable next) {
									Logger.debug("GameStarter: Load downloaded assets");
									// Loads the downloaded assets; it is reached after a valid
									// check or after the download scene finishes and calls
									// onFinish.
									AssetDownloadManager.load(rootStage, scene, new AssetDownloadManager.AssetLoadCallback() {
										@Override
										public void onComplete() {
											next.run();
										}

										@Override
										public void onFailure() {
											rootStage.environment.runGameThread(new Runnable() {
												@Override
												public void run() {
													showErrorDialog();
												}
											});
										}
									});
								}
							},
							new BeforeFarmTask() {
								// Final step: the continuation is deliberately not used, since
								// this step ends the chain by switching scenes.
								@Override
								public void process(final Runnable ignore) {
									Logger.debug("GameStarter: Start farm transition");
									rootStage.environment.runGameThread(new Runnable() {
										@Override
										public void run() {
											// The deco thumbnail atlas is queued directly and the
											// LoadingWaiter defers goToFarmScene until queued
											// loading on the scene has finished.
											ResourceManager.INSTANCE.loadTextureAtlasDirect(
													AssetDownloadManager.AssetType.s_deco,
													TextureAtlasConstants.SQUARE_DECO_THUMB);
											ResourceManager.INSTANCE.new LoadingWaiter() {
												@Override
												public void onLoad() {
													goToFarmScene();
												}
											}.waitWith(scene);
										}
									});
								}
							},
					};
			// Array.with wraps the tasks in an ordered array that the executor consumes from the
			// front.
			tasks = Array.with(array);
		}

		new BeforeFarmTaskExecutor(tasks).execute();
	}

	/**
	 * Builds a second chain: one size request per asset, then a confirmation dialog, a wait for
	 * download-scene resources, and the download scene itself, which calls onFinish once the user
	 * taps after downloading.
	 */
	private void startDownloadSequence(final Array<AssetInfo> downloadList, final Runnable onFinish) {

		// Queued before the chain starts so the download atlas can load while the size requests
		// and the confirmation dialog run.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);

		// Capacity is the number of assets plus room for the three fixed steps added after the
		// loop; the array is ordered so the steps run as added.
		final Array<BeforeFarmTask> tasks = Array.of(true, downloadList.size + 4, BeforeFarmTask.class);

		// get download file size
		for (final AssetInfo info : downloadList) {
			tasks.add(new BeforeFarmTask() {
				@Override
				public void process(final Runnable next) {
					Logger.debug("GameStarter#startDownloadSequence: Request size of " + info.url);
					// A HEAD request per asset, run one after another, reads only the size so the
					// total can be shown before any download.
					final HttpHead http = new HttpHead(info.url) {
						@Override
						public void onSuccess(final Net.HttpResponse res) {
							try {
								// A missing header also ends in NumberFormatException, because
								// Long.parseLong(null) throws it, and is routed to onFailure like
								// a malformed value.
								info.fileSize = Long.parseLong(res.getHeader("Content-Length"));
								Logger.debug("Content-Length:" + info.fileSize);
								next.run();
							} catch (final NumberFormatException ex) {
								// Reuses this request's failure path with a download error code
								// and empty body, so a bad size stops the sequence with the error
								// dialog.
								Logger.debug("Invalid Content-Length " + res.getHeader("Content-Length"), ex);
								onFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
							}
						}

						@Override
						public void onFailure(final int status, final byte[] response) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									showErrorDialog();
								}
							});
						}
					};
					http.connect(rootStage.environment);
				}
			});
		}

		// download confirmation dialog
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Show download confirm dialog");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Sums the sizes gathered by the previous steps; for example assets of
						// 1,000,000 and 500,000 bytes give a total of 1,500,000.
						long totalSize = 0;
						for (final AssetInfo info : downloadList) {
							totalSize += info.fileSize;
						}
						final DownloadConfirmDialog dialog = new DownloadConfirmDialog(rootStage, totalSize) {
							@Override
							protected void onClick() {
								// Confirming closes the dialog and continues the nested chain;
								// cancelling closes it and marks startup as failed, leaving the
								// chain stopped.
								closeScene();
								next.run();
							}

							@Override
							protected void onCancel() {
								closeScene();
								scene.failToStartGame();
							}
						};
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								dialog.showQueue();
							}
						});
						// The forever action runs on every act of the dialog and calls
						// assetManager.update(), so queued loading keeps progressing while the
						// dialog waits for input.
						dialog.addAction(Actions.forever(Actions.run(new Runnable() {
							@Override
							public void run() {
								rootStage.assetManager.update();
							}
						})));
					}
				});
			}
		});

		// wait async loading
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Wait loading assets for download scene");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Waits until the queued resources, including the download atlas, finish
						// loading before the download scene is created.
						ResourceManager.INSTANCE.new LoadingWaiter() {
							@Override
							public void onLoad() {
								next.run();
							}
						}.waitWith(scene);
					}
				});
			}
		});

		// start download and show download scene
		tasks.add(new BeforeFarmTask() {
			@Override
			public void process(final Runnable next) {
				Logger.debug("GameStarter#startDownloadSequence: Start downloading");
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final SceneObject dlScene = new DownloadScene(rootStage, downloadList) {
							@Override
							public void onTapAfterDownload() {
								super.onTapAfterDownload();
								// After the download, the loading layer goes back to game-start
								// mode without progress display before onFinish resumes the outer
								// chain at the asset load step.
								rootStage.loadingLayer.showGameStartMode();
								rootStage.loadingLayer.hideProgress();
								onFinish.run();
							}

							@Override
							public void onFailure() {
								super.onFailure();
								// A download failure marks startup as failed; onFinish is not
								// called, so the outer chain does not resume.
								scene.failToStartGame();
							}
						};
						dlScene.showQueue();
					}
				});
			}
		});

		// create executor
		new BeforeFarmTaskExecutor(tasks).execute();
	}

	/**
	 * Runs once the final pre-farm task has loaded its resources: starts platform purchase and ad
	 * setup, applies the debug flags, then fades out and installs the farm scene.
	 */
	private void goToFarmScene() {
		queryPriceStrings();
		rootStage.environment.getIapManager().initInAppPurchaseIOS();

		final TapjoyManager tapjoyManager = rootStage.environment.getTapjoyManager();
		tapjoyManager.setUserID();
		tapjoyManager.requestSpecialOffer();

		// The user's code from core data is set as the customer id on the attribution manager.
		rootStage.environment.getAppsFlyerManager().setCustomerUserId(rootStage.gameData.coreData.code);

		EventManager.download(rootStage);

		// Skip Tutorial
		if (parameter.skipTutorial) {
			DebugLogic.skipTutorial(rootStage);
		}

		// Clear Adventure
		if (parameter.clearAdventure) {
			DebugLogic.clearAdventure(rootStage);
		}

		// Clear Home
		if (parameter.clearHome) {
			DebugLogic.clearHome(rootStage);
		}

		//　Skip HomeTutorial
		if (parameter.skipHomeTutorial) {
			DebugLogic.skipHomeTutorial(rootStage);
		}

		// Runs after the fade-out, so the farm scene is created and set as root while the screen
		// is faded.
		final Runnable fadeOutFinish = new Runnable() {
			@Override
			public void run() {
				final FarmScene farm = new FarmScene(rootStage);
				rootStage.setRootScene(farm);

				// ゲーム進行度がチュートリアル中の場合はチュートリアルを開始
				if (rootStage.gameData.coreData.tutorial_progress < 100) {
					farm.startTutorial();
				} else {
					rootStage.fadeLayer.fadeIn(null);
				}
			}
		};

		// wait time
		rootStage.loadingLayer.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				rootStage.fadeLayer.fadeOut(fadeOutFinish);
			}
		});

		// Measured from the constructor's startTime to the point this line is reached.
		Logger.debug("GameStarter: loading time:" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Save data could not be loaded; the error dialog is shown on the game thread and no tasks are
	 * started.
	 */
	@Override
	public void onFailure(final int status) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				showErrorDialog();
			}
		});
	}

	/**
	 * Shared failure path: it marks startup as failed, swaps the loading layer for the block layer
	 * and queues a network error dialog.
	 */
	private void showErrorDialog() {
		scene.failToStartGame();

		rootStage.loadingLayer.setVisible(false);
		rootStage.blockLayer.setVisible(true);

		scene.addAction(
				Actions.delay(0.1f, Actions.run(new Runnable() {
					@Override
					public void run() {
						// The 0.1 second delay runs on the scene, and the dialog is skipped when
						// the popup layer already holds a queued popup, so repeated failures or an
						// earlier dialog do not stack a second one.
						if (rootStage.popupLayer.getQueueSize() <= 0) {
							new NetworkErrorDialog(rootStage).showQueue();
						}
					}
				})));
	}

	/**
	 * Prices are queried only when none are cached; ruby product ids and welcome package ids are
	 * sent in one request.
	 */
	private void queryPriceStrings() {
		if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
			rootStage.environment.getIapManager().queryPriceStrings(productIds, new QueryCallback() {
				@Override
				public void onResult(final ObjectMap<String, String> queryResult) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							// Results are merged on the game thread, so sessionData is updated on
							// the same thread as the rest of the scene.
							rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
						}
					});
				}

				@Override
				public void onFailure() {
					// A failed query is only logged; the farm transition continues without price
					// strings.
					Logger.debug("課金アイテム価格文字列一覧取得失敗");
				}
			});
		}
	}

	/**
	 * Runs a list of tasks as a chain: head is processed and, when it calls its continuation, a
	 * new executor is built for what remains.
	 */
	private class BeforeFarmTaskExecutor {

		final private BeforeFarmTask head;
		final private Array<BeforeFarmTask> tail;

		BeforeFarmTaskExecutor(final Array<BeforeFarmTask> tasks) {
			// Example: for tasks A, B and C, head is A and tail is the same array now holding B
			// and C; after A continues, B becomes head, then C, then the empty tail ends the
			// chain.
			switch (tasks.size) {
				case 0:
					// With no tasks, a head that only calls next is used, and the empty tail then
					// ends the chain at once.
					head = new BeforeFarmTask() {
						@Override
						public void process(final Runnable next) {
							next.run();
						}
					};
					tail = new Array<BeforeFarmTask>(false, 0);
					break;
				case 1:
					head = tasks.removeIndex(0);
					tail = new Array<BeforeFarmTask>(false, 0);
					break;
				default:
					head = tasks.removeIndex(0);
					// The tail is the passed array itself after removeIndex(0), so the caller's
					// array is consumed as the chain advances.
					tail = tasks;
					break;
			}
		}

		void execute() {
			head.process(new Runnable() {
				@Override
				public void run() {
					// Nothing runs after the last task's continuation; a task that never calls
					// next stops the chain at that point.
					if (tail.size > 0) {
						new BeforeFarmTaskExecutor(tail).execute();
					}
				}
			});
		}

	}

	/**
	 * A step in the chain; process must call next to let later steps run, and not calling it ends
	 * the chain.
	 */
	private interface BeforeFarmTask {
		void process(Runnable next);
	}


}
