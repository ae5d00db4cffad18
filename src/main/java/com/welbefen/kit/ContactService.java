/*
 * Each server call builds a NameValuePair list, sends it through ApiRequest, and hands the reply
 * to a presenter. That presenter parses the reply, writes what it found into CachePersonManager or
 * the DBStoreHelper tables, and then calls the caller's ApiCallback. Personal and VIP lists share
 * one sync routine: it swaps in the server's list for the user and then deletes the caller's
 * cached ids that the server left out. Local reads and writes go straight to the DBStoreHelper
 * instance for the given Context, with no request. Several public methods only forward to another
 * one with the same arguments.
 */
package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Contact web services (department tree, search, personal and VIP contacts, person detail) and
 * the local contact tables behind them. List replies are {items:[contact]} with the contact
 * objects ContactParser reads.
 */
public class ContactService {

    /**
     * One page of a department: its sub-departments and people after the given cursor (-1 for the
     * first page). The callback gets a List of IContact.
     */
    public void loadDepartmentContacts(int lastDeptId, int lastPersonId, int deptId, boolean isAllDept,
                                       ApiCallback callback) {
        // Only non-default values are sent. For example, the first page of department 5 sends just
        // dept_id=5 and all_dept; a later page also sends the last department and person ids it
        // was given.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("dept_id", String.valueOf(deptId)));
        // -1 is the first-page marker, so the cursor parameter is left out rather than sent as -1.
        if (lastDeptId != -1) {
            params.add(new BasicNameValuePair("last_dept_id", String.valueOf(lastDeptId)));
        }
        if (lastPersonId != -1) {
            params.add(new BasicNameValuePair("last_person_id", String.valueOf(lastPersonId)));
        }
        // Always sent, as the text "true" or "false" from String.valueOf.
        params.add(new BasicNameValuePair("all_dept", String.valueOf(isAllDept)));
        // The presenter receives deptId so that ContactParser can tag the parsed entries with the
        // department that was requested.
        ApiRequest.create(MXMethod.GET, MXInterface.DEPARTMENT_CONTACTS, params)
                .execute(contactsPresenter(deptId), callback);
    }

    /**
     * Searches people and departments by keyword, within deptId when it is positive.
     */
    public void searchContacts(String keyword, int deptId, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A null keyword is still sent, as an empty q, rather than being left out.
        params.add(new BasicNameValuePair("q", keyword == null ? "" : keyword));
        // Zero or a negative id leaves dept_id out, so the search is not limited to a department.
        // The presenter still gets the raw deptId.
        if (deptId > 0) {
            params.add(new BasicNameValuePair("dept_id", String.valueOf(deptId)));
        }
        ApiRequest.create(MXMethod.GET, MXInterface.CONTACTS_SEARCH, params)
                .execute(contactsPresenter(deptId), callback);
    }

