/*
 * Builds the storage tab: one StorageDecoComponent per shop item, a selection area on the left,
 * and a sorted, paged list filling the rest of the width on the right. init must run after
 * construction and wires the parts in a fixed order, because the list width comes from the
 * selection wrapper's width and sorting needs the components to exist. Item clicks, the sort
 * control, search and the debug auto-select timer all lead to onClicked, which keeps at most one
 * entry checked and hands it to the selection area. Item images load lazily, one per 0.075 s
 * action step, and every child created is collected for dispose.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.model.ShopItemModel;

/**
 * 倉庫タブの内容領域です。
 */
public class StorageTabContent extends AbstractComponent {

  /**
   * 選択中の装飾品を表示する領域です。
   */
  private SelectingStorageDecoArea selectingStorageDecoArea;

  /**
   * 上記「選択中の装飾品を表示する領域」を格納する領域です。
   */
  private Group selectingStorageDecoAreaWrapper;

  /**
   * 表示上の順序による装飾品一覧リストです。
   */
  private StorageDecoList decoList;

  /**
   * ルートステージです。
   */
  private final RootStage rootStage;

  /**
   * Farm画面です。
   */
  private final FarmScene farmScene;

  /**
   * 倉庫に表示する装飾品一覧です。
   */
  private final Array<ShopItemModel> shopItems;

  /**
   * ショップ画面のコールバックです。
   */
  private final ShopCallback shopCallback;

  /**
   * 全装飾品の Componentを保持します。
   * キーは shopItems の要素です。
   */
  private final ObjectMap<ShopItemModel, StorageDecoComponent> decoComponents;

  /**
   * デバッグ用の自動選択処理のアクションです。
   */
  private Action selectDecoAutomaticallyForDebugAction;

  /**
   * Dispose対象のリストです。
   */
  private final Array<Disposable> disposables;

  /**
   * Only stores references and creates empty collections; no actors exist until init runs.
   */
  public StorageTabContent(RootStage rootStage, FarmScene farmScene, Array<ShopItemModel> shopItems,
                           ShopCallback shopCallback) {
    this.rootStage = rootStage;
    this.farmScene = farmScene;
    this.shopItems = shopItems;
    this.shopCallback = shopCallback;
    this.decoComponents = new ObjectMap<>();
    this.disposables = new Array<>();
  }

  @Override
  public void init() {
    // The tab fills the root stage, and initDecoList depends on this width when it subtracts the
    // wrapper width.
    this.setSize(rootStage.getWidth(), rootStage.getHeight());

    // Order matters: components must exist before setupDecoListBy sorts them, and the wrapper must
    // be sized before initDecoList computes the space left over.
    this.initDecoComponents();
    this.initSelectingStorageDecoArea();
    this.initDecoList();
    // NORMAL is used both for the first list build and as the sort control's initial choice, so
    // the two match at start.
    StorageDecoSortType defaultSortType = StorageDecoSortType.NORMAL;
    this.setupDecoListBy(defaultSortType);
    this.initSortTypeComponent(defaultSortType);

    // Bit test on the debug flags: the toggle button is added only when the bit with value 2 is
    // set, e.g. debugMode 3 shows it and debugMode 1 does not.
    if ((rootStage.debugMode & 2) != 0) {
      this.initAutomaticallySelectButton();
    }

    // Runs last, so images load in the order of the list just built by setupDecoListBy.
    this.startToInitDecoImages();
  }

  /**
   * 装飾品ごとの Componentを作成します。
   */
  private void initDecoComponents() {
    for (ShopItemModel shopItem : shopItems) {
      // The anonymous subclass routes each component's click back to this tab, so selection state
      // is handled in one place.
      StorageDecoComponent decoComponent = new StorageDecoComponent(rootStage, shopItem) {
        @Override
        void onClicked() {
          StorageTabContent.this.onClicked(this);
        }
      };
      decoComponents.put(shopItem, decoComponent);
      // Collected so that dispose releases every item component.
      disposables.add(decoComponent);
    }
  }

