/*
 * Parses a bare JSON array of PhoneAuthBean entries, returning an empty list rather than null when
 * the text is empty, malformed or holds JSON null.
 */
package com.mz.mall.mine.personal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PhoneAuthListParser
{
	public static ArrayList<PhoneAuthBean> parsePhoneAuthList(String response)
	{
		ArrayList<PhoneAuthBean> result = new ArrayList<PhoneAuthBean>();
		try
		{
			ArrayList<PhoneAuthBean> result2 = new Gson().fromJson(response,
					new TypeToken<ArrayList<PhoneAuthBean>>(){}.getType());
			if (result2 != null)
			{
				result = result2;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
