package xtend.noah;

import java.util.Date;

/**
 * Bounds for the flood reports shown on the map. A null bound is not applied. FloodDataActivity
 * does the comparing; FloodFilterDialog fills the bounds in.
 */
public class FloodFilter {
	private Integer filteredHeightMin;
	private Integer filteredHeightMax;
	private Date startDate;
	private Date endDate;
	
	public Integer getFilteredHeightMin() {
		return filteredHeightMin;
	}
	
	public void setFilteredHeightMin(Integer filteredHeightMin) {
		this.filteredHeightMin = filteredHeightMin;
	}
	
	public Integer getFilteredHeightMax() {
		return filteredHeightMax;
	}
	
	public void setFilteredHeightMax(Integer filteredHeightMax) {
		this.filteredHeightMax = filteredHeightMax;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	public Date getEndDate() {
		return endDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
