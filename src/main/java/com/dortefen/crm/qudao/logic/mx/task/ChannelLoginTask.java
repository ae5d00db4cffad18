/*
 * Performs the channel login request and persists the returned account data. login records the
 * username, builds the request parameters and calls start with this task as handler; the reply
 * reaches handleResponse through onResponse. A res_code of "0" hands the data field to
 * saveLoginData, which writes most fields to PrefsUtil, unpacks the nested crmInit and bspInit
 * objects, and reports success with the loginCode. getData exposes crmDicVersion, which only
 * saveLoginData sets, so it is 0 until a successful reply is parsed.
 */
package com.dortefen.crm.qudao.logic.mx.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.HexUtil;
import com.dortefen.crm.qudao.api.tools.ToastUtil;
import com.dortefen.crm.qudao.unit.http.encrypt.AES;
import com.dortefen.crm.qudao.unit.http.encrypt.RSA;
import com.dortefen.crm.qudao.unit.http.in.BaseResultListener;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskError;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskInterface;
import com.dortefen.crm.qudao.unit.http.in.BaseTaskType;

import java.security.MessageDigest;
import java.util.HashMap;

public class ChannelLoginTask extends BaseTaskInterface {

    public static final BaseTaskType TASK_TYPE = BaseTaskType.CHANNEL_LOGIN;

    /**
     * Read by saveLoginData with getIntValue, which yields 0 when the field is absent.
     */
    private int crmDicVersion;

    /**
     * Raw username as passed to login; saveLoginData stores it unaltered, while the request itself
     * sends the space-stripped form.
     */
    private String username;

    public ChannelLoginTask(BaseResultListener listener) {
        super(listener, TASK_TYPE);
    }

    private HashMap<String, String> buildLoginParams(String username, String password, String puKey) {

        String sPassword = "";

        String sPuKey = "";

        String sUserName = "";

        // All three transforms share one try block: if any step throws, say on a null puKey or
        // username, the values not yet computed stay empty strings and the map is still returned.
        try {
            // The password is RSA-encrypted with puKey, and the server receives the SHA-1 digest
            // of puKey as hex rather than the key itself.
            sPassword = RSA.encode(password, puKey);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            sPuKey = HexUtil.bytesToHex(messageDigest.digest(puKey.getBytes()));

            // Removes every space; for example, "ab c " becomes "abc".
            sUserName = username.replaceAll(" ", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        // String concatenation turns a null device ID into the text "null".
        params.put("deviceId", ToastUtil.getDeviceId() + "");
        params.put("userName", sUserName);
        params.put("password", sPassword);
        params.put("puKey", sPuKey);

        return params;
    }

    private void saveLoginData(String str) {
        try{
            // Any exception here, including a null or malformed data string or a failure inside
            // saveProductInfo or saveStaffInfo, is reported as ERROR_DATA_PARSE.
            JSONObject jsonObject = JSON.parseObject(str);
            String token = jsonObject.getString("token");
            String ownerId = jsonObject.getString("ownerId");
            String bspUid = jsonObject.getString("bspId");
            String loginCode = jsonObject.getString("loginCode");
            String mobile = jsonObject.getString("mobile");
            String lineACLists = jsonObject.getString("lineACL");
            String staffOrNot = jsonObject.getString("isStaff");
            String realname = jsonObject.getString("realName");
            String localName = jsonObject.getString("localName");
            String emClassify = jsonObject.getString("empClassify");
            String cityId = jsonObject.getString("cityId");
            String cscLine = jsonObject.getString("cscProductLine");
            String houseRole = jsonObject.getString("houseRole");
            String cardType = jsonObject.getString("cardType");
            String mxUserName = jsonObject.getString("mxUserName");
            crmDicVersion = jsonObject.getIntValue("crmDicVersion");

            // mxUserName and the login username are stored unconditionally. Every other field
            // below overwrites its key only when non-empty, otherwise keeping the earlier value.
            PrefsUtil.putString("com.dortefen.crm.qudao.mxUserName", mxUserName);
            PrefsUtil.putString("com.dortefen.crm.username", username);

            if (!TextUtils.isEmpty(cityId)) {
                PrefsUtil.putString("com.dortefen.crm.house.cityid", cityId);
            }
            if (!TextUtils.isEmpty(emClassify)) {
                PrefsUtil.putString("com.dortefen.crm.house.empClassify", emClassify);
            }

            if (!TextUtils.isEmpty(realname)) {
                PrefsUtil.putString("com.dortefen.crm.qudao.Realname", realname);
            }
            if (!TextUtils.isEmpty(cscLine)) {
                PrefsUtil.putString("com.dortefen.crm.csc.productline", cscLine);
            }
            if (!TextUtils.isEmpty(houseRole)) {
                PrefsUtil.putString("com.dortefen.crm.house.online", houseRole);
            }

            if (!TextUtils.isEmpty(token))
                PrefsUtil.putString("com.dortefen.crm.token", token);

            if (!TextUtils.isEmpty(ownerId))
                PrefsUtil.putString("com.dortefen.crm.ownerid", ownerId);
            if (!TextUtils.isEmpty(bspUid))
                PrefsUtil.putString("com.dortefen_crm.bspid", bspUid);
            if (!TextUtils.isEmpty(mobile))
                PrefsUtil.putString("com.dortefen_crm.mobile", mobile);
            if (!TextUtils.isEmpty(localName))
                PrefsUtil.putString("com.dortefen.crm.opp.localname", localName);
            // The access control list is AES-encrypted with the application key before storage.
            if (!TextUtils.isEmpty(lineACLists))
                PrefsUtil.putString("com.dortefen.crm.access_control_list", AES.encrypt(MisApplication.getInstance().getAppKey(), lineACLists));

            if (!TextUtils.isEmpty(staffOrNot))
                PrefsUtil.putString("com.dortefen.crm.oa.isstaff", staffOrNot);

            // The nested init objects are optional, and each is parsed only when its key exists.
            if(jsonObject.containsKey("crmInit"))
            {
                String crmInitString = jsonObject.getString("crmInit");
                saveProductInfo(crmInitString);
            }

            if(jsonObject.containsKey("bspInit"))
            {
                String bspInitString = jsonObject.getString("bspInit");
                saveStaffInfo(bspInitString);
            }

            // loginCode alone decides the outcome, and it is checked after all the writes above,
            // so a reply without it still leaves those values stored.
            if (TextUtils.isEmpty(loginCode)) {
                mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_OTHER, "loginCode为空",  "-1");
            } else {
                PrefsUtil.putString("com.dortefen.crm.logincode", loginCode);
                mListener.onSuccess(TASK_TYPE, loginCode);
            }
        }catch(Exception e)
        {
            mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_DATA_PARSE,"请求出错", null);
        }


    }

