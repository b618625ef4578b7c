/*
 * Copies the R.drawable values of the HART screens into public constants, one per drawable, so
 * screens and list items can pass a plain int where a drawable id is expected. The values are
 * resource ids, turned into images only through a Context or view call. Fields come in ASCII name
 * order, so neighbours are not grouped by screen.
 */
package cn.ixbenix.instrument.hart;

/**
 * Drawable ids of the HART screens; SettingItem iconId values are these ids.
 */
public final class DrawableIds
{
  /**
   * Most Java names are the file names in camelCase: actionbar_overflow becomes actionbarOverflow.
   * Renaming a drawable file renames its R field and breaks the matching line here.
   */
  public static final int actionbarOverflow = R.drawable.actionbar_overflow;
  /**
   * A few fields, such as animated_bar, keep the underscored file name unchanged, so callers must
   * use that exact spelling.
   */
  public static final int animated_bar = R.drawable.animated_bar;
  public static final int boxStatusOff = R.drawable.box_status_off;
  public static final int boxStatusOn = R.drawable.box_status_on;
  public static final int calibrationIcon = R.drawable.calibration_icon;
  public static final int classIcon = R.drawable.class_icon;
  public static final int dateIcon = R.drawable.date_icon;
  public static final int defaultIcon = R.drawable.default_icon;
  public static final int descriptorIcon = R.drawable.descriptor_icon;
  public static final int deviceIdIcon = R.drawable.device_id_icon;
  public static final int deviceTypeIcon = R.drawable.device_type_icon;
  public static final int exclamation_diamond_yellow = R.drawable.exclamation_diamond_yellow;
  public static final int extraIcon = R.drawable.extra_icon;
  public static final int flagIcon = R.drawable.flag_icon;
  public static final int hardwareRevisionIcon = R.drawable.hardware_revision_icon;
  public static final int headerBackground = R.drawable.header_background;
  /**
   * The ic_ fields form a second set of item icons beside the camelCase Icon fields, for example
   * ic_date next to dateIcon and ic_descriptor next to descriptorIcon. They are distinct
   * resources, so changing one image leaves its partner as it was.
   */
  public static final int ic_date = R.drawable.ic_date;
  public static final int ic_descriptor = R.drawable.ic_descriptor;
  public static final int ic_device_model = R.drawable.ic_device_model;
  public static final int ic_device_name = R.drawable.ic_device_name;
  public static final int ic_final_assembly = R.drawable.ic_final_assembly;
  public static final int ic_last_error = R.drawable.ic_last_error;
  public static final int ic_optional_dev_sn = R.drawable.ic_optional_dev_sn;
  public static final int ic_tag_name = R.drawable.ic_tag_name;
  public static final int levelIcon = R.drawable.level_icon;
  public static final int level_sprites = R.drawable.level_sprites;
  /**
   * Each logo_ constant, logo_default among them, points at its own logo drawable; adding a logo
   * needs both the drawable file and a new field here.
   */
  public static final int logo_abb = R.drawable.logo_abb;
  public static final int logo_default = R.drawable.logo_default;
  public static final int logo_honeywell = R.drawable.logo_honeywell;
  public static final int logo_micro_motion = R.drawable.logo_micro_motion;
  public static final int logo_rosemount = R.drawable.logo_rosemount;
  public static final int logo_siemens = R.drawable.logo_siemens;
  public static final int logo_yokogawa = R.drawable.logo_yokogawa;
  public static final int longTagIcon = R.drawable.long_tag_icon;
  public static final int lowerRangeIcon = R.drawable.lower_range_icon;
  public static final int manufacturerNameIcon = R.drawable.manufacturer_name_icon;
  public static final int messageIcon = R.drawable.message_icon;
  public static final int minimumSpanIcon = R.drawable.minimum_span_icon;
  public static final int model2Icon = R.drawable.model2_icon;
  public static final int optionalIcon = R.drawable.optional_icon;
  /**
   * page1Icon to page4Icon are four independent ids and resource ids need not be consecutive, so a
   * page index cannot be turned into one of them by arithmetic.
   */
  public static final int page1Icon = R.drawable.page1_icon;
  public static final int page2Icon = R.drawable.page2_icon;
  public static final int page3Icon = R.drawable.page3_icon;
  public static final int page4Icon = R.drawable.page4_icon;
  public static final int pollOptionIcon = R.drawable.poll_option_icon;
  public static final int preInsertTagIcon = R.drawable.pre_insert_tag_icon;
  public static final int primaryValueIcon = R.drawable.primary_value_icon;
  public static final int pvIcon = R.drawable.pv_icon;
  public static final int pvStatusIcon = R.drawable.pv_status_icon;
  public static final int pvUnitIcon = R.drawable.pv_unit_icon;
  public static final int qvIcon = R.drawable.qv_icon;
  public static final int rangeIcon = R.drawable.range_icon;
  public static final int secondaryValueIcon = R.drawable.secondary_value_icon;
  /**
   * selectedIcon and unselectedIcon sit far apart only because of name order; they are a pair of
   * separate drawables.
   */
  public static final int selectedIcon = R.drawable.selected_icon;
  public static final int serialNumberIcon = R.drawable.serial_number_icon;
  public static final int softwareRevisionIcon = R.drawable.software_revision_icon;
  public static final int svIcon = R.drawable.sv_icon;
  public static final int svUnitIcon = R.drawable.sv_unit_icon;
  public static final int tagIcon = R.drawable.tag_icon;
  public static final int tertiaryValueIcon = R.drawable.tertiary_value_icon;
  public static final int titleBarBackground = R.drawable.title_bar_background;
  public static final int tvIcon = R.drawable.tv_icon;
  public static final int tvUnitIcon = R.drawable.tv_unit_icon;
  public static final int unselectedIcon = R.drawable.unselected_icon;
  public static final int upperRangeIcon = R.drawable.upper_range_icon;
  public static final int userMessageIcon = R.drawable.user_message_icon;
  public static final int variableIcon = R.drawable.variable_icon;
  public static final int variableUnitIcon = R.drawable.variable_unit_icon;
}
