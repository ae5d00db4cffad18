/*
 * Fetches mail server settings for a user name from the server and converts them into an
 * AccountSetupBasics.Provider with incoming and outgoing URI templates. fetchProvider only queues
 * the request and returns null. The provider, or null when the response is null, reaches the
 * caller through the presenter's success handler, and errors go through failure. getInstance
 * lazily creates one shared loader.
 */
package com.welbefen.kit;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;

import java.net.URI;
import java.net.URISyntaxException;

public class MailProviderLoader {

    public static int STATE_IDLE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED = 2;

    private static MailProviderLoader instance;

    public static MailProviderLoader getInstance() {
        if (instance == null) {
            instance = new MailProviderLoader();
        }
        return instance;
    }

    public AccountSetupBasics.Provider fetchProvider(final Context context, String userName, final ApiCallback callback) {
        ApiRequest requestConfig = new ApiRequest();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setInterface(MXInterface.MAIL_SERVER_CONFIG.insertParam(userName));
        requestConfig.setPostParams(null);
        requestConfig.setQueryParams(null);
        requestConfig.setRequestBody(null);
        BaseViewPresenter presenter = new BaseViewPresenter() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object t) {

                JSONObject obj = (JSONObject) t;
                if (obj == null) {
                    mCallBack.success(null);
                } else {
                    String mailbox = obj.getString("mailbox");
                    int mailbox_port = obj.getIntValue("mailbox_port");
                    int protocol = obj.getIntValue("protocol");
                    String server_id = obj.getString("server_id");
                    String server_name = obj.getString("server_name");
                    String smtp = obj.getString("smtp");
                    int smtp_port = obj.getIntValue("smtp_port");
                    int mailbox_ssl = obj.getIntValue("mailbox_ssl");
                    int smtp_ssl = obj.getIntValue("smtp_ssl");
                    AccountSetupBasics.Provider provider = new AccountSetupBasics.Provider();
                    // server_id fills both id and domain, and server_name becomes the label.
                    provider.id = server_id;
                    provider.label = server_name;
                    provider.domain = server_id;
                    // The incoming scheme comes from protocol and mailbox_ssl: protocol 1 maps to
                    // imap and 2 to pop3, and mailbox_ssl 1 adds +ssl, 2 adds +tls and 0 adds
                    // nothing. For example, protocol 2 with mailbox_ssl 1 gives pop3+ssl. Other
                    // values leave the key as initialised.
                    String targetIncomingKey = "";
                    String targetOutgoingKey = "";
                    if (protocol == 1 && mailbox_ssl == 1) {
                        targetIncomingKey = "imap+ssl";
                    } else if (protocol == 1 && mailbox_ssl == 2) {
                        targetIncomingKey = "imap+tls";
                    } else if (protocol == 1 && mailbox_ssl == 0) {
                        targetIncomingKey = "imap";
                    } else if (protocol == 2 && mailbox_ssl == 1) {
                        targetIncomingKey = "pop3+ssl";
                    } else if (protocol == 2 && mailbox_ssl == 2) {
                        targetIncomingKey = "pop3+tls";
                    } else if (protocol == 2 && mailbox_ssl == 0) {
                        targetIncomingKey = "pop3";
                    }

                    // The outgoing scheme reads smtp_ssl the same way: 1 gives smtp+ssl, 2
                    // smtp+tls and 0 smtp.
                    if (smtp_ssl == 1) {
                        targetOutgoingKey = "smtp+ssl";
                    } else if (smtp_ssl == 2) {
                        targetOutgoingKey = "smtp+tls";
                    } else if (smtp_ssl == 0) {
                        targetOutgoingKey = "smtp";
                    }

                    // Each URI holds only a scheme, a host and a port. Both templates are assigned
                    // only after both URIs were built, so if either one throws, the provider is
                    // still delivered, but with no URI or username template set.
                    try {
                        URI incomingURI = new URI(targetIncomingKey, null, mailbox, mailbox_port, null, null, null);
                        URI outgoingURI = new URI(targetOutgoingKey, null, smtp, smtp_port, null, null, null);
                        provider.incomingUriTemplate = incomingURI;
                        provider.outgoingUriTemplate = outgoingURI;
                        provider.incomingUsernameTemplate = "$user";
                        provider.outgoingUsernameTemplate = "$user";

                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                        mCallBack.success(provider);
                        return;
                    }
                    mCallBack.success(provider);
                    System.out.println("obj:" + t);
                }
            }
        };
        // The presenter receives the caller's callback before the request task starts.
        presenter.setViewCallBack(callback);
        MXAsyncRequestTask asyncRequestTask = new MXAsyncRequestTask(presenter);
        asyncRequestTask.execute(requestConfig);

        // Always null; the provider arrives later through the callback.
        return null;
    }
}