    private void saveProductInfo(String data)
    {
        // Parse errors are not caught here and propagate to the handler in saveLoginData.
        JSONObject jsonObject = JSON.parseObject(data);
        String productLines = jsonObject.getString("productLines");
        String userCities = jsonObject.getString("userCities");
        String salesMan = jsonObject.getString("salesMan");

        // Empty values leave the earlier stored value in place.
        if(!TextUtils.isEmpty(productLines))
        {
            PrefsUtil.putString("com.dortefen.crm.product.lines", productLines);
        }

        if(!TextUtils.isEmpty(userCities))
        {
            PrefsUtil.putString("com.dortefen.crm.user.cities", userCities);
        }

        if(!TextUtils.isEmpty(salesMan))
        {
            PrefsUtil.putString("com.dortefen.crm.user.salesman", salesMan);
        }

    }

    private void saveStaffInfo(String data)
    {
        JSONObject jsonObject = JSON.parseObject(data);
        String staff = jsonObject.getString("staffLevel");
        String orgId = jsonObject.getString("orgId");
        String gender = jsonObject.getString("gender");
        String orgName = jsonObject.getString("orgName");
        String hasSubOrg = jsonObject.getString("hasSubOrg");

        if (!TextUtils.isEmpty(gender)) {
            PrefsUtil.putString("com.dortefen.crm.bi.staff.level", staff);
        }

        if (!TextUtils.isEmpty(staff)) {
            PrefsUtil.putString("com.dortefen.crm.bi.staff.level", staff);
        }

        if (!TextUtils.isEmpty(orgId)) {
            PrefsUtil.putString("com.dortefen.crm.bi.org.id", orgId);
        }

        // A hasSubOrg of "1" stores true, any other non-empty value stores false, and an empty
        // value leaves the flag untouched.
        if(!TextUtils.isEmpty(hasSubOrg))
        {
            if(hasSubOrg.equals("1"))
            {
                PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org",true);
            }
            else
            {
                PrefsUtil.putBoolean("com.dortefen.crm.has.sub.org",false);
            }
        }
    }

    public void handleResponse(String result) {

        // A missing body and a missing res_code are both reported as ERROR_NO_DATA.
        if (TextUtils.isEmpty(result)) {

            mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_DATA,"没有数据",null);
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(result);

            String code = jsonObject.getString("res_code");
            String msg = jsonObject.getString("res_message");
            String data = jsonObject.getString("data");


            if (TextUtils.isEmpty(code)) {
                mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_DATA,"没有数据",null);
                return;
            }

            // Only "0" means success. "-1008001" maps to ERROR_TIME_OUT and every other code maps
            // to ERROR_NO_OTHER, both carrying the server's res_message.
            if (code.equals("0")) {
                saveLoginData(data);
            } else if (code.equals("-1008001")) {
                mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_TIME_OUT,msg,null);
            } else {
                mListener.onFail(TASK_TYPE,BaseTaskError.ERROR_NO_OTHER,msg,null);
            }

        } catch (Exception e) {
            // saveLoginData catches its own exceptions, so this handler covers only parsing of the
            // outer envelope.
            mListener.onFail(TASK_TYPE, BaseTaskError.ERROR_DATA_PARSE, "请求出错", null);
        }

    }


    public void login(String username,String password,String puKey)
    {
        // Stored before the request starts, because saveLoginData saves this field rather than a
        // value from the reply.
        this.username = username;
        start("http://mis.example/passport/channelLogin",buildLoginParams(username, password, puKey),this,this);
    }

    @Override
    public Object getData() {
        // Returns the boxed crmDicVersion, which is 0 before any successful parse.
        return crmDicVersion;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String)response);
    }
}
