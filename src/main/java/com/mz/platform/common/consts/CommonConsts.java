package com.mz.platform.common.consts;

/**
 * CONSULT_*: the consult_type sent to the consult screens (the shop sends 1 for itself).
 * EXCHANGE_*: a product's ExchangeWays, read against ImageConstants.TYPE_FIRST (mail) and
 * TYPE_SECOND (pick-up) by the order screen.
 */
public class CommonConsts {

	public static final int	CONSULT_ORG		= 1;
	public static final int	CONSULT_PRODUCT	= 2;

	public static final int	EXCHANGE_POST	= 1;
	public static final int	EXCHANGE_LOCALE	= 2;

}
