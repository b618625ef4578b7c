package cn.ixbenix.instrument.hart;

public final class LayoutRes
{
	/**
	 * String-array resource id (device_slots) held as a fixed int literal.
	 */
	public static final int deviceSlots = 2130903040;
}
