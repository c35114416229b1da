/*
 * Collects optional personal details after registration (name, gender, birthday and yearly income)
 * and posts them to the server. Pickers fill the TextViews. Income options are fetched once and
 * cached in yearIncomes, and the chosen position is kept in selectedIncomeIndex so submitInfo can
 * send the matching Value. A successful submit copies the entered values into AppState.UserSession
 * and shows the go-home dialog. The back key is swallowed and the left title button hidden, so the
 * dialog's confirm button is the way on to MainActivity.
 */
package com.mz.mall.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.personal.YearIncomeBean;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.ConfirmDialog2.ButtonListener;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.datapicker.DataPickerDialog;
import com.mz.platform.widget.datapicker.DataPickerDialog.DatePickedListener;
import com.mz.platform.widget.datapicker.DataPickerDialog.SinglePickedListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RegistAddPersonalInfoActivity extends BaseActivity {
	
	@ViewInject(R.id.g4)
	private EditText mNameValue;
	@ViewInject(R.id.u_)
	private TextView mSexValue;
	@ViewInject(R.id.uc)
	private TextView mBirthdayValue;
	@ViewInject(R.id.uf)
	private TextView mSalaryValue;
	@ViewInject(R.id.ug)
	private TextView mNextStep;
	
	/**
	 * Cached income options from the server. It stays null until the first successful fetch and is
	 * reused afterwards without another request.
	 */
	private List<YearIncomeBean> yearIncomes;
	/**
	 * Index into yearIncomes of the picked option. A value of -1 means nothing has been picked, so
	 * no YearlyIncome is sent.
	 */
	private int selectedIncomeIndex=-1;
	@Override
	public void addViewIntoContent() {
		addView(R.layout.bd);
		setLeftVisibility(View.INVISIBLE);
		setTitle(R.string.d4);
		setRightTxt(R.string.d6);
	}
	
	@OnClick({R.id.w5, R.id.u8, R.id.ud, R.id.ua, R.id.ug})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.u8://性别
			showSexPicker();
			break;
		case R.id.ua://出生年月
			showBirthdayPicker();
			break;
		case R.id.ud://年收入
			loadYearIncomes();
			break;
		case R.id.ug://下一步
			submitInfo();
			break;
		case R.id.w5:
			showGoHomeDialog();
			break;
		}
	}
	
	private void showGoHomeDialog(){
		final ConfirmDialog2 dialog=new ConfirmDialog2(this,R.string.vt,R.string.p);
		dialog.setPositiveButton(R.string.r3, new ButtonListener() {
			@Override
			public void onClick() {
				dialog.dismiss();
				// Closes every other activity except MainActivity, then starts MainActivity and
				// finishes this screen so it does not stay on the back stack.
				finishExceptActivity(MainActivity.class);
				Intent intent=new Intent(RegistAddPersonalInfoActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key entirely, so the user cannot back out of this step. All other keys
		// get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}
	
	private void loadYearIncomes(){
		// Reuses the cached list when it has entries. A null or empty list triggers a fresh fetch.
		if(yearIncomes!=null && yearIncomes.size()>0) {
			showYearIncomePicker();
			return;
		}
		
		// The value returned by the request call is handed to showProgressDialog, and each
		// callback closes that dialog first.
		showProgressDialog(
		NetworkClient.getInstance(this).get(ApiUrls.YEAR_INCOME_URL,
				new ApiHandler<JSONObject>(this) {
					@Override
					public void onError2(int statusCode, String errorInfo) {
						closeProgressDialog();
						ToastUtil.show(RegistAddPersonalInfoActivity.this,
								ApiHelper.getErrorDesc(errorInfo));
					}

					@Override
					public void onSuccess(JSONObject object) {
						closeProgressDialog();
						Gson gson = new Gson();
						BaseResponseBean response = gson.fromJson(
								object.toString(),
								new TypeToken<BaseResponseBean<List<YearIncomeBean>>>() {
								}.getType());
						// A null response shows the d8 toast. A parsed response whose Data is null
						// or empty still reaches showYearIncomePicker, which shows the same toast.
						if (response != null) {
							yearIncomes = (List<YearIncomeBean>) response.Data;
							showYearIncomePicker();
						} else {
							ToastUtil.show(
									RegistAddPersonalInfoActivity.this,
									R.string.d8);
						}
					}
				}) , true);
	}
	
	private void showYearIncomePicker(){
		if(yearIncomes==null || yearIncomes.size()==0) {
			ToastUtil.show(RegistAddPersonalInfoActivity.this, R.string.d8);
			return;
		}
		
		// Builds the labels in list order so the picked position indexes straight back into
		// yearIncomes. For example, picking the third label sets selectedIncomeIndex to 2, and
		// submitInfo then sends yearIncomes.get(2).Value.
		String[] data=new String[yearIncomes.size()];
		for(int i=0;i<yearIncomes.size();i++){
			data[i]=yearIncomes.get(i).Text;
		}
		
		DataPickerDialog.showSingleList(this, data, 2, null, -1, "", null, new SinglePickedListener() {
			@Override
			public void onSinglePicked(int position, String text,int selectedSecondaryPosition, String selectedSecondaryText) {
				mSalaryValue.setTextColor(ResUtil.getColor(R.color.ac));
				mSalaryValue.setText(text);
				
				selectedIncomeIndex=position;
			}
		});
	}
	
	private void showSexPicker(){
		DataPickerDialog.showSingleList(this, ResUtil.getStringArray(R.array.e), 0, null, -1, "", null, new SinglePickedListener() {
			
			@Override
			public void onSinglePicked(int position, String text,int selectedSecondaryPosition, String selectedSecondaryText) {
				mSexValue.setText(text);
				mSexValue.setTextColor(ResUtil.getColor(R.color.ac));
			}
		});	
	}
	
	private void showBirthdayPicker(){
		Calendar calendar=Calendar.getInstance(Locale.CHINA);
		// Seeds the picker with the birthday currently shown, converted to milliseconds by
		// DateUtil.toMillis.
		calendar.setTimeInMillis(DateUtil.toMillis(mBirthdayValue.getText().toString()));
		
		DataPickerDialog.showDatePicker(this, calendar, new DatePickedListener() {
			@Override
			public void onDatePicked(int year, int month, int day, int hour, int minute) {
				// Formats the date without zero padding, so year 1990, month 5 and day 3 become
				// "1990-5-3". This string is what submitInfo sends as Birthday.
				String date=year+"-"+month+"-"+day;
				mBirthdayValue.setText(date);
				mBirthdayValue.setTextColor(ResUtil.getColor(R.color.ac));
			}
		});
	}
	
	/**
	 * Name and birthday are always sent, even when empty. Gender and YearlyIncome are added only
	 * when they have been chosen.
	 */
	public void submitInfo() {
		final String name=mNameValue.getText().toString().trim();
		final String birthday=mBirthdayValue.getText().toString().trim();

		// 添加用户信息
		RequestParams params = new RequestParams();
		params.put("UserName", name);
		final String genderText = mSexValue.getText().toString();
		if (!TextUtils.isEmpty(genderText)) {
			// Text equal to the d9 string maps to 1 and any other non-empty text maps to 2. An
			// empty field leaves Gender out.
			int gender = 1;
			if (genderText.equals(getString(R.string.d9))) {
				gender = 1;
			} else {
				gender = 2;
			}
			params.put("Gender", gender);
		}

		if (yearIncomes != null && yearIncomes.size() != 0) {
			// Only an index inside the current list is sent, so the default -1 sends nothing.
			if (selectedIncomeIndex >= 0 && yearIncomes.size() > selectedIncomeIndex) {
				params.put("YearlyIncome",yearIncomes.get(selectedIncomeIndex).Value);
			}
		}
		
		params.put("Birthday", birthday);

		showProgressDialog(
		NetworkClient.getInstance(RegistAddPersonalInfoActivity.this).post(
				ApiUrls.SUBMIT_INFO_URL, params,
				new ApiHandler<JSONObject>(RegistAddPersonalInfoActivity.this) {
					@Override
					public void onError2(int statusCode, String errorInfo) {
						closeProgressDialog();
						ToastUtil.show(RegistAddPersonalInfoActivity.this,
								ApiHelper.getErrorDesc(errorInfo));
					}

					@Override
					public void onSuccess(JSONObject object) {
						closeProgressDialog();

						// Mirrors the submitted values into the in-memory session, which assumes
						// AppState.UserSession already holds a session object. Gender is
						// recomputed from the same captured text with the same rule as the
						// request.
						AppState.UserSession.TrueName=name;
						AppState.UserSession.Birthday=birthday;
						if(!TextUtils.isEmpty(genderText)){
							int gender = 1;
							if (genderText.equals(getString(R.string.d9))) {
								gender = 1;
							} else {
								gender = 2;
							}
							AppState.UserSession.Gender=gender;
						}
						
						// Success leads to the same go-home dialog as the w5 button.
						showGoHomeDialog();
					}
				}) , true);
	}
}
