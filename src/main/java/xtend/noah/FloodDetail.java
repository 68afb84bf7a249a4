/*
 * Holds one flood report as parsed from a server reply: its map position, its integer flood
 * height, the Paint chosen from that height, and its date, which may be null.
 */
package xtend.noah;

import android.graphics.Paint;

import com.google.android.maps.GeoPoint;

import java.util.Date;

class FloodDetail {
	private Paint color;
	private int height;
	private Date date;
	private GeoPoint point;
	
	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	Paint getColor() {
		return color;
	}

	void setColor(Paint color) {
		this.color = color;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}

	Date getDate() {
		return date;
	}

	void setDate(Date date) {
		this.date = date;
	}
	
	
}
