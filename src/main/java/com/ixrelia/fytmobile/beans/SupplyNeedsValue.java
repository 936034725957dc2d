/*
 * Holds a pair of supply and demand amounts as floats.
 */
package com.ixrelia.fytmobile.beans;

public class SupplyNeedsValue
{
	public float supp = 0;//供应量
	public float needs = 0;//求购量
}
