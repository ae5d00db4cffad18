/*
 * Collects a new sales opportunity (customer type, name, phone, address with map coordinates,
 * city, product line and up to two business-card photos) into an OpportunityBean and submits it.
 * onCreate loads the city and product-line choices from preferences, binds the views, then fills
 * the form from an optional "data" bean in the launching Intent, masking the phone when the "from"
 * flag is set. The submit button runs validateInput, and a bottom dialog then picks a library.
 * submitOpportunity sends the form through UploadService when a card image exists, or through a
 * Volley Task otherwise. Both reply paths, the broadcast receiver and SubmitResponseListener, call
 * parseSubmitResponse and on success hand a SearchOppInfo back to the caller and finish. Child
 * screens (city, product line, map, photo source, photo viewer) report back through
 * onActivityResult by request code.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.api.tools.ImageUtils;
import com.dortefen.crm.qudao.api.tools.ResponseDecoder;
import com.dortefen.crm.qudao.api.tools.TelValidator;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.OpportunityBean;
import com.dortefen.crm.qudao.logic.base.bean.ProductLine;
import com.dortefen.crm.qudao.logic.base.bean.SearchOppInfo;
import com.dortefen.crm.qudao.logic.base.bean.UserCity;
import com.dortefen.crm.qudao.logic.crm.addopp.upload.UploadService;
import com.dortefen.crm.qudao.unit.http.Task;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.dialog.FromBottomDialog;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogFragment;
import com.dortefen.crm.qudao.view.widget.ChooseLibraryView;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 商机录入页面
 */

@SuppressLint("NewApi")
public class OppInputActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener {

    /**
     * Created and registered in onResume and unregistered in onPause, so upload results reach this
     * screen only while it is in the foreground.
     */
    UploadResultReceiver uploadReceiver;//上传结果
    //名片图片
    private ImageView cardImage1;
    /**
     * refreshCardImages shows this slot only once the first card has an image.
     */
    private ImageView cardImage2;

    private EditText companyNameEdit;//企业名称
    private EditText contactEdit;//联系人名称
    private EditText phoneEdit;//联系电话
    private EditText addressEdit;//公司地址

    /**
     * Tapping this opens the map picker (request 4099), whose result overwrites both the address
     * text and the coordinates.
     */
    private ImageView addressArrowImage;

    private TextView productLineText;//产品线名称
    /**
     * Hidden by bindViews when there is only one product line, because the label is then not
     * clickable.
     */
    private TextView productLineArrowText;//产品线箭头
    private TextView cityText;//城市名称
    /**
     * Hidden by bindViews when there is only one city, because the label is then not clickable.
     */
    private TextView cityArrowText;//城市箭头

    /**
     * Checking personal_rb removes the company-name row from inputLayout and checking company_rb
     * puts it back; buildSubmitParams and returnClientInfo read the checked id to choose which
     * name to send.
     */
    private RadioGroup companyTypeGroup;//联系人(客户)类型


    private Button submitButton;//提交
    private MisTitleBar titleBar;//标题栏
    private LinearLayout companyNameLayout;//企业名称view
    private LinearLayout inputLayout;//录入界面总的layout

    /**
     * Set when the photo-source screen returns, and read by the following card result (4097 or
     * 4098) to decide whether the image comes from the returned Uri or from cameraImagePath.
     */
    private int photoSource = -1;//录入方式,从相册：0，相机：1
    /**
     * Path created just before the camera is launched; the camera writes its photo to this file,
     * so the card result reads this path instead of the returned Intent.
     */
    private String cameraImagePath;
    /**
     * A message whose what is 17 closes the loading dialog; any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    dismissLoadingDialog();
                    break;
            }
        }
    };
    /**
     * Hosts libraryView; it is shown by the submit button after validation passes and dismissed by
     * every chooser callback.
     */
    private FromBottomDialog bottomDialog;//底部弹出窗口
    private ChooseLibraryView libraryView;//录入方式选择容器
    /**
     * Filled by parseSubmitResponse from the data.oppId field of a reply and copied into the
     * SearchOppInfo returned to the caller.
     */
    private String oppId;
    /**
     * Set to true by each failure branch of the upload receiver and by onErrorResponse.
     */
    private boolean hasError;//上传时候,标记是否有失败
    private String libraryTypeId;


