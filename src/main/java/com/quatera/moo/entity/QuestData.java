/*
 * Holds quest state as public collections: completed quest IDs, a progress value per quest ID and
 * new quest IDs. Unknown JSON properties are ignored, and toString formats the first two for
 * logging.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestData {
	public Set<Integer> quest_complete = new HashSet<>();
	public Map<Integer, Integer> quest_progress = new HashMap<>();
	public Set<Integer> newQuest = new HashSet<>();

	@Override
	public String toString() {
		String str = "";
		if(quest_complete != null) {
			str += " quest_complete:{";
			Iterator<Integer> iterator = quest_complete.iterator();
			while(iterator.hasNext() ) {
				// Every element gets a trailing comma, so a set holding 3 and 5 prints as {3,5,},
				// in HashSet iteration order.
				str += String.valueOf(iterator.next()) + ",";
			}
			str += "}";
		} else {
			str += " quest_complete:null";
		}

		if(quest_progress != null) {
			str += " quest_progress:{";
			Iterator<Map.Entry<Integer, Integer>> it = quest_progress.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<Integer, Integer> entry = it.next();
				Integer key = entry.getKey();
				Integer value = entry.getValue();
				str += " key:" + key + " value:" + value + ",";
			}
			str += "}";
		} else {
			str += " quest_progress:null";
		}
		return str;
	}
}
