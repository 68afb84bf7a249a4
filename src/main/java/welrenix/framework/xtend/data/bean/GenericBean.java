/*
 * Holds a named, persistent set of string-valued fields, each an XtendTableField kept in an
 * ordered Vector and looked up by trimmed display name. Fields are added through the putField
 * variants, which skip names already present, except putField(String, String), which overwrites
 * the value. Typed getters parse the stored string and either throw or fall back to a default.
 * createPrototype builds a copy holding each field's own prototype, and cloneInstance goes through
 * it. The single transient listener is told of changes only when fireBeanChanged is called; no
 * setter here calls it.
 */
package welrenix.framework.xtend.data.bean;

import welrenix.framework.android.ui.Prototypable;
import welrenix.framework.xtend.data.DataValidator;
import welrenix.framework.xtend.data.XtendDataModelIF;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.wizard.report.bean2.BeanWizard2;

import java.util.Vector;

import org.garret.perst.Persistent;
import org.garret.perst.Storage;

public class GenericBean extends Persistent implements XtendBean,
		Prototypable, IndexedFieldAccess {

	/**
	 * Transient, so it is not persisted; only one listener is held, and setBeanListener replaces
	 * any earlier one.
	 */
	private transient BeanChangedListener listener;

	/**
	 * Editor type codes stored on each field; parseTableField reads one from the second
	 * colon-separated part of a field string.
	 */
	public static final int EDITOR_TEXTFIELD = 0;
	public static final int EDITOR_SPINNER = 1;
	public static final int EDITOR_LOV = 2;
	public static final int EDITOR_DATE = 3;
	public static final int EDITOR_TIME = 4;

	/**
	 * Fields of this type take part in updateStoreValues, matched by their params against the
	 * store name.
	 */
	public static final int EDITOR_XTEND_STORE_LOV = 1000;
	public static final int EDITOR_XTEND_CUSTOM = 1001;
	
	/**
	 * Written by updateStoreValues into a field whose value was deleted from its store.
	 */
	public static final String PRESS_TO_SELECT = "<press to select>"; 

	public static final int EDITOR_XTEND_PASSWORD = 1002;
	public static final int EDITOR_XTEND_REPORT_LIST_LOV = 1003;
	public static final int EDITOR_XTEND_BEAN_LIST_LOV = 1004;

	private String name;
	private String beanIcon = "optionsIcon";
	private String beanName;
	private boolean configurable = false;
	private String passwordProtect;
	private String headerField;
	private String headerValue;

	private XtendReportInfo parent;
	private String validation;

	/**
	 * Derived from beanName by setBeanName when still null; createPrototype does not copy it, so a
	 * copy derives its own key from the bean name.
	 */
	private String rmsKey;

	/**
	 * Order matters: index-based accessors use positions in this list, and name lookups return the
	 * first match.
	 */
	protected Vector tableFields = new Vector();

	private transient XtendDataModelIF dataModel;

	public GenericBean() {
		super();
	}

	public GenericBean(Storage storage) {
		super(storage);
	}

	/**
	 * Invalidates this object, then calls invalidate on every field in turn.
	 */
	public void invalidate() {
		super.invalidate();
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField f = (XtendTableField) tableFields.elementAt(i);
			f.invalidate();
		}
	}

	/**
	 * Fields and settings already come from createPrototype.
	 */
	public Object cloneInstance() {
		GenericBean clone = (GenericBean) createPrototype();
		clone.name = name;
		clone.dataModel = dataModel;
		return clone;
	}

	public void close() {
	}

	/**
	 * Returns the class object, not an instance.
	 */
	public Class createEditorWizard() {
		return BeanWizard2.class;
	}

	/**
	 * Factory used by createPrototype; a subclass overriding it gets copies of its own type,
	 * created in this bean's Storage.
	 */
	public GenericBean createInstance() {
		return new GenericBean(getStorage());
	}

	/**
	 * Listener, parent and rmsKey are not copied.
	 */
	public Prototypable createPrototype() {
		GenericBean t = createInstance();
		t.setDataModel(getDataModel());
		t.setName(getName());
		t.setBeanIcon(beanIcon);
		t.setBeanName(beanName);
		t.setConfigurable(configurable);
		t.setPasswordProtectField(passwordProtect);
		t.setValidation(getValidation());
		t.setHeaderField(getHeaderField());
		t.setHeaderValue(getHeaderValue());

		// Appends each field's prototype in the same order, so index positions match this bean's.
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField tf = (XtendTableField) tableFields.elementAt(i);
			t.tableFields.addElement(tf.createPrototype());
		}
		return t;
	}

	public void delete() {
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void fireBeanChanged() {
		if (listener != null)
			listener.beanChanged(this);
	}

	public String getBeanIcon() {
		return beanIcon;
	}

	public String getBeanName() {
		return beanName;
	}

	public XtendDataModelIF getDataModel() {
		return dataModel;
	}

	/**
	 * True only for "true" in any letter case, such as "TRUE"; other text gives false, and a
	 * missing field throws.
	 */
	public boolean getFieldValueAsBoolean(String key) {
		XtendTableField tf = getTableField(key);
		return tf.getValue().toLowerCase().equals("true");
	}

	/**
	 * Throws RuntimeException for a missing field or NumberFormatException for a non-integer
	 * value.
	 */
	public int getFieldValueAsInt(String key) {
		XtendTableField tf = getTableField(key);
		return Integer.parseInt(tf.getValue());
	}

	/**
	 * Any failure, whether a missing field or a value such as "abc", returns defaultValue, since
	 * exceptions are swallowed.
	 */
	public int getFieldValueAsInt(String key, int defaultValue) {
		try {
			XtendTableField tf = getTableField(key);
			defaultValue = Integer.parseInt(tf.getValue());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Throws like getFieldValueAsInt, but parses a long.
	 */
	public long getFieldValueAsLong(String key) {
		XtendTableField tf = getTableField(key);
		return Long.parseLong(tf.getValue());
	}

	/**
	 * Falls back to defaultValue on any failure.
	 */
	public long getFieldValueAsLong(String key, long defaultValue) {
		try {
			XtendTableField tf = getTableField(key);
			defaultValue = Long.parseLong(tf.getValue());
		} catch (Exception e) {
		}
		return defaultValue;

	}

	/**
	 * Values outside -32768..32767 throw NumberFormatException.
	 */
	public short getFieldValueAsShort(String key) {
		XtendTableField tf = getTableField(key);
		return Short.parseShort(tf.getValue());
	}

	/**
	 * Falls back to defaultValue on any failure, including out-of-range values.
	 */
	public short getFieldValueAsShort(String key, short defaultValue) {
		try {
			XtendTableField tf = getTableField(key);
			defaultValue = Short.parseShort(tf.getValue());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * index must be 0..size-1, otherwise Vector throws.
	 */
	public String getFieldValueAsString(int index) {
		XtendTableField tf = (XtendTableField) tableFields.elementAt(index);
		return tf.getValue();
	}

	public String getFieldValueAsString(String key) {
		XtendTableField tf = getTableField(key);
		return tf.getValue();
	}

	public String getHeaderField() {
		return headerField;
	}

	public String getHeaderValue() {
		return headerValue;
	}

	public String getIntentID() {
		return "welrenix.framework.xtend.ui.android.wizard.editor.BeanWizard.bean";
	}

	public String getName() {
		return this.name;
	}

	public XtendReportInfo getParent() {
		return parent;
	}

	/**
	 * passwordProtect holds a field name; this returns that field's current value, not the name,
	 * and throws if the named field does not exist.
	 */
	public String getPasswordProtect() {
		return passwordProtect == null ? null
				: getFieldValueAsString(passwordProtect);
	}

	public String getRmsKey() {
		return rmsKey;
	}

	/**
	 * Linear search comparing trimmed names on both sides, so " pin " matches "pin". The first
	 * match wins. A miss throws, which the putField and removeField methods use to detect that a
	 * name is absent.
	 */
	public XtendTableField getTableField(String name) {
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField field = (XtendTableField) tableFields.elementAt(i);
			if (field.getDisplayName().trim().equals(name.trim()))
				return field;
		}
		throw new RuntimeException("field not found: " + name);
	}

	/**
	 * Same matching as getTableField, but returns the position.
	 */
	public int getTableFieldIndex(String name) {
		Vector tableFields = getTableFields();
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField field = (XtendTableField) tableFields.elementAt(i);
			if (field.getDisplayName().trim().equals(name.trim()))
				return i;
		}
		throw new RuntimeException("No such field: " + name);
	}

	public Vector getTableFields() {
		return tableFields;
	}

	public String getValidation() {
		return validation;
	}

	/**
	 * Unlike getTableFieldIndex, compares names exactly without trimming, and returns -1 on a miss
	 * instead of throwing.
	 */
	public int indexOf(String name) {
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField field = (XtendTableField) tableFields.elementAt(i);
			if (field.getDisplayName().equals(name))
				return i;
		}
		return -1;
	}

	public void initializeFromJad() {
	}

	/**
	 * Compatible means the same field count with equal display names in the same order; editor
	 * types and values are not compared.
	 */
	public boolean isCompatible(GenericBean other) {
		if (other.getTableFields().size() == getTableFields().size()) {
			Vector tfList1 = other.getTableFields();
			Vector tfList2 = getTableFields();
			for (int i = 0, size = tfList1.size(); i < size; i++) {
				XtendTableField tf1 = (XtendTableField) tfList1.elementAt(i);
				XtendTableField tf2 = (XtendTableField) tfList2.elementAt(i);
				if (!tf1.getDisplayName().equals(tf2.getDisplayName()))
					return false;
			}
			return true;
		}
		return false;
	}

	public boolean isConfigurable() {
		return this.configurable;
	}

	// Format: name[:editorType[:params[:value]]], the value may itself contain ':'
	private XtendTableField parseTableField(String data) {
		XtendTableField tableField = new XtendTableField();
		// split drops trailing empty parts, so "pin:0::" yields two parts, and only name and
		// editor type are set.
		String[] fieldData = data.split(":");
		tableField.setDisplayName(fieldData[0]);
		int size = fieldData.length;
		if (size > 1) {
			// A non-numeric editor part throws NumberFormatException to the caller.
			int editorType = Integer.parseInt(fieldData[1]);
			tableField.setEditorType(editorType);
			if (size > 2) {
				String editorParams = fieldData[2];
				tableField.setParams(editorParams);
			}
		}

		if (size == 4)
			tableField.setValue(fieldData[3]);
		else if (size > 4) {
			StringBuffer sb = new StringBuffer();
			for (int i = 3; i < size; i++) {
				sb.append(fieldData[i]);
				if (i < (size - 1))
					sb.append(':');
			}
			tableField.setValue(sb.toString());
		}
		return tableField;
	}

	/**
	 * Only the name before the first ':' is checked. If that name exists the whole string is
	 * ignored; otherwise it is parsed and appended, and parse errors propagate.
	 */
	public void putField(String fieldString) {
		try {
			getTableField(fieldString.split(":")[0]);
		} catch (Exception e) {
			XtendTableField t = parseTableField(fieldString);
			tableFields.addElement(t);
		}
	}

	/**
	 * Ignored entirely when a field with this name already exists.
	 */
	public void putField(String name, int editor, String params,
			String initialValue) {
		XtendTableField t = new XtendTableField();
		t.setDisplayName(name);
		t.setEditorType(editor);
		t.setParams(params);
		t.setValue(initialValue);
		putField(t);
	}

	/**
	 * Updates the value of an existing field, or prints the lookup exception and appends a new
	 * field with only name and value set. The name is rewritten with the untrimmed argument, so "
	 * pin" renames a field "pin".
	 */
	public void putField(String field, String value) {
		XtendTableField t;
		try {
			t = getTableField(field);
		} catch (Exception e) {
			e.printStackTrace();
			t = new XtendTableField();
			tableFields.addElement(t);
		}
		t.setDisplayName(field);
		t.setValue(value);
	}
	
	/**
	 * Appends the given object itself only when no field with a matching trimmed name exists;
	 * otherwise it is dropped and the existing field is left as it was.
	 */
	public void putField(XtendTableField field) {
		try {
			getTableField(field.getDisplayName());
		} catch (Exception e) {
			tableFields.addElement(field);
		}
	}	

	/**
	 * A missing name is silently ignored.
	 */
	public void removeField(String fieldString) {
		try {
			XtendTableField t = getTableField(fieldString);
			tableFields.removeElement(t);
		} catch (Exception e) {

		}
	}

	public void setBeanIcon(String icon) {
		this.beanIcon = icon;
	}

	public void setBeanListener(BeanChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets rmsKey only when none exists, e.g. "My Bean" gives "BEAN_MY_BEAN"; later renames keep
	 * the first key, and a null name sets none.
	 */
	public void setBeanName(String newBeanName) {
		this.beanName = newBeanName;
		if (newBeanName != null && getRmsKey() == null) {
			setRmsKey("BEAN_"
					+ beanName.toUpperCase().replace(' ', '_'));
		}
	}

	public void setConfigurable(boolean b) {
		this.configurable = b;
	}

	public void setDataModel(XtendDataModelIF model) {
		this.dataModel = model;
	}

	/**
	 * Throws RuntimeException if no field has this name.
	 */
	public void setField(String name, String value) {
		XtendTableField field = getTableField(name);
		field.setValue(value);
	}

	public void setFieldAt(int index, String value) {
		((XtendTableField) tableFields.elementAt(index)).setValue(value);
	}

	/**
	 * Same effect as setFieldAt; this is the IndexedFieldAccess form.
	 */
	public void setFieldValueAt(int index, String value) {
		XtendTableField tf = (XtendTableField) tableFields.elementAt(index);
		tf.setValue(value);
	}

	public void setHeaderField(String headerField) {
		this.headerField = headerField;
	}

	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(XtendReportInfo p) {
		this.parent = p;
	}

	public void setPasswordProtectField(String key) {
		this.passwordProtect = key;
	}

	public void setRmsKey(String rmsKey) {
		this.rmsKey = rmsKey;
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

	/**
	 * Null settings print as "null"; fields are listed through Vector.toString, which calls each
	 * field's toString.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(beanName);
		sb.append(", ");
		sb.append(beanIcon);
		sb.append(", ");
		sb.append(passwordProtect);
		sb.append(", ");
		sb.append(configurable);
		sb.append(", ");
		sb.append(headerField);
		sb.append(", ");
		sb.append(headerValue);
		sb.append(", ");
		sb.append(tableFields.toString());
		return sb.toString();
	}

	/**
	 * Only store-list fields whose params equal lovName are changed. edited must hold old/new
	 * pairs: with edited = ["red", "blue"], a field holding "red" becomes "blue". A value found in
	 * both deleted and edited is reset, because deletion is checked first.
	 */
	public void updateStoreValues(String lovName, Vector added, Vector edited,
			Vector deleted) {
		for (int i = 0; i < tableFields.size(); i++) {
			XtendTableField tf = (XtendTableField) tableFields.elementAt(i);
			if (tf.getEditorType() == EDITOR_XTEND_STORE_LOV) {
				if (tf.getParams().equals(lovName)) {
					// Deleted values are reset; edited holds old value followed by new value
					String value = tf.getValue();
					if (deleted != null && deleted.contains(value))
						tf.setValue(PRESS_TO_SELECT);
					else if (edited != null && edited.contains(value)) {
						int index = edited.indexOf(value);
						tf.setValue((String) edited.elementAt(index + 1));
					}
				}
			}
		}
	}

	/**
	 * Delegates to DataValidator.validateBean with this bean.
	 */
	public void validate() {
		DataValidator.validateBean(this);
	}

	public void validateTableRows(Vector rows) {

	}
}
