/*
 * Copies the R.id values of the HART screens, covering both views in layouts and menu items, into
 * public constants; the about test, for example, clicks ViewIds.menu_select. Fields are in ASCII
 * name order, so their position says nothing about which layout holds an id.
 */
package cn.ixbenix.instrument.hart;

/**
 * View and menu item ids of the HART screens.
 */
public final class ViewIds
{
  public static final int address_text = R.id.address_text;
  public static final int alarm_icon = R.id.alarm_icon;
  /**
   * This animated_bar is an R.id and not the drawable of the same name in DrawableIds; the two are
   * different resource types with unrelated values.
   */
  public static final int animated_bar = R.id.animated_bar;
  public static final int animating_view = R.id.animating_view;
  public static final int contentHint = R.id.contentHint;
  public static final int contentInput = R.id.contentInput;
  public static final int contentTitle = R.id.contentTitle;
  public static final int count_text = R.id.count_text;
  /**
   * deviceIdText and device_text, like tagText and tag_text below, are separate ids, and a view
   * found by one is not found by the other.
   */
  public static final int deviceIdText = R.id.deviceIdText;
  public static final int device_text = R.id.device_text;
  /**
   * The dot fields sort as First, Fourth, Second, Third; read the suffix, not the position, to
   * tell them apart.
   */
  public static final int dotFirst = R.id.dotFirst;
  public static final int dotFourth = R.id.dotFourth;
  public static final int dotSecond = R.id.dotSecond;
  public static final int dotThird = R.id.dotThird;
  public static final int editTitleBar = R.id.editTitleBar;
  public static final int extra_footer = R.id.extra_footer;
  public static final int extra_row = R.id.extra_row;
  public static final int footerProgress = R.id.footerProgress;
  public static final int footerText = R.id.footerText;
  public static final int icon = R.id.icon;
  public static final int indicator = R.id.indicator;
  public static final int itemEdit = R.id.itemEdit;
  public static final int itemIcon = R.id.itemIcon;
  public static final int itemTitle = R.id.itemTitle;
  /**
   * item_list, list, listView and listViewId are four separate ids, so findViewById with the wrong
   * one returns null rather than the intended list.
   */
  public static final int item_list = R.id.item_list;
  public static final int list = R.id.list;
  public static final int listView = R.id.listView;
  public static final int listViewId = R.id.listViewId;
  public static final int loadingMessage = R.id.loadingMessage;
  /**
   * menuSimulation and the menu_ fields name menu items; the about test clicks menu_select through
   * one of them.
   */
  public static final int menuSimulation = R.id.menuSimulation;
  public static final int menu_action = R.id.menu_action;
  public static final int menu_confirm_close = R.id.menu_confirm_close;
  public static final int menu_exit = R.id.menu_exit;
  public static final int menu_extra = R.id.menu_extra;
  public static final int menu_polling = R.id.menu_polling;
  public static final int menu_refresh = R.id.menu_refresh;
  public static final int menu_select = R.id.menu_select;
  public static final int menu_share = R.id.menu_share;
  public static final int modelText = R.id.modelText;
  public static final int negativeCheckBox = R.id.negativeCheckBox;
  public static final int output_unit_text = R.id.output_unit_text;
  public static final int output_value_text = R.id.output_value_text;
  public static final int page_image = R.id.page_image;
  public static final int points_text = R.id.points_text;
  public static final int pressure_text = R.id.pressure_text;
  public static final int primary_unit_text = R.id.primary_unit_text;
  public static final int primary_value_text = R.id.primary_value_text;
  public static final int quaternary_label_text = R.id.quaternary_label_text;
  public static final int qv_text = R.id.qv_text;
  public static final int rate_text = R.id.rate_text;
  public static final int secondary_value_text = R.id.secondary_value_text;
  public static final int static_view = R.id.static_view;
  public static final int status_icon = R.id.status_icon;
  public static final int tabIcon = R.id.tabIcon;
  public static final int tabTitle = R.id.tabTitle;
  public static final int tab_content = R.id.tab_content;
  public static final int tagText = R.id.tagText;
  public static final int tag_text = R.id.tag_text;
  public static final int tertiary_label_text = R.id.tertiary_label_text;
  public static final int timeText = R.id.timeText;
  public static final int tipViewId = R.id.tipViewId;
  public static final int title = R.id.title;
  /**
   * titleBar and titleBarId are distinct ids; the Id suffix is part of the resource name.
   */
  public static final int titleBar = R.id.titleBar;
  public static final int titleBarId = R.id.titleBarId;
  public static final int toggle = R.id.toggle;
  public static final int value = R.id.value;
  public static final int value_label_text = R.id.value_label_text;
  public static final int viewTypeTag = R.id.viewTypeTag;
  public static final int webView = R.id.webView;
  public static final int y_text = R.id.y_text;
}
