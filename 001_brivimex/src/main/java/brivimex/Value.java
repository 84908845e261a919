package brivimex;

/**
 * single value, which is part of measurement
 */
public class Value {
	/**
	 * Stored but never read; only val reaches output.
	 */
	private int id;
	private double val;
	/**
	 * 0 for none, 1 when the gauge marks the value "<" (below the lower limit), 2 for ">" (above the upper limit).
	 */
	private int limit;
	
	/**
	 * 
	 * @param id
	 * @param val
	 */
	public Value(int id, double val)
	{
		this.id=id;
		this.val=val;
	}
	
	/**
	 * 
	 * @param id
	 * @param val
	 * @param limit 0, 1 for "<" or 2 for ">"
	 */
	public Value(int id, double val, int limit)
	{
		this(id, val);
		this.limit=limit;
	}
	
	/**
	 * returns the measurement-value
	 * 
	 * @return
	 */
	public double getValue()
	{
		return this.val;
	}
	
	/**
	 * returns the limit flag: 0, 1 for "<" or 2 for ">"
	 * 
	 * @return
	 */
	public int getLimit()
	{
		return this.limit;
	}
	
	public String toString()
	{
		return Double.toString(val);
	}
}
