/*
 * Builds the exchange tab: one ExchangeDecoComponent per trade item, a SelectingExchangeDecoArea
 * pinned to the left, and an ExchangeDecoList filling the remaining width on the right. init must
 * keep its order, because the list's width is computed from the wrapper around the selection area.
 * Clicking a tile moves the check mark to it and hands it to the selection area. Tile images are
 * then built one tile at a time, 0.075 s apart, through chained actions. dispose disposes the
 * tiles, the area and the list.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

/**
 * 「交換」タブのコンテンツ。
 */
public class ExchangeTabContent extends AbstractComponent {
	private final RootStage rootStage;
	private final SPTicketModel spTicketModel;
	private final SPTicketExchangeScene.SPTicketExchanger exchanger;
	private final boolean canExchange;
	private final Array<ExchangeDecoComponent> decoComponents;
	/**
	 * Collects every tile, the selection area and the list, so dispose can release them all in one
	 * loop.
	 */
	private final Array<Disposable> disposables;

	private ExchangeDecoList decoList;
	private SelectingExchangeDecoArea selectingStorageDecoArea;
	private Group selectingStorageDecoAreaWrapper;

	public ExchangeTabContent(RootStage rootStage, SPTicketModel spTicketModel, SPTicketExchangeScene.SPTicketExchanger exchanger, boolean canExchange) {
		this.rootStage = rootStage;
		this.spTicketModel = spTicketModel;
		this.exchanger = exchanger;
		this.canExchange = canExchange;

		decoComponents = new Array<ExchangeDecoComponent>();
		disposables = new Array<Disposable>();
	}

	@Override
	public void init() {
		setSize(rootStage.getWidth(), rootStage.getHeight());

		initDecoComponents();
		initSelectingStorageDecoArea();
		initDecoList();
		setupDecoList();

		startToInitDecoImages();
	}

	private void initDecoComponents() {
		for (final SPTicketTradeItemModel tradeItem : spTicketModel.tradeItems) {
			// Each anonymous subclass passes itself to onClicked, so the tab knows which tile was
			// clicked.
			final ExchangeDecoComponent decoComponent = new ExchangeDecoComponent(rootStage, tradeItem) {
				@Override
				void onClicked() {
					ExchangeTabContent.this.onClicked(this);
				}
			};
			decoComponents.add(decoComponent);
			disposables.add(decoComponent);
		}
	}

	private void initSelectingStorageDecoArea() {
		selectingStorageDecoArea = new SelectingExchangeDecoArea(rootStage, spTicketModel, exchanger, canExchange);
		disposables.add(selectingStorageDecoArea);

		selectingStorageDecoAreaWrapper = new Group();
		selectingStorageDecoAreaWrapper.addActor(selectingStorageDecoArea);
		// On iPhone X the wrapper is 40 px wider than the scaled area, and the area is anchored 5
		// px from the right edge, which leaves a 35 px gap on the left. Otherwise the wrapper
		// matches the area's scaled size and centers it.
		if (RootStage.isIPhoneX) {
			selectingStorageDecoAreaWrapper.setSize(selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX() + 35f + 5f, selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
			PositionUtil.setAnchor(selectingStorageDecoArea, Align.right, -5f, 0f);
		} else {
			selectingStorageDecoAreaWrapper.setSize(selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX(), selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
			PositionUtil.setCenter(selectingStorageDecoArea, 0, 0);
		}

		addActor(selectingStorageDecoAreaWrapper);
		PositionUtil.setAnchor(selectingStorageDecoAreaWrapper, Align.left, 0, 0);
	}

	private void initDecoList() {
		// Whatever width the left wrapper does not use goes to the list.
		float preferedWidth = getWidth() - selectingStorageDecoAreaWrapper.getWidth();
		decoList = new ExchangeDecoList(rootStage, preferedWidth);

		// Inserting the list before the wrapper in the child order draws it behind the selection
		// area.
		addActorBefore(selectingStorageDecoAreaWrapper, decoList);
		disposables.add(decoList);
		PositionUtil.setAnchor(decoList, Align.right, 0, 0);
	}

	void setupDecoList() {
		decoList.setupDecoListWith(decoComponents);
	}

	void onClicked(ExchangeDecoComponent decoComponent) {
		ExchangeDecoComponent oldSelectingStorageDecoComponent = selectingStorageDecoArea.getSelectingStorageDecoComponent();
		// Clicking the tile that is already selected changes nothing. Otherwise the old tile's
		// check is cleared before the new tile is checked and registered.
		if (oldSelectingStorageDecoComponent != decoComponent) {
			if (oldSelectingStorageDecoComponent != null) {
				oldSelectingStorageDecoComponent.uncheck();
			}
			decoComponent.check();
			selectingStorageDecoArea.setSelectingStorageDecoComponent(decoComponent);
			Logger.debug(decoComponent.getDecoName() + "(shopId=" + decoComponent.getTradeItemModel().decoId + ") が選択されました。");
		}
	}

	private void startToInitDecoImages() {
		initDecoComponentImageAndPrepareNext();
	}

	/**
	 * Each call builds images for only the first tile that has none yet, then schedules itself
	 * 0.075 s later. The chain ends once no unbuilt tile remains. Because the action is added to
	 * this component, the chain advances only while this component is receiving act calls.
	 */
	void initDecoComponentImageAndPrepareNext() {
		for (ExchangeDecoComponent storageDecoComponent : decoList.getDecoComponents()) {
			if (!storageDecoComponent.isAlreadyInitedImages()) {
				storageDecoComponent.initImages();
				addAction(Actions.delay(0.075f, Actions.run(new Runnable() {
					@Override
					public void run() {
						initDecoComponentImageAndPrepareNext();
					}
				})));
				break;
			}
		}
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	public void update() {
		// Refreshes owned counts in the grid, then the selection area.
		decoList.update();
		selectingStorageDecoArea.update();
	}

	public Actor getSelectingDecoImage(){
		Actor image = selectingStorageDecoArea.getSelectingDecoImage();
		return image;
	}
}
