/*
 * Screen for finding new friends. It reads the incoming org_tittle extra and lets the user pick an
 * area and an industry through two popups. It then launches either the keyword search screen or
 * the filtered result screen. The chosen area lives in an AreaBean that is created up front and
 * updated in place by setArea. The industry stays null until the industry popup reports a choice.
 * Both launches forward orgTitle and a key_search_from marker, 1 for the search screen and 2 for
 * the result screen.
 */
package com.mz.mall.mine.friendchat;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.IndustryBean;
import com.mz.platform.common.area.AreaBean;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AreaPopup;
import com.mz.platform.widget.IndustryPopup;

public class FriendsAddActivity extends BaseActivity {
    /**
     * The popup's dismiss listener sets this back to null, so each opening after a dismissal
     * builds a new AreaPopup.
     */
    private AreaPopup areaPicker;
    /**
     * Unlike areaPicker, this is kept after its first creation and reused for every later opening.
     */
    private IndustryPopup tradePicker;

    @ViewInject(R.id.zs)
    private TextView mTvSearchBusiness;
    @ViewInject(R.id.zv)
    private TextView mTvAreaSelect;
    @ViewInject(R.id.zz)
    private TextView mTvTradeSelect;
    @ViewInject(R.id.zt)
    private LinearLayout mAreaSelect;
    @ViewInject(R.id.zx)
    private LinearLayout mTradeSelect;
    @ViewInject(R.id.a01)
    private View mBtnDivideLine;

    private AreaBean area;
    private IndustryBean industry;
    /**
     * Taken from the org_tittle extra, or -1 when the extra is absent, and passed on unchanged to
     * both search screens.
     */
    private int orgTitle;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.ci);
        setTitle(R.string.xp);

        orgTitle = getIntent().getIntExtra("org_tittle", -1);
        // Created up front so the area popup can read its province, city and district ids before
        // the user has picked anything.
        area = new AreaBean();
    }

    /**
     * w0 closes the screen, zs opens the keyword search, a02 opens the filtered results, zu opens
     * the area popup and zy opens the industry popup.
     */
    @OnClick({R.id.w0, R.id.zs, R.id.a02, R.id.zu, R.id.zy})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.w0:
                finish();
                break;
            case R.id.zs:
                openSearch();
                break;
            case R.id.a02:
                openSearchResult();
                break;
            case R.id.zu:
                registerNetworkReceiver();
                break;
            case R.id.zy:
                initStatusBar();
                break;
            default:
                break;
        }
    }

    private void registerNetworkReceiver() {
        // Ignores the tap while the popup is already showing, so a second popup is never stacked
        // on top of it.
        if (null == areaPicker || !areaPicker.isShowing()) {
            AreaPopup.OnAreaChosenListener listener = new AreaPopup.OnAreaChosenListener() {
                @Override
                public void onAreaChosen(int provinceId, int cityId, int districtId, String detailAddress) {
                    if (areaPicker != null) {
                        areaPicker.dismiss();
                    }
                    setArea(provinceId, cityId, districtId, detailAddress);
                }
            };
            PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (areaPicker != null) {
                        areaPicker = null;
                    }
                }
            };
            if(areaPicker == null) {
                areaPicker = new AreaPopup(this, listener, dismissListener);
            }
            // Preselects the last chosen ids. Before any choice, these are whatever a fresh
            // AreaBean holds.
            areaPicker.showWithSelection(mAreaSelect, area.ProvinceId, area.CityId, area.DistrictId);
        }
    }

    private void initStatusBar() {
        // The listener is built on every call but is only handed over when the popup is first
        // created, so later openings keep the first listener.
        IndustryPopup.OnIndustrySelectedListener listener = new IndustryPopup.OnIndustrySelectedListener() {
            @Override
            public void onIndustrySelected(IndustryBean industryBean) {
                setTrade(industryBean);
            }
        };
        if (null == tradePicker || !tradePicker.isShowing()) {
            if (tradePicker == null) {
                tradePicker = new IndustryPopup(this, listener);
            }
            tradePicker.show(mBtnDivideLine);
        }
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this, FriendsSearchActivity.class);
        intent.putExtra("org_tittle", orgTitle);
        intent.putExtra("key_search_from", 1);
        startActivity(intent);
    }

    private void openSearchResult() {
        Intent intent = new Intent();
        intent.setClass(this, FriendsSearchResultActivity.class);
        intent.putExtra("org_tittle", orgTitle);
        intent.putExtra("search_area", this.area);
        // industry is still null here if the industry popup never reported a choice.
        intent.putExtra("search_industry", this.industry);
        intent.putExtra("key_search_from", 2);
        startActivity(intent);
    }

    private void setArea(int privonceId, int cityId, int districtId, String detailAddress) {
        // Guards against area being null, although addViewIntoContent normally sets it already.
        if (null == this.area) {
            this.area = new AreaBean();
        }
        this.area.ProvinceId = privonceId;
        this.area.CityId = cityId;
        this.area.DistrictId = districtId;
        this.area.DetailAddress = detailAddress;
        mTvAreaSelect.setText(detailAddress);
    }

    private void setTrade(IndustryBean trade) {
        this.industry = trade;
        mTvTradeSelect.setText(trade.Name);
    }
}
