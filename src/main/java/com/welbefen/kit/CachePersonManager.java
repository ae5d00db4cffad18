package com.welbefen.kit;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Persists the people the kit has seen (id, name, avatar, login name) in the cache_person table
 * of LOCALCACHE_CIPHERED.db and keeps PersonCache, the in-memory index, in step with it.
 */
public class CachePersonManager {

    private static final String TAG = "CachePersonManager";

    private static CachePersonManager instance;

    private CachePersonManager() {
    }

    public static synchronized CachePersonManager getInstance(Context context) {
        if (AppEnvironment.getContext() == null && context != null) {
            AppEnvironment.initEnvironment(context);
        }
        if (instance == null) {
            instance = new CachePersonManager();
        }
        return instance;
    }

    /**
     * Marks the local cache database as initialised (one row in init_flag).
     */
    public void markInitialized() {
        SQLiteDatabase db = LocalCache.getDatabase();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "markInitialized failed", e);
        }
    }

    /**
     * Loads the stored people into PersonCache.
     */
    public void initialize() {
        loadPersons();
    }

    /**
     * Reads every stored person into PersonCache and marks it loaded, so PersonCache stops asking.
     */
    public synchronized void loadPersons() {
        SQLiteDatabase db = LocalCache.getDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT person_id, name, avatar_url, login_name FROM cache_person", new String[0]);
            while (cursor.moveToNext()) {
                CachePerson person = new CachePerson();
                person.setPersonID(cursor.getInt(0));
                person.setName(cursor.getString(1));
                person.setAvatar_url(cursor.getString(2));
                person.setLogin_name(cursor.getString(3));
                PersonCache.getInstance().savePerson(person);
            }
            PersonCache.getInstance().markLoaded();
        } catch (Exception e) {
            Log.e(TAG, "loadPersons failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the person (replacing an earlier row with the same id) and indexes it in PersonCache.
     */
    public synchronized void savePerson(CachePerson person) {
        if (person == null) {
            return;
        }
        PersonCache.getInstance().savePerson(person);
        SQLiteDatabase db = LocalCache.getDatabase();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("INSERT OR REPLACE INTO cache_person (person_id, name, avatar_url, login_name) VALUES (?, ?, ?, ?)",
                    new Object[]{person.getPersonID(), person.getName(), person.getAvatarUrlForDB(), person.getLogin_name()});
        } catch (Exception e) {
            Log.e(TAG, "savePerson failed", e);
        }
    }

    public void savePerson(ContactPeople people) {
        if (people == null) {
            return;
        }
        CachePerson person = new CachePerson();
        person.setPersonID(people.getPerson_id());
        person.setName(people.getPerson_name());
        person.setAvatar_url(people.getAvatar_urlForDB());
        person.setLogin_name(people.getLogin_name());
        savePerson(person);
    }

    /**
     * Same as savePerson: a conversation draft refers to the person by id only, so the name and
     * avatar must be found in the cache.
     */
    public void cachePerson(ContactPeople people) {
        savePerson(people);
    }

    public void cachePerson(WBPersonExtension extension) {
        if (extension == null) {
            return;
        }
        CachePerson person = new CachePerson();
        person.setPersonID(extension.getId());
        person.setName(extension.getName());
        person.setAvatar_url(extension.getAvatar_urlForDB());
        person.setLogin_name(extension.getLogin_name());
        savePerson(person);
    }
}
