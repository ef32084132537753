/*
 * Loads a bundled JSON table of static data once per holder and keeps its rows keyed by their id
 * for lookup or id-ordered listing. Subclasses pass the table name and row class. load reads
 * staticdata/<name>.json, takes the array stored under the property of the same name, converts it
 * into row objects, passes each through custom, and stores it in a map that also indexes it by
 * plain int. For example, the name "adventure" reads staticdata/adventure.json and its "adventure"
 * array.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.framework.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public abstract class AbstractHolder<T> {

	private boolean isLoaded = false;
	private final String fileName;
	private final Class<T> clazz;
	protected final HolderMap map = new HolderMap(1000);

	public AbstractHolder(String fileName, Class<T> clazz) {
		this.fileName = fileName;
		this.clazz = clazz;
	}

	public void load() throws IOException {
		// After a successful load, later calls return at once. A failed load leaves the flag
		// false, so a later call retries from a cleared map.
		if (isLoaded) return;
		Logger.debug("static data loading ... " + fileName + ".json");
		try {
			this.map.clear();
			FileHandle file = Gdx.files.internal("staticdata/" + fileName + ".json");
			String json = file.readString("UTF-8");

			ObjectMapper om = new ObjectMapper();
			JsonNode root = om.readTree(json);
			JsonNode dataArray = root.get(fileName);
			JavaType type = om.getTypeFactory().constructCollectionType(List.class, clazz);
			List<T> listData = om.convertValue(dataArray, type);
			// Rows are keyed by reflection on a public field named id that getInt must be able to
			// read; without such a field, getField throws and the whole load fails.
			Field f = clazz.getField("id");
			for (T obj : listData) {
				// custom runs before the key is read, so an override can adjust a row, its id
				// included, before it is stored.
				custom(obj);
				int key = f.getInt(obj);
				map.put(key, obj);
			}
			Logger.debug("  done / rows count=" + listData.size());
			isLoaded = true;
		} catch (Exception ex) {
			Logger.debug(ex.getMessage(), ex);
			throw new IOException(ex);
		}
	}

	public Array<T> findAll() {
		Array<T> result = new Array<>(1000);
		result.addAll(map.values().toArray());
		// Sorts with the rows' own compareTo, so T must be Comparable. Each call builds a new
		// array: ids 7, 2, 5 come back as 2, 5, 7.
		result.sort();
		return result;
	}

	public T findById(int id) {
		return map.findById(id);
	}

	protected void custom(T obj) {
	}

	/**
	 * Keeps an IntMap alongside the ordered map so findById can look up by primitive int; put and
	 * clear update both maps together.
	 */
	protected class HolderMap extends OrderedMap<Integer, T> {
		protected final IntMap<T> idMap = new IntMap<>(1000);

		public HolderMap(int initialCapacity) {
			super(initialCapacity);
		}

		@Override
		public T put(Integer key, T value) {
			this.idMap.put(key.intValue(), value);
			return super.put(key, value);
		}

		@Override
		public void clear() {
			this.idMap.clear();
			super.clear();
		}

		public T findById(int id) {
			return this.idMap.get(id);
		}
	}
}
