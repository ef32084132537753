/*
 * Confirmation dialog for receiving a whole batch of info rewards at once. setUp shows the batch
 * size and an optional red note. A tap plays the summed reward effects and then, if any reward was
 * exchanged or any expired special ticket is pending, chains the per-item exchange dialogs and
 * then expired-ticket consumption one after another. Expired tickets are consumed one unit per
 * server call, and each success opens an expired-ticket dialog whose dispose triggers the next
 * call, so expiredSPTickets is state that is drained across callbacks. Every close of this dialog
 * starts the roulette ticket tutorial on the farm scene.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredDialog;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class MultipleReceiveDialog extends ReceiveDialog {
	private final Array<InfoData> infoDataArray;
	/**
	 * Maps an original reward from infoDataArray to its exchanged replacement; originals without
	 * an entry get no exchange dialog.
	 */
	private final ObjectMap<InfoData, InfoData> exchangedInfoDatas;
	/**
	 * Drained in place by consumeSPTicket one rewardCount unit at a time, so its contents shrink
	 * while the dialog chain runs.
	 */
	private final Array<InfoData> expiredSPTickets;
	private final InfoScene infoScene;
	private final boolean remainInfoData;
	/**
	 * Captured at construction because expiredSPTickets is emptied later; at the end it decides
	 * whether the info scene is refreshed or closed.
	 */
	private final boolean hasExpiredSPTicket;

	public MultipleReceiveDialog(final RootStage rootStage, final Array<InfoData> infoDataArray, final ObjectMap<InfoData, InfoData> exchangedInfoDatas,
			final Array<InfoData> expiredSPTickets, final InfoScene infoScene, final boolean remainInfoData) {
		super(rootStage, infoScene);
		this.infoDataArray = infoDataArray;
		this.exchangedInfoDatas = exchangedInfoDatas;
		this.expiredSPTickets = expiredSPTickets;
		this.infoScene = infoScene;
		this.remainInfoData = remainInfoData;
		hasExpiredSPTicket = expiredSPTickets.size != 0;
	}

	@Override
	protected void setUp(final Group window) {
		String text = LocalizeHolder.INSTANCE.getText("co_text8", infoDataArray.size);
		TextObject to = new TextObject(rootStage, 512, 64);
		autoDisposables.add(to);
		to.setFont(1);
		to.setText(text, 28, 0, Color.BLACK, 450);
		window.addActor(to);
		PositionUtil.setCenter(to, 0, 30);

		// The optional second line is drawn in red; the two texts sit 30 units above and below the
		// window center.
		if (remainInfoData) {
			text = LocalizeHolder.INSTANCE.getText("co_text14");
			to = new TextObject(rootStage, 512, 64);
			autoDisposables.add(to);
			to.setFont(1);
			to.setText(text, 28, 0, Color.BLACK, 450);
			to.setColor(Color.RED);
			window.addActor(to);
			PositionUtil.setCenter(to, 0, -30);
		}
	}

	@Override
	protected void tapped() {
		Logger.debug("すべて受け取る画面の受け取るボタンタップ");
		// Cleared before either branch closes or hides this dialog.
		useAnimation = false;
		// With nothing exchanged or expired, this dialog and the info scene close before the
		// effects play. Otherwise the dialog stays open but hidden (content and fill invisible) so
		// its methods can drive the follow-up dialogs and close it at the end.
		if (hasExchangedOrExpiredSPTicketInfoDatas() == false) {
			closeScene();
			infoScene.closeScene();
			showEffects();
		} else {
			showEffects();
			contentLayer.setVisible(false);
			fill.setVisible(false);
			showDuplicateIconReceiveDialog();
		}
	}

	private boolean hasExchangedOrExpiredSPTicketInfoDatas() {
		return exchangedInfoDatas.size != 0 || expiredSPTickets.size != 0;
	}

	private void showDuplicateIconReceiveDialog() {
		// startSPTicketConsume is called only on this path; when exchanges exist, consumption
		// begins after the last exchange dialog closes.
		if (exchangedInfoDatas.size == 0) {
			if (expiredSPTickets.size != 0) {
				SPTicketManager.startSPTicketConsume(rootStage);
				consumeSPTicket();
			}
		} else {
			final Array<DuplicateIconReceiveDialog> dialogs = new Array<>();
			int i = 0;
			// Dialogs are built in infoDataArray order, skipping originals without an exchange, so
			// i counts only the created dialogs. Each dialog's closeScene opens the next one, and
			// the last hands over to consumeSPTicket. Example: exchanges on the first and third of
			// three originals give dialogs 0 and 1; closing 0 opens 1, and closing 1 starts
			// consumption.
			for (InfoData origin : infoDataArray) {
				final InfoData exchangedInfoData = exchangedInfoDatas.get(origin);
				if (exchangedInfoData == null) {
					continue;
				}
				final int index = i;
				final DuplicateIconReceiveDialog dialog =
						new DuplicateIconReceiveDialog(rootStage, origin.rewardId, exchangedInfoData, infoScene) {
							@Override
							public void closeScene() {
								super.closeScene();
								if (index != dialogs.size - 1) {
									dialogs.get(index + 1).showScene(MultipleReceiveDialog.this);
								} else {
									consumeSPTicket();
								}
							}
						};
				dialogs.add(dialog);
				i++;
			}
			// Only the first dialog is shown here; the rest are opened by the close chain.
			dialogs.get(0).showScene(this);
		}
	}

	/**
	 * Re-entered after each expired-ticket dialog is disposed, so each call consumes one unit of
	 * the head entry. When the list is empty, the consume sequence is completed and this dialog
	 * closes. The info scene is then refreshed if expired tickets existed at construction, or
	 * closed otherwise.
	 */
	private void consumeSPTicket() {
		if (expiredSPTickets.size == 0) {
			SPTicketManager.completeSPTicketConsume(rootStage);
			closeScene();
			if (hasExpiredSPTicket) {
				infoScene.update();
			} else {
				infoScene.closeScene();
			}
		} else {
			final InfoData infoData = expiredSPTickets.get(0);
			// The count is decremented before the server call, and the entry is removed once it
			// reaches zero. Example: rewardCount 2 gives two calls, and the entry is removed on
			// the second.
			infoData.rewardCount--;
			if (infoData.rewardCount <= 0) {
				expiredSPTickets.removeIndex(0);
			}
			final int itemId = infoData.rewardId;
			final SPTicketModel model = SPTicketManager.getSPTicket(rootStage.gameData.sessionData, itemId);
			// The loading overlay is shown for each request and handed to hideWaitTime by the
			// wrapper before either callback's dialog is shown.
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
			SPTicketManager.consumeForExpired(
					rootStage, model,
					createOnSuccessRunnable(model),
					createOnFailureRunnable()
			);
		}
	}

	private Runnable createOnSuccessRunnable(final SPTicketModel model) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Disposing this dialog triggers the next consumption step, so the chain advances
				// only as the user dismisses each dialog.
				final SPTicketExpiredDialog dialog = new SPTicketExpiredDialog(rootStage, model) {
					@Override
					public void dispose() {
						super.dispose();
						consumeSPTicket();
					}
				};
				dialog.showScene(infoScene);
			}
		};
		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(runnable);
			}
		};
	}

	private Runnable createOnFailureRunnable() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final NetworkErrorDialog dialog = createNetworkErrorDialog();
				dialog.showScene(infoScene);
			}

			private NetworkErrorDialog createNetworkErrorDialog() {
				return new NetworkErrorDialog(rootStage) {
					@Override
					public void dispose() {
						super.dispose();
						MultipleReceiveDialog.this.useAnimation = false;
						MultipleReceiveDialog.this.closeScene();
						infoScene.useAnimation = false;
						infoScene.closeScene();
						rootStage.goToTitle();
					}
				};
			}
		};
		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	/**
	 * Sums rewardCount per type over the whole batch, then plays one effect for each nonzero type
	 * at the screen center, each with a delay one unit later than the previous one. Example: XP
	 * and ruby only give delays 0 and 1. Other reward types add nothing.
	 */
	private void showEffects() {
		int addingShellCount = 0;
		int xp = 0;
		int shell = 0;
		int ruby = 0;
		int rouletteTicket = 0;
		for (InfoData infoData : infoDataArray) {
			switch (infoData.rewardType) {
			case InfoData.RewardType.XP:
				xp += infoData.rewardCount;
				break;
			case InfoData.RewardType.SHELL:
				shell += infoData.rewardCount;
				addingShellCount++;
				break;
			case InfoData.RewardType.RUBY:
				ruby += infoData.rewardCount;
				break;
			case InfoData.RewardType.ROULETTE_TICKET:
				rouletteTicket += infoData.rewardCount;
				break;
			}
		}

		float delay = 0;
		if (xp > 0) {
			rootStage.effectLayer.showGetXp(infoScene.farmScene, xp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
			delay += 1;
		}
		if (shell > 0) {
			rootStage.effectLayer.showGetShell(infoScene.farmScene, shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
			// Passes one less than the number of shell entries. Example: three shell rewards pass
			// 2.
			infoScene.farmScene.mainStatus.forceIncrementAddingShellCount(addingShellCount - 1);
			delay += 1;
		}
		if (ruby > 0) {
			rootStage.effectLayer.showGetRuby(infoScene.farmScene, ruby, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
			delay += 1;
		}
		if (rouletteTicket > 0) {
			rootStage.effectLayer.showGetTicket(infoScene.farmScene, rouletteTicket, TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, delay);
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
		infoScene.farmScene.startRouletteTicketTutorial();
	}
}
