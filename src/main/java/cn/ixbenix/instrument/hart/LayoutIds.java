/*
 * Copies R.layout values of the HART screens into public constants used wherever a layout id is
 * inflated or set; each name must match a layout file for this class to compile.
 */
package cn.ixbenix.instrument.hart;

/**
 * Layout ids of the HART screens.
 */
public final class LayoutIds
{
  public static final int activityList = R.layout.activity_list;
  public static final int activityPolling = R.layout.activity_polling;
  public static final int activityPreview = R.layout.activity_preview;
  /**
   * activity_main_menu, fragment_page1 and fragment_page2 keep the file names with underscores,
   * unlike the camelCase fields around them.
   */
  public static final int activity_main_menu = R.layout.activity_main_menu;
  public static final int contentListLayout = R.layout.content_list_layout;
  public static final int contentValueEdit = R.layout.content_value_edit;
  public static final int defaultItem = R.layout.default_item;
  public static final int editListItem = R.layout.edit_list_item;
  public static final int fragment_page1 = R.layout.fragment_page1;
  public static final int fragment_page2 = R.layout.fragment_page2;
  public static final int headerItem = R.layout.header_item;
  public static final int historyListItem = R.layout.history_list_item;
  public static final int iconListItem = R.layout.icon_list_item;
  public static final int listFooter = R.layout.list_footer;
  public static final int listHeader = R.layout.list_header;
  public static final int listLayout = R.layout.list_layout;
  /**
   * loadingDialog is a layout id like the rest; it has to be inflated into a view before any
   * dialog can show it.
   */
  public static final int loadingDialog = R.layout.loading_dialog;
  public static final int simpleItem = R.layout.simple_item;
  public static final int tabItem = R.layout.tab_item;
  public static final int toggleItem = R.layout.toggle_item;
  public static final int valueItem = R.layout.value_item;
}
