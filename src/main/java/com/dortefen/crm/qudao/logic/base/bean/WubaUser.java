/*
 * Holds a user's account details along with two raw state codes, authUserState and licenseState,
 * and turns each code into a Status value. The setters only store strings, so init must be called
 * after the codes are set; the derived Status fields keep their previous value (Initial at first)
 * until then. getStatusName turns a Status into a localized label from string resources.
 * isAuthSuccess and isLicenseSuccess test the raw codes directly, so they give the right answer
 * even before init runs.
 */
package com.dortefen.crm.qudao.logic.base.bean;

import android.content.Context;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.oppdetail.in.Status;

import java.io.Serializable;

public class WubaUser implements Serializable
{
    
    /**
     * Implements Serializable so the object can be stored or passed whole. Keeping this id fixed
     * keeps earlier serialized forms readable after compatible changes.
     */
    private static final long serialVersionUID = -5745586456152895542L;

    private String userIdOf58;

    private String userNameOf58;

    private String cityName;//城市名称

    private String authUserState;

    private String authUrl;

    private String licenseUrl;
    
    private String licenseState;//营业执照审核状态

    /**
     * Derived from authUserState by init; setAuthUserState does not update it.
     */
    private Status mAuthStatus = Status.Initial;

    /**
     * Derived from licenseState by init; setLicenseState does not update it.
     */
    private Status mLicenseStatus = Status.Initial;
    private String wbye;
    private String tgye;
    public String name;

    private String tgyeyhzh;

    private String orderInfo;

    public WubaUser()
    {
        super();
    }

    /**
     * Sets only wbye, tgyeyhzh and orderInfo. Every other field, including both state codes, stays
     * null, and both statuses stay Initial.
     */
    public WubaUser(String wbye, String tgyeyhzh, String orderInfo)
    {
        super();
        this.wbye = wbye;
        this.tgyeyhzh = tgyeyhzh;
        this.orderInfo = orderInfo;
    }

	public Status getAuthStatus()
    {
        return mAuthStatus;
    }
    
    public String getAuthUrl()
    {
        return authUrl;
    }
    
    public String getAuthUserState()
    {
        return authUserState;
    }
    
    public String getCityName()
    {
        return cityName;
    }
    
    public String getLicenseState()
	{
		return licenseState;
	}
    
    public Status getLicenseStatus()
    {
        return mLicenseStatus;
    }
    
    public String getLicenseUrl()
    {
        return licenseUrl;
    }
    
    public String getOrderInfo()
    {
        return orderInfo;
    }
    
    /**
     * Uses only the status argument, not this object's fields. Success, Dealing and Fault each
     * have their own string, and anything else, including Initial and null, gets the
     * qc_status_name_init text. For example, after init with licenseState "4", passing
     * getLicenseStatus() returns the success label.
     */
    public String getStatusName(Context context, Status status)
    {
        if (status == Status.Success)
            return context.getResources().getString(R.string.qc_status_name_success);
        else if (status == Status.Dealing)
            return context.getResources().getString(R.string.qc_status_name_dealing);
        else if (status == Status.Fault)
            return context.getResources().getString(R.string.qc_status_name_fault);
        else
            return context.getResources().getString(R.string.qc_status_name_init);
    }
    
    
    public String getTgye()
    {
        return tgye;
    }
    
    public String getTgyeyhzh()
    {
        return tgyeyhzh;
    }
    
    public String getUserIdOf58()
    {
        return userIdOf58;
    }

    public String getUserNameOf58()
    {
        return userNameOf58;
    }
    
    public String getWbye()
    {
        return wbye;
    }
    
    /**
     * Compares each code with equals on the literals, so a null code falls through to Initial
     * without an exception. For the licence, "2", "5", "7" and "-1" give Fault; "1" and "4" give
     * Success; "6", "8", "0" and "3" give Dealing; anything else gives Initial. For auth, "1"
     * gives Success; "0" and "3" give Dealing; "2" gives Fault; anything else gives Initial.
     * Calling init again after changing a code recomputes both fields.
     */
    public void init()
    {
        if ("2".equals(licenseState) || "5".equals(licenseState) || "7".equals(licenseState)
                || "-1".equals(licenseState))
        {
            mLicenseStatus = Status.Fault;
        }
        else if ("1".equals(licenseState) || "4".equals(licenseState))
        {
            mLicenseStatus = Status.Success;
        }
        else if ("6".equals(licenseState) || "8".equals(licenseState) || "0".equals(licenseState)
                || "3".equals(licenseState))
        {
            mLicenseStatus = Status.Dealing;
        }
        else
        {
            mLicenseStatus = Status.Initial;
        }

        if ("1".equals(authUserState))
        {
            mAuthStatus = Status.Success;
        }
        else if ("0".equals(authUserState) || "3".equals(authUserState))
        {
            mAuthStatus = Status.Dealing;
        }
        else if ("2".equals(authUserState))
        {
            mAuthStatus = Status.Fault;
        }
        else
        {
            mAuthStatus = Status.Initial;
        }
    }
    
    /**
     * Matches the single auth code that init maps to Success, read from the raw string.
     */
    public boolean isAuthSuccess()
    {
        return "1".equals(authUserState);
    }
    
    /**
     * Checks the same two codes, "1" and "4", that init maps to licence Success.
     */
    public boolean isLicenseSuccess()
    {
        return "1".equals(licenseState) || "4".equals(licenseState);
    }

    public void setAuthUrl(String authUrl)
    {
        this.authUrl = authUrl;
    }
    
    public void setAuthUserState(String authUserState)
    {
        this.authUserState = authUserState;
    }
    
    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }
    
    public void setLicenseState(String licenseState)
    {
        this.licenseState = licenseState;
    }
    
    public void setLicenseUrl(String licenseUrl)
    {
        this.licenseUrl = licenseUrl;
    }
    
    public void setOrderInfo(String orderInfo)
    {
        this.orderInfo = orderInfo;
    }

    public void setTgye(String tgye)
    {
        this.tgye = tgye;
    }

    public void setTgyeyhzh(String tgyeyhzh)
    {
        this.tgyeyhzh = tgyeyhzh;
    }

    public void setUserIdOf58(String userIdOf58)
    {
        this.userIdOf58 = userIdOf58;
    }

    public void setUserNameOf58(String userNameOf58)
    {
        this.userNameOf58 = userNameOf58;
    }

    public void setWbye(String wbye)
    {
        this.wbye = wbye;
    }
}
