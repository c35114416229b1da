/*
 * Holds public static strings of 32 hex characters. They are not final, so any code in the program
 * can read or reassign them at run time. Nothing in this class derives, checks or uses them.
 */
package com.mz.platform.common.webview;

public class WebHashes {
	public static String hash1="d0a68aaa6632bc6be9a16c0a9e03a8bd";
	public static String hash2="a1c3cf25cc098e32fa0d9653302442bf";
	public static String hash3="4edaf099bee549d5aeb4cd5f0269c858";
	public static String hash4="8971dea9df80b308ca34606f9e9bfa23";
	public static String hash5="67ecec98c8b6b04df5792d66fb51ed14";
	public static String hash6="39d476d93c8cfbaf3b373fdd914d48a9";
	/**
	 * hash7 holds the same string as hash6, so a lookup or comparison by value cannot tell the two
	 * apart.
	 */
	public static String hash7="39d476d93c8cfbaf3b373fdd914d48a9";
	public static String hash8="637dcf0327df7b1f9a0a87f27919a649";
	public static String hash9="79c98d87a5ee2260a66feeff8d10f67a";
	public static String hash10="11a79988c1acb935027465c55f805f81";
	public static String hash11="c2ddde81d52a4263258c7f492e0b607e";
	public static String hash12="3c5a9c98f975e848eba9beb62d6af7b0";
	/**
	 * The named entries below have the same 32-hex-character form as the numbered ones above.
	 */
	public static String REGIST_PROTOCOL="e82ee8e1739031c1eda695d19a690762";
	public static String NAME_AUTH_HELP="02fcbcff7c83007424ef463cc32cd168";
	public static String COMPANY_WEB_PAGE="0c3b6b3a0b91446a86d1e6d153ad4c7c";
	public static String FEEDBACK_CONTACT="28a00f73b84d5a8dacb562af2d7ab55f";
	public static String FUNCTION_INTRO="b5659ebd7f76cc337e77cf60dbfaafca";
	public static String ABOUT_WEB_PAGE="235e82d97d388548b95a2de4c733f9a6";
	public static String PLATFORM_DYNAMICS="6337061c761530e2fbe3e44f6e23127b";
	public static String PRODUCT_PROTOCOL="1f9c4e2b61601bc73864ce2759d260e3";
	public static String AREA_SETTING_HELP="a5672f84b4f8e6991b00795f91c4b114";
}
