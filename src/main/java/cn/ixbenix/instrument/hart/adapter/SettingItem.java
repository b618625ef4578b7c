package cn.ixbenix.instrument.hart.adapter;

/**
 * One setting row: flags for visibility, editing, selection, numeric input and optional value,
 * plus a display order, label and check state.
 */
public class SettingItem {
    protected int id;
    protected boolean visible = false;
    protected boolean editable = false;
    protected boolean selectable = false;
    protected boolean numeric = false;
    protected boolean optional = false;
    protected boolean checked = false;
    /**
     * Stays -1 when the two-argument constructor is used.
     */
    protected int order = -1;
    /**
     * Nullable, so it can be left unset as well as true or false.
     */
    protected Boolean flag = null;
    protected String label;

    public SettingItem(int id, boolean isVisible) {
        this.id = id;
        this.visible = isVisible;
    }

    public SettingItem(int id, boolean visible, boolean editable, boolean selectable, int order, boolean numeric, boolean optional) {
        this.id = id;
        this.visible = visible;
        this.editable = editable;
        this.selectable = selectable;
        this.order = order;
        this.numeric = numeric;
        this.optional = optional;
    }

    /**
     * Same as createEditable but starts checked.
     */
    public static SettingItem createChecked(int order, int id) {
        SettingItem item = new SettingItem(id, false, true, false, order, false, false);
        item.setChecked(true);
        return item;
    }

    public static SettingItem createEditable(int order, int id) {
        return new SettingItem(id, false, true, false, order, false, false);
    }

    /**
     * The only factory that makes a visible item; every other factory sets visible to false.
     */
    public static SettingItem createVisible(int id) {
        return new SettingItem(id, true);
    }

    /**
     * Factories take order before id, while the constructors take id first.
     */
    public static SettingItem createNumeric(int order, int id, boolean editable) {
        return new SettingItem(id, false, editable, false, order, true, false);
    }

    public static SettingItem createOptional(int order, int id, boolean editable) {
        return new SettingItem(id, false, editable, false, order, false, true);
    }

    public static SettingItem createSelectable(int order, int id, boolean editable) {
        return new SettingItem(id, false, editable, true, order, false, false);
    }

    public static SettingItem createPlain(int order, int id) {
        return new SettingItem(id, false, false, false, order, false, false);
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

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
