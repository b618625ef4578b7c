/*
 * Main menu subclass whose three overrides each return the inherited tab classes, icons and title
 * ids unchanged.
 */
package cn.ixbenix.instrument.blue.operator;

import cn.ixbenix.instrument.hart.MainMenuActivity;

public class RMainMenuActivity extends MainMenuActivity {

  @Override
  public Class[] getTabClasses() {
    return super.getTabClasses();
  }

  @Override
  public int[] getPageIcons() {
    return super.getPageIcons();
  }

  @Override
  public int[] getTabTitleIds() {
    return super.getTabTitleIds();
  }

}
