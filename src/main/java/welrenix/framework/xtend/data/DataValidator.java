/*
 * Checks editable data against semicolon-separated rule strings read from getValidation() on a
 * list, bean, table field or string. The first rule that fails throws a RuntimeException whose
 * message can be shown to the user. List rules test the row count and can check every cell against
 * the matching field of the list's prototype. Bean checks run each field's own rules first and
 * then the bean's REQUIRE= rules. Field and string rules share one length checker. A CUSTOM= rule
 * names comma-separated validators, which are looked up through the item's data model.
 */
package welrenix.framework.xtend.data;

import welrenix.framework.xtend.data.bean.BeanValidator;
import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.xstring.XtendString;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class runs validation against the data model and is called by the Editable classes.
**/
public class DataValidator {
	
	/**
	 * Calls removeBlankEntriesFromList before any size is read, so blank rows do not count. For
	 * example, "NONEMPTY;MAXLENGTH=3" on four remaining rows passes the first rule and fails the
	 * second with "... maximum of 3 row(s)".
	 */
	public static void validateList(BeanList list) {
		list.removeBlankEntriesFromList();
		String validateString = list.getValidation();
		String []rules = null;
		if (null == rules) {
			if (validateString != null) {
				// Java's split drops trailing empty pieces, so "NONEMPTY;" gives one rule. An
				// inner ";;" gives an empty rule, which the last branch skips.
				rules = validateString.split(";");
			}
		}
		if (rules != null) {
			for (int i = 0; i < rules.length; i ++) {
				String rule = rules[i];
				System.out.println("List Validation: '" + rule + "'");
				// NONEMPTY and CHECKCELLS must match the whole rule exactly, case included. The
				// other rules are prefixes followed by a value.
				if (rule.equals(Editable.NONEMPTY)) {
					if(list.size() == 0) {
						throw new RuntimeException(list.getName() + " must have at least one non-empty row.");
					}
				} else if (rule.equals(Editable.CHECKCELLS)) {
					if (list.size() > 0) {
						if (list.getPrototype() != null) {
							// Column j of every row is checked against the j-th table field of the
							// prototype, so the prototype's field order must match the row's
							// column order. An empty list, or a list without a prototype, is
							// skipped.
							Vector fields = ((GenericBean)list.getPrototype()).getTableFields();
							int size = fields.size();
							Iterator iter = list.getForwardIterator();
							while (iter.hasNext()) {
								PerstItemData thisData = (PerstItemData)iter.next();
								for (int j = 0; j < size; j++) {
									XtendTableField tableField = (XtendTableField)fields.elementAt(j);
									String fieldValue = thisData.getFieldAtColumnIndex(j);
									validateField(tableField, fieldValue);
								}
							}
						}
					}
				} else if (rule.startsWith(Editable.MAXLENGTH)) {
					// The text after "MAXLENGTH=" is parsed, so "MAXLENGTH=5" gives 5. Text that
					// is not a number throws NumberFormatException, which is itself a
					// RuntimeException.
					int maxLength = Integer.parseInt(rule.substring(Editable.MAXLENGTH.length()));
					if (list.size() > maxLength) {
						throw new RuntimeException(list.getName() + " can only have a maximum of " + maxLength + " row(s)");
					}
				} else if (rule.startsWith(Editable.MINLENGTH)) {
					int minLength = Integer.parseInt(rule.substring(Editable.MINLENGTH.length()));
					if (list.size() < minLength) {
						throw new RuntimeException(list.getName() + " must have a minimum of " + minLength + " row(s)");
					}
				} else if (rule.startsWith(Editable.CUSTOM)) {
					processCustomValidation(rule, list);
				} else if (!rule.equals("")) {
					throw new RuntimeException("Invalid rule: " + rule);
				}
			}
		}
	}
	
	/**
	 * A field-level failure is reported before any bean-level rule is looked at.
	 */
	public static void validateBean(GenericBean bean) {
		Vector fields = bean.getTableFields();
		for (int i = 0; i < fields.size(); i++) {
			XtendTableField thisField = (XtendTableField)fields.elementAt(i);
			String value = thisField.getValue();
			validateField(thisField, value);
		}
		String validateString = bean.getValidation();
		String []rules = null;
		if (null == rules) {
			if (validateString != null) {
				rules = validateString.split(";");
			}
		}
		if (rules != null) {
			for (int i = 0; i < rules.length; i ++) {
				String rule = rules[i];
				System.out.println("Bean Validation: '" + rule + "'");
				// Counts fields whose value is non-null, non-empty and does not start with "<press
				// to". Only the presence of '+' is read from the rule. For example, two filled
				// fields fail "REQUIRE=1" but pass "REQUIRE=1+".
				if (rule.startsWith(Editable.REQUIRE)) {
					boolean moreIsOK = false;
					if (rule.indexOf('+') > -1) {
						moreIsOK = true;
					}
					int count = 0;
					for (int j = 0; j < fields.size(); j++) {
						XtendTableField thisField = (XtendTableField)fields.elementAt(j);
						String value = thisField.getValue();
						if ((value != null) && (!value.equals("")) && (!value.startsWith("<press to"))) {
							count++;
						}
					}
					if (0 == count) {
						if (moreIsOK) {
							throw new RuntimeException("Must have at least one non-empty value present.");
						} else {
							throw new RuntimeException("Must have one non-empty value present.");
						}
					} else if ((count > 1) && (!moreIsOK)) {
						throw new RuntimeException("Must have at only one non-empty value present.");
					}
				} else if (rule.startsWith(Editable.CUSTOM)) {
					processCustomValidation(rule, bean);
				} else if (!rule.equals("")) {
					throw new RuntimeException("Invalid rule: " + rule);
				}
			}
		}
	}