    /**
     * Built by loadProductLinesAndCities with one entry per JSON key; it stays null when the
     * stored string is empty, which makes the screen close.
     */
    private List<ProductLine> productLines = null;//产品线信息
    private List<UserCity> cities = null;//所有城市信息
    /**
     * 用户类型，企业用户("1")或者是个人用户("0")
     */
    private String customerType = "1";
    /**
     * Defaults to the first city in bindViews and is replaced by the city picker's result;
     * buildSubmitParams sends its key as cityId.
     */
    private UserCity selectedCity;
    private ProductLine selectedProductLine;
    private LayoutTransition layoutTransition;
    /**
     * Working state of the form (card paths, normalized phone, address and coordinates);
     * loadFromIntent guarantees it is non-null.
     */
    OpportunityBean opportunity;
    /**
     * True when launched with the "from" extra set; the phone is then shown masked and read-only,
     * and each reader of the phone uses the unmasked number stored in opportunity instead of the
     * field text.
     */
    boolean fromNearby = false;

    /**
     * Reused list passed to the photo viewer; it is cleared before each launch so it holds exactly
     * the current one or two card paths.
     */
    ArrayList<String> cardPaths = new ArrayList<String>();
    ArrayList<String> uploadFilePaths = new ArrayList<String>();

    /**
     * Redraws both card slots from the bean's paths. With no first card, slot one shows the add
     * image and slot two is hidden. With a first card, slot two appears and shows either the
     * second card or the add image. Decoding errors are printed and leave the slots as far as they
     * got.
     */
    public void refreshCardImages() {
        try {
            if (!TextUtils.isEmpty(opportunity.getCardPath0())) {
                Bitmap card1Bitmap = ImageUtils.decodeSampledBitmap(opportunity
                        .getCardPath0());
                cardImage1.setImageBitmap(card1Bitmap);
                cardImage2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(opportunity.getCardPath1())) {
                    Bitmap card2Bitmap = ImageUtils.decodeSampledBitmap(opportunity
                            .getCardPath1());
                    cardImage2.setImageBitmap(card2Bitmap);
                } else {
                    cardImage2.setImageResource(R.drawable.wuba_shuaidan_tianjia);
                }
            } else {
                cardImage2.setVisibility(View.GONE);
                cardImage1.setImageResource(R.drawable.wuba_shuaidan_tianjia);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);
        setCRMContentView(R.layout.wuba_act_crm_input_opp);
        titleBar = getTitleBar();
        titleBar.setRightLayoutVisiable(false);
        titleBar.setTitleText(getResources().getString(R.string.opp_input));
        // The back button closes the screen and hides the soft keyboard, using the button's window
        // token.
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                InputMethodManager immManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 将软键盘隐藏
                immManager.hideSoftInputFromWindow(titleBar.getLeftBtn()
                        .getWindowToken(), 0);

            }
        });

        // Must run before bindViews, which preselects the first city and product line from the
        // lists loaded here. When either list is missing this calls finish, but onCreate still
        // runs to the end, which is why bindViews checks the lists for null.
        loadProductLinesAndCities();

        bindViews();

        // Listeners are bound before loadFromIntent, so checking the personal button there already
        // fires the listener and removes the company-name row.
        bindListeners();

        loadFromIntent(getIntent());

        // The transition is installed only after the form is filled, so the initial removal of the
        // company-name row is not animated, while later toggles animate the rows that move.
        layoutTransition = new LayoutTransition();

        layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING,
                layoutTransition.getAnimator(LayoutTransition.CHANGE_APPEARING));
        layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING,
                layoutTransition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
        inputLayout.setLayoutTransition(layoutTransition);
    }

    /**
     * Reads the bean and the "from" flag from the Intent and creates an empty bean when none is
     * given. Cleaned values are written back into the bean as well as into the views, so later
     * submits use the cleaned copies. Any customer type other than "0" is forced to "1".
     */
    private void loadFromIntent(Intent intent) {
        opportunity = (OpportunityBean) intent.getSerializableExtra("data");
        fromNearby = intent.getBooleanExtra("from", false);
        if (opportunity == null) {
            opportunity = new OpportunityBean();
        }

        if ("0".equals(opportunity.getCustomerType())) {
            companyTypeGroup.check(R.id.personal_rb);
        } else {
            opportunity.setCustomerType("1");
            companyTypeGroup.check(R.id.company_rb);
        }

        companyNameEdit.setText((TextUtils.isEmpty(opportunity.getCompanyName()) ? "" : opportunity.getCompanyName()));

        String name = "";
        if (!TextUtils.isEmpty(opportunity.getContactName())) {
            // Spaces anywhere in the contact name are removed, not only those at the ends.
            name = opportunity.getContactName().replaceAll(" ", "")
                    .trim();
            opportunity.setContactName(name);
        }
        contactEdit.setText(name);

        String phone = "";
        if (!TextUtils.isEmpty(opportunity.getPhoneNo())) {
            // Example: "+86 (010)1234 5678" loses its spaces and becomes "+86(010)12345678".
            // Removing "(" gives "+86010)12345678", turning ")" into "-" gives "+86010-12345678",
            // and stripping the prefix leaves "010-12345678". Spaces are removed first so that
            // "+86 138..." still matches the prefix check.
            phone = opportunity.getPhoneNo().replaceAll(" ", "").trim();
            if (phone.contains("(")) {
                phone = phone.replace("(", "");
            }
            if (phone.contains(")")) {
                phone = phone.replace(")", "-");
            }
            if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
            if (phone.contains("\n")) {
                phone = phone.replace("\n", "");
            }
            if (phone.contains("\r")) {
                phone = phone.replace("\r", "");
            }
            // 400、800开头的电话不录入
            if (phone.startsWith("400") || phone.startsWith("800")) {
                phone = "";
            }

            // Stored even when it has been cleared, so a rejected number leaves an empty field and
            // validateInput asks for a phone.
            opportunity.setPhoneNo(phone);
        }
        String st = new String(phone);
        // For the nearby case the last four characters are masked, so "13812345678" is shown as
        // "1381234****". The field is also locked, so the masked text is never edited or sent.
        if (fromNearby && !TextUtils.isEmpty(st)) {
            st = st.subSequence(0, st.length() - 4) + "****";
            phoneEdit.setEnabled(false);
        } else {
            phoneEdit.setEnabled(true);
        }
        phoneEdit.setText(st);

        if (!TextUtils.isEmpty(opportunity.getAddr())) {
            // The view shows the cleaned address while the bean keeps the raw text; when cleaning
            // changed it, syncAddressFromInput later sees a mismatch and resets the coordinates.
            addressEdit.setText(cleanAddress(opportunity.getAddr()));
        } else {
            addressEdit.setText("");
        }

        refreshCardImages();
    }

    /**
     * Copies the edited address into the bean first, because the coordinate reset and the request
     * depend on it. A first card image routes the form and both card paths to UploadService, whose
     * reply arrives as a broadcast. Otherwise a Volley request is sent, to the nearby endpoint
     * when fromNearby is set, with replies going to SubmitResponseListener and errors to
     * onErrorResponse.
     */
    private void submitOpportunity(String librarySource) {
        syncAddressFromInput();
        if (!TextUtils.isEmpty(opportunity.getCardPath0())) {
            UploadService.start(this, buildSubmitParams(librarySource), opportunity.getCardPath0(), opportunity.getCardPath1());
        } else if (fromNearby) {
            Task.inputOppNearby(buildSubmitParams(librarySource),
                    new SubmitResponseListener(), this);
        } else {
            Task.inputOpp(buildSubmitParams(librarySource),
                    new SubmitResponseListener(), this);
        }
        // Records the library id chosen in the bottom dialog ("40010" or "40020").
        libraryTypeId = librarySource;

    }

    /**
     * Builds the SearchOppInfo for the caller from the current field text rather than from the
     * bean. It uses the company name for company customers and the contact name for personal ones,
     * and the unmasked phone when the field is locked.
     */
    private void returnClientInfo() {
        String phoneNum = phoneEdit.getText().toString();
        if (fromNearby && !phoneEdit.isEnabled()) {
            phoneNum = opportunity.getPhoneNo();
        }
        SearchOppInfo item = new SearchOppInfo();
        item.setUid(oppId);
        item.setCustomerName(TelValidator.safeString(companyTypeGroup.getCheckedRadioButtonId() == R.id.company_rb
                ? companyNameEdit.getText().toString() : contactEdit.getText().toString()));
        item.setContact(TelValidator.safeString(contactEdit.getText().toString()));
        item.setPhone(TelValidator.safeString(phoneNum));
        item.setAddress(TelValidator.safeString(addressEdit.getText().toString()));
        item.setLatitude(TelValidator
                .safeString(opportunity.getLatitude() + ""));
        item.setLongitude(TelValidator
                .safeString(opportunity.getLongitude() + ""));
        item.setOppStage("0%");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("clientInfo", item);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        if (!TextUtils.isEmpty(oppId)) {
            setResult(RESULT_OK, intent);
        }
    }


    /******
     * 返回的结果解析
     *
     * @param responseData
     * @return
     */
    private boolean parseSubmitResponse(String responseData) {

        // Returns true for any reply whose text lacks "res_code", and otherwise true only when
        // res_code reads as the string "0". Whenever a data object is present it stores
        // data.oppId, even on failure. Example: {"res_code":0,"data":{"oppId":"A1"}} gives true
        // and oppId "A1", while {"res_code":"2"} gives false. Malformed JSON containing "res_code"
        // throws, so callers wrap this in try/catch.
        boolean Submitstatus = true;
        if (responseData.contains("res_code")) {
            JSONObject response = JSON.parseObject(responseData);
            String code = response.getString("res_code");

            JSONObject data = response.getJSONObject("data");
            if (data != null) {
                oppId = data.getString("oppId");
            }

            if (code == null || !code.equals("0")) {
                Submitstatus = false;
            }
        }

        return Submitstatus;

    }

    /**
     * 录入商机的结果
     */
    private class SubmitResponseListener implements Response.Listener {

        /**
         * The numeric res_code is checked first (fastjson's getIntValue reads a missing code as
         * 0), then parseSubmitResponse checks it again as text and captures oppId. The loading
         * dialog is closed before any branch, and failure toasts append res_message when it can be
         * read.
         */
        public void handleSubmitResponse(String resultJson) {

            JSONObject object = JSON.parseObject(resultJson);
            int code = object.getIntValue("res_code");
            String msg = object.getString("res_message");
            dismissLoadingDialog();
            if (code == 0) {
                try {
                    if (parseSubmitResponse(resultJson)) {
                        Toast.makeText(OppInputActivity.this,
                                "恭喜你，商机录入成功！", Toast.LENGTH_SHORT).show();
                        // The result is set before finish so the caller receives the
                        // SearchOppInfo.
                        returnClientInfo();
                        finish();
                    } else {
                        try {
                            JSONObject object2 = JSON.parseObject(resultJson);
                            String msg2 = object2.getString("res_message");
                            Toast.makeText(OppInputActivity.this,
                                    "录入失败！" + msg2,
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(OppInputActivity.this,
                                    "录入失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OppInputActivity.this, "录入失败！",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(OppInputActivity.this, "录入失败！" + msg,
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onResponse(Object response) {
            // The cast expects the response body to be a String; any other type throws
            // ClassCastException.
            String resultJson = (String) response;
            handleSubmitResponse(resultJson);
        }

    }

    /**
     * 构造请求参数
     */
    private HashMap<String, String> buildSubmitParams(String librarySource) {
        // Reads the views at call time. selectedCity and selectedProductLine are non-null here,
        // because their labels are filled only together with a selection and validateInput rejects
        // an empty label.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("address",
                TelValidator.safeString(addressEdit.getText().toString()));
        params.put("cityId", TelValidator.safeString(selectedCity.getKey()));
        params.put("contactName",
                TelValidator.safeString(contactEdit.getText().toString()));

        String phoneNum = phoneEdit.getText().toString();
        if (fromNearby && !phoneEdit.isEnabled()) {
            phoneNum = opportunity.getPhoneNo();
        }
        params.put("contactTel", TelValidator.safeString(phoneNum));
        // Account fields (department, owner, sales id, token and user name) come from preferences,
        // not from the form.
        params.put("deptId", PrefsUtil.getString("com.dortefen.crm.bi.org.id"));
        params.put("latitude",
                TelValidator.safeString("" + opportunity.getLatitude()));
        params.put("longitude",
                TelValidator.safeString("" + opportunity.getLongitude()));
        params.put("libraryTypeId", librarySource);
        params.put("ownerId", PrefsUtil.getString("com.dortefen.crm.ownerid"));
        params.put("productLine", TelValidator.safeString(selectedProductLine.getKey()));
        params.put("salesId", PrefsUtil.getString("com.dortefen_crm.bspid"));
        params.put("token", PrefsUtil.getString("com.dortefen.crm.token"));
        params.put("userName", PrefsUtil.getString("com.dortefen.crm.username"));
        if (companyTypeGroup.getCheckedRadioButtonId() == R.id.company_rb) {
            params.put("userType", "1");
            params.put("companyName",
                    TelValidator.safeString(companyNameEdit.getText().toString()));
        } else {
            // Personal customers have no company-name field, so the contact name is sent as
            // companyName.
            params.put("userType", "0");

            params.put("companyName",
                    TelValidator.safeString(contactEdit.getText().toString()));
        }
        return params;
    }

    /**
     * 加载城市列表,产品线信息
     */
    private void loadProductLinesAndCities() {
        // Each preference holds a JSON object whose keys become item keys and whose values become
        // display text, so {"7":"A","9":"B"} yields two entries. An entry that fails to read is
        // skipped, and a string that fails to parse leaves an empty list.
        final String productsinfo = PrefsUtil.getString("com.dortefen.crm.product.lines");
        final String citiesinfo = PrefsUtil.getString("com.dortefen.crm.user.cities");

        if (!TextUtils.isEmpty(productsinfo)) {
            productLines = new ArrayList<ProductLine>();
            try {
                org.json.JSONObject response = new org.json.JSONObject(productsinfo);
                for (Iterator iterator = response.keys(); iterator.hasNext(); ) {
                    try {
                        ProductLine productLine = new ProductLine();
                        String key = (String) iterator.next();
                        productLine.setKey(key);
                        productLine.setValue(response.getString(key));
                        productLines.add(productLine);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

        }

        if (!TextUtils.isEmpty(citiesinfo)) {
            cities = new ArrayList<UserCity>();
            try {
                org.json.JSONObject response = new org.json.JSONObject(citiesinfo);
                for (Iterator iterator = response.keys(); iterator.hasNext(); ) {
                    try {
                        UserCity city = new UserCity();
                        String key = (String) iterator.next();
                        city.setKey(key);
                        city.setValue(response.getString(key));
                        cities.add(city);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

        }

        // A list is null only when its preference string was empty. An unparsable string gives an
        // empty list, which passes this check but leaves the label blank, so validateInput blocks
        // submission.
        if (productLines == null || cities == null) {
            Toast.makeText(OppInputActivity.this, getResources().getString(R.string.so_crm_error_no_city), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    /**
     * Removes whitespace (including newlines), square and curly brackets, slashes, tildes and
     * several full-width punctuation marks anywhere in the text, so "北京【朝阳】 1号" becomes "北京朝阳1号".
     * Null and empty input are returned unchanged.
     */
    private String cleanAddress(String input) {

        if (!TextUtils.isEmpty(input)) {

            String regEx = "[~～\\\\/【】《》\\s·{}“”：※\\[\\]#……\\n]";

            return input.replaceAll(regEx, "");
        }

        return input;
    }

    /**
     * Looks up every view, then preselects the first product line and the first city. A single
     * choice hides its arrow and stays unclickable, and an empty or missing list leaves the label
     * blank. It also builds the library chooser and the bottom dialog that shows it.
     */
    private void bindViews() {
        companyTypeGroup = (RadioGroup) findViewById(R.id.company_type_rg);
        cityText = (TextView) findViewById(R.id.all_city_tv);
        cityArrowText = (TextView) findViewById(R.id.all_city_right_arrow_tv);
        productLineArrowText = (TextView) findViewById(R.id.product_line_right_arrow_tv);
        productLineText = (TextView) findViewById(R.id.product_line_tv);
        companyNameLayout = (LinearLayout) findViewById(R.id.company_name_ly);
        inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        companyNameEdit = (EditText) findViewById(R.id.company_name_txt);
        phoneEdit = (EditText) findViewById(R.id.user_tel_txt);
        contactEdit = (EditText) findViewById(R.id.contact_txt);
        addressEdit = (EditText) findViewById(R.id.so_manual_company_address_et);
        addressArrowImage = (ImageView) findViewById(R.id.so_manual_company_address_arrow);
        cardImage1 = (ImageView) findViewById(R.id.so_manual_add_card1);
        cardImage2 = (ImageView) findViewById(R.id.so_manual_add_card2);

        submitButton = (Button) findViewById(R.id.submit_btn);

        // 产品线
        if (productLines != null && productLines.size() > 0) {
            selectedProductLine = productLines.get(0);
            productLineText.setText(selectedProductLine.getValue());
            if (productLines.size() > 1) {
                productLineText.setOnClickListener(this);
            } else {
                productLineArrowText.setVisibility(View.GONE);
            }
        } else {
            productLineText.setText("");
        }

        // 城市
        if (cities != null && cities.size() > 0) {
            selectedCity = cities.get(0);
            cityText.setText(selectedCity.getValue());
            if (cities.size() > 1) {
                cityText.setOnClickListener(this);
            } else {
                cityArrowText.setVisibility(View.GONE);
            }
        } else {
            cityText.setText("");
        }

        // Each library option compares a stored count with its stored limit and submits only when
        // the count is below the limit; the dialog is dismissed in every case, including when the
        // library is full.
        libraryView = new ChooseLibraryView(this);
        libraryView.setOnItemClickListener(new ChooseLibraryView.OnItemClickListener() {
            @Override
            public void onTemp() {
                int temp = PrefsUtil.getInt("temp_library_input");
                int tempLimit = PrefsUtil.getInt("temp_library_count");
                if (temp >= tempLimit) {
                    Toast.makeText(OppInputActivity.this, "您的库容量已满，请选择其他库录入", Toast.LENGTH_SHORT).show();
                } else {
                    submitOpportunity("40010");
                    showLoadingDialog("录入数据中....");
                }
                bottomDialog.dismiss();
            }

            ;

            @Override
            public void onPrivate() {
                // This option differs from the one above only in the preference keys it checks and
                // the library id it passes.
                int privat = PrefsUtil.getInt("private_library_input");
                int privateLimit = PrefsUtil.getInt("private_library_count");
                if (privat >= privateLimit) {
                    Toast.makeText(OppInputActivity.this, "您的库容量已满，请选择其他库录入", Toast.LENGTH_SHORT).show();
                } else {
                    submitOpportunity("40020");
                    showLoadingDialog("录入数据中....");
                }
                bottomDialog.dismiss();
            }

            ;

            @Override
            public void cancel() {
                bottomDialog.dismiss();
            }

            ;
        });
        // Created here but filled with libraryView only when submit passes validation.
        bottomDialog = new FromBottomDialog(this);
    }

    /**
     * The radio listener fires only when the choice changes, so removing the row for personal and
     * re-adding it for company always alternate.
     */
    private void bindListeners() {

        submitButton.setOnClickListener(this);

        companyTypeGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                        switch (checkedId) {
                            case R.id.personal_rb:
                                customerType = "0";
                                hideCompanyNameLayout();
                                break;
                            case R.id.company_rb:
                                customerType = "1";
                                showCompanyNameLayout();
                                break;
                            default:
                                break;
                        }
                    }
                });

        addressArrowImage.setOnClickListener(this);
        cardImage1.setOnClickListener(this);
        cardImage2.setOnClickListener(this);
    }

    /**
     * An empty address, or one that differs from the stored address, clears the coordinates to -1,
     * so a map position is kept only while the text still matches what the map picker returned.
     * The typed text then replaces the stored address.
     */
    private void syncAddressFromInput() {
        String addr = addressEdit.getText().toString();
        if (TextUtils.isEmpty(addr) || !addr.equals(opportunity.getAddr())) {
            opportunity.setLatitude(-1);
            opportunity.setLongitude(-1);
        }
        opportunity.setAddr(addr);
    }

    /**
     * 隐藏公司名称view
     */
    private void hideCompanyNameLayout() {
        inputLayout.removeView(companyNameLayout);

    }

    /**
     * 显示公司名称View
     */
    private void showCompanyNameLayout() {
        // Re-inserted as child index 3 of inputLayout rather than appended, so the row returns to
        // a fixed position among the rows.
        inputLayout.addView(companyNameLayout, 3);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing. Photo selection
     * takes two steps: request 4096 returns the source and the target slot, and the slot code
     * (4097 or 4098) is then reused as the request code for the gallery or camera, whose result
     * lands in the matching case below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16: // 选择城市
                    selectedCity = (UserCity) data
                            .getSerializableExtra("action_to_city_baseinfo");
                    cityText.setText(selectedCity.getValue());
                    break;
                case 17: // 选择产品线
                    selectedProductLine = (ProductLine) data
                            .getSerializableExtra("action_to_product_line_baseinfo");
                    productLineText.setText(selectedProductLine.getValue());

                    break;
                case 4099: // 地图选点
                    String name = cleanAddress(data.getStringExtra("name"));
                    // The map picker's coordinates are stored together with its cleaned name, so
                    // syncAddressFromInput keeps them while the field text is unchanged.
                    opportunity.setLatitude(data.getFloatExtra("latitude", -1));
                    opportunity.setLongitude(data.getFloatExtra(
                            "longitude", -1));
                    opportunity.setAddr(name);
                    addressEdit.setText(name);
                    break;

                case 4096: // 选择图片来源
                    int from = data.getIntExtra("from", -1);
                    int position = data.getIntExtra("position", -1);
                    // If either extra is missing, nothing is launched.
                    if (from == -1 || position == -1) {
                        return;
                    }
                    if (from == 0) {
                        photoSource = from;
                        // 从相册选取
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, position);

                    } else if (from == 1) {
                        photoSource = from;
                        cameraImagePath = ImageUtils.createImagePath();
                        // The camera is told to write to this file, so the card cases read
                        // cameraImagePath and ignore the returned Intent.
                        Uri uri = Uri.fromFile(new File(cameraImagePath));
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra("from", from);
                        startActivityForResult(intent, position);

                    }
                    break;
                case 4097: // 第一张名片
                    // The photoSource value from the preceding 4096 step picks the branch. A
                    // gallery Uri is resolved to a file path, and a failure to read it only shows
                    // a toast.
                    if (photoSource == 0) {
                        // 从相册选取
                        Uri originalUri = data.getData();
                        if (originalUri != null
                                && !TextUtils.isEmpty(originalUri.toString())) {
                            try {
                                String in_path = ImageUtils.getPathFromIntent(this, data);
                                opportunity.setCardPath0(in_path);
                                refreshCardImages();
                            } catch (Exception e) {
                                Toast.makeText(OppInputActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else if (photoSource == 1
                            && !TextUtils.isEmpty(cameraImagePath)) {
                        opportunity.setCardPath0(cameraImagePath);
                        refreshCardImages();
                    }
                    break;
                case 4098: // 第二张名片
                    // Same flow as the first card, but it fills the second path.
                    if (photoSource == 0) {
                        // 从相册选取
                        Uri originalUri = data.getData();
                        if (originalUri != null
                                && !TextUtils.isEmpty(originalUri.toString())) {
                            try {
                                String in_path = ImageUtils.getPathFromIntent(this, data);
                                opportunity.setCardPath1(in_path);
                                refreshCardImages();
                            } catch (Exception e) {
                                Toast.makeText(OppInputActivity.this, "图片读取失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else if (photoSource == 1
                            && !TextUtils.isEmpty(cameraImagePath)) {
                        opportunity.setCardPath1(cameraImagePath);
                        refreshCardImages();
                    }
                    break;
                case 4100: // 查看名片后返回
                    // The viewer returns the paths that remain. Both slots are cleared first and
                    // refilled by count: one path fills slot one, two fill both, and none or more
                    // than two leave both empty.
                    ArrayList<String> paths = data.getStringArrayListExtra("paths");
                    opportunity.setCardPath0(null);
                    opportunity.setCardPath1(null);
                    if (paths != null) {
                        if (paths.size() == 1) {
                            opportunity.setCardPath0(paths.get(0));
                        } else if (paths.size() == 2) {
                            opportunity.setCardPath0(paths.get(0));
                            opportunity.setCardPath1(paths.get(1));
                        }
                    }
                    refreshCardImages();
                    break;
            }

        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                if (validateInput()) {

                    // Submission itself happens in the chooser callbacks; this only opens the
                    // chooser once every check passes.
                    bottomDialog.showContentView(libraryView);
                }
                break;
            case R.id.all_city_tv:
                Intent cityIntent = new Intent();
                // The loaded list is passed whole; the picker returns the chosen item under the
                // same extra key.
                cityIntent.putExtra("action_to_city_baseinfo", (Serializable) cities);
                cityIntent.setClass(this, CityListActivity.class);
                startActivityForResult(cityIntent, 16);

                break;
            case R.id.product_line_tv:
                Intent pIntent = new Intent();
                pIntent.setClass(this, ProductLineActivity.class);
                pIntent.putExtra("action_to_product_line_baseinfo",
                        (Serializable) productLines);
                startActivityForResult(pIntent, 17);
                overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                break;
            case R.id.so_manual_company_address_arrow:
                // The current text is synced first, so the map picker receives the latest address
                // and only coordinates that still match it.
                syncAddressFromInput();
                Intent locationIntent = new Intent();
                locationIntent.putExtra("city", opportunity.getCityName());
                locationIntent.putExtra("name", opportunity.getAddr());
                locationIntent.putExtra("latitude", opportunity.getLatitude());
                locationIntent.putExtra("longitude", opportunity.getLongitude());
                locationIntent.setClass(this, MapPoiListActivity.class);
                startActivityForResult(locationIntent, 4099);
                break;
            case R.id.so_manual_add_card1:
                // An empty first slot opens the source picker for slot 4097; a filled one opens
                // the viewer with one or two paths.
                if (TextUtils.isEmpty(opportunity.getCardPath0())) {
                    Intent intent = new Intent(this, PhotoFromSelectActivity.class);
                    intent.putExtra("position", 4097);
                    startActivityForResult(intent, 4096);
                    overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                } else {
                    cardPaths.clear();
                    if (TextUtils.isEmpty(opportunity.getCardPath1())) {
                        cardPaths.add(opportunity.getCardPath0());
                    } else {
                        cardPaths.add(opportunity.getCardPath0());
                        cardPaths.add(opportunity.getCardPath1());
                    }
                    Intent intent = new Intent(this, PhotoActivity.class);
                    intent.putStringArrayListExtra("paths", cardPaths);
                    startActivityForResult(intent, 4100);
                }
                break;
            case R.id.so_manual_add_card2:
                // Slot two is visible only when the first card exists, so its viewer branch passes
                // both paths.
                if (TextUtils.isEmpty(opportunity.getCardPath1())) {
                    Intent intent = new Intent(this, PhotoFromSelectActivity.class);
                    intent.putExtra("position", 4098);
                    startActivityForResult(intent, 4096);
                    overridePendingTransition(R.anim.wuba_anim_bottom_show, R.anim.wuba_anim_bottom_hide);
                } else {
                    cardPaths.clear();
                    cardPaths.add(opportunity.getCardPath0());
                    cardPaths.add(opportunity.getCardPath1());
                    Intent intent = new Intent(this, PhotoActivity.class);
                    intent.putStringArrayListExtra("paths", cardPaths);
                    startActivityForResult(intent, 4100);
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one dialog. The
     * order is company name (only for company customers: non-empty, no spaces, at most 64 chars),
     * then city, product line, contact (at most 32 chars), phone, phone format and address (at
     * most 64 chars). Lengths count Java chars, so each Chinese character counts as one.
     */
    private boolean validateInput() {
        if (companyTypeGroup.getCheckedRadioButtonId() == R.id.company_rb) {
            if (TextUtils.isEmpty(companyNameEdit.getText().toString())) {
                SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("公司名称不能为空").show();
                return false;
            } else if (companyNameEdit.getText().toString().contains(" ")) {
                SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("公司名称不能包含空格，请核对后输入!").show();
                return false;
            } else if (companyNameEdit.getText().toString().length() > 64) {
                SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("公司名称不能超过64个字符").show();
                return false;
            }


        }

        if (TextUtils.isEmpty(cityText.getText().toString())) {
            SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                    .setMessage("城市名称不能为空").show();
            return false;
        } else if (TextUtils.isEmpty(productLineText.getText().toString())) {
            SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                    .setMessage("产品线名称不能为空").show();
            return false;
        } else if (TextUtils.isEmpty(contactEdit.getText().toString())) {
            SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                    .setMessage("联系人不能为空").show();
            return false;
        } else if (contactEdit.getText().toString().length() > 32) {
            SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                    .setMessage("联系人不能超过32个字符").show();
            return false;
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                    .setMessage("客户电话不能为空").show();
            return false;
        } else {
            String phoneNum = phoneEdit.getText().toString();
            // For a locked field the stored full number is checked, since the field shows
            // asterisks in place of its last four characters.
            if (fromNearby && !phoneEdit.isEnabled()) {
                phoneNum = opportunity.getPhoneNo();
            }
            if (!TelValidator.isValidTel(phoneNum)) {
                SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("请输入正确的电话号码。例如：手机号、区号-座机").show();
                return false;
            } else if (addressEdit.getText().toString().length() > 64) {
                SimpleDialogFragment.createBuilder(OppInputActivity.this, getSupportFragmentManager()).setTitle("温馨提示")
                        .setMessage("公司地址不能超过64个字符").show();
                return false;
            }
            return true;

        }

    }

    /**
     * 上传结果广播接收
     */
    class UploadResultReceiver extends BroadcastReceiver {

        /**
         * The status arrives as an int extra that defaults to 0. A code from 200 to 299 means the
         * upload finished and the body is handled like a Volley reply. A code of 300 or more shows
         * a failure toast, and a lower code, including a missing one, leads to no action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            int code = intent.getIntExtra("serverResponseCode", 0);
            String msg = intent.getStringExtra("serverResponseMessage");
            if (code >= 200 && code <= 299) {
                try {
                    dismissLoadingDialog();
                    // Files listed in uploadFilePaths are deleted as soon as a 2xx reply arrives,
                    // before the body is checked.
                    for (int index = 0; index < uploadFilePaths.size(); index++) {
                        ImageUtils.deleteFile(uploadFilePaths
                                .get(index));
                    }
                    // A body that is not JSON is first passed through ResponseDecoder; if the
                    // result still fails to parse, the outer catch reports a failure.
                    try {
                        JSON.parseObject(msg);
                    } catch (Exception e) {
                        msg = ResponseDecoder.decode(msg);
                    }
                    if (parseSubmitResponse(msg)) {
                        Toast.makeText(OppInputActivity.this,
                                "恭喜你，商机录入成功！", Toast.LENGTH_SHORT).show();
                        returnClientInfo();
                        finish();
                    } else {
                        String msg2;
                        try {
                            JSONObject object2 = JSON.parseObject(msg);
                            msg2 = object2.getString("res_message");
                            Toast.makeText(OppInputActivity.this,
                                    "录入失败！" + msg2,
                                    Toast.LENGTH_SHORT).show();
                            hasError = true;
                        } catch (Exception e) {
                            Toast.makeText(OppInputActivity.this,
                                    "录入失败！", Toast.LENGTH_SHORT).show();
                            hasError = true;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OppInputActivity.this, "录入失败！",
                            Toast.LENGTH_SHORT).show();
                    hasError = true;
                    e.printStackTrace();
                }

            } else if (code >= 300) {
                Toast.makeText(OppInputActivity.this, "录入失败！" + msg,
                        Toast.LENGTH_SHORT).show();
                hasError = true;
            }
        }

    }

    /**
     * Volley errors from either direct submit land here; the loading dialog is closed before the
     * error is passed on.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoadingDialog();
        callback.onException(error);
        hasError = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(uploadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // The filter matches only UploadService's result action.
        filter.addAction(UploadService.getResultAction());
        uploadReceiver = new UploadResultReceiver();
        registerReceiver(uploadReceiver, filter);
    }

}
