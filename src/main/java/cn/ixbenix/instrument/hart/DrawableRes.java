package cn.ixbenix.instrument.hart;

public final class DrawableRes 
{
	/**
	 * Drawable resource id held as a fixed int literal.
	 */
	public static final int defaultIcon = 2130837504;
}
