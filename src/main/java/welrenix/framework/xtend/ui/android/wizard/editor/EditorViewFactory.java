/*
 * Maps a field's editor type to an editor view through one shared instance. Each built-in view is
 * bound to the field or row first and then given the hosting context as change listener, if that
 * context implements RowChangedListener or BeanChangedListener. The custom editor type, and every
 * lookup by type name, is passed to a pluggable custom factory. Every non-null view that
 * createView returns is reported to an optional ViewCreatedListener. reinitializeView rebinds an
 * existing view in place only for text, password and custom types.
 */
package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;

import android.content.Context;
import android.view.View;

public class EditorViewFactory implements XtendViewFactory {

	/**
	 * Built eagerly, and the constructor is private, so getInstance always returns this one object
	 * and setters affect every caller.
	 */
	private static EditorViewFactory instance = new EditorViewFactory();
	/**
	 * Must be set before any EDITOR_XTEND_CUSTOM field is created or reinitialized, because those
	 * paths call it without a null check. The name-based overloads do check for null.
	 */
	private XtendViewFactory customViewFactory;
	private ViewCreatedListener viewCreatedListener;
	
	private EditorViewFactory() {
	}

	public void setCustomViewFactory(XtendViewFactory factory) {
		this.customViewFactory = factory;
	}

	public static EditorViewFactory getInstance() {
		return instance;
	}

	/**
	 * For dialog types nothing is rebound, so the old view keeps its earlier field and row. Time,
	 * bean list and report list types reach default and are also left as they are.
	 */
	@Override
	public void reinitializeView(View oldView, Context context,
			XtendTableField field, PerstItemData rowData, int fieldPosition) {
		int editorType = field.getEditorType();
		switch (editorType) {
		case GenericBean.EDITOR_DATE: // date dialog
			break;
		case GenericBean.EDITOR_SPINNER: // spinner dialog
			break;
		case GenericBean.EDITOR_LOV: // LOV dialog
			break;
		case GenericBean.EDITOR_TEXTFIELD: // edit text
		// Text and password views must be an XtendTableFieldEditText, or the cast throws
		// ClassCastException.
		case GenericBean.EDITOR_XTEND_PASSWORD: // password
			((XtendTableFieldEditText) oldView).setXtendTableField(field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_STORE_LOV: // store dialog
			break;
		case GenericBean.EDITOR_XTEND_CUSTOM: // custom view
			customViewFactory.reinitializeView(oldView, context, field, rowData, fieldPosition);
			break;
		default:
			break;
		}
	}

	@Override
	public View createView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		// Stays null for spinner, report list and unknown types, and createView returns that null.
		View retVal = null;
		int editorType = field.getEditorType();
		switch (editorType) {
		case GenericBean.EDITOR_TEXTFIELD: // edit text
			retVal = createEditText(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_DATE: // date dialog
			retVal = createDateDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_TIME: // time dialog
			retVal = createTimeDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_SPINNER: // spinner dialog
			retVal = createSpinnerDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_LOV: // LOV dialog
			retVal = createLOVDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_PASSWORD: // password
			retVal = createEditText(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_STORE_LOV: // store dialog
			retVal = createStoreDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_REPORT_LIST_LOV: // report list dialog
			retVal = createReportListDialogView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_CUSTOM: // custom view
			retVal = createCustomView(context, field, rowData, fieldPosition);
			break;
		case GenericBean.EDITOR_XTEND_BEAN_LIST_LOV: // bean list dialog
			retVal = createBeanListDialogView(context, field, rowData, fieldPosition);
			break;
		default:
		}
		// A null result is not reported, so the listener sees only views that were built.
		if (retVal != null && viewCreatedListener != null)
			viewCreatedListener.viewCreated(retVal);
		return retVal;
	}
	
	/**
	 * The two checks are independent, so a context implementing both interfaces is registered for
	 * both.
	 */
	private void addContextAsListener(Context context, XtendView view) {
		if (context instanceof RowChangedListener)
			view.setRowChangedListener((RowChangedListener)context);
		if (context instanceof BeanChangedListener)
			view.setBeanChangedListener((BeanChangedListener)context);
	}

	/**
	 * Serves both the text and the password editor type. The field is bound before listeners are
	 * attached.
	 */
	public View createEditText(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		XtendTableFieldEditText editText = new XtendTableFieldEditText(context);
		editText.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, editText);
		return editText;
	}

	public View createDateDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		DateDialogView dialogView = new DateDialogView(context);
		dialogView.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, dialogView);
		return dialogView;
	}
	
	public View createTimeDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		TimeDialogView dialogView = new TimeDialogView(context);
		dialogView.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, dialogView);
		return dialogView;
	}

	public View createLOVDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		LOVDialogView dialogView = new LOVDialogView(context);
		dialogView.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, dialogView);
		return dialogView;
	}

	public View createStoreDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		StoreDialogView dialogView = new StoreDialogView(context);
		dialogView.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, dialogView);
		return dialogView;
	}

	public View createCustomView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		// Throws NullPointerException if no custom factory has been set.
		View view = customViewFactory.createView(context, field, rowData, fieldPosition);
		// Listeners are attached only when the custom view implements XtendView; other views are
		// returned unwired.
		if (view instanceof XtendView)
			addContextAsListener(context, (XtendView)view);
		return view;
	}
	
	/**
	 * Returns null, so createView gives null for spinner fields and the created-view listener is
	 * not called.
	 */
	public View createSpinnerDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		return null;
	}

	public View createBeanListDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		BeanListDialogView dialogView = new BeanListDialogView(context);
		dialogView.setXtendTableField(field, rowData, fieldPosition);
		addContextAsListener(context, dialogView);
		return dialogView;
	}

	public View createReportListDialogView(Context context, XtendTableField field, PerstItemData rowData, int fieldPosition) {
		return null;
	}

	// Views looked up by name are delegated to the custom view factory, if any
	
	@Override
	public View createView(Context context, String type, Object data) {
		// Returns null when no custom factory is set.
		return customViewFactory == null ? null : customViewFactory.createView(context, type, data);
	}

	@Override
	public void reinitializeView(View view, Context context, String type,
			Object data) {
		if (customViewFactory != null)
			customViewFactory.reinitializeView(view, context, type, data);
	}

	public void setViewCreatedListener(ViewCreatedListener vcl) {
		this.viewCreatedListener = vcl;
	}

}
