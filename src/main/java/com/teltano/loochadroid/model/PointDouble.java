/*
 * Point with Double coordinates built on TPoint<Double>, with zero and copy constructors, a
 * getLocation that returns a fresh copy, and in-place setLocation and translate.
 */
package com.teltano.loochadroid.model;

public class PointDouble extends TPoint<Double> {
    public PointDouble(){
		super(0.0,0.0);
	}
	
	public PointDouble(TPoint<Double> p){
		this(p.x,p.y);
	}

	public PointDouble(PointDouble p){
		super(p.x,p.y);
	}
	
	public PointDouble(double x, double y) {
		super(x,y);
	}
    
	public PointDouble(Double x, Double y) {
		super(x,y);
	}

	public PointDouble getLocation() {
		return new PointDouble(this.x,this.y);
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void translate(Double dx, Double dy) {
		// Both sides are unboxed, so a null coordinate or offset throws NullPointerException.
		this.x = this.x+dx;
		this.y = this.y+dy;
	}

	@Override
	public boolean equals(Object obj){
		// Only another PointDouble can be equal, compared by value; a null coordinate matches only
		// null.
		if(obj instanceof PointDouble){
			PointDouble other = (PointDouble) obj;
			return (this.x == null ? other.x == null : this.x.equals(other.x))
					&& (this.y == null ? other.y == null : this.y.equals(other.y));
		}
		return false;
	}
	
	
	@Override
	public String toString(){
		return "PointDouble x: "+String.valueOf(this.x)+" ,Y:"+String.valueOf(this.y);
	}
}
