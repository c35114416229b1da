/*
 * Turns an update-check JSON response into the UpdateBean in its Data field, using a TypeToken so
 * Gson knows the generic type; malformed JSON or absent Data yields null.
 */
package com.mz.mall.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.platform.base.BaseResponseBean;

public class UpdateParser {

	public static UpdateBean parseUpdate(String json) {
		UpdateBean result = null;

		try {
			BaseResponseBean<UpdateBean> rsp = new Gson().fromJson(json,
					new TypeToken<BaseResponseBean<UpdateBean>>() {
					}.getType());
			if (rsp != null && rsp.Data != null) {
				result = rsp.Data;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
