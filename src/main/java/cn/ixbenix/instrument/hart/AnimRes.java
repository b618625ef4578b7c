/*
 * Fixed int ids of the forward and back transition animations passed to overridePendingTransition.
 */
package cn.ixbenix.instrument.hart;

public final class AnimRes 
{	
	public static final int backEnterAnim 	= 2130771985;
	public static final int forwardExitAnim = 2130771986;
	public static final int forwardEnterAnim = 2130771994;
	public static final int backExitAnim = 2130771995;
}
