/*
 * Sparse two-dimensional grid of Column cells kept as a vector of x vectors, each holding y
 * entries, that grows on demand as cells are set. The x and y fields hold the largest index ever
 * written plus one and serve as the grid's dimensions.
 */
package com.vellatra.jdaf.pcollection;

import java.util.Vector;

public class ColumnArray extends PCollection{
    private int x=0;
    private int y=0;

    private Vector v = new Vector();

    private Vector xHeader = null;
    private Vector yHeader = null;

    public int getXdim(){ return x; }
    public int getYdim(){ return y; }

    private Object get(Vector vx, int x, int y){
	if(x < vx.size()){
	    Vector vy = (Vector)vx.get(x);
	    if(vy == null)return null;

	    if(y < vy.size()) return vy.get(y);
	}

	return null;
    }


    private void set(Vector vx, int x, int y, Column col){

	if(x < 0 || x >= vx.size()) return;
	Vector vy = (Vector)vx.get(x);
	if(vy == null)return;
	
	if(y < 0 || y >= vy.size()) return;
	vy.set(y,col);
    }


    public Vector toVector(){
        return (Vector)v.clone();
    }

    /**
     * Pads the vector with nulls until pos is a valid index, creating it when null.
     */
    private Vector realloc(Vector vec, int pos){
	if(vec == null)vec = new Vector();
	
	while(vec.size() <= pos){
	    vec.add(null);
	}
	return vec;
    }

    private Vector realloc(Vector vx, int x, int y){
	vx = realloc(vx, x);
	Vector vy = (Vector)vx.get(x);
	vy = realloc(vy, y);
	vx.set(x, vy);

	// Dimensions only grow; setting cell (4,2) on an empty grid makes them 5 and 3, while other x
	// vectors stay shorter and read back as null.
	if((x+1) > this.x){
	    this.x = x+1;
	}
	
	if((y+1) > this.y)
	    this.y = y+1;
	
	return vx;
    }


    public void set(int x, int y, Column col) {
	v = realloc(v, x, y);
	set(v, x, y, col);
    }


    public Column get(int x, int y)
    {
	return (Column)get(v, x,y);
    }


    public void setXHeader(int x, String text){
	xHeader = realloc(xHeader, x);
	xHeader.set(x, text);
    }


    public String getXHeader(int x){
	if(xHeader != null && x < xHeader.size()){
	    return (String)xHeader.get(x);
	}

	return null;
    }

}