    /**
     * The department id goes into the request path through insertParam, and the user id goes in
     * the body of the POST.
     */
    public void joinDepartment(int currentUserId, int deptId, ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", String.valueOf(currentUserId)));
        ApiRequest.create(MXMethod.POST, MXInterface.DEPARTMENT_JOIN.insertParam(deptId), params)
                .execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Reads only what is stored locally, as of the last sync or save. It makes no request.
     */
    public List<ContactPeople> queryPersonalContacts(Context context, int currentUserId) {
        return DBStoreHelper.getInstance(context).getPersonalContacts(currentUserId);
    }

    /**
     * Reloads the personal contacts from the server; the given cached ids that the server no
     * longer returns are removed locally.
     */
    public void refreshPersonalContacts(int currentUserId, List<String> cachedIds, ApiCallback callback) {
        // vip is false, so the shared sync writes to the personal table and deletes stale ids from
        // it.
        syncContacts(MXInterface.PERSONAL_CONTACTS, false, currentUserId, cachedIds, callback);
    }

    /**
     * Adds (true) or removes (false) a person from the user's personal contacts on the server.
     */
    public void updatePersonalContact(boolean add, int personId, ApiCallback callback) {
        // Adding is a POST with an empty parameter list; removing is a DELETE with no parameters.
        // In both cases the person id is inserted into the path. The local table is left
        // unchanged; removeLocalContact or a refresh updates it.
        ApiRequest.create(add ? MXMethod.POST : MXMethod.DELETE, MXInterface.PERSONAL_CONTACT.insertParam(personId),
                add ? new ArrayList<NameValuePair>() : null).execute(ApiRequest.passThrough(), callback);
    }

    /**
     * Same call as updatePersonalContact, with the same meaning of add.
     */
    public void changeFriend(boolean add, int personId, ApiCallback callback) {
        updatePersonalContact(add, personId, callback);
    }

    /**
     * add is passed on unchanged, so true still adds the person on the server.
     */
    public void deletePerson(boolean add, int personId, ApiCallback callback) {
        updatePersonalContact(add, personId, callback);
    }

    /**
     * Deletes only the local row for this user. The server list is untouched, so the next refresh
     * brings the person back unless updatePersonalContact removed them there too.
     */
    public void removeLocalContact(Context context, int currentUserId, int personId) {
        DBStoreHelper.getInstance(context).deletePersonalContact(currentUserId, personId);
    }

    public void deleteLocalPerson(Context context, int currentUserId, int personId) {
        removeLocalContact(context, currentUserId, personId);
    }

    /**
     * Replaces the user's whole stored personal list with the given list, rather than merging into
     * it.
     */
    public void saveContactsToDB(Context context, int currentUserId, List<ContactPeople> contacts) {
        DBStoreHelper.getInstance(context).replacePersonalContacts(contacts, currentUserId);
    }

    public List<ContactPeople> getVipContacts(Context context, int currentUserId) {
        return DBStoreHelper.getInstance(context).getVipContacts(currentUserId);
    }

    /**
     * Reloads the VIP contacts from the server; the given cached ids it no longer returns are
     * removed locally.
     */
    public void syncVipContacts(int currentUserId, List<String> cachedIds, ApiCallback callback) {
        // vip is true, so the VIP table is the one replaced and pruned.
        syncContacts(MXInterface.VIP_CONTACTS, true, currentUserId, cachedIds, callback);
    }

    /**
     * Marks (true) or unmarks (false) a person as VIP on the server.
     */
    public void setVip(boolean vip, int personId, ApiCallback callback) {
        // The same POST or DELETE pattern as updatePersonalContact, on the VIP path. No local row
        // changes.
        ApiRequest.create(vip ? MXMethod.POST : MXMethod.DELETE, MXInterface.VIP_CONTACT.insertParam(personId),
                vip ? new ArrayList<NameValuePair>() : null).execute(ApiRequest.passThrough(), callback);
    }

    public void changeVip(boolean vip, int personId, ApiCallback callback) {
        setVip(vip, personId, callback);
    }

    /**
     * Local VIP row only. The server keeps the mark unless setVip(false) is also called.
     */
    public void removeVipContact(Context context, int currentUserId, int personId) {
        DBStoreHelper.getInstance(context).deleteVipContact(currentUserId, personId);
    }

    public void deleteVipFromDB(Context context, int currentUserId, int personId) {
        removeVipContact(context, currentUserId, personId);
    }

    /**
     * Replaces the user's whole stored VIP list with the given list.
     */
    public void saveVipsToDB(Context context, int currentUserId, List<ContactPeople> contacts) {
        DBStoreHelper.getInstance(context).replaceVipContacts(contacts, currentUserId);
    }

    /**
     * A person's detail as seen by currentUserId; the local personal and VIP rows of that person
     * and the person cache are refreshed with it.
     */
    public void getPersonDetail(int personId, final int currentUserId, ApiCallback callback) {
        // GET with the person id in the path and no parameters.
        ApiRequest.create(MXMethod.GET, MXInterface.USER_DETAIL.insertParam(personId), null)
                .execute(new BaseViewPresenter() {
                    @Override
                    public void failure(MXError error) {
                        mCallBack.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        // A reply that is not a JSON object is reported as success with null, not
                        // as a failure.
                        if (!(result instanceof JSONObject)) {
                            mCallBack.success(null);
                            return;
                        }
                        // fastjson maps the object's keys onto the WBPersonExtension fields.
                        WBPersonExtension person = ((JSONObject) result).toJavaObject(WBPersonExtension.class);
                        DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
                        // Only rows that already exist are updated. Fetching a detail never adds
                        // the person to the personal or VIP list.
                        if (helper.hasPersonalContact(currentUserId, person.getId())) {
                            helper.updatePersonalExtension(person);
                        }
                        if (helper.hasVipContact(currentUserId, person.getId())) {
                            helper.updateVipExtension(person);
                        }
                        // The person cache is updated whether or not the person is in either list.
                        CachePersonManager.getInstance(mContext).cachePerson(person);
                        mCallBack.success(person);
                    }
                }, callback);
    }

    /**
     * Whether the person is one of the user's personal contacts.
     */
    public boolean checkFollowing(Context context, int currentUserId, int personId) {
        // Answers from the local table, so it reflects the last sync or local change, not the
        // server.
        return DBStoreHelper.getInstance(context).hasPersonalContact(currentUserId, personId);
    }

    /**
     * Whether the person is one of the user's VIP contacts.
     */
    public boolean checkFavorite(Context context, int currentUserId, int personId) {
        return DBStoreHelper.getInstance(context).hasVipContact(currentUserId, personId);
    }

    /**
     * Loads the personal (vip false) or VIP contacts from api and stores them in place of the
     * local ones; the given cached ids the server no longer returns are removed locally.
     */
    private static void syncContacts(MXInterface api, final boolean vip, final int currentUserId,
                                     final List<String> cachedIds, ApiCallback callback) {
        // A GET with no parameters: the whole list comes back in one reply.
        ApiRequest.create(MXMethod.GET, api, null).execute(new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // parsePeople drops department entries and writes each person to
                // CachePersonManager as it goes.
                List<ContactPeople> people = parsePeople(mContext, result);
                DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
                // The stored list is replaced before any stale ids are deleted.
                if (vip) {
                    helper.replaceVipContacts(people, currentUserId);
                } else {
                    helper.replacePersonalContacts(people, currentUserId);
                }
                // Stale ids go through Integer.parseInt. A cached id that is not a decimal number
                // throws inside this success handler, after the replace has already run.
                for (String id : stale(cachedIds, people)) {
                    if (vip) {
                        helper.deleteVipContact(currentUserId, Integer.parseInt(id));
                    } else {
                        helper.deletePersonalContact(currentUserId, Integer.parseInt(id));
                    }
                }
                // The callback gets the server's people only; the deleted stale ids are not
                // reported.
                mCallBack.success(people);
            }
        }, callback);
    }

    /**
     * Compares ids as decimal strings. For example, cached ["3","7"] against server people 3 and 9
     * gives ["7"]. A null cachedIds gives an empty list, and a duplicate cached id that is stale
     * appears twice.
     */
    private static List<String> stale(List<String> cachedIds, List<ContactPeople> people) {
        List<String> result = new ArrayList<String>();
        if (cachedIds == null) {
            return result;
        }
        List<String> current = new ArrayList<String>();
        for (ContactPeople person : people) {
            current.add(String.valueOf(person.getPerson_id()));
        }
        for (String id : cachedIds) {
            if (!current.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    private static List<IContact> parseItems(Object result, int deptId) {
        // A reply that is not an object, or has no items array, yields an empty list, which the
        // caller then reports as success.
        JSONArray items = result instanceof JSONObject ? ((JSONObject) result).getJSONArray("items") : null;
        if (items == null) {
            return new ArrayList<IContact>();
        }
        return new ContactParser().parseContacts(items, deptId);
    }

    private static List<ContactPeople> parsePeople(Context context, Object result) {
        List<ContactPeople> people = new ArrayList<ContactPeople>();
        // These lists do not come from a department request, so the fixed value -999 is passed to
        // the parser as the department id.
        for (IContact contact : parseItems(result, -999)) {
            if (contact instanceof ContactPeople) {
                people.add((ContactPeople) contact);
                CachePersonManager.getInstance(context).savePerson((ContactPeople) contact);
            }
        }
        return people;
    }

    /**
     * Shared by the department-page and search requests. Each person is cached, but department
     * entries stay in the list, so the callback gets the mixed IContact list.
     */
    private static BaseViewPresenter contactsPresenter(final int deptId) {
        return new BaseViewPresenter() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                List<IContact> contacts = parseItems(result, deptId);
                for (IContact contact : contacts) {
                    if (contact instanceof ContactPeople) {
                        CachePersonManager.getInstance(mContext).savePerson((ContactPeople) contact);
                    }
                }
                mCallBack.success(contacts);
            }
        };
    }
}
