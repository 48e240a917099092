// Stand-in for AMap's marker: keeps title, snippet and period; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> map;
	private String title;
	private String snippet;
	private int period = 1;

	public Marker(List<Marker> map) {
		this.map = map;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		map.remove(this);
	}
}
