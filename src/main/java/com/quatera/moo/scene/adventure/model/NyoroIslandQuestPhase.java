/*
 * Describes one step of the Nyoro island preparation quest as a PhaseType together with a
 * PhaseState. Each getter here delegates to PhaseType, which looks up its Adventure3 row by
 * adventure3Id for the items, reward, helper character, positions and messages. NOT_BEGIN and
 * FINISH carry id -1. getHelpingChara returns null when no row is found, while the other lookups
 * read the row's fields directly. Both enums step forward by matching id plus one and return null
 * past the last value.
 */
package com.quatera.moo.scene.adventure.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Adventure3;
import com.quatera.moo.entity.staticdata.Adventure3Holder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

public class NyoroIslandQuestPhase {
	public final PhaseType phaseType;
	public final PhaseState phaseState;

	public NyoroIslandQuestPhase(PhaseType phaseType, PhaseState phaseState) {
		this.phaseType = phaseType;
		this.phaseState = phaseState;
	}

	public NyoroIslandRequiredItem getRequiredItem() {
		return phaseType.getRequiredItem();
	}

	public CharaQuestRewardModel getRewardItem() {
		return phaseType.getRewardItem();
	}

	public Chara getHelpingChara() {
		return phaseType.getHelpingChara();
	}

	public int[] getMoominMoveDestPosition() {
		return phaseType.getMoominMoveDestPosition();
	}

	public int[] getHelpingCharaPosition() {
		return phaseType.getHelpingCharaPosition();
	}

	public String[] getStartMessage(Lang lang) {
		return phaseType.getStartMessage(lang);
	}

	public String[] getClearMessage(Lang lang) {
		return phaseType.getClearMessage(lang);
	}

	public enum PhaseState {
		READY(0), // 未出現・非活性の状態
		ACTIVE(1), // フェーズアイテムを提出する状態
		CLEAR(2); // フェーズをクリアした状態
		public final int stateId;

		PhaseState(int id) {
			this.stateId = id;
		}

		/**
		 * Any unknown id falls back to READY.
		 */
		public static PhaseState valueOf(int stateId) {
			for (PhaseState s : PhaseState.values()) {
				if (s.stateId == stateId) {
					return s;
				}
			}
			return PhaseState.READY;
		}

		/**
		 * 次のフェーズ状態を返却します。
		 */
		public PhaseState getNextPhaseState() {
			PhaseState nextState = null;
			for (PhaseState s : PhaseState.values()) {
				// READY goes to ACTIVE and ACTIVE to CLEAR; CLEAR finds no id 3 and returns null.
				if (s.stateId == this.stateId + 1) {
					return s;
				}
			}
			return nextState;
		}
	}

	/**
	* 次の条件を満たすようにフェーズタイプを定義すること
	* - フェーズ IDをそれぞれ一意な値で定義すること
	* - Adventure3のIDに対応するように定義すること(0以下の場合IDを持たない)
	*/
	public enum PhaseType {
		/**
		 * Phase ids run 0 to 7 without gaps, which getNextPhaseType and valueOf depend on.
		 */
		NOT_BEGIN(0, -1),
		PAPA_MATERIALS1(1, 1), PAPA_MATERIALS2(2, 2), PAPA_MATERIALS3(3, 3),
		MAMA_FOODS1(4, 4), MAMA_FOODS2(5, 5), MAMA_FOODS3(6, 6),
		FINISH(7, -1);

		public final int phaseId;
		private final int adventure3Id;

		PhaseType(int phaseId, int adventure3Id) {
			this.phaseId = phaseId;
			this.adventure3Id = adventure3Id;
		}

		private Adventure3 getAdventure3() {
			// For NOT_BEGIN and FINISH this looks up id -1.
			return Adventure3Holder.INSTANCE.findById(this.adventure3Id);
		}

		/**
		 * 現在表示するべき、ニヨニヨ島いんふぉ 資材提出に必要なフェーズアイテムを取得
		 */
		NyoroIslandRequiredItem getRequiredItem() {
			Adventure3 adventureData = getAdventure3();
			return new NyoroIslandRequiredItem(
					adventureData.request_item_id,
					adventureData.request_item_number
			);
		}

		CharaQuestRewardModel getRewardItem() {
			Adventure3 adventureData = getAdventure3();
			return new CharaQuestRewardModel(
					adventureData.reward_item_id,
					adventureData.reward_item_type,
					adventureData.reward_item_number
			);
		}

		public Chara getHelpingChara() {
			Adventure3 adventureData = getAdventure3();
			// Phases without a row have no helping character.
			if (adventureData == null) {
				return null;
			}
			return CharaHolder.INSTANCE.findById(adventureData.chara_id);
		}

		int[] getHelpingCharaPosition() {
			return getAdventure3().set_chara_position;
		}

		int[] getMoominMoveDestPosition() {
			return getAdventure3().move_moomin_position;
		}

		String[] getStartMessage(Lang lang) {
			Adventure3 adventureData = getAdventure3();
			String[] adventureMessage = adventureData.getStartCharacter(lang);
			// 一部のフェーズのみ、ムーミン台詞を追加
			if (this == PAPA_MATERIALS1) {
				// Only the first Papa and first Mama phases get an extra line placed before the
				// row's own messages.
				return appendFirst(LocalizeHolder.INSTANCE.getText("adventure3_serif1"), adventureMessage);
			} else if (this == MAMA_FOODS1) {
				return appendFirst(LocalizeHolder.INSTANCE.getText("adventure3_serif2"), adventureMessage);
			}
			return adventureMessage;
		}

		private static String[] appendFirst(final String text, final String[] dst) {
			// Example: text "x" and dst ["a", "b"] give ["x", "a", "b"].
			String[] ret = new String[dst.length+1];
			ret[0] = text;
			System.arraycopy(dst,0, ret, 1, dst.length);
			return ret;
		}

		String[] getClearMessage(Lang lang) {
			Adventure3 adventureData = getAdventure3();
			return adventureData.getClearCharacter(lang);
		}

		/**
		 * 次のフェーズタイプを返却します。
		 */
		public PhaseType getNextPhaseType() {
			PhaseType nextType = null;
			for (PhaseType t : PhaseType.values()) {
				// NOT_BEGIN goes to PAPA_MATERIALS1; FINISH finds no id 8 and returns null.
				if (t.phaseId == this.phaseId + 1) {
					return t;
				}
			}
			return nextType;
		}

		/**
		 * フェーズタイプを返却します。
		 */
		public static PhaseType valueOf(int phaseId) {
			for (PhaseType t : PhaseType.values()) {
				if (t.phaseId == phaseId) {
					return t;
				}
			}
			// Ids 0 to 7 always match above, so this runs only outside that range: 9 gives FINISH
			// and -3 gives NOT_BEGIN.
			return phaseId > FINISH.phaseId ? PhaseType.FINISH : PhaseType.NOT_BEGIN;
		}
	}
}
