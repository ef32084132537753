/*
 * Records the running event presentation (event id, entry slot, received milestone, whether its
 * result was shown) plus known helping entries keyed by string, each with an appearance id and a
 * list of slot ids.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventData {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HelpingSlotData {
        public long appearance_id;
        public List<Integer> slot_ids = new ArrayList<>();
    }

    /** 動いている演出のイベントID。演出がない場合、""  */
    public String current_groke_event = "";
    /** 動いている演出のエントリーID。演出がない場合、-1  */
    public int appearing_travel_slot_id = -1;
    /** 受け取り済みのマイルストーン。ない場合、0  */
    public int received_milestone_value = 0;
    /** 既知のヘルプ情報。ない場合、空  */
    public Map<String, HelpingSlotData> known_groke_helping = new HashMap<>();
    /** 演出に関連した結果の表示が既に終わったかどうか  */
    public boolean has_shown_result = false;
}
