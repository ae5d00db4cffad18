/*
 * Holds the string constants used as row keys in PreferenceDatabase's preference_list table. Most
 * are prefixes, to which the database appends an underscore and a user, server, app or path
 * suffix. A few, such as pingTimestamp or pushHostConfig, are used alone as global keys. Because
 * the values are stored text, changing a constant leaves rows written under the old string
 * unreachable.
 */
package com.welbefen.kit;

public class PreferenceKeys {

    /**
     * PreferenceDatabase reads this key with the account id but writes it with the userId passed
     * to setMxWebZoonLevel, in both cases as an underscore plus the number.
     */
    public final static String mxWebZoonLevel        = "mx_web_zoon_level";

    public final static String conversationDbCipher  = "conversation_db_cipher";
    public final static String cacheDbCipher         = "cache_db_cipher";
    public final static String preferenceDbCipher    = "preference_db_cipher";

    public final static String preferenceUserToken   = "preference_user_token";

    public final static String circleUnread          = "circle_unread";

    public final static String userLicenseFeature    = "user_license_feature";

    /**
     * The legacy migration rewrites old keys that start with this exact text, so the constant must
     * stay equal to the literal used there.
     */
    public final static String conversationLastMessageId = "conversation_last_message_id";

    public final static String callRemindEnable          = "call_remind_enable";
    public final static String contactsDataVersion       = "contacts_data_version";
    public final static String contactsDataDate          = "contacts_data_date";
    public final static String contactsDataSize          = "contacts_data_size";
    public final static String mainGroupAlert            = "main_group_alert";
    /**
     * Kept exactly as spelled: it must stay identical to the seleced_group prefix matched during
     * the legacy migration, or migrated selections will not be found.
     */
    public final static String selectedGroup             = "seleced_group";

    public final static String circleMessageDraft        = "circle_message_draft";
    public final static String circleReplyDraft          = "circle_reply_draft";
    public final static String circleShareDraft          = "circle_share_draft";
    public final static String circleOrder               = "circle_order";

    public final static String customConversationDisplayOrder = "custom_conversation_displayorder";

    public final static String                 appInfoAvatar                          = "app_info_avatar";

    public final static String                 dialWaitCall                           = "dial_wait_call";

    public final static String                 pingTimestamp                          = "ping_timestamp";
    public final static String                 pushServiceCheckTimestamp              = "push_service_check_timestamp";

    public final static String                 crossDomainEnable                      = "cross_domain_enable";

    public final static String                 debugLogEnable                         = "debug_log_enable";

    public final static String                 pushHostConfig                         = "push_host_config";

    public final static String                 httpHostConfig                         = "http_host_config";

    public final static String                 contactRefresh                         = "contact_refresh";

    /**
     * Combined with an enterprise id and an app id; for example, entId 7 and appId "abc" give
     * app_unread_count_7_appIDabc.
     */
    public final static String                 appUnreadCount                         = "app_unread_count";

    /**
     * Uses the same id-then-appID layout as appUnreadCount, e.g. app_hide_5_appIDabc.
     */
    public final static String                 appHide                                = "app_hide";

    public final static String                 debugWebDebugFlag                      = "debug_web_debug_flag";
    public final static String                 debugWebDebugOutputAddress             = "debug_web_debug_output_address";

    public final static String                 uiFontSize                             = "ui_font_size";
}
