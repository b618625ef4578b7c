/*
 * Settings rows are built through static factories, each of which fixes one combination of flags.
 * After construction, only editable, checked, flag and label can change; id, iconId, header,
 * selectable, numeric and optional stay as built. label and flag start as null until their setters
 * are called.
 */
package cn.ixbenix.instrument.hart.adapter;

/**
 * One setting row: flags for header, editing, selection, numeric input and optional value,
 * plus an icon id, label and check state.
 */
public class SettingItem {
    protected int id;
    protected boolean header = false;
    protected boolean editable = false;
    protected boolean selectable = false;
    protected boolean numeric = false;
    protected boolean optional = false;
    protected boolean checked = false;
    /**
     * Stays -1 when the two-argument constructor is used, so header rows carry no icon.
     */
    protected int iconId = -1;
    /**
     * A three-state value in which null means not set.
     */
    protected Boolean flag = null;
    protected String label;

    /**
     * Every flag other than header stays false.
     */
    public SettingItem(int id, boolean header) {
        this.id = id;
        this.header = header;
    }

    public SettingItem(int id, boolean header, boolean editable, boolean selectable, int iconId, boolean numeric, boolean optional) {
        this.id = id;
        this.header = header;
        this.editable = editable;
        this.selectable = selectable;
        this.iconId = iconId;
        this.numeric = numeric;
        this.optional = optional;
    }

    /**
     * Same flags as createEditable, with checked switched on as well.
     */
    public static SettingItem createChecked(int iconId, int id) {
        SettingItem item = new SettingItem(id, false, true, false, iconId, false, false);
        item.setChecked(true);
        return item;
    }

    public static SettingItem createEditable(int iconId, int id) {
        return new SettingItem(id, false, true, false, iconId, false, false);
    }

    /**
     * The only factory that makes a header item; every other factory sets header to false.
     */
    public static SettingItem createHeader(int id) {
        return new SettingItem(id, true);
    }

    /**
     * Factories take iconId before id, while the constructors take id first.
     */
    public static SettingItem createNumeric(int iconId, int id, boolean editable) {
        // The editable value is passed through. Numeric rows are never selectable or optional.
        return new SettingItem(id, false, editable, false, iconId, true, false);
    }

    public static SettingItem createOptional(int iconId, int id, boolean editable) {
        return new SettingItem(id, false, editable, false, iconId, false, true);
    }

    public static SettingItem createSelectable(int iconId, int id, boolean editable) {
        return new SettingItem(id, false, editable, true, iconId, false, false);
    }

    /**
     * No flag is set, but the icon is still kept.
     */
    public static SettingItem createPlain(int iconId, int id) {
        return new SettingItem(id, false, false, false, iconId, false, false);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isNumeric() {
        return this.numeric;
    }

    public boolean isOptional() {
        return this.optional;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The only setter for a construction flag, so editability can be toggled after the row exists.
     */
    public void setEditable(boolean value) {
        this.editable = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
