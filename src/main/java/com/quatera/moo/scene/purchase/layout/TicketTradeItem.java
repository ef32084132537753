/*
 * Builds one tile of the ticket-exchange purchase list: a background picked by material with a
 * rarity mark, the product image, an optional amount label, a sparkle effect, an exchange button
 * with the ticket price, an optional info popup button, a NEW badge and a name plate. The item
 * must already have a parent before init runs, because init sizes the tile from the parent's
 * height. init registers components in autoDisposables, and dispose releases them. refresh
 * re-reads the trade state and the roulette-ticket balance, dims the tile and disables the button
 * once the product has been traded, and colors the price red when tickets are short. A click on
 * the tile goes to the purchase callback unless the product is traded, and the info button hands
 * its InfoIcon to the shared CurrentInfoWindow.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;

public class TicketTradeItem extends PurchaseItem {

	/**
	 * Kept at 0; only the info button's x anchor adds it.
	 */
	private final float offsetX = 0;
	/**
	 * Shared by the items of the tab; the info button's onClick passes its InfoIcon to update().
	 */
	private final PurchaseTabModel.CurrentInfoWindow currentInfoWindow;
	private NewIcon newIcon;
	/**
	 * Read by the touch-area listener to ignore clicks; applyTradeState re-reads it, so a trade
	 * made later blocks clicks after the next refresh.
	 */
	private boolean isTraded;

	private ItemState state;

	/**
	 * The product id is a string parsed with Integer.valueOf, so a non-numeric id throws
	 * NumberFormatException here and wherever it is parsed again.
	 */
	TicketTradeItem(RootStage rootStage, PurchaseTabModel.CurrentInfoWindow currentInfoWindow, PurchaseItemModel model, PurchaseCallback callback) {
		super(rootStage, model, callback);
		this.currentInfoWindow = currentInfoWindow;
		this.isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
	}

	@Override
	public void init() {
		Group parent = getParent();
		float offsetY = 20;
		// A parent shorter than 400 keeps the layout height of 400 and scales the whole item down
		// instead, e.g. a parent height of 300 gives scale 0.75, so the item draws 300 tall.
		if (parent.getHeight() < 400) {
			final float scale = parent.getHeight() / 400;
			setScale(scale);
			setHeight(400);
		} else {
			setHeight(parent.getHeight());
		}

		state = new ItemState(model.entity.getTradeType());
		addActor(state);
		autoDisposables.add(state);

		// Width is the state's width times its own and this item's scale, minus 68, floored at 0;
		// e.g. a state 300 wide at item scale 0.75 gives 300 × 1 × 0.75 − 68 = 157.
		setWidth(Math.max(state.getWidth() * state.getScaleX() * getScaleX() - 68f, 0));
		PositionUtil.setCenter(state, 0, 0 + offsetY);

		setOrigin(Align.center);

		// Kept in itemImage so applyTradeState can dim it later.
		itemImage = crerateImage();
		itemImage.setScale(itemImage.getScaleX() * 0.7f);
		addActor(itemImage);

		PositionUtil.setAnchor(itemImage, Align.center, 0, 15 + offsetY);
		// A bare Actor the size of the item catches tile clicks. Children added later, such as the
		// exchange and info buttons, are hit-tested first, so they still get their own clicks.
		Actor touchArea = new Actor();
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0, the first touch or the mouse, counts, and traded items ignore
				// the click.
				if (event.getPointer() <= 0) {
					if (!isTraded) {
						click();
					}
				}
			}
		});
		touchArea.setSize(getWidth(), getHeight());
		addActor(touchArea);
		PositionUtil.setCenter(touchArea, 0, offsetY);
		//数量
		if (model.entity.getAmount() > 1) {
			BoldEdgingTextObject amount = new BoldEdgingTextObject(rootStage, 64, 64);
			amount.setFont(2);
			amount.setText("×" + model.entity.getAmount(), 30f, 0, Color.WHITE, -1);
			amount.setEdgeColor(new Color(0x026bc4ff));
			addActor(amount);
			autoDisposables.add(amount);
			PositionUtil.setCenter(amount, 80, -10);
		}

		KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
		addActor(effect);
		autoDisposables.add(effect);
		// Large-effect items get the sparkle at 0.9 of its scale, all others at 0.55.
		final float s = model.isLargeEffect() ? 0.9f : 0.55f;
		effect.setScale(effect.getScaleX() * s);
		// Made untouchable so it does not swallow clicks meant for the touch area beneath.
		effect.setTouchable(Touchable.disabled);
		PositionUtil.setCenter(effect, 0, 15 + offsetY);

		addActor(button);
		autoDisposables.add(button);
		PositionUtil.setAnchor(button, Align.center, 0, -160 + offsetY);

		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		buttonBg = new AtlasImage(common.findRegion("common_icon_base7")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(buttonBg);
		PositionUtil.setCenter(buttonBg, -1.5f, 3);

		//infoアイコン
		final String msg = model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), rootStage.gameData.sessionData.lang);
		// The info button is added only when the model has popup text for this trade type, product
		// and language.
		if (!msg.isEmpty()) {
			RoundButton infoIconButton = createIcon();
			addActor(infoIconButton);
			autoDisposables.add(infoIconButton);
			PositionUtil.setAnchor(infoIconButton, Align.center, infoIconButton.getWidth() * 1.5f + offsetX + 22, -110 + offsetY);
		}

		//NEW
		if (!TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)
				&& TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
			newIcon = new NewIcon(rootStage);
			newIcon.setScale(0.7f);
			addActor(newIcon);
			PositionUtil.setCenter(newIcon, 0, -77 + offsetY);
		}

		initTypeName();

		final TextObject exchangeText = new TextObject(rootStage, 128, 32);
		exchangeText.setFont(1);
		exchangeText.setText(LocalizeHolder.INSTANCE.getText("trade_text2"), 25f, 0, Color.BLACK, -1);
		button.imageGroup.addActor(exchangeText);
		autoDisposables.add(exchangeText);
		PositionUtil.setCenter(exchangeText, 0, exchangeText.getHeight() / 2 + 10);

		// The draw override recolors the price every frame from the current balance: black when
		// the price is at most the roulette tickets held, red otherwise. The color takes effect
		// from the next frame, so the price follows balance changes without a refresh.
		priceText = new TextObject(rootStage, 128, 32) {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
				priceText.setColor(model.entity.getPrice() <= UserDataManager.getTicket(TicketTradeItem.this.rootStage.gameData, TicketType.roulette) ? Color.BLACK : Color.RED);
			}
		};
		priceText.setFont(2);
		// setText returns the rendered size; size[0] and size[1] are multiplied by the 1.2 scale
		// to give the label's width and height.
		final int[] size;
		if (model.entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
			size = priceText.setText(model.entity.getPriceText(), 30f, 0, Color.BLACK, -1);
		} else {
			size = priceText.setText(model.entity.getPriceText(), 30f, 0, Color.RED, -1);
		}
		priceText.setScale(1.2f);
		priceText.setSize(size[0] * priceText.getScaleX(), size[1] * priceText.getScaleY());
		ticketIcon = new AtlasImage(common.findRegion("common_icon_ticket")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -5);
				super.draw(batch, parentAlpha);
			}
		};
		// The icon sits left of the price at minus half the price width minus 15, and the price is
		// shifted right by half the icon's drawn width minus 5, so the pair stays roughly
		// centered.
		ticketIcon.setScale(ticketIcon.getScaleX() * 0.4f);
		button.imageGroup.addActor(ticketIcon);
		PositionUtil.setAnchor(ticketIcon, Align.center, -priceText.getWidth() / 2 - 15, -10);

		button.imageGroup.addActor(priceText);
		autoDisposables.add(priceText);
		PositionUtil.setAnchor(priceText, Align.center, ticketIcon.getWidth() * ticketIcon.getScaleX() / 2 - 5, -15);

		// Must run last: applyTradeState touches itemImage, buttonBg, ticketIcon, priceText and
		// state.bg, which are all created above.
		refresh();
	}

	/**
	 * Adds a name plate only when the material's shouldShowName is true. The group's y of −103
	 * does not include offsetY, unlike the other anchors.
	 */
	private void initTypeName() {

		if (model.entity.getTradeType().material.shouldShowName()) {
			final Group group = new Group();
			addActor(group);
			PositionUtil.setAnchor(group, Align.center, 0, -103);

			final TextureAtlas atlas = rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
			final AtlasImage image = new AtlasImage(atlas.findRegion("change_time_base"));
			image.setScaleX(image.getScaleX() * 0.5f);
			image.setScaleY(image.getScaleY() * 0.7f);
			group.addActor(image);
			PositionUtil.setAnchor(image, Align.bottom, 0, 0);

			final TextObject name = new TextObject(rootStage, 128, 32);
			name.setFont(1);
			final String localizeKey = model.entity.getTradeType().material.getLocalizedNameKey();
			name.setText(LocalizeHolder.INSTANCE.getText(localizeKey), 20f, 0, Color.BLACK, -1);
			group.addActor(name);
			autoDisposables.add(name);
			PositionUtil.setAnchor(name, Align.center, 0, 15);
		}
	}


	/**
	 * Disposes each component registered in autoDisposables, in the order it was added.
	 */
	@Override
	public void dispose() {
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}

	@Override
	protected void click() {
		purchaseCallback.onClickTicketTrade(this);
	}

	private Actor itemImage;
	private AtlasImage buttonBg;
	private TextObject priceText;
	private AtlasImage ticketIcon;

	/**
	 * ICON gives a GeneralIcon at scale 2.5 whose setColor overrides also tint its inner image, so
	 * the dimming in applyTradeState reaches the visible picture. DECO gives a wrapper group with
	 * a shadow copy. Any other material gives an AtlasImage from imageRegion that draws its own
	 * drop shadow.
	 */
	public Actor crerateImage() {
		Actor image;
		if (model.entity.getTradeType().material == TicketTradeType.Material.ICON) {
			final GeneralIcon o = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, Integer.valueOf(model.entity.getProductId()), 1.0f, true) {

				@Override
				public void setColor(Color color) {
					super.setColor(color);
					super.getImage().setColor(color);
				}

				@Override
				public void setColor(float r, float g, float b, float a) {
					super.setColor(r, g, b, a);
					super.getImage().setColor(r, g, b, a);
				}
			};
			image = o;
			o.setScale(2.5f);
		} else if (model.entity.getTradeType().material == TicketTradeType.Material.DECO) {
			final DecoImage decoImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
			final DecoImage shadowDecoImage = DecoImage.create(rootStage.assetManager, Integer.valueOf(model.entity.getProductId()));
			// The wrapper's color calls go to decoImage only, so dimming darkens the deco but
			// leaves the shadow copy as it is; getColor returns the deco's color, which
			// applyTradeState reads and halves.
			final Group wrapper = new Group() {
				@Override
				public Color getColor() {
					return decoImage.getColor();
				}

				@Override
				public void setColor(Color color) {
					decoImage.setColor(color);
				}

				@Override
				public void setColor(float r, float g, float b, float a) {
					decoImage.setColor(r, g, b, a);
				}
			};
			wrapper.addActor(shadowDecoImage);
			wrapper.addActor(decoImage);

			// baseX re-centers the scaled deco over its unscaled width, e.g. width 100 at scale
			// 1.2 gives baseX −10.
			final float baseX = -(decoImage.getWidth() * decoImage.getScaleX() - decoImage.getWidth()) / 2;
			PositionUtil.setAnchor(shadowDecoImage, Align.bottomLeft, baseX + 4, -8);
			PositionUtil.setAnchor(decoImage, Align.bottomLeft, baseX, 0);
			Color blackWithAlpha = Color.BLACK;
			// The shadow is a black copy offset by (4, −8) at 55% of the deco's alpha. It is added
			// first, so it draws beneath. Color.BLACK is a shared constant and is only read here.
			shadowDecoImage.setColor(blackWithAlpha.r, blackWithAlpha.g, blackWithAlpha.b, decoImage.getColor().a * 0.55f);

			wrapper.setSize(decoImage.getWidth(), decoImage.getHeight());
			wrapper.setOrigin(Align.center);

			image = wrapper;

		} else {
			image = new AtlasImage(imageRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -8);
					super.draw(batch, parentAlpha);
				}
			};
		}
		return image;
	}

	/**
	 * The content of the info button: the info base image, one or more icons cycling over it, and
	 * a popup window holding the popup text. Clicking the popup closes it and restores the button.
	 */
	public class InfoIcon extends AbstractComponent {
		public Group infoWindow;
		public RoundButton button;
		/**
		 * Index into iconImages of the icon currently showing in the cycle.
		 */
		private int currentIconIndex = 0;
		private final Array<AtlasImage> iconImages;
		private final TextObject desc = new TextObject(TicketTradeItem.this.rootStage, 256, 256);

		private InfoIcon(Array<AtlasImage> iconImages) {
			this.iconImages = iconImages;
		}

		@Override
		public void init() {
			// Starts untouchable so clicks go to the surrounding button; onHideIcon enables touch
			// again.
			setTouchable(Touchable.disabled);
			final TextureAtlas commonAtlas = TicketTradeItem.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
					super.draw(batch, parentAlpha);
				}
			};
			img.setScale(img.getScaleX() * 0.7f);
			// The component box is the drawn icon size plus 10 in each direction.
			setSize(img.getWidth() * img.getScaleX() + 10f, img.getHeight() * img.getScaleY() + 10f);
			addActor(img);
			PositionUtil.setCenter(img, 0, 0);

			AtlasImage first = iconImages.first();
			//複数アイコンがある場合は切り替えアニメーションを行う
			if (iconImages.size > 1) {
				for (AtlasImage iconImage : iconImages) {
					addActor(iconImage);
					PositionUtil.setCenter(iconImage, 4, -1);
					iconImage.setColor(Color.CLEAR);
					iconImage.setVisible(false);
				}
				first.setColor(Color.WHITE);
				first.setVisible(true);

				Runnable nextFadeIn = new Runnable() {
					@Override
					public void run() {
						currentIconIndex++;
						currentIconIndex = currentIconIndex % iconImages.size;
						AtlasImage next = iconImages.get(currentIconIndex);
						// Actions.run(this) schedules the same Runnable again at the end of each
						// step, which keeps the cycle going without end.
						next.addAction(Actions.sequence(Actions.visible(true), Actions.fadeIn(0.5f),
								Actions.delay(3f), Actions.fadeOut(0.5f), Actions.run(this), Actions.visible(false)));
					}
				};
				first.addAction(
						Actions.sequence(Actions.delay(3f),
								Actions.fadeOut(0.5f),
								Actions.run(nextFadeIn),
								Actions.visible(false))
				);
			} else {
				addActor(first);
				PositionUtil.setCenter(first, 4, -1);
			}

			infoWindow = new Group();
			final TextureAtlas atlas = TicketTradeItem.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img1 = new AtlasImage(atlas.findRegion("common_window_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
					super.draw(batch, parentAlpha);
				}
			};
			infoWindow.setSize(img1.getWidth(), img1.getHeight());

			infoWindow.addActor(img1);
			PositionUtil.setCenter(img1, 0, 25);

			infoWindow.addActor(desc);
			PositionUtil.setCenter(desc, 0, 55);
			desc.setFont(1);
			desc.setText(
					model.getPopupText(model.entity.getTradeType(), Integer.valueOf(model.entity.getProductId()), TicketTradeItem.this.rootStage.gameData.sessionData.lang),
					21f,
					0,
					Color.BLACK,
					250
			);

			// A click anywhere on the popup closes it.
			infoWindow.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					onHideIcon();
				}
			});
		}

		/**
		 * Undoes the button's onClick: hides the popup, shows and fades the button back in, resets
		 * the color and enables touch again.
		 */
		public void onHideIcon() {
			infoWindow.setVisible(false);
			button.setVisible(true);
			button.addAction(Actions.fadeIn(0.1f));
			setColor(Color.WHITE);
			setTouchable(Touchable.enabled);
		}

		/**
		 * Makes the icon and its popup visible.
		 */
		public void onShowIcon() {
			setVisible(true);
			infoWindow.setVisible(true);
		}
	}

	/**
	 * Wraps one InfoIcon in a RoundButton. The button's init adds the popup to the item itself,
	 * not to the button, so the popup is centered on the whole tile and is not scaled with the
	 * button. onClick registers the icon with currentInfoWindow, disables its touch and fades the
	 * button out.
	 */
	private RoundButton createIcon() {
		final Array<AtlasImage> iconImages = new Array<>(true, 3, AtlasImage.class);
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_i"));
		img.setScale(img.getScaleX() * 0.68f);
		iconImages.add(img);

		final InfoIcon icon = new InfoIcon(iconImages);
		icon.button = new RoundButton(rootStage) {
			@Override
			public void init() {
				super.init();
				// The icon is enlarged by 20/7, about 2.86, inside the button's image group.
				icon.setScale(20f / 7f);
				imageGroup.addActor(icon);
				TicketTradeItem.this.addActor(icon.infoWindow);
				icon.infoWindow.setVisible(false);
				PositionUtil.setCenter(icon, 0, 0);
				PositionUtil.setCenter(icon.infoWindow, 0, 0);
			}

			@Override
			public void onClick() {
				currentInfoWindow.update(icon);
				icon.setTouchable(Touchable.disabled);
				addAction(Actions.fadeOut(0.1f));
			}
		};
		icon.button.se = "se/ok_mes.wav";
		icon.button.setDefaultScale(0.66f);
		icon.button.setSize(65, 90);
		PositionUtil.setCenter(icon.button.imageGroup, 0, 0);
		// The touch area is 30 larger than the 65×90 button in each dimension, so 95×120.
		icon.button.setTouchSize(icon.button.getWidth() + 30f, icon.button.getHeight() + 30f);
		PositionUtil.setCenter(icon.button.touchArea, 0, 0);
		return icon.button;
	}

	/**
	 * The tile's background, picked by material, with a rarity mark in the top-left corner.
	 */
	private class ItemState extends AbstractComponent {

		private AtlasImage bg;
		final TicketTradeType type;

		ItemState(TicketTradeType type) {
			this.type = type;
		}

		private AtlasImage createMarkImage() {
			final TextureAtlas atlas = TicketTradeItem.this.rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
			final AtlasImage image;
			// NORMAL has no mark. RARE and SUPER_RARE use the Japanese region when the environment
			// language is JA and the _en region otherwise. Any other rarity throws.
			switch (this.type.rarity) {
				case NORMAL:
					image = null;
					break;
				case RARE:
					image = TicketTradeItem.this.rootStage.environment.getLang() == Lang.JA
							? new AtlasImage(atlas.findRegion("change_rarity_rare"))
							: new AtlasImage(atlas.findRegion("change_rarity_rare_en"));
					break;
				case SUPER_RARE:
					image = TicketTradeItem.this.rootStage.environment.getLang() == Lang.JA
							? new AtlasImage(atlas.findRegion("change_rarity_superrare"))
							: new AtlasImage(atlas.findRegion("change_rarity_superrare_en"));
					break;
				default:
					throw new GdxRuntimeException("unexpected type");
			}
			return image;
		}

		private AtlasImage createBackgroundImage() {
			final TextureAtlas atlas = TicketTradeItem.this.rootStage.assetManager.get("image/recycle.txt", TextureAtlas.class);
			final AtlasImage image;
			// HOME and HOME_BG share one base image; any material not listed throws.
			switch (this.type.material) {
				case HOME:
				case HOME_BG:
					image = new AtlasImage(atlas.findRegion("change_base_home"));
					break;
				case DECO:
					image = new AtlasImage(atlas.findRegion("change_base_deco"));
					break;
				case ITEM:
					image = new AtlasImage(atlas.findRegion("change_base_item"));
					break;
				case ICON:
					image = new AtlasImage(atlas.findRegion("change_base_icon"));
					break;
				default:
					throw new GdxRuntimeException("unexpected type");
			}
			return image;
		}

		@Override
		public void init() {
			bg = createBackgroundImage();
			addActor(bg);
			bg.setScale(0.8f);
			// The component takes the unscaled bg size while bg draws at 0.8, so its box is larger
			// than the visible background, and TicketTradeItem.init derives its own width from
			// this box.
			setSize(bg.getWidth(), bg.getHeight());
			PositionUtil.setCenter(bg, 0, 0);

			final AtlasImage mark = createMarkImage();
			// A null mark means NORMAL rarity, and nothing is drawn.
			if (mark != null) {
				addActor(mark);
				mark.setScale(0.8f);
				PositionUtil.setAnchor(mark, Align.topLeft, -20, -25);
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		applyTradeState();
		applyNew();
	}

	/**
	 * Only ever shows the badge, and only when init created it.
	 */
	private void applyNew() {
		if (newIcon != null) {
			newIcon.setVisible(true);
		}
	}

	private void applyTradeState() {
		isTraded = TicketTradeManager.isAlreadyTraded(Integer.valueOf(model.entity.getProductId()), rootStage.gameData);
		// Dims the tile only once: the isEnabled check stops later refreshes from halving the
		// colors again. Each RGB channel is halved and alpha is kept, e.g. white (1, 1, 1, 1)
		// becomes (0.5, 0.5, 0.5, 1).
		if (isTraded && button.isEnabled()) {
			button.setEnabled(false);
			Color color;
			color = button.getColor();
			button.setColor(color.r / 2, color.g / 2, color.b / 2, color.a);
			Color color1;
			color1 = button.image.getColor();
			button.image.setColor(color1.r / 2, color1.g / 2, color1.b / 2, color1.a);
			color = itemImage.getColor();
			itemImage.setColor(color.r / 2, color.g / 2, color.b / 2, color.a);
			color = buttonBg.getColor();
			buttonBg.setColor(color.r / 2, color.g / 2, color.b / 2, color.a);
			color = ticketIcon.getColor();
			ticketIcon.setColor(color.r / 2, color.g / 2, color.b / 2, color.a);
			color = state.bg.getColor();
			state.bg.setColor(color.r / 2, color.g / 2, color.b / 2, color.a);
		}
		// Uses the same rule as priceText's draw override: a price equal to the balance stays
		// black.
		if (model.entity.getPrice() > UserDataManager.getTicket(rootStage.gameData, TicketType.roulette)) {
			priceText.setColor(Color.RED);
		} else {
			priceText.setColor(Color.BLACK);
		}
	}


}
