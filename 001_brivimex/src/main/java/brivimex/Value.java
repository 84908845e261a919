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
	 * returns the measurement-value
	 * 
	 * @return
	 */
	public double getValue()
	{
		return this.val;
	}
	
	public String toString()
	{
		return Double.toString(val);
	}
}
