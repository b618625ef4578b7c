package cn.ixbenix.instrument.hart;

public final class DrawableRes 
{
	/**
	 * Animator resource id (loading_dot) held as a fixed int literal.
	 */
	public static final int loadingDot = 2130837504;
}
