package com.teltano.loochadroid.model;

/**
 * 泛型Point, 坐标类型为T.
 * 
 * @param <T> numeric coordinate type.
 */
public  abstract class TPoint<T extends Number> {

	/**
	 * The point location x.
	 */
	public T x;
	
	/**
	 * The point location y.
	 */
	public T y;
	
	/**
	 * Copies the coordinate references of p, not the values; p must not be null.
	 */
	public TPoint(TPoint<T> p) {
        this(p.x, p.y);
	}
	public TPoint(T x, T y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Returns the X coordinate of this <code>TPoint</code> as
	 * a generic type.
	 * @return the X coordinate of this <code>TPoint</code>.
	 * 
	 */
	public T getX() {
		return x;
	}
	
	/**
	 * Returns the Y coordinate of this <code>TPoint</code> as
	 * a generic type.
	 * @return the Y coordinate of this <code>TPoint</code>.
	 */
	public T getY() {
		return y;
	}

	public abstract TPoint<T> getLocation();
	
	public void setLocation(TPoint<T> p) {
	    setLocation(p.x, p.y);	
	}

	/**
	 * Routed through move so subclasses that override move also change setLocation.
	 */
	public void setLocation(T x, T y) {
		move(x, y);
	}
	
	/**
	 * Subclasses convert the doubles to their own coordinate type.
	 */
	public abstract void setLocation(double x, double y);
	
	/**
	 * Moves this <code>TPoint</code> to the specified location
	 * in the (<i>x</i>,&nbsp;<i>y</i>) coordinate plane.
	 * setLocation(T, T) delegates to this method.
	 * @param x the X coordinate of the new location
	 * @param y the Y coordinate of the new location
	 */
	public void move(T x, T y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Translates this <code>TPoint</code> the indicated distance,
	 * to the right along the X coordinate axis, and 
	 * downward along the Y coordinate axis.
	 * @param dx the distance to move this point
	 *              along the X axis
	 * @param dy the distance to move this point
	 *              along the Y axis
	 */
	public abstract void translate(T dx, T dy);

	/**
	 * Determines whether this point has the same coordinates
	 * as the given point.
	 * @param p the point to be compared with this <code>TPoint</code>
	 * @return <code>true</code> if both coordinates are equal;
	 *         <code>false</code> otherwise.
	 */
	public boolean equalsPoint(TPoint<T> p) {
		// Null coordinates match only null coordinates; p itself must not be null.
		return (this.x == null ? p.x == null : this.x.equals(p.x))
				&& (this.y == null ? p.y == null : this.y.equals(p.y));
	}
	
	@Override
	public String toString() {
		return getClass().getName()
	           + "[x=" + x + ",y=" + y + "]";
	}

	/**
	 * Equality is defined by the subclasses.
	 * @param obj an object to be compared with this <code>TPoint</code>
	 */
	@Override
	public abstract boolean equals(Object obj);
}
