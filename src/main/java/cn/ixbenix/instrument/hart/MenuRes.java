/*
 * Fixed int ids of menu resources; MainMenuActivity inflates mainMenu.
 */
package cn.ixbenix.instrument.hart;

public final class MenuRes
{
	public static final int launcherMenu = 2131492865;
	
	public static final int mainMenu = 2131492867;
}