  /**
   * 選択されている装飾品を表示する領域を作成します。
   */
  private void initSelectingStorageDecoArea() {
    selectingStorageDecoArea = new SelectingStorageDecoArea(rootStage, farmScene, shopCallback);
    disposables.add(selectingStorageDecoArea);
    selectingStorageDecoAreaWrapper = new Group();
    selectingStorageDecoAreaWrapper.addActor(selectingStorageDecoArea);

    // On iPhone X the wrapper is 40 px (35 + 5) wider than the scaled area, and the area is
    // anchored 5 px in from the wrapper's right edge; otherwise the wrapper exactly fits the
    // scaled area, which is centered in it.
    if (RootStage.isIPhoneX) {
      selectingStorageDecoAreaWrapper.setSize(
          selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX() + 35 + 5,
          selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
      PositionUtil.setAnchor(selectingStorageDecoArea, Align.right, -5, 0);
    } else {
      selectingStorageDecoAreaWrapper.setSize(
          selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX(),
          selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
      PositionUtil.setCenter(selectingStorageDecoArea, 0, 0);
    }

    this.addActor(selectingStorageDecoAreaWrapper);
    // The wrapper sits on the left edge, and the deco list is anchored to the right to fill the
    // remaining width.
    PositionUtil.setAnchor(selectingStorageDecoAreaWrapper, Align.left,
        0, 0);
  }

  private void initDecoList() {
    // Example: a 1136-wide tab with a 400-wide wrapper gives the list a width of 736.
    float preferedWidth = this.getWidth() - selectingStorageDecoAreaWrapper.getWidth();
    decoList = new StorageDecoList(rootStage, preferedWidth);
    // The list is inserted before the wrapper among the children, so it draws underneath the
    // selection area.
    this.addActorBefore(selectingStorageDecoAreaWrapper, decoList);
    disposables.add(decoList);
    PositionUtil.setAnchor(decoList, Align.right, 0, 0);
  }

  /**
   * 指定された並び順で装飾品リストを並べ直します。
   *
   * @param sortType 並び順
   */
  void setupDecoListBy(StorageDecoSortType sortType) {
    // Builds a fresh array from the map's values on each call, so sorting never touches the map;
    // the sort type itself acts as the Comparator.
    Array<StorageDecoComponent> component = decoComponents.values().toArray();
    component.sort(sortType);
    // Replaces the list contents only; the current selection in the selection area is left as it
    // is.
    decoList.setupDecoListWith(component);
  }

  /**
   * 並び順を変更するコンポーネントを作成します。
   *
   * @param defaultSortType 初期の並び順です。
   */
  private void initSortTypeComponent(StorageDecoSortType defaultSortType) {
    // Each change of sort type rebuilds the list through setupDecoListBy.
    StorageSortTypeComponent sortTypeComponent = new StorageSortTypeComponent(rootStage,
        defaultSortType) {
      @Override
      public void onChangeSortType(StorageDecoSortType newSortType) {
        StorageTabContent.this.setupDecoListBy(newSortType);
      }
    };
    this.addActor(sortTypeComponent);
    disposables.add(sortTypeComponent);
    sortTypeComponent.setScale(1);
    PositionUtil.setAnchor(sortTypeComponent, Align.right | Align.top,
        -130, -7.5f);
  }

  /**
   * Reached from component clicks, both searchAndSelect methods and the debug timer. Clicking the
   * already selected component (same reference) does nothing; otherwise the old one is unchecked
   * before the new one is checked and stored, so at most one stays checked.
   */
  void onClicked(StorageDecoComponent decoComponent) {
    StorageDecoComponent oldSelectingStorageDecoComponent =
        selectingStorageDecoArea.getSelectingStorageDecoComponent();

    if (oldSelectingStorageDecoComponent != decoComponent) {
      if (oldSelectingStorageDecoComponent != null) {
        oldSelectingStorageDecoComponent.uncheck();
      }

      decoComponent.check();
      selectingStorageDecoArea.setSelectingStorageDecoComponent(decoComponent);

      Logger.debug(decoComponent.getDecoName() + "("
          + decoComponent.getNameForSort() + ", shopId=" + decoComponent.getShopItemModel().shop.id
          + ", tabNumber=" + decoComponent.getShopItemModel().shop.tab_number + ") が選択されました。");
    }
  }

  /**
   * Each tap on this quarter-scale button, placed in the bottom-right corner, toggles the debug
   * auto-select timer.
   */
  private void initAutomaticallySelectButton() {
    // デバッグ用の自動選択処理をON/OFFするボタン
    RoundButton automaticallySelectButton = new RoundButton(rootStage) {
      @Override
      public void onClick() {
        StorageTabContent.this.switchAutomaticalDecoSelect();
      }
    };
    automaticallySelectButton.setScale(0.25f);
    this.addActor(automaticallySelectButton);
    disposables.add(automaticallySelectButton);
    PositionUtil.setAnchor(automaticallySelectButton, Align.right | Align.bottom,
        -14, 10);
  }

  private void startToInitDecoImages() {
    // 最初の画像を初期化して、あとは再帰的にActionで初期化していきます。
    this.initDecoComponentImageAndPrepareNext();
  }

  /**
   * 画像が未初期化の装飾品を１つ初期化し、0.075秒後に次の装飾品を初期化する Actionを登録します。
   */
  void initDecoComponentImageAndPrepareNext() {
    // 画像を初期化していない項目のみ画像をロードします。
    for (StorageDecoComponent storageDecoComponent : decoList.getDecoComponents()) {
      // Each call loads images for only the first entry that still lacks them and schedules the
      // next call 0.075 s later. With 40 entries the chain finishes after about 39 × 0.075 ≈ 3 s,
      // and it stops once a call finds nothing left to load.
      if (!storageDecoComponent.isAlreadyInitedImages()) {
        storageDecoComponent.initImages();

        // 残りは0.075秒ごとに初期化します。
        this.addAction(Actions.delay(0.075f, Actions.run(new Runnable() {
          @Override
          public void run() {
            StorageTabContent.this.initDecoComponentImageAndPrepareNext();
          }
        })));

        // Without this break, every remaining image would load in a single call, and a new action
        // would be queued for each one.
        break;
      }
    }
  }

  /**
   * リストの先頭のショップアイテムを取得します。
   */
  public Group getFirstShopItem() {
    // The list must have at least one entry, because libGDX Array.first throws on an empty array.
    return decoList.getDecoComponents().first();
  }

  /**
   * IDまたは名前で装飾品を検索して選択します。
   *
   * @param text 数値の場合はショップIDとして、それ以外は名前として検索します。
   *             IDで見つからなかった場合も名前で検索します。
   */
  public void searchAndSelect(String text) {
    // Numeric text is tried as a shop ID first. If no ID matches, the same text goes on to the
    // name search, so "12" can still select an item whose name contains "12".
    try {
      int id = Integer.parseInt(text);
      for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
        if (decoComponent.getShopItemModel().shop.id == id) {
          // The list moves to the page that holds the item before it is selected, so the checked
          // entry is visible.
          decoList.showPageOf(decoComponent);
          this.onClicked(decoComponent);
          return;
        }
      }
    } catch (NumberFormatException e) {
      // 数値に変換できなかったので名前で検索します
      Logger.debug("名前検索:" + text);
    }

    // 最初にヒットするものを選択状態にする
    for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
      // Matches by substring of the name in the session language and takes the first hit in the
      // current list order; if nothing matches, the selection stays unchanged.
      if (decoComponent.getShopItemModel().shop.getName(rootStage.gameData.sessionData.lang)
          .contains(text)) {
        decoList.showPageOf(decoComponent);
        this.onClicked(decoComponent);
        break;
      }
    }
  }

