/*
 * Holds the title, artist and art views of one list row.
 */
package com.mivorio.dev315366.app302322;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView titleView;
	TextView artistView;
	ImageView artView;
}
