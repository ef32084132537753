/*
 * Positioning helpers for scene2d actors and isometric maps. setAnchor places an actor at a point
 * of its parent chosen by Align bits. The map methods convert tile indices to display coordinates
 * and back for the valley, house and island maps; all use the same diamond-grid formula with
 * different base points and cell sizes. MoominValley and NyoroIsland expose their pair of
 * conversions through PositionCalculator so callers can switch maps, and IPhoneX supplies
 * screen-edge offsets.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class PositionUtil {

    public static void setCenter(Actor actor, float x, float y) {
        // Does nothing for an actor with no parent, so call it after addActor.
        if (actor.getParent() != null) {
            setAnchor(actor, Align.center, x, y);
        }
    }

    /**
     * 親の座標に対して、指定のposition点にアンカーポイントを持ってくる。
     *
     * @param actor    設定対象のactor
     * @param position {@link Align} を指定すること
     */
    public static void setAnchor(Actor actor, int position, float x, float y) {
        Group parent = actor.getParent();
        if (parent != null) {
            // Left wins if both horizontal bits are set, and neither bit means the horizontal
            // centre; bottom, top and centre work the same way vertically. For example, a 1000×600
            // parent with Align.topRight gives the anchor (1000, 600).
            float anchorX = 0f;
            float anchorY = 0f;

            // 横軸
            if ((position & Align.left) > 0) {
                // NOP
            } else if ((position & Align.right) > 0) {
                anchorX = parent.getWidth();
            } else {
                anchorX = parent.getWidth() / 2;
            }

            // 縦軸
            if ((position & Align.bottom) > 0) {
                // NOP
            } else if ((position & Align.top) > 0) {
                anchorY = parent.getHeight();
            } else {
                anchorY = parent.getHeight() / 2;
            }

            // The origin is set to the same alignment point, so later scaling or rotation pivots
            // on the anchored point.
            actor.setOrigin(position);
            // The alignment argument makes (anchorX + x, anchorY + y) the position of that point
            // of the actor, for example its top-right corner for Align.topRight.
            actor.setPosition(anchorX + x, anchorY + y, position);
        }
    }

    public static class MoominValley implements PositionCalculator{
        public static final int BASE_X = 2268;
        public static final int BASE_Y = 3570;

        public static final int GRID_W = 84;
        public static final int GRID_H = 42;

        public static final int FARM_SIZE_WIDTH = 7140;
        public static final int FARM_SIZE_HEIGHT = 3570;

        public static final float MIN_SCALE = 0.4f;
        public static final float MAX_SCALE = 1f;

        /**
         * Shared instance; the constructor is private.
         */
        public static MoominValley INSTANCE = new MoominValley();

        private MoominValley() {
        }

        @Override
        public float[] getPosition(int tx, int ty) {
            return getFarmPosition(tx, ty);
        }

        @Override
        public float[] getPosition(float[] xy, int tx, int ty) {
            return getFarmPosition(xy, tx, ty);
        }

        @Override
        public int[] getTilePosition(float x, float y, float scale) {
            return PositionUtil.getTilePosition(x, y, scale);
        }

    }


    public static class MoominHouse {
        public static final int HOME_BASE_X = 660;
        public static final int HOME_BASE_Y = 990;
        public static final int HOME_GRID_W = 60;
        public static final int HOME_GRID_H = 30;
    }


    /**
     * Allocates a new array per call; the three-argument form fills the caller's array instead.
     */
    public static float[] getFarmPosition(int id_x, int id_y) {
        float[] pos = new float[2];
        return getFarmPosition(pos, id_x, id_y);
    }

    // タイルのインデックスから表示座標を求める
    public static float[] getFarmPosition(float[] pos, int id_x, int id_y) {
        // Each +1 in id_x moves the point 42 right and 21 lower, and each +1 in id_y moves it 42
        // left and 21 lower; both products are even, so the /2 is exact. For example, (0,0) gives
        // (2268, 3528) and (2,0) gives (2352, 3486).
        int x = MoominValley.BASE_X + MoominValley.GRID_W * id_x / 2 - MoominValley.GRID_W * id_y / 2;
        int y = MoominValley.BASE_Y - MoominValley.GRID_H * (id_x + id_y) / 2 - MoominValley.GRID_H;
        pos[0] = x;
        pos[1] = y;
        return pos;
    }

    // 表示座標からタイルのインデックスを求める
    public static int[] getTilePosition(float x, float y, float scale) {
        // The base point and cell size are scaled, so x and y are taken in the map's scaled
        // display coordinates.
        float base_x = MoominValley.BASE_X * scale;
        float base_y = MoominValley.BASE_Y * scale;
        float grid_w = MoominValley.GRID_W * scale;
        float grid_h = MoominValley.GRID_H * scale;

        float wx = x - base_x;
        // wy is measured downward from the base, so lower points get a larger wy.
        float wy = base_y - y;

        // slash and backslash project the point onto the two grid axes, and each is then divided
        // by its cell size to count cells. For example, at scale 1 the point (2268, 3549) gives wx
        // 0 and wy 21, so slash 42 → 0.5 and backslash 21 → 0.5, which is tile (0,0).
        float slash = wx + wy * 2;
        float backslash = (-wx + wy * 2) / 2;

        float width = slash / grid_w;
        float height = backslash / grid_h;

        // intへの変換は0方向への切り捨てなので、負の場合は1引いておく
        if (slash < 0) {
            // For example, -0.5 becomes -1.5 and truncates to -1.
            width -= 1;
        }
        if (backslash < 0) {
            height -= 1;
        }

        int[] pos = new int[2];
        pos[0] = (int) (width);
        pos[1] = (int) (height);
        return pos;
    }

    /**
     * The same inverse as getTilePosition, using the house's base point and 60×30 cells.
     */
    public static int[] getHomeTilePosition(float x, float y, float scale) {
        float base_x = MoominHouse.HOME_BASE_X * scale;
        float base_y = MoominHouse.HOME_BASE_Y * scale;
        float grid_w = MoominHouse.HOME_GRID_W * scale;
        float grid_h = MoominHouse.HOME_GRID_H * scale;

        float wx = x - base_x;
        float wy = base_y - y;

        float slash = wx + wy * 2;
        float backslash = (-wx + wy * 2) / 2;

        float width = slash / grid_w;
        float height = backslash / grid_h;
        if (slash < 0) {
            width -= 1;
        }
        if (backslash < 0) {
            height -= 1;
        }

        return new int[]{(int) (width), (int) (height)};
    }

    public static float[] getHomePosition(float[] pos, int id_x, int id_y) {
        // The same formula as getFarmPosition with the house constants; for example, (0,0) gives
        // (660, 960).
        int x = MoominHouse.HOME_BASE_X + MoominHouse.HOME_GRID_W * id_x / 2 - MoominHouse.HOME_GRID_W * id_y / 2;
        int y = MoominHouse.HOME_BASE_Y - MoominHouse.HOME_GRID_H * (id_x + id_y) / 2 - MoominHouse.HOME_GRID_H;
        pos[0] = x;
        pos[1] = y;
        return pos;
    }


    public static class NyoroIsland implements PositionCalculator {
        public static final int NYORO_ISLAND_BASE_X = 4160;
        public static final int NYORO_ISLAND_BASE_Y = 5300;
        public static final int NYORO_ISLAND_GRID_W = 84;
        public static final int NYORO_ISLAND_GRID_H = 42;

        public static NyoroIsland INSTANCE = new NyoroIsland();

        private NyoroIsland() {
        }

        @Override
        public float[] getPosition(int x, int y) {
            return getNyoroIslandPosition(x, y);
        }

        @Override
        public float[] getPosition(float[] pos, int x, int y) {
            return getNyoroIslandPosition(pos, x, y);
        }

        @Override
        public int[] getTilePosition(float x, float y, float scale) {
            return getNyoroIslandTilePosition(x, y, scale);
        }
    }


    public static float[] getNyoroIslandPosition(int id_x, int id_y) {
        float[] pos = new float[2];
        return getNyoroIslandPosition(pos, id_x, id_y);
    }


    public static float[] getNyoroIslandPosition(float[] pos, int id_x, int id_y) {
        // The same formula with the island constants, with the int result stored in the float
        // array; for example, (0,0) gives (4160, 5258).
        pos[0] = NyoroIsland.NYORO_ISLAND_BASE_X + NyoroIsland.NYORO_ISLAND_GRID_W * id_x / 2 - NyoroIsland.NYORO_ISLAND_GRID_W * id_y / 2;
        pos[1] = NyoroIsland.NYORO_ISLAND_BASE_Y - NyoroIsland.NYORO_ISLAND_GRID_H * (id_x + id_y) / 2 - NyoroIsland.NYORO_ISLAND_GRID_H;
        return pos;
    }


    /**
     * Island version of getTilePosition, identical apart from the base point.
     */
    public static int[] getNyoroIslandTilePosition(float x, float y, float scale) {
        final float base_x = NyoroIsland.NYORO_ISLAND_BASE_X * scale;
        final float base_y = NyoroIsland.NYORO_ISLAND_BASE_Y * scale;
        final float grid_w = NyoroIsland.NYORO_ISLAND_GRID_W * scale;
        final float grid_h = NyoroIsland.NYORO_ISLAND_GRID_H * scale;
        final float wx = x - base_x;
        final float wy = base_y - y;

        final float slash = wx + wy * 2;
        final float backslash = (-wx + wy * 2) / 2;

        float width = slash / grid_w;
        float height = backslash / grid_h;
        if (slash < 0) {
            width -= 1;
        }
        if (backslash < 0) {
            height -= 1;
        }

        return new int[]{(int) (width), (int) (height)};
    }

    /**
     * Lets map code convert positions without knowing which map it is on; the pos overload fills
     * and returns the given array.
     */
    public interface PositionCalculator {
        public abstract float[] getPosition(int x, int y);

        public abstract float[] getPosition(float[] pos, int x, int y);

        public abstract int[] getTilePosition(float x, float y, float scale);
    }

    /**
     * ノッチやセンサーハウジング、角の丸みなどへの対応
     * iPhone X以外の場合は常に0を返す
     */
    public static class IPhoneX {
        public static float getCornerOffsetX() {
            // Reads the static RootStage.isIPhoneX flag on every call.
            return RootStage.isIPhoneX ? 10f : 0f;
        }

        public static float getCornerOffsetY() {
            return RootStage.isIPhoneX ? 10f : 0f;
        }

        public static float getSensorHousingOffset() {
            return RootStage.isIPhoneX ? 32.5f : 0f;
        }

    }

}
