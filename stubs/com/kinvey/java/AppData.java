/*
 * Local stand-in for the Kinvey client library (com.kinvey.java.AppData): one collection of the
 * local store, a folder with one JSON file per entity (<_id>.json).
 */
package com.kinvey.java;

import com.google.api.client.json.GenericJson;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppData<T> {

	private final AbstractClient client;
	private final String collectionName;
	private final Class<T> myClass;

	AppData(AbstractClient client, String collectionName, Class<T> myClass) {
		this.client = client;
		this.collectionName = collectionName;
		this.myClass = myClass;
	}

	public Get getBlocking(Query query) {
		return new Get(query);
	}

	public Save saveBlocking(T entity) {
		return new Save(entity);
	}

	private java.io.File folder() throws IOException {
		return client.dir("appdata/" + collectionName);
	}

	/** Fetches the entities that match the query, in order of creation. */
	public class Get {
		private final Query query;

		Get(Query query) {
			this.query = query;
		}

		@SuppressWarnings("unchecked")
		public T[] execute() throws IOException {
			client.requireUserId();
			final List<GenericJson> found = new ArrayList<GenericJson>();
			final List<String> texts = new ArrayList<String>();
			synchronized (AbstractClient.LOCK) {
				java.io.File[] files = folder().listFiles();
				if (files != null) {
					for (java.io.File f : files) {
						if (!f.getName().endsWith(".json")) {
							continue;
						}
						String text = AbstractClient.readText(f);
						GenericJson entity = AbstractClient.JSON.fromString(text, GenericJson.class);
						// Each entity file is read and tested against the query here with
						// Query.matches, whereas the Kinvey library sends the query to its
						// backend, which does the filtering there.
						if (query == null || query.matches(entity)) {
							found.add(entity);
							texts.add(text);
						}
					}
				}
			}
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < found.size(); i++) {
				order.add(i);
			}
			Collections.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return sortKey(found.get(a)).compareTo(sortKey(found.get(b)));
				}
			});
			T[] result = (T[]) Array.newInstance(myClass, found.size());
			for (int i = 0; i < result.length; i++) {
				result[i] = AbstractClient.JSON.fromString(texts.get(order.get(i)), myClass);
			}
			return result;
		}

		private String sortKey(GenericJson entity) {
			return Query.value(entity, "_kmd.ect") + " " + entity.get("_id");
		}
	}

	/**
	 * Stores the entity: a new one gets an "_id"; every save sets "_kmd.lmt", and "_acl.creator"
	 * is the user who first stored it. Returns the stored copy.
	 */
	public class Save {
		private final T entity;

		Save(T entity) {
			this.entity = entity;
		}

		public T execute() throws IOException {
			String userId = client.requireUserId();
			GenericJson json = AbstractClient.toJson(entity);
			String text;
			synchronized (AbstractClient.LOCK) {
				Object id = json.get("_id");
				if (id == null || id.toString().isEmpty()) {
					id = AbstractClient.newId();
					json.put("_id", id);
				}
				java.io.File f = AbstractClient.entry(folder(), id.toString(), ".json");
				GenericJson old = f.exists() ? AbstractClient.readJson(f) : null;
				AbstractClient.stamp(json, old, userId);
				text = AbstractClient.JSON.toString(json);
				AbstractClient.writeText(f, text);
			}
			return AbstractClient.JSON.fromString(text, myClass);
		}
	}
}
