/*
 * A mutable row and section pair for sectioned lists; new IndexPath(3, 1) means row 3 of section 1
 * and prints as (3,1).
 */
package com.pelnenix.swc2012.client.model.list;

public class IndexPath {
	public int row;
	public int section;
	
	public IndexPath(int row, int section) {
		this.row = row;
		this.section = section;
	}
	
	@Override
	public String toString() {
		return "("+row+","+section+")";
	}
}
