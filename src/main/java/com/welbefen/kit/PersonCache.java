/*
 * Holds cached persons in memory in two maps, one keyed by person id as a string and one by login
 * name, behind one lazily created instance. While loaded is false, every lookup first asks
 * CachePersonManager to load persons, and markLoaded stops that. savePerson fills both maps.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地人员cache
 */
public class PersonCache {

    private static PersonCache instance = null;

    private Map<String, CachePerson> personsById = null;
    private Map<String, CachePerson> personsByLoginName = null;
    /**
     * Set only by markLoaded; until then every lookup calls loadPersons again.
     */
    private boolean loaded = false;

    private PersonCache() {
        personsById = new HashMap<String, CachePerson>();
        personsByLoginName = new HashMap<String, CachePerson>();
    }

    public static PersonCache getInstance() {
        Object lock = PersonCache.class;
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new PersonCache();
                }
            }
        }
        return instance;
    }

    public CachePerson getPerson(Context context, int id) {
        if (!loaded) {
            CachePersonManager.getInstance(context).loadPersons();
        }
        return personsById.get(String.valueOf(id));
    }

    public CachePerson getPersonByKey(Context context, String key) {
        if (!loaded) {
            CachePersonManager.getInstance(context).loadPersons();
        }
        // The key must be the id as a string, so person 5 is "5"; getPerson(context, 5) finds the
        // same entry.
        return personsById.get(key);
    }

    public CachePerson getPersonByKey(Context context, int key) {
        return getPersonByKey(context, String.valueOf(key));
    }

    public void savePerson(CachePerson person) {
        personsById.put(String.valueOf(person.getPersonID()), person);
        // Persons with a null or empty login name are indexed by id only; a later person with the
        // same login name replaces the earlier one in the login map.
        if (person.getLogin_name() != null && !"".equals(person.getLogin_name())) {
            personsByLoginName.put(person.getLogin_name(), person);
        }
    }

    public CachePerson getPersonByLoginName(Context context, String loginName) {
        if (!loaded) {
            CachePersonManager.getInstance(context).loadPersons();
        }
        return personsByLoginName.get(loginName);
    }

    public void markLoaded() {
        loaded = true;
    }
}
