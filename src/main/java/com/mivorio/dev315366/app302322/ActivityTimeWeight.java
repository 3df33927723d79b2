/*
 * Holds an Android component name, a long time and a float weight in final fields, with
 * field-by-field equality, a matching hash code and a bracketed string form. The String
 * constructor parses a flattened component name and hands off to the main constructor.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;

import java.math.BigDecimal;

public final
class ActivityTimeWeight

{

	public final ComponentName activity;

	public final long time;

	public final float weight;
	
	public ActivityTimeWeight
	(
		ComponentName activity,
		long time,
		float weight
	)

	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	public ActivityTimeWeight
	(
		String activity,
		long time,
		float weight
	)

	{
		// A string that cannot be parsed gives a null activity, which equals and hashCode both
		// accept.
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	@Override
	public final boolean equals
	(
		Object obj
	)
	
	{
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		ActivityTimeWeight other = (ActivityTimeWeight)obj;
		
		if (this.activity == null) {
			if (other.activity != null) {
				return false;
			}
			
		} else if (! activity.equals(other.activity)) {
			return false;
		}
		
		if (this.time != other.time) {
			return false;
		}
		
		// Comparing raw bits makes NaN equal NaN and keeps 0.0f apart from -0.0f, which matches
		// hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		
		return true;
	}

	@Override
	public final int hashCode()

	{
		
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result + (activity == null ? 0 : activity.hashCode());
		// Folds the high 32 bits of time into the low 32 so both halves affect the hash.
		result = prime * result + (int)(time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		
		return result;
	}

	@Override
	public final String toString()

	{
		
		StringBuilder builder = new StringBuilder();

		builder.append("[");
		builder.append("; activity:").append(activity);
		builder.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");

		return builder.toString();
	}

}
