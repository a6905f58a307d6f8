package com.valdelin.adapter;

import android.content.Context;

import com.valdelin.R;
import com.valdelin.bean.Cinema;

import java.util.List;

/**
 * Cinema rows of the cinema picker dialog; positions are those of the list given.
 */
public class DefCinemaListAdapter extends CinemaListAdapter {

	public DefCinemaListAdapter(Context context, List<Cinema> list) {
		super(context, list);
		layout = R.layout.sel_def_cinema_item;
	}
}
