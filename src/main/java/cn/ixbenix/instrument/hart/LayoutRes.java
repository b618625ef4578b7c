package cn.ixbenix.instrument.hart;

public final class LayoutRes
{
	/**
	 * Layout resource id held as a fixed int literal.
	 */
	public static final int defaultLayout = 2130903040;
}