	/**
	* Checks that a row in a list is valid against the field rules of the list's prototype.
	* @param row The row to check.
	* @param list The list to verify against.
	* @throws RuntimeException If a field in the row is invalid.
	**/
	public static void validateRow(PerstItemData row, BeanList list) {
		// Uses the same per-column check as CHECKCELLS, for one row. The list's prototype must be
		// a GenericBean.
		Vector fields = ((GenericBean)list.getPrototype()).getTableFields();
		int size = fields.size();
		for (int j = 0; j < size; j++) {
			XtendTableField tableField = (XtendTableField)fields.elementAt(j);
			String fieldValue = row.getFieldAtColumnIndex(j);
			validateField(tableField, fieldValue);
		}
	}

	/**
	 * For a text-field editor, REQUIRED only rejects null or "". Other editor types also treat a
	 * value starting with "<press to" as missing. Any other rule goes to checkStringLength, so a
	 * CUSTOM= rule on a field has no effect here.
	 */
	private static void validateField(XtendTableField tableField, String fieldValue) {
		String validateString = tableField.getValidation();
		String []rules = null;
		if (null == rules) {
			if (validateString != null) {
				rules = validateString.split(";");
			}
		}
		if (rules != null) {
			for (int k = 0; k < rules.length; k++) {
				String fieldRule = rules[k];
				if (fieldRule.equals(Editable.REQUIRED)) {
					switch (tableField.getEditorType()) {
						case GenericBean.EDITOR_TEXTFIELD: {
							if ((fieldValue == null) || (fieldValue.equals(""))) {
								throw new RuntimeException(tableField.getDisplayName().trim() + " must have a value.");
							}
							break;
						}
						default: {
							if ((fieldValue == null) || (fieldValue.equals("")) || ((fieldValue != null) && fieldValue.startsWith("<press to"))) {
								throw new RuntimeException(tableField.getDisplayName().trim() + " must have a value.");
							}
							break;
						}
					}
				} else {
					// Check string length (Editable.MAXLENGTH=5 style)
					checkStringLength(tableField.getDisplayName().trim(), fieldValue, fieldRule);
				}
			}
		}
	}

	/**
	 * Unlike validateField, REQUIRED does not test for the "<press to" prefix, and CUSTOM= rules
	 * are run.
	 */
	public static void validateString(XtendString string) {
		String validateString = string.getValidation();
		String fieldValue = string.getValue();
		String []rules = null;
		if (null == rules) {
			if (validateString != null) {
				rules = validateString.split(";");
			}
		}
		if (rules != null) {
			for (int k = 0; k < rules.length; k++) {
				String fieldRule = rules[k];
				if (fieldRule.equals(Editable.REQUIRED)) {
					if ((fieldValue == null) || (fieldValue.equals(""))) {
						throw new RuntimeException(string.getName() + " must have at value.");
					}
				} else if (fieldRule.startsWith(Editable.CUSTOM)) {
					processCustomValidation(fieldRule, string);
				} else {
					// Rules other than MAXLENGTH= and MINLENGTH= reach this call too, including
					// empty pieces, and they pass with no effect.
					checkStringLength(string.getName(), fieldValue, fieldRule);
				}
			}
		}
	}

	/**
	 * Compares the value's character count with the number after the prefix. For example,
	 * "MINLENGTH=3" with "ab" (length 2) throws, and a null value with "MINLENGTH=1" also throws.
	 */
	private static void checkStringLength(String stringName, String fieldValue, String fieldRule) {
		// A missing value counts as an empty one.
		int valueLength = (fieldValue == null) ? 0 : fieldValue.length();
		if (fieldRule.startsWith(Editable.MAXLENGTH)) {
			int maxLength = Integer.parseInt(fieldRule.substring(Editable.MAXLENGTH.length()));
			if (valueLength > maxLength) {
				throw new RuntimeException(stringName + " can only have a maximum of " + maxLength + " row(s)");
			}
		} else if (fieldRule.startsWith(Editable.MINLENGTH)) {
			int minLength = Integer.parseInt(fieldRule.substring(Editable.MINLENGTH.length()));
			if (valueLength < minLength) {
				throw new RuntimeException(stringName + " must have a minimum of " + minLength + " row(s)");
			}
		}
	}

	/**
	 * "CUSTOM=a,b" runs validator "a" and then "b", each given the whole editable. Each name is
	 * looked up through editable.getDataModel(), so the data model must be set before validation
	 * runs.
	 */
	public static void processCustomValidation(String customRule, Editable editable) {
		String ruleList = customRule.substring(Editable.CUSTOM.length());
		String []individualRules = ruleList.split(",");
		for (int j = 0; j < individualRules.length; j++) {
			String ruleName = individualRules[j];
			System.out.println("checking with " + ruleName);
			XtendDataModelIF dataModel = editable.getDataModel();
			BeanValidator validator = dataModel.getBeanValidator(ruleName);
			validator.validate(editable);
		}
	}


}
