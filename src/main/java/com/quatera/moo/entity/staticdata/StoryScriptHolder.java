/*
 * Loads the story_script records and collects the steps of one story.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class StoryScriptHolder extends AbstractHolder<StoryScript> {
	public static final StoryScriptHolder INSTANCE = new StoryScriptHolder();

	public StoryScriptHolder() {
		super("story_script", StoryScript.class);
	}

        public Array<StoryScript> findByStoryId(int story_id) {
            // The result keeps findAll order and is not sorted by id; an unknown story gives an
            // empty array.
            Array<StoryScript> result = new Array<StoryScript>();
            for (StoryScript script : findAll()) {
                if (script.story_id == story_id) {
                    result.add(script);
                }
            }
            return result;
        }

}
