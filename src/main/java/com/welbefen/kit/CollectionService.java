/*
 * Wraps the collection endpoints of the server. Each method builds an ApiRequest with its
 * parameters, attaches the caller's ApiCallback to an anonymous BaseViewPresenter and runs it on
 * an MXAsyncRequestTask. The add and delete calls pass the server response through unchanged.
 * loadCollections first saves users named in the response's references into CachePersonManager,
 * then turns the items into CollectionObject values with CollectionParser.
 */
package com.welbefen.kit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectionService {

    /**
     * Collects a message by its id alone. Unlike addCollection, which posts to the same endpoint,
     * it sends no title, url or app_url.
     */
    public void addMessageCollection(int message_id, final ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.POST);
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("message_id", String.valueOf(message_id)));

        apiRequest.setParams(params);
        apiRequest.setInterface(MXInterface.COLLECTION_ADD);

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);

            }
        };
        baseViewPresenter.setViewCallBack(mCallback);

        new MXAsyncRequestTask(baseViewPresenter).execute(apiRequest);

    }

    /**
     * A message_id of 0 means no message, so the field is left out. For example, addCollection(0,
     * t, u, a, cb) sends only title, url and app_url.
     */
    public void addCollection(int message_id, String title, String url, String app_url, final ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.POST);
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (message_id != 0) {
            params.add(new BasicNameValuePair("message_id", String.valueOf(message_id)));
        }

        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("url", url));
        params.add(new BasicNameValuePair("app_url", app_url));

        apiRequest.setParams(params);
        apiRequest.setInterface(MXInterface.COLLECTION_ADD);

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);

            }
        };
        baseViewPresenter.setViewCallBack(mCallback);

        new MXAsyncRequestTask(baseViewPresenter).execute(apiRequest);
    }

    /**
     * Posts to the same endpoint as the other add methods. The app_url argument is sent under the
     * url key, and no message_id or app_url field is sent.
     */
    public void addUrlCollection(String title, String app_url, final ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.POST);
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("url", app_url));

        apiRequest.setParams(params);
        apiRequest.setInterface(MXInterface.COLLECTION_ADD);

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);

            }
        };
        baseViewPresenter.setViewCallBack(mCallback);

        new MXAsyncRequestTask(baseViewPresenter).execute(apiRequest);
    }

    /**
     * The collection id goes into the URL path through insertParam, and the request has no
     * parameters.
     */
    public void deleteCollection(int collection_id, final ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.DELETE);
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        apiRequest.setParams(null);
        apiRequest.setInterface(MXInterface.COLLECTION_DELETE.insertParam(collection_id));

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);

            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);

            }
        };
        baseViewPresenter.setViewCallBack(mCallback);

        new MXAsyncRequestTask(baseViewPresenter).execute(apiRequest);

    }

    /**
     * Loads one page of at most AppConstants.PAGE_SIZE collections. A null or empty keyword and a
     * timestamp of -1 each drop their filter, so loadCollections(null, -1, cb) asks for the first
     * unfiltered page, and passing a timestamp sends it as older_than.
     */
    public void loadCollections(String keyword, int timestamp, final ApiCallback mCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethod(MXMethod.GET);
        apiRequest.setHeaders(null);
        apiRequest.setFiles(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (keyword != null && !"".equals(keyword)) {
            params.add(new BasicNameValuePair("q", keyword));
        }
        if (timestamp != -1) {
            params.add(new BasicNameValuePair("older_than", String.valueOf(timestamp)));
        }
        params.add(new BasicNameValuePair("limit", String.valueOf(AppConstants.PAGE_SIZE)));
        apiRequest.setParams(params);
        apiRequest.setInterface(MXInterface.COLLECTION_LIST);

        BaseViewPresenter baseViewPresenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {

                mCallBack.failure(error);
            }

            @Override
            public void success(Object object) {
                JSONObject result = (JSONObject) object;

                // A null response reaches the caller as null, while a response without items
                // yields an empty list, so callers see two different empty results.
                if (result == null) {
                    mCallBack.success(null);

                } else {

                    // Referenced users are stored in the person cache
                    JSONArray references = (JSONArray) result.get("references");
                    Iterator<Object> iterator = references.iterator();
                    while (iterator.hasNext()) {
                        JSONObject reference = (JSONObject) iterator.next();
                        String type = reference.getString("type");
                        // Only references typed user with a non-null id are cached; other
                        // reference types are skipped. This runs before the callback fires, so the
                        // person cache already holds these users when the caller receives the
                        // list.
                        if ("user".equals(type) && reference.getString("id") != null) {
                            CachePerson cachePerson = new CachePerson().parseJson(reference);
                            CachePersonManager.getInstance(mContext)
                                              .savePerson(cachePerson);
                        }
                    }

                    List<CollectionObject> returnValue = new ArrayList<CollectionObject>();

                    JSONArray jsonArray = result.getJSONArray("items");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        mCallBack.success(returnValue);
                    } else {

                        CollectionParser parser = new CollectionParser();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Items for which the parser returns null are dropped, so the list can
                            // be shorter than items.
                            CollectionObject collectionObject = parser.parse(jsonObject);
                            if (collectionObject != null) {
                                returnValue.add(collectionObject);
                            }
                        }

                        mCallBack.success(returnValue);
                    }
                }
            }
        };
        // Attached before execute so the presenter's overrides have the caller's callback to
        // report to.
        baseViewPresenter.setViewCallBack(mCallback);

        new MXAsyncRequestTask(baseViewPresenter).execute(apiRequest);

    }

}
