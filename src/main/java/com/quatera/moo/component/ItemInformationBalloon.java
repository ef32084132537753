/*
 * Shows a speech-bubble tooltip that ignores touches and describes a production item: its name,
 * production time, any time reduction, the facility that makes it, and the ingredients it needs
 * with owned counts. init builds the bubble and its fixed children once. Each show call moves the
 * bubble near a stage point, clears the previous contents through clearInfomation, and refills
 * them from the Item and the game data. Text objects and ingredient widgets are collected in
 * disposables so that dispose can release whatever is still alive.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;

public class ItemInformationBalloon extends AbstractComponent {
    private static final float TEXT_SIZE = 18;
    /**
     * Holds every TextObject made here plus the ingredient widgets currently shown.
     * clearInfomation removes ingredients from this list as it disposes them, so dispose does not
     * release them a second time.
     */
    private final Array<Disposable> disposables = new Array<>();
    private final RootStage rootStage;
    /**
     * The bubble is drawn at this scale. Its children divide their own scale by it so they keep
     * their intended on-screen size.
     */
    private float balloonScale = 0.65f;

    public ItemInformationBalloon(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    BubbleObject bo; //暫定

    TextObject name; //商品名
    TextObject factory; //工房
    TextObject waitingTime; //待ち時間
    Group reduceTime; // 待ち時間短縮
    TextObject reduceText;
    HorizontalGroup2 items; // 必要素材

    @Override
    public void init() {
        TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt");

        /** コンポーネントサイズ設定 **/
        setSize(rootStage.GAME_WIDTH, rootStage.GAME_HEIGHT);

        /** Touchable **/
        setTouchable(Touchable.disabled);

        // The bubble is scaled to 0.65 but sized 520/0.65 by 115/0.65 (800 by about 176.9 local
        // units), so it appears 520 by 115 on screen.
        bo = new BubbleObject(rootStage);
        bo.setScale(bo.getScaleX() * balloonScale);
        bo.setSize(520 / balloonScale, 115 / balloonScale);
        addActor(bo);

        name = makeTextObject(512,  64);
        // Dividing by balloonScale cancels the bubble's 0.65, so the text renders at its own
        // scale.
        name.setScale(name.getScaleX() / balloonScale);
        bo.addActor(name);
        PositionUtil.setAnchor(name, Align.top, 0, 19);

        TextureAtlas.AtlasRegion ar = productAtlas.findRegion("product_window_infomation3");
        AtlasImage image1 = new AtlasImage(ar);
        // 0.605 / 0.65 gives a net on-screen scale of 0.605 for each of the four panels anchored
        // at the bubble's left and right sides.
        image1.setScale(0.605f / balloonScale);
        bo.addActor(image1);
        PositionUtil.setAnchor(image1, Align.left, 20, 38);

        AtlasImage image2 = new AtlasImage(ar);
        image2.setScale(0.605f / balloonScale);
        bo.addActor(image2);
        PositionUtil.setAnchor(image2, Align.right, -20, 38);

        AtlasImage image11 = new AtlasImage(ar);
        image11.setScale(0.605f / balloonScale);
        bo.addActor(image11);
        PositionUtil.setAnchor(image11, Align.left, 20, 3);

        AtlasImage image21 = new AtlasImage(ar);
        image21.setScale(0.605f / balloonScale);
        bo.addActor(image21);
        PositionUtil.setAnchor(image21, Align.right, -20, 3);

        waitingTime = makeTextObject(512,  64);
        waitingTime.setScale(waitingTime.getScaleX() / balloonScale);
        bo.addActor(waitingTime);
        PositionUtil.setAnchor(waitingTime, Align.left, 18, 18);

        /** 生産短縮効果があれば表示 **/
        reduceTime = new Group();
        TextureAtlas.AtlasRegion region = productAtlas.findRegion("product_icon_accelerate");
        AtlasImage btnIcon = new AtlasImage(region);
        btnIcon.setScale(0.33f);
        reduceTime.addActor(btnIcon);

        btnIcon.setPosition(100, 30, Align.center);

        reduceText = new TextObject(rootStage, 256, 32);
        disposables.add(reduceText);
        reduceText.setFont(1);
        String text = "----";
        int fontSize = 16;
        reduceText.setText(text, fontSize, 4, Color.BLACK, -1);
        reduceTime.addActor(reduceText);

        reduceText.setPosition(110, 30, Align.left);
        // Hidden until show finds a type 4 function with a positive reduction; show then replaces
        // the initial text.
        reduceTime.setVisible(false);
        reduceTime.setScale(1.5f);
        bo.addActor(reduceTime);
        reduceTime.setPosition(100, 62, Align.left);

        factory = makeTextObject(512, 64);
        factory.setScale(factory.getScaleX() / balloonScale);
        bo.addActor(factory);
        PositionUtil.setAnchor(factory, Align.right, -18, 18);

        // The ingredient row: 0.9 / 0.65 gives a net scale of 0.9 on screen. clearInfomation
        // detaches the row from bo, and show attaches it again.
        items = new HorizontalGroup2();
        items.space(10);
        items.setScale(0.9f / balloonScale);
        bo.addActor(items);
    }

    public void show(float stageX, float stageY, Item data) {
        show(stageX, stageY, data, rootStage.GAME_HEIGHT, rootStage.GAME_WIDTH, 0);
    }
    
    /**
     * top, right and left bound the bubble in this component's local space. The short overload
     * uses the full game area with left at 0.
     */
    public void show(float stageX, float stageY, Item data, float top, float right, float left) {
        // If the ingredient arrays have different lengths, the method returns before any sound,
        // movement or content change, and the previous balloon is left as it was.
        if (data.ingredient_id.length != data.ingredient_number.length) {
            return;
        }
        rootStage.seManager.play("se/ok_mes.wav");

        Vector2 v2 = new Vector2(stageX, stageY);
        stageToLocalCoordinates(v2);

    	// These offsets are 19.5 and 3.25 at the default scale.
    	float offsetX = 30 * balloonScale;
    	float offsetY = 5 * balloonScale;

    	float boWidth = bo.getWidth() * balloonScale;
    	float boHeight = bo.getHeight() * balloonScale;
    	// Centers the bubble horizontally on the point, shifted right by offsetX, and puts its
    	// bottom above the point. With boWidth 520, a touch at x 100 gives positionX 100 − 260 +
    	// 19.5 = −140.5.
    	float positionX = v2.x - boWidth / 2 + offsetX;
    	float positionY = v2.y + boHeight + offsetY;

    	float pointerPosition = 0f;
    	// Left clamp: the pointer offset is the overshoot converted back to bubble-local units.
    	// For the example above with left 0, the offset is −140.5 / 0.65 ≈ −216.2 and the bubble
    	// starts at 0.
    	if (positionX < left) {
    	    pointerPosition = (positionX - left)/balloonScale;
    	    positionX = left;
    	}
    	// Right clamp. It is checked after the left clamp, so it wins when both apply. With right
    	// 1000 and x 900, positionX 659.5 exceeds 480, so the offset is (900 − 740 + 19.5) / 0.65
    	// ≈ 276.2 and the bubble moves to 480.
    	if (right - boWidth < positionX) {
			pointerPosition = v2.x - (right - boWidth / 2) + offsetX;
			pointerPosition = pointerPosition / balloonScale;
    		positionX = right - boWidth;
    	}

    	// Only the top edge is clamped, and the pointer offset is not changed vertically.
    	if(top - boHeight < positionY){
    		positionY = top - boHeight;
    	}

		bo.setPointerPosition(pointerPosition);

		bo.setPosition(positionX, positionY);
    	bo.setOrigin(Align.bottomLeft);

    	//情報クリア
    	clearInfomation();

    	final LocalizeHolder localizeHolder = LocalizeHolder.INSTANCE;
    	final Lang lang = rootStage.gameData.sessionData.lang;

        /** 商品名 **/
        name.setText(data.getName(lang), TEXT_SIZE, 0, Color.BLACK, -1);

    	setVisible(true);

        // Reset on every call so that a reduction shown for an earlier item does not linger.
        reduceTime.setVisible(false);

        // Items with function_id 0 show only their name, and the ingredient row stays detached
        // from the bubble.
        if (data.function_id != 0) {
            int sec = CalcUtil.getItemRequiredSec(rootStage.gameData, data);
            // CalcUtil returns seconds, while the formatter expects milliseconds.
            waitingTime.setText(convertDateStringFromMillis(rootStage, sec * 1000), TEXT_SIZE, 4, Color.BLACK, -1);

            final FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(data.function_id);
            // function_type 4: production time reduction
            if (functionDeco.function_type == 4) {
                int lv = UserDataManager.getFunctionLevel(rootStage.gameData, data.function_id);
                int time = CalcUtil.getFunc4ReduceTime(rootStage.gameData, lv);

                if (time > 0) {
                    /** 生産加速効果があれば **/
                    reduceTime.setVisible(true);
                    // The reduction is passed to the localized template as a negative value.
                    String text = LocalizeHolder.INSTANCE.getText("function_text27", -time);
                    int fontSize = 16;
                    reduceText.setText(text, fontSize, 4, Color.BLACK, -1);
                }
            }

            /** 工房名セット **/
            String factoryName = FunctionDecoHolder.INSTANCE.findById(data.function_id).getName(lang);
            String text = localizeHolder.getText("w_facirity") + " : " + factoryName;
            factory.setText(text, TEXT_SIZE, 8, Color.BLACK, -1);

            /** 素材 **/
            for (int i = 0; i < data.ingredient_id.length; i++) {
                int id = data.ingredient_id[i];
                // An ingredient whose id equals the item's own id is skipped.
                if (data.id == id) {
                    continue;
                }
                // The owned count comes from the warehouse and is shown next to the required
                // count.
                int nOwn = WarehouseManager.getWarehouse(rootStage.gameData, id);
                int nRequire = data.ingredient_number[i];
                InfomationItem item = new InfomationItem(rootStage, ItemHolder.INSTANCE.findById(id), nOwn, nRequire);
                items.addActor(item);
                // Each ingredient widget is kept for dispose until the next clearInfomation
                // releases it.
                disposables.add(item);
            }
            items.setOrigin(Align.center);
            // The row is sized to its preferred size so that the centered origin and the bottom
            // anchor use its real extent.
            items.setSize(items.getPrefWidth(), items.getPrefHeight());

            // Attached again here because clearInfomation removed it from the bubble.
            bo.addActor(items);

            PositionUtil.setAnchor(items, Align.bottom, 0f, 20f);
        }


    }

    public void close() {
        setVisible(false);
    }

    private void clearInfomation() {
        // Blanks the three texts, using the same size and spacing values as when they are filled.
        name.setText("", TEXT_SIZE, 0, Color.BLACK, -1);
        waitingTime.setText("", TEXT_SIZE, 4, Color.BLACK, -1);
        factory.setText("", TEXT_SIZE, 8, Color.BLACK, -1);
        // Detaches the row first. Its children are then disposed, dropped from disposables by
        // identity, and cleared, so the next show starts with an empty row.
        items.remove();
        for (Actor a : items.getChildren()) {
            if (a instanceof Disposable) {
                ((Disposable) a).dispose();
                disposables.removeValue((Disposable) a, true);
            }
        }
        items.clearChildren();
    }

    @Override
    public void dispose() {
        // Releases the three fixed text objects, the reduction text and any ingredient widgets
        // still displayed.
        for (Disposable d : disposables) {
            d.dispose();
        }
    }

    private TextObject makeTextObject(int w, int h) {
        TextObject to = new TextObject(rootStage, w, h);
        to.setFont(1);
        disposables.add(to);
        return to;
    }

    private static String convertDateStringFromMillis(RootStage rootStage, long millis) {
        StringBuilder ret = new StringBuilder();
        LocalizeHolder util = LocalizeHolder.INSTANCE;
        // Durations of zero or less give an empty string.
        if (millis <= 0) {
            return ret.toString();
        }

        // Each unit is appended only when it is nonzero. For example, 90061000 ms gives 1 day, 1
        // hour, 1 minute and 1 second, while 3600000 ms gives only the hour part.
        int day = (int) ((millis / (1000 * 60 * 60 * 24)));
        if (day > 0) {
            ret.append(String.valueOf(day)).append(util.getText("w_day"));
        }

        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
        if (hours > 0) {
            ret.append(String.valueOf(hours)).append(util.getText("w_hr"));
        }

        int minutes = (int) ((millis / (1000 * 60)) % 60);
        if (minutes > 0) {
            ret.append(String.valueOf(minutes)).append(util.getText("w_min"));
        }

        int second = (int) ((millis / 1000) % 60);
        if (second > 0) {
            ret.append(String.valueOf(second)).append(util.getText("w_sec"));
        }

        return ret.toString();
    }
}
