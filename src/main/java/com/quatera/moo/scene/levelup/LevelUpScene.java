/*
 * Shows the level-up popup over the farm and applies the level-up once its handler runs. init
 * loads the level-up atlas, dims the screen and plays a curtain animation that reveals the main
 * component, growing it from a quarter of its target scale. run() updates save data and story,
 * deducts the level's XP, plays a fly-in effect for each reward and closes the scene. dispose()
 * then handles the follow-ups: new quests, review and event checks, reminder and package dialogs,
 * and the social badge. The two unlock fields are set in run() and read in dispose(); if run()
 * never happens they keep their defaults of none and false.
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.levelup.model.LevelUp;
import com.quatera.moo.scene.levelup.model.Reward;
import com.quatera.moo.scene.levelup.script.LevelUpStoryDispatcher;
import com.quatera.moo.scene.purchase.welcome.LimitedPackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageAnnounceDialog;
import com.quatera.moo.scene.reminder.NotificationReminderDialog;
import com.quatera.moo.scene.reminder.NotificationReminderLogic;
import com.quatera.moo.scene.review.ReviewManager;
import com.quatera.moo.scene.shop.ShopLogic;

import java.util.Iterator;

public class LevelUpScene extends SceneObject implements Runnable {

   private final FarmScene farmScene;
   private final LevelUp levelUp;
   /**
    * Built in init; run() reads its effect targets, so run() is only valid after init.
    */
   LevelUpMainComponent mainComponent;

   /**
    * Set by updateSaveData() when the current level equals the level that unlocks this event;
    * dispose() then refreshes the social button badge.
    */
   private boolean unlockedGrokeEvent;
   /**
    * Set by updateSaveData() and read by dispose() to pick which announcement dialog, if any, to
    * queue.
    */
   private WelcomePackageManager.Type unlockedWelcomePackage = WelcomePackageManager.Type.none;

   public LevelUpScene(RootStage rootStage, FarmScene farmScene, LevelUp levelUp) {
      super(rootStage);
      this.farmScene = farmScene;
      this.levelUp = levelUp;
   }

   public RootStage getRootStage() {
      return rootStage;
   }

   public LevelUp getLevelUp() {
      return levelUp;
   }

   @Override
   protected void init(final Group contentLayer) {
      ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);
      // Blocks until the atlas is loaded so the components built below can take their regions from
      // it.
      rootStage.assetManager.finishLoading();

      final FillRectObject background = new FillRectObject(0, 0, 0, 0.5f);
      background.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
      contentLayer.addActor(background);
      PositionUtil.setCenter(background, 0, 0);

      mainComponent = new LevelUpMainComponent(this);
      contentLayer.addActor(mainComponent);
      PositionUtil.setCenter(mainComponent, 0, 0);
      mainComponent.setVisible(false);
      autoDisposables.add(mainComponent);

      final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
      // Must run after mainComponent is created, because the method may also set that component's
      // scale directly.
      final float mainComponentTargetScale = calcMainComponentTargetScale();

      Runnable onOpen = new Runnable() {

         @Override
         public void run() {
            // Starts at a quarter of the target scale so the swing-out scale action in
            // onOpenComplete grows it to full size.
            mainComponent.setScale(mainComponentTargetScale * 0.25f, mainComponentTargetScale * 0.25f);
            mainComponent.setVisible(true);
            rootStage.seManager.play("se/success3.mp3");
         }
      };

      Runnable onOpenComplete = new Runnable() {

         @Override
         public void run() {
            // Grows to the target scale over 0.55 s with an overshoot; the sparkle effect is added
            // only at this point.
            mainComponent.addAction(Actions.scaleTo(mainComponentTargetScale, mainComponentTargetScale, 0.55f, Interpolation.swingOut));
            contentLayer.addActor(kirakira);
            PositionUtil.setCenter(kirakira, 0, 0);
         }
      };
      CurtainAnimation animationLayer = CurtainAnimation.withoutMy(rootStage, 1600, onOpen, onOpenComplete);

      contentLayer.addActor(animationLayer);
      PositionUtil.setCenter(animationLayer, 0, 0);
   }

   /**
    * Shrinks the component only when a 500-unit-tall layout plus 70 units of margin does not fit
    * the game height. For example, a GAME_HEIGHT of 520 gives 450 / 500 = 0.9; any height of 570
    * or more keeps 1.0, so the component is never enlarged.
    */
   private float calcMainComponentTargetScale() {
      float scale = 1.0f;

      float maxMainComponentViewHeight = RootStage.GAME_HEIGHT - 70;
      if (500.0f > maxMainComponentViewHeight) {
         scale = maxMainComponentViewHeight / 500.0f;
         mainComponent.setScale(scale);
         Logger.debug("ワイド画面のためにレベルアップのメインコンポーネントのスケール調整 scale = " + scale);
      }

      return scale;
   }

   @Override
   protected void dispose() {

      // Releases the atlas that init loaded.
      ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LEVELUP);

      //クエストチェック
      Iterable<Quest> ite = QuestHolder.INSTANCE.findAll().select(new Predicate<Quest>() {
         @Override
         public boolean evaluate(final Quest q) {
            // Compared with the level stored in save data, which run() has already updated, so the
            // quests that unlock at the new level are picked.
            return q.unlocked_lv == rootStage.gameData.coreData.lv;
         }
      });
      // Makes the quest button blink once when at least one quest matches; with no match it is
      // left untouched.
      boolean isSettedBlink = false;
      for (Iterator<Quest> iter = ite.iterator(); iter.hasNext(); ) {
         if (!isSettedBlink) {
            farmScene.iconLayer.questButton.setBlink(true);
            isSettedBlink = true;
         }
         Quest q = iter.next();
         QuestManager.addNewQuest(rootStage.gameData, q.id);
      }

      //レビュー処理
      ReviewManager.check(rootStage);

      //レベルイベント
      final long now = System.currentTimeMillis();
      if(EventManager.checkLvUp(rootStage.gameData, now)) {
         final EventScene eventScene = new EventScene(rootStage, farmScene);
         // The event, reminder and package dialogs are queued with showQueue rather than opened
         // together.
         eventScene.showQueue();
      }

      //リマインダー
      if(NotificationReminderLogic.shouldRemindAfterLevelUp(rootStage.gameData, rootStage.environment)) {
         final NotificationReminderDialog dialog = new NotificationReminderDialog(rootStage);
         dialog.showQueue();
      }

      switch (unlockedWelcomePackage) {
         case welcome:
            new WelcomePackageAnnounceDialog(rootStage, farmScene).showQueue();
            break;
         case limited1:
         case limited2:
            new LimitedPackageAnnounceDialog(rootStage, farmScene, unlockedWelcomePackage).showQueue();
            break;
         default:
            break;
      }

      if (unlockedGrokeEvent) {
         farmScene.iconLayer.farmIconLayer.socialButton.updateBadgeType();
      }
   }

   @Override
   protected void onBack() {
   }

   /**
    * Runs when the level-up is accepted. Save data is updated before the XP deduction and the
    * reward effects, and the scene closes last.
    */
   @Override
   public void run() {
      Logger.debug("受け取るボタンタップ");

      // The static level row gives both the XP cost deducted below and the given_hateke check at
      // the end.
      final Level level = LevelHolder.INSTANCE.findById(levelUp.getLevel());
      updateSaveData();

      //レベルアップ時のXP引き算
      farmScene.mainStatus.addXp(-level.required_xp);
      farmScene.farmLayer.refresh();

      final Array<Actor> targets = mainComponent.getEffectTarget();
      for (final Actor target : targets) {
         if (target.getUserObject() instanceof Reward) {
            // Takes the centre of the reward actor and converts it to stage coordinates, so each
            // effect starts from where the reward sits on screen.
            final Vector2 vec2 = new Vector2(target.getWidth() / 2f, target.getHeight() / 2f);
            target.localToStageCoordinates(vec2);

            final Reward reward = (Reward) target.getUserObject();

            // Reward type codes 1, 3 and 5 map to the ruby, item and roulette-ticket effects; any
            // other type shows no effect.
            switch (reward.getType()) {
               case 1:
                  rootStage.effectLayer.showGetRuby(farmScene, reward.getAmount(), (int) vec2.x, (int) vec2.y, 0);
                  break;
               case 3:
                  rootStage.effectLayer.showGetItem(farmScene, reward.getId(), reward.getAmount(), vec2.x, vec2.y, 0);
                  break;
               case 5:
                  rootStage.effectLayer.showGetTicket(farmScene, reward.getAmount(), TicketType.roulette, (int) vec2.x, (int) vec2.y, 0);
                  break;
            }
         }
      }
      farmScene.iconLayer.showShopBadge();

      // Only when the level grants a positive given_hateke is the shop made to open next on its
      // storage tab.
      if (level.given_hateke > 0) {
         ShopLogic.setStorageTabAsLastView(rootStage.gameData);
      }

      closeScene();
   }

   /**
    * Called only from run().
    */
   private void updateSaveData() {
      //セーブデータ更新
      UserDataManager.lvUp(rootStage.gameData, levelUp.getLevel());

      //ストーリー処理
      processStory();

      //プラットフォームサービスのチェック有効化
      rootStage.getEnvironment().getPlatformServiceManager().enableCheck();

      long now = System.currentTimeMillis();
      IapManager iapManager = rootStage.environment.getIapManager();
      // The result is held until dispose() queues the matching announcement dialog.
      WelcomePackageManager.Type type = WelcomePackageManager.checkUnlock(rootStage.gameData, now, iapManager);
      this.unlockedWelcomePackage = type;

      this.unlockedGrokeEvent = GrokeEventManager.getGrokeEventUnlockedLevel() == rootStage.gameData.coreData.lv;
   }

   /**
    * During the tutorial, the story manager is advanced by one action instead of dispatching the
    * level's own story.
    */
   private void processStory() {
      if (farmScene.isTutorial()) {
         farmScene.storyManager.nextAction();
      } else {
         new LevelUpStoryDispatcher(farmScene).dispatch(levelUp.getLevel());
      }
   }
}
