package welrenix.framework.xtend.ui.android.wizard.editor;

import welrenix.framework.xtend.data.beanlist.BeanList;
import welrenix.framework.xtend.data.perst.PerstItemData;

/**
 * Called after each committed edit to a row's column. The views in this package pass a null list
 * and row -1, so only bean carries data.
 */
public interface RowChangedListener {
	
	/**
	 * The data on a row has changed. This is a callback mechanism for the views to raise events
	 * that have changed elsewhere in the UI as a result.
	 * 
	 * @param list - The list that this item is in
	 * @param bean - The bean that has changed
	 * @param row - The row that changed
	 */
	public abstract void onRowChanged(BeanList list, PerstItemData bean,
			int row);

}
