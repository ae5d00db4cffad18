package com.dortefen.crm.qudao.api.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortefen.crm.qudao.MisApplication;

/**
 * 与SP相关配置文件交互的工具类
 *
 */
public class PrefsUtil {

  /**
   * 默认SharedPreferences对象
   */
  private static SharedPreferences prefs;


  /**
   * 清空所有保存值
   */
  public static void clear() {
    // commit writes synchronously and blocks the calling thread until the preferences are saved.
    // Every writer here does the same.
    getPrefs().edit().clear().commit();
  }

  /**
   * 指定关键字写入指定int型值
   *
   * @param key
   * @param value
   */
  public static void putInt(String key, int value) {
    getPrefs().edit().putInt(key, value).commit();
  }

  /**
   * 指定关键字写入指定boolean型值
   *
   * @param key
   * @param value
   */
  public static void putBoolean(String key, Boolean value) {
    // A null value throws NullPointerException when it is unboxed for putBoolean.
    getPrefs().edit().putBoolean(key, value).commit();
  }

  /**
   * 指定关键字写入指定字符串值
   *
   * @param key
   * @param value
   */
  public static void putString(String key, String value) {
    // The value is stored unchanged.
    getPrefs().edit().putString(key, value).commit();
  }

  /**
   * 获得指定关键字的布尔型值，若没有，使用默认值
   *
   * @param key
   * @param defValue
   * @return
   */
  public static boolean getBoolean(String key, boolean defValue) {
    return getPrefs().getBoolean(key, defValue);
  }

  /**
   * 获得指定关键字的int型值
   *
   * @param key
   * @return
   */
  public static int getInt(String key) {
    // Returns 0 when the key is absent, so a stored 0 and a missing key look the same. Throws
    // ClassCastException if the key holds another type.
    return getPrefs().getInt(key, 0);
  }

  /**
   * 获得指定关键字的字符串型值
   *
   * @param key
   * @return
   */
  public static String getString(String key) {
    // An absent key gives an empty string, not null.
    return getPrefs().getString(key, "");
  }

  /**
   * 获得指定关键字的字符串型值，并给出默认值
   *
   * @param key
   * @param defaultValue
   * @return
   */
  public static String getString(String key, String defaultValue) {

    return getPrefs().getString(key, defaultValue);
  }

  /**
   * 判断指定关键字写入是否为true
   *
   * @param key
   * @return
   */
  public static boolean getBoolean(String key) {
    return getPrefs().getBoolean(key, false);
  }

  /**
   * 删除指定的键值对
   *
   * @param key
   */
  public static void remove(String key) {
    getPrefs().edit().remove(key).commit();
  }


  /**
   * 获取SP对象
   *
   * @return
   */
  private static synchronized SharedPreferences getPrefs() {
    // Synchronized so that concurrent first calls create only one instance. The context comes from
    // MisApplication.getInstance() on that first call.
    if (prefs == null) {
      prefs = PreferenceManager.getDefaultSharedPreferences(MisApplication.getInstance());
    }
    return prefs;
  }

}
