package com.dortefen.crm.qudao.logic.mx.util;

/**
 * This is a utility class which is used to share some values across
 * activities/multiple threads.
 */
public class SharedValueHolder {
	/**
	 * Holds a single value; each setValue replaces the previous one. It is null until the first
	 * set.
	 */
	private Object value = null;
	private static SharedValueHolder instance = null;

	private SharedValueHolder() {

	}

	/**
	 * Return the instance of the SharedValueHolder.
	 * 
	 * @return
	 */
	public static SharedValueHolder getInstance() {
		Object lock = SharedValueHolder.class;
		synchronized (lock) {
			if (instance == null) {
				synchronized (lock) {
					instance = new SharedValueHolder();
				}
			}
		}
		return instance;
	}

	/**
	 * Set the shared value.
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Return the shared value.
	 * 
	 * @return
	 */
	public Object getValue() {
		return this.value;
	}

}