  /**
   * 指定されたショップIDの装飾品を選択します。
   */
  void searchAndSelect(int id) {
    // Matches by ID only, with no name fallback; an ID that matches nothing changes nothing.
    for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
      if (decoComponent.getShopItemModel().shop.id == id) {
        decoList.showPageOf(decoComponent);
        this.onClicked(decoComponent);

        break;
      }
    }
  }

  /**
   * A non-null action field means the timer is running, so each call flips it between on and off.
   */
  public void switchAutomaticalDecoSelect() {
    if (selectDecoAutomaticallyForDebugAction != null) {
      // デバッグ用の自動選択処理を終了します。
      this.stopSelectingDecoAutomatically();
    } else {
      // デバッグ用の自動選択処理を開始します。
      this.startAutomaticalDecoSelectForDebug(0.2f);
    }
  }

  /**
   * デバッグ用の自動選択処理を開始します。
   */
  private void startAutomaticalDecoSelectForDebug(float interval) {
    // Every interval seconds (0.2 s when started by the toggle), this selects the entry after the
    // current one, wrapping at the end, and cycles through the list until stopped.
    selectDecoAutomaticallyForDebugAction = Actions.forever(
        Actions.delay(interval,
            Actions.run(new Runnable() {
              @Override
              public void run() {
                StorageTabContent.this.searchAndSelect(getNextShopId());
              }
            })));
    this.addAction(selectDecoAutomaticallyForDebugAction);
  }

  /**
   * デバッグ用の自動選択処理を終了します。
   */
  private void stopSelectingDecoAutomatically() {
    if (selectDecoAutomaticallyForDebugAction != null) {
      // Clearing the field is what lets the next toggle start a new timer.
      this.removeAction(selectDecoAutomaticallyForDebugAction);
      selectDecoAutomaticallyForDebugAction = null;
    }
  }

  /**
   * 選択中の装飾品の次に並んでいる装飾品のショップIDを返します。
   * 未選択の場合は先頭の装飾品のショップIDを返します。
   */
  int getNextShopId() {
    // Stays 0 when the list is empty or when the selected component is not in the current list;
    // searchAndSelect(0) then only selects an item whose ID is 0.
    int shopId = 0;
    StorageDecoComponent selectingComponent = selectingStorageDecoArea
        .getSelectingStorageDecoComponent();
    Array<StorageDecoComponent> listedComponents = decoList.getDecoComponents();

    if (selectingComponent != null) {
      for (int index = 0; index < listedComponents.size; index++) {
        StorageDecoComponent component = listedComponents.get(index);

        if (component == selectingComponent) {
          Array<StorageDecoComponent> decoComponents = listedComponents;
          // Wraps around: with 5 entries and the selection at index 4, (4 + 1) % 5 = 0 returns the
          // first entry's ID.
          return decoComponents.get((index + 1) % decoComponents.size).getShopItemModel().shop.id;
        }
      }
    } else {
      if (listedComponents.size > 0 && listedComponents.get(0) != null) {
        shopId = listedComponents.get(0).getShopItemModel().shop.id;
      }
    }

    return shopId;
  }

  @Override
  public void dispose() {
    // Disposes, in creation order, the item components, selection area, list, sort control and, in
    // debug mode, the toggle button.
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
  }
}
