/*
 * Hook that checks an editable bean's contents for validity.
 */
package welrenix.framework.xtend.data.bean;

import welrenix.framework.xtend.data.Editable;

public interface BeanValidator {

	void validate(Editable bean);
	
}
