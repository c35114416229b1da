/*
 * Holds a user's profile as public fields. Copies are shallow, so both copies share the same
 * String objects. equals compares only the editable profile fields and treats null and empty
 * strings as equal.
 */
package com.mz.mall.mine.personal;

import android.text.TextUtils;

import com.mz.platform.base.BaseBean;

public class UserInfoBean extends BaseBean implements Cloneable{

    private static final long serialVersionUID = 8202708204271427300L;

    public long UserCode;
    public String UserName;
    public String PhotoUrl;
    public String UserAccount;
    public int Gender;
    public String Birthday;
    public String Province;
    public int ProvinceCode;
    public String City;
    public int CityCode;
    public String District;
    public int DistrictCode;
    public String Address;
    public String OtherPhone;
    public String PhotoId;
    public String QQ;
    public String Email;
    public int YearlyIncome;
    public String TrueName;
    public String Weibo;
    public String Weixin;
    public boolean IsPhoneVerified;
    public String BelongOrg;
    public int IdentityStatus;

    @Override
	public Object clone() {
        UserInfoBean o = null;
		try {
			o = (UserInfoBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}  
		return o;
	}

    @Override
    public boolean equals(Object o) {
    	if (o == null) {
    		return false;
    	}
    	// Requires the exact same class, so an instance of a subclass never equals an instance of
    	// this class.
    	if (o.getClass() != getClass()) {
    		return false;
    	}
        UserInfoBean c = (UserInfoBean) o;
        // Each string field matches when both values are equal and non-null, or when both are null
        // or empty. For example, a null PhotoUrl equals an empty one.
        return ((PhotoUrl != null && c.PhotoUrl != null
        			&& PhotoUrl.equals(c.PhotoUrl)) || (TextUtils.isEmpty(c.PhotoUrl) && TextUtils.isEmpty(PhotoUrl)))
                && ((UserName != null && c.UserName != null
                			&& UserName.equals(c.UserName)) || (TextUtils.isEmpty(c.UserName) && TextUtils.isEmpty(UserName)))
                && ((Gender == c.Gender))
                && ((Birthday != null && c.Birthday != null
                			&& Birthday.equals(c.Birthday)) || (TextUtils.isEmpty(c.Birthday) && TextUtils.isEmpty(Birthday)))
                && ((Province != null && c.Province != null
                			&& Province.equals(c.Province)) || (TextUtils.isEmpty(c.Province) && TextUtils.isEmpty(Province)))
                && ((City != null && c.City != null
        					&& City.equals(c.City)) || (TextUtils.isEmpty(c.City) && TextUtils.isEmpty(City)))
                && ((District != null && c.District != null
        					&& District.equals(c.District)) || (TextUtils.isEmpty(c.District) && TextUtils.isEmpty(District)))
                && ((OtherPhone != null && c.OtherPhone != null
        					&& OtherPhone.equals(c.OtherPhone)) || (TextUtils.isEmpty(c.OtherPhone) && TextUtils.isEmpty(OtherPhone)))
                && ((QQ != null && c.QQ != null
        					&& QQ.equals(c.QQ)) || (TextUtils.isEmpty(c.QQ) && TextUtils.isEmpty(QQ)))
                && ((Email != null && c.Email != null
        					&& Email.equals(c.Email)) || (TextUtils.isEmpty(c.Email) && TextUtils.isEmpty(Email)))
                && ((Weibo != null && c.Weibo != null
        					&& Weibo.equals(c.Weibo)) || (TextUtils.isEmpty(c.Weibo) && TextUtils.isEmpty(Weibo)))
                && ((Weixin != null && c.Weixin != null
        					&& Weixin.equals(c.Weixin)) || (TextUtils.isEmpty(c.Weixin) && TextUtils.isEmpty(Weixin)))
                && ((Address != null && c.Address != null
        					&& Address.equals(c.Address)) || (TextUtils.isEmpty(c.Address) && TextUtils.isEmpty(Address)))
                && ((YearlyIncome == c.YearlyIncome));
    }
}
