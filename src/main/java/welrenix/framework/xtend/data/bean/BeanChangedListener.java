/*
 * Callback through which a bean reports that its contents changed.
 */
package welrenix.framework.xtend.data.bean;

public interface BeanChangedListener {

	void beanChanged(Object bean);
	
}
