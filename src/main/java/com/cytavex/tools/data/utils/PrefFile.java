/*
 * Key-value settings backed by a single JSON object. getData serializes it to bytes and the byte[]
 * constructor parses them back, using the platform default charset both ways. Every accessor
 * synchronizes on the instance. Typed getters return the supplied default, or null for strings and
 * arrays, when a key is missing or holds an incompatible value. Each put removes the old entry
 * before storing the new one.
 */
package com.cytavex.tools.data.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefFile{

	public JSONObject json = null;
	
	public PrefFile(){
		json = new JSONObject();
	}
	
	public PrefFile(byte[] data) throws JSONException{
		json = new JSONObject(new String(data));
	}

	/**
	 * Each element is cast to byte, so values stored by putByteArray come back unchanged, while
	 * larger ints keep only their low 8 bits, e.g. 300 becomes 44.
	 */
	public synchronized byte[] getByteArray(String name){
		try {
			JSONArray array = json.getJSONArray(name);
			byte[] result = new byte[array.length()];
			for(int i = 0; i < result.length; i++){
				result[i] = (byte)array.getInt(i);
			}
			return result;
		} catch (JSONException e) { }
		// Null for a missing key or a non-array value; an empty array gives a zero-length result.
		return null;
	}
	
	public synchronized byte[] getData(){
		return json.toString().getBytes();
	}
	
	public synchronized String[] getStringArray(String name){
		try {
			JSONArray array = json.getJSONArray(name);
			String[] result = new String[array.length()];
			for(int i = 0; i < array.length(); i++){
				result[i] = array.getString(i);
			}
			return result;
		} catch (JSONException e) {e.getMessage();}
		return null;
	}
	
	public synchronized boolean getValueBool(String name, boolean def){
		try {
			return json.getBoolean(name);
		} catch (JSONException e) {}
		return def;
	}
	
	public synchronized double getValueDouble(String name, double def){
		try {
			return json.getDouble(name);
		} catch (JSONException e) {}
		return def;
	}
	
	public synchronized int getValueInt(String name, int def){
		try {
			return json.getInt(name);
		} catch (JSONException e) {}
		return def;
	}

	public synchronized long getValueLong(String name, long def){
		try {
			return json.getLong(name);
		} catch (JSONException e) {}
		return def;
	}
	
	public synchronized String getValueString(String name){
		try {
			return json.getString(name);
		} catch (JSONException e) {}
		return null;
	}
	
	public synchronized boolean hasKey(String n){
		return json.has(n);
	}
	
	public synchronized void putBoolean(String name, boolean v){
		removeValue(name);
		try {
			json.put(name, v);
		} catch (JSONException e) {}
	}
	
	/**
	 * Bytes are stored as signed JSON numbers, so 0xFF is written as -1.
	 */
	public synchronized void putByteArray(String name, byte[] v){
		removeValue(name);
		List<Byte> list = new ArrayList<Byte>();
		for(int i = 0; i < v.length; i++){
			list.add(v[i]);
		}
		try {
			json.put(name, new JSONArray(list));
		} catch (JSONException e) {}
	}
	
	public synchronized void putDouble(String name, double v){
		// The check runs before removeValue, so rejecting NaN or infinity leaves the existing
		// entry in place.
		if(Double.isNaN(v) || Double.isInfinite(v)){
			throw new IllegalArgumentException("Non-finite value for " + name);
		}
		removeValue(name);
		try {
			json.put(name, v);
		} catch (JSONException e) {}
	}
	
	public synchronized void putInt(String name, int v){
		removeValue(name);
		try {
			json.put(name, v);
		} catch (JSONException e) {}
	}
	
	public synchronized void putLong(String name, long v){
		removeValue(name);
		try {
			json.put(name, v);
		} catch (JSONException e) {}
	}
	
	public synchronized void putString(String name, String v){
		removeValue(name);
		try {
			json.put(name, v);
		} catch (JSONException e) {}
	}

	public synchronized void putStringArray(String name, String[] v){
		removeValue(name);
		try {
			// A null array throws NullPointerException from Arrays.asList after the old entry has
			// already been removed.
			json.put(name, new JSONArray(Arrays.asList(v)));
		} catch (JSONException e) {}
	}
	
	public synchronized void removeValue(String n){
		json.remove(n);
	}
}
